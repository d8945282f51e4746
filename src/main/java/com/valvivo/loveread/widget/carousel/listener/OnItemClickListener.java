package com.valvivo.loveread.widget.carousel.listener;

/**
 * Tap on a ConvenientBanner page; position indexes the page data list.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
