package com.valvivo.loveread.bean;

/**
 * A message of a public account. The server sends pmid, publicid, typeid (> 0: a Msgtypes
 * row gives name and avatar), title, content, url, date, action (1) and the account's name and
 * avatar; toId is set by the app to the signed-in uid.
 * DB bean: {@code id} is the local primary key, the other fields are columns.
 */
public class MessagePublicAccount {
    private int id;
    private int pmid;
    private int publicid;
    private int typeid;
    private String title;
    private String content;
    private String url;
    /** Sent time, epoch milliseconds. */
    private long date;
    private int action;
    private String name;
    private String avatar;
    private int toId;

    public int getId() {
        return id;
    }

    public int getPmid() {
        return pmid;
    }

    public int getPublicid() {
        return publicid;
    }

    public int getTypeid() {
        return typeid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public long getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }
}
