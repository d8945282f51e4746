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

    public void setId(int id) {
        this.id = id;
    }

    public int getPmid() {
        return pmid;
    }

    public void setPmid(int pmid) {
        this.pmid = pmid;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }
}
