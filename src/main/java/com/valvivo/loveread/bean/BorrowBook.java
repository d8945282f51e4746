package com.valvivo.loveread.bean;

/**
 * A book the card holder has borrowed (second list of stdbmUserinfoGetdetail); shown like a
 * store's book.
 */
public class BorrowBook extends StoreBook {
}
