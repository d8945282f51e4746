package com.valvivo.loveread.bean;

/**
 * The borrowing card of the signed-in user (first list of stdbmUserinfoGetdetail).
 * sid 0 means the card is not bound to a store yet.
 */
public class CardInfo {
    private int userid;
    private String name;
    private String headpic;
    /** End of service, "yyyy-MM-dd HH:mm:ss". */
    private String enddate;
    private int sid;
    private String sname;
    /** How many books may be borrowed. */
    private int incnt;

    public int getUserid() {
        return userid;
    }

    public String getName() {
        return name;
    }

    public String getHeadpic() {
        return headpic;
    }

    public String getEnddate() {
        return enddate;
    }

    public int getSid() {
        return sid;
    }

    public String getSname() {
        return sname;
    }

    public int getIncnt() {
        return incnt;
    }
}
