/*
 * Mutable holder that groups parameters, a file or byte payload, the file name and the MIME type
 * for one post.
 */
package com.valvivo.loveread.qinniu.http;

import com.valvivo.loveread.qinniu.utils.StringMap;

import java.io.File;

public final class PostArgs {
    public StringMap params;
    public File file;
    public String fileName;
    public String mimeType;
    public byte[] data;
}
