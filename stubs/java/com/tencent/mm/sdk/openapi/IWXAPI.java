// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the app's handle on WeChat, made by
// WXAPIFactory.createWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Sends a request; the answer comes back as an Intent to the app's entry activity. */
    boolean sendReq(BaseReq req);

    /** Reads an answer Intent and hands it to the handler; false when the Intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
