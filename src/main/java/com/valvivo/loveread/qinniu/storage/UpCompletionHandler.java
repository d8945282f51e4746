/*
 * Callback that receives an upload's key, its response info and the JSON response when it
 * completes.
 */
package com.valvivo.loveread.qinniu.storage;

import com.valvivo.loveread.qinniu.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    public void complete(String key, ResponseInfo info, JSONObject response);
}
