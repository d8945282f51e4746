package com.valvivo.loveread.util;

/**
 * 常量
 */
public class AppConstants {

    /** Publicids of the guide accounts (Integer, so a List of them contains an int id). */
    public static final Integer[] TIMEREE_GUIDE_IDS = {16, 17, 18};

    /** Session keys of the order being paid, read by the pay result screen. */
    public static final String SESSION_ORDERNUMBER = "session_ordernumber";
    public static final String SESSION_SERVICENAME = "session_servicename";
    public static final String SESSION_SERVICEPRICE = "session_serviceprice";
    public static final String SESSION_PAYSTYLE = "session_paystyle";
    public static final String SESSION_PAY_RESULTURL = "session_pay_resulturl";
}
