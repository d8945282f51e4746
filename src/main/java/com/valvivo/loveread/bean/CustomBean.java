package com.valvivo.loveread.bean;

/**
 * A server-configured home item. customname "menus": a menu entry (type 1 URL, 2 scanner,
 * 3 story radio, 4 courses; HomeFragement: 1 browser, 2 class circle, 3 growth diary);
 * customname "reward": the red bag (title, img, url).
 * DB bean: {@code id} is the local primary key, the other fields are columns (the screens
 * select rows by customname).
 */
public class CustomBean {
    private int id;
    private String customname;
    private String title;
    private String img;
    private String url;
    private String ico;
    private int type;

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public String getIco() {
        return ico;
    }

    public int getType() {
        return type;
    }
}
