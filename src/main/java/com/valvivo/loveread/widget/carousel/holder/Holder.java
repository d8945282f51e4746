package com.valvivo.loveread.widget.carousel.holder;

import android.content.Context;
import android.view.View;

/**
 * One page of ConvenientBanner: builds its view, then shows the data of a position in it.
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
