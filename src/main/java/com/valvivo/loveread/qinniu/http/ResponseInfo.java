package com.valvivo.loveread.qinniu.http;

/** Result of an upload request, handed to the completion handlers. */
public class ResponseInfo {
}
