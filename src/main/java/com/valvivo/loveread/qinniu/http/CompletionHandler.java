/*
 * Callback that takes a ResponseInfo and a JSON object when a request completes.
 */
package com.valvivo.loveread.qinniu.http;

import org.json.JSONObject;

public interface CompletionHandler {
    public void complete(ResponseInfo info, JSONObject response);
}
