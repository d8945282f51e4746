// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the answer handed to
// IWXAPIEventHandler.onResp. errCode 0 = done, -1 = error, -2 = cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
}
