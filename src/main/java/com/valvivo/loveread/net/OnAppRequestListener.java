package com.valvivo.loveread.net;

/**
 * Answer of an AppServer call, delivered on the main thread. code 0 is success; otherwise
 * message is the server's text (or the connection failure) and data is null.
 */
public interface OnAppRequestListener {
    void onAppRequest(int code, String message, Object data);
}
