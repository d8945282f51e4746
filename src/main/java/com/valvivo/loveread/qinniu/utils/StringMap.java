package com.valvivo.loveread.qinniu.utils;

/** Extra form parameters of an upload (PostArgs.params). */
public class StringMap {
}
