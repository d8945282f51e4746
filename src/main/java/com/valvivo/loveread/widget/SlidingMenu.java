package com.valvivo.loveread.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A side menu panel; toggle() shows or hides it.
 */
public class SlidingMenu extends View {

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the menu when hidden, hides it when shown. */
    public void toggle() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
