/*
 * Shows store books, or borrowed ones since the list is typed with a wildcard, one row per book,
 * reusing recycled rows and writing each title into tv_store_book_name.
 */
package com.valvivo.loveread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvivo.loveread.R;
import com.valvivo.loveread.bean.StoreBook;

import java.util.List;

/**
 * Rows of books, each showing its title. It keeps the caller's list, which the caller changes and
 * then calls notifyDataSetChanged().
 */
public class StoreBooksAdapter extends BaseAdapter {
    private Context context;
    private List<? extends StoreBook> books;

    public StoreBooksAdapter(Context context, List<? extends StoreBook> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public int getCount() {
        // The size is read on every call, so changes the caller makes to the shared list show once
        // it calls notifyDataSetChanged().
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // A recycled row is only re-filled; it is inflated just the first time.
        if (itemView == null) {
            itemView = View.inflate(context, R.layout.item_store_book, null);
        }
        ((TextView) itemView.findViewById(R.id.tv_store_book_name)).setText(books.get(position).getTitle());
        return itemView;
    }
}
