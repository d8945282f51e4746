package com.valvivo.loveread.bean;

/**
 * A push message (payload JSON of the push SDK). action 0-3; toid is the receiver's uid;
 * voice 1 means silent.
 */
public class Message {
    private int action;
    private int toid;
    private int voice;

    public int getAction() {
        return action;
    }

    public int getToid() {
        return toid;
    }

    public int getVoice() {
        return voice;
    }
}
