/*
 * Byte-array store addressed by string keys, with get, set and delete operations.
 */
package com.valvivo.loveread.qinniu.storage;

public interface Recorder {
    byte[] get(String key);

    void set(String key, byte[] data);

    void del(String key);
}
