package com.valvivo.loveread.net;

/**
 * Answer of a paged AppServer call, delivered on the main thread. nextid is the cursor to send
 * for the following page; 0 means there is no further page.
 */
public interface OnAppRequestListenerFriend {
    void onAppRequestFriend(int code, String message, Object data, int nextid);
}
