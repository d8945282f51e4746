// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): command type numbers of requests and
// responses.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    /** Type of a pay request / pay response. */
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
