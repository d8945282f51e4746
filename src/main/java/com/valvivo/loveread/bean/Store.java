/*
 * Holds a store from the server plus a client-side distance, so a list of stores sorts nearest
 * first with Collections.sort.
 */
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
    /**
     * It stays 0.0 until setDistance runs, so an unmeasured store sorts as the nearest.
     */
    private double distance;

    public int getSid() {
        return sid;
    }

    public String getSname() {
        return sname;
    }

    public String getAddress() {
        return address;
    }

    public String getIntro() {
        return intro;
    }

    public String getRules() {
        return rules;
    }

    public String getPosition() {
        return position;
    }

    public int getIsfollow() {
        return isfollow;
    }

    public int getIsvip() {
        return isvip;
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
        // Double.compare keeps fractions, e.g. 1.2 against 1.7 km gives a negative result, and
        // places NaN after every number.
        return Double.compare(distance, another.distance);
    }
}
