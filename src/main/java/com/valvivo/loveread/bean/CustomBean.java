package com.valvivo.loveread.bean;

/**
 * A server-configured home item. customname "menus": a menu entry (type 1 URL, 2 scanner,
 * 3 story radio, 4 courses; HomeFragement: 1 browser, 2 class circle, 3 growth diary);
 * customname "reward": the red bag (title, img, url).
 * DB bean: {@code id} is the local primary key, the other fields are columns.
 */
public class CustomBean {
    private int id;
    private String customname;
    private String title;
    private String img;
    private String url;
    private String ico;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCustomname() {
        return customname;
    }

    public void setCustomname(String customname) {
        this.customname = customname;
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

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
