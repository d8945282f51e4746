/*
 * Callback that reports how many bytes have been written out of the total.
 */
package com.valvivo.loveread.qinniu.http;

public interface ProgressHandler {
    public void onProgress(int writtenBytes, int totalBytes);
}
