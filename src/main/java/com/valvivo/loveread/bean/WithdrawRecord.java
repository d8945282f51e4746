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

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
