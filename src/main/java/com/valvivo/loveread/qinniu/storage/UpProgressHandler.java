/*
 * Callback that reports progress, as a double, for the upload under a given key.
 */
package com.valvivo.loveread.qinniu.storage;

public interface UpProgressHandler {
    public void progress(String key, double percent);
}
