package com.valvivo.loveread.bean;

import java.util.List;
import java.util.Map;

/**
 * The account's data (getContacts): public accounts with their message types, home
 * banners and custom items (menus, reward), custom strings (e.g. "home_title") and app URLs.
 */
public class Contacts {
    private List<PublicAccount> publics;
    private List<Msgtypes> msgtypes;
    private List<Banner> banners;
    private List<CustomBean> customs;
    private Map<String, String> strings;
    private MainUrlBean urls;

    public List<PublicAccount> getPublics() {
        return publics;
    }

    public void setPublics(List<PublicAccount> publics) {
        this.publics = publics;
    }

    public List<Msgtypes> getMsgtypes() {
        return msgtypes;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public List<CustomBean> getCustoms() {
        return customs;
    }

    public Map<String, String> getStrings() {
        return strings;
    }

    public MainUrlBean getUrls() {
        return urls;
    }
}
