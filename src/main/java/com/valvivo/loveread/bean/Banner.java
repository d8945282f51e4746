package com.valvivo.loveread.bean;

/**
 * A home carousel page (role 2), from the account's data (getContacts).
 * DB bean: {@code id} is the local primary key, the other fields are columns.
 */
public class Banner {
    private int id;
    private String title;
    private String img;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
