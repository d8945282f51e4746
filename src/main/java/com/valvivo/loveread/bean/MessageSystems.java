package com.valvivo.loveread.bean;

/**
 * A system message of getNewMessage. action 49 is the forced update; pmid is sent back
 * with updateMessageStatus (status 2).
 */
public class MessageSystems {
    private String pmid;
    private int action;
    private String title;
    private String content;
    private String url;
    /** Sent time, epoch milliseconds. */
    private long date;

    public String getPmid() {
        return pmid;
    }

    public int getAction() {
        return action;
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
}
