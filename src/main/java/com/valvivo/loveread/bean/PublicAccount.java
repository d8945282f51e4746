package com.valvivo.loveread.bean;

import java.io.Serializable;

/**
 * A subscribable public account, per signed-in user. subscription 1 subscribed, 0 not,
 * -1 special (not listed); unchanged 1 cannot be unsubscribed; isfirstlook 0 already viewed.
 * DB bean: {@code id} is the local primary key, the other fields are columns.
 */
public class PublicAccount implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int publicid;
    private String name;
    private String intro;
    private int subscription;
    private int isfirstlook;
    private int unchanged;

    public int getPublicid() {
        return publicid;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public int getSubscription() {
        return subscription;
    }

    public void setSubscription(int subscription) {
        this.subscription = subscription;
    }

    public int getIsfirstlook() {
        return isfirstlook;
    }

    public int getUnchanged() {
        return unchanged;
    }
}
