// Stand-in for the Getui push SDK (com.igexin.sdk): the broadcast action that carries a push
// message and the extra holding its payload (byte[], UTF-8 JSON).
package com.igexin.sdk;

public class PushConsts {

    public static final String ACTION_MESSAGE = "com.igexin.sdk.action.MESSAGE";
    public static final String KEY_PAYLOAD = "payload";

    private PushConsts() {
    }
}
