package com.valvivo.loveread.bean;

/**
 * A physical book store. position is "latitude,longitude"; distance (km) is set by
 * StoresAdapter and is the natural order.
 */
public class Store implements Comparable<Store> {
    private int sid;
    private String sname;
    private String address;
    private String intro;
    private String rules;
    private String position;
    private int isfollow;
    private int isvip;
    private double distance;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(int isfollow) {
        this.isfollow = isfollow;
    }

    public int getIsvip() {
        return isvip;
    }

    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /** Nearest first. */
    @Override
    public int compareTo(Store another) {
        return Double.compare(distance, another.distance);
    }
}
