package com.valvivo.loveread.bean;

/**
 * A home carousel page (role 2), from the account's data (getContacts).
 * DB bean: {@code id} is the local primary key, the other fields are columns.
 */
public class Banner {
    private int id;
    private String img;
    private String url;

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
