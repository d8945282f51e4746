package com.valvivo.loveread.bean;

/**
 * A red-bag withdrawal. state 0 under review, 1 done, 2 failed.
 */
public class WithdrawRecord {
    private String price;
    private String date;
    private int state;

    public String getPrice() {
        return price;
    }

    public String getDate() {
        return date;
    }

    public int getState() {
        return state;
    }
}
