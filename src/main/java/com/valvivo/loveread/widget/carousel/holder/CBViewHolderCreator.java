package com.valvivo.loveread.widget.carousel.holder;

/**
 * Makes one page holder for ConvenientBanner.
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
