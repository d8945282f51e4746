package com.valvivo.loveread.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valvivo.loveread.R;

/**
 * An on/off switch: a track in the state colour with a knob at the right (open) or left
 * (closed). A tap toggles it and tells the SlideListener. It starts open. Its layout gives
 * its size.
 */
public class SwitchView extends View {

    public interface SlideListener {
        void open();

        void close();
    }

    private boolean isOpen = true;
    private SlideListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor(getResources().getColor(isOpen ? R.color.widget_switch_on : R.color.widget_switch_off));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(getResources().getColor(R.color.widget_switch_knob));
        int pad = h / 8;
        int knob = h - 2 * pad;
        int left = isOpen ? w - pad - knob : pad;
        canvas.drawRect(left, pad, left + knob, pad + knob, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        isOpen = !isOpen;
        invalidate();
        if (isOpen) {
            listener.open();
        } else {
            listener.close();
        }
        return true;
    }
}
