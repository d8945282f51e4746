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

    public void setStoryid(int storyid) {
        this.storyid = storyid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getPlaycnt() {
        return playcnt;
    }

    public void setPlaycnt(int playcnt) {
        this.playcnt = playcnt;
    }

    public int getCollectcnt() {
        return collectcnt;
    }

    public void setCollectcnt(int collectcnt) {
        this.collectcnt = collectcnt;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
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

    public void setIsrecommend(int isrecommend) {
        this.isrecommend = isrecommend;
    }
}
