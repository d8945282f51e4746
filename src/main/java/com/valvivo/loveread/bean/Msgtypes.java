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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPublicid() {
        return publicid;
    }

    public void setPublicid(int publicid) {
        this.publicid = publicid;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
