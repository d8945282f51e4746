package com.valvivo.loveread.bean;

/**
 * An unread chat message of getNewMessage / getConversationMessages.
 * hxfrom/hxto are the IM ids of sender and receiver; the last character of hxto is the
 * receiver's relationship.
 */
public class Chat {
    private int pmid;
    private int fromId;
    private int toId;
    private String hxfrom;
    private String hxto;
    private String name;
    private String avatar;
    private String content;
    /** Sent time, epoch milliseconds. */
    private long date;

    public int getPmid() {
        return pmid;
    }

    public void setPmid(int pmid) {
        this.pmid = pmid;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int toId) {
        this.toId = toId;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
