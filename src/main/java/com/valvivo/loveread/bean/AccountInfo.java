package com.valvivo.loveread.bean;

import java.io.Serializable;

/**
 * The signed-in account, as the server's login answer gives it (JSON keys = field names).
 * role 2 shows banners, red bag and daily story; sysop 0 starts push; kid <= 0 offers the photo
 * dialog; relationship is compared with the last character of a chat's hxto.
 */
public class AccountInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int uid;
    private String account;
    private String name;
    private int role;
    private int sysop;
    private int kid;
    private int relationship;

    public int getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public int getRole() {
        return role;
    }

    public int getSysop() {
        return sysop;
    }

    public int getKid() {
        return kid;
    }

    public int getRelationship() {
        return relationship;
    }
}
