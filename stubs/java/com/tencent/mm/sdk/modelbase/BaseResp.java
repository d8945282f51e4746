// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): base of the responses handed to
// IWXAPIEventHandler.onResp. errCode 0 = done, -1 = error, -2 = cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
    public String errStr;

    /** Command type, see ConstantsAPI. */
    public abstract int getType();
}
