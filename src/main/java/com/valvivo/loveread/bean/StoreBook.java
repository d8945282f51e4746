package com.valvivo.loveread.bean;

/**
 * A book in a store's inventory (stdbmInventoryGetdetail pages): its title and its page.
 */
public class StoreBook {
    private String title;
    private String bookUrl;

    public String getTitle() {
        return title;
    }

    public String getBookUrl() {
        return bookUrl;
    }
}
