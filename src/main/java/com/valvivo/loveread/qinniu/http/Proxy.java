/*
 * Exposes a conversion to java.net.Proxy that always returns null.
 */
package com.valvivo.loveread.qinniu.http;

public final class Proxy {
    public java.net.Proxy toSystemProxy() {
        return null;
    }
}
