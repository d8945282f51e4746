package com.valvivo.loveread.bean;

/**
 * A push message (payload JSON of the push SDK). action 0-3; toid is the receiver's uid;
 * voice 1 means silent.
 */
public class Message {
    private int action;
    private int toid;
    private int voice;
    private String title;
    private String content;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getToid() {
        return toid;
    }

    public void setToid(int toid) {
        this.toid = toid;
    }

    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
