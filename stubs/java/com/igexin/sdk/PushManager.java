// Stand-in for the Getui push SDK (com.igexin.sdk): PushManager only records that push was
// started for an application. Messages reach the app as broadcasts described in PushConsts.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    /** Application context push was started with, null before initialize. */
    private Context pushContext;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Turns push on for the context's application. */
    public void initialize(Context context) {
        pushContext = context.getApplicationContext();
    }

    /** Whether initialize was called for this context's application. */
    public boolean isPushTurnedOn(Context context) {
        return pushContext != null && pushContext == context.getApplicationContext();
    }
}
