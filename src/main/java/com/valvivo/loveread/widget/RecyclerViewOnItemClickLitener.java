package com.valvivo.loveread.widget;

import android.view.View;

/**
 * Row click callbacks of the story RecyclerView adapters.
 */
public interface RecyclerViewOnItemClickLitener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
