package com.valvivo.loveread.adapter;

import android.content.Context;

import com.valvivo.loveread.bean.BorrowBook;

import java.util.List;

/**
 * Rows of the books a card holder has borrowed, in the order of the given list; shown like a
 * store's books.
 */
public class BorrowBooksAdapter extends StoreBooksAdapter {

    public BorrowBooksAdapter(Context context, List<BorrowBook> books) {
        super(context, books);
    }
}
