package com.valvivo.loveread.bean;

/**
 * The account's app URLs (getContacts "urls"), kept as JSON in the pref "app_url".
 */
public class MainUrlBean {
    private String send_notice_url;

    public String getSend_notice_url() {
        return send_notice_url;
    }
}
