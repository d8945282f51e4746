package com.valvivo.loveread.bean;

import java.io.Serializable;

/**
 * A story or song. contents is the row text, url the MP3, length seconds; iscollect 1 when
 * the signed-in user collected it; isrecommend 1 is skipped in the song list.
 */
public class Story implements Serializable {
    private static final long serialVersionUID = 1L;

    private int storyid;
    private String title;
    private String contents;
    private String url;
    private String cover;
    private int playcnt;
    private int collectcnt;
    private int length;
    private int iscollect;
    private int isrecommend;

    public int getStoryid() {
        return storyid;
    }

    public String getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public int getPlaycnt() {
        return playcnt;
    }

    public int getCollectcnt() {
        return collectcnt;
    }

    public int getLength() {
        return length;
    }

    public int getIscollect() {
        return iscollect;
    }

    public void setIscollect(int iscollect) {
        this.iscollect = iscollect;
    }

    public int getIsrecommend() {
        return isrecommend;
    }
}
