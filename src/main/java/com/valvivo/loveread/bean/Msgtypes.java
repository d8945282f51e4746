package com.valvivo.loveread.bean;

/**
 * A message type of a public account (publicid + typeid), with its own name and avatar.
 * DB bean: {@code id} is the local primary key, the other fields are columns.
 */
public class Msgtypes {
    private int id;
    private int publicid;
    private int typeid;
    private String typename;
    private String avatar;

    public String getTypename() {
        return typename;
    }

    public String getAvatar() {
        return avatar;
    }
}
