/*
 * Single-method hook that maps one URL string to another string.
 */
package com.valvivo.loveread.qinniu.http;

public interface UrlConverter {
    public String convert(String url);
}
