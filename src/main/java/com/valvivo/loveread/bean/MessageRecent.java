package com.valvivo.loveread.bean;

import java.io.Serializable;

/**
 * A row of the home "recent messages" list (one per conversation).
 * action: 0 chat, 1 public account, 2 friend request, 7 notice, 10/11 invite, 49 forced update,
 * &gt;= 50 links (77 my info). fromId is the sender (the publicid for action 1), toId the
 * signed-in uid the row belongs to, newcount the unread badge, date (epoch ms) the sort key.
 * DB bean: {@code id} is the local primary key, the other fields are columns.
 */
public class MessageRecent implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int toId;
    private int fromId;
    private String name;
    private String title;
    private String content;
    private String url;
    private long date;
    private int action;
    private int typeid;
    private String hxfrom;
    private String hxto;
    private int newcount;

    public void setToId(int toId) {
        this.toId = toId;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public String getHxfrom() {
        return hxfrom;
    }

    public void setHxfrom(String hxfrom) {
        this.hxfrom = hxfrom;
    }

    public String getHxto() {
        return hxto;
    }

    public void setHxto(String hxto) {
        this.hxto = hxto;
    }

    public int getNewcount() {
        return newcount;
    }

    public void setNewcount(int newcount) {
        this.newcount = newcount;
    }
}
