/*
 * Derives a string from a key and a file through its one method.
 */
package com.valvivo.loveread.qinniu.storage;

import java.io.File;

public interface KeyGenerator {
    public String gen(String key, File file);
}
