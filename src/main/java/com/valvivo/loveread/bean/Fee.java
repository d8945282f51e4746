package com.valvivo.loveread.bean;

/**
 * A service on offer (getFees): what PayDetailActivity is opened to pay for.
 */
public class Fee {
    private String feeid;
    private String name;
    private String price;

    public String getFeeid() {
        return feeid;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
