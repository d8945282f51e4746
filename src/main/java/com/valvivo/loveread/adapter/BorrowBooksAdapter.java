package com.valvivo.loveread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvivo.loveread.R;
import com.valvivo.loveread.bean.BorrowBook;

import java.util.List;

/**
 * Rows of the books a card holder has borrowed, in the order of the given list.
 */
public class BorrowBooksAdapter extends BaseAdapter {
    private Context context;
    private List<BorrowBook> books;

    public BorrowBooksAdapter(Context context, List<BorrowBook> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        if (itemView == null) {
            itemView = View.inflate(context, R.layout.item_borrow_book, null);
        }
        ((TextView) itemView.findViewById(R.id.tv_borrow_book_name)).setText(books.get(position).getTitle());
        return itemView;
    }
}
