package com.valvivo.loveread.bean;

/**
 * An unread chat message of getNewMessage / getConversationMessages.
 * hxfrom/hxto are the IM ids of sender and receiver; the last character of hxto is the
 * receiver's relationship.
 */
public class Chat {
    private int pmid;
    private int fromId;
    private String hxfrom;
    private String hxto;
    private String name;
    private String content;
    /** Sent time, epoch milliseconds. */
    private long date;

    public int getPmid() {
        return pmid;
    }

    public int getFromId() {
        return fromId;
    }

    public String getHxfrom() {
        return hxfrom;
    }

    public String getHxto() {
        return hxto;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public long getDate() {
        return date;
    }
}
