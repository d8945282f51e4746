/*
 * A notice dialog that builds its layout in code when created. It shows a centered message picked
 * by pos from a fixed list and a button that closes the dialog.
 */
package com.valvivo.loveread.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Notice shown when a photo action (0 avatar, 1 album photo, 2 camera) needs a child profile
 * that the account does not have yet. Closed with its button.
 */
public class PhotoDialog extends Dialog {

    /**
     * One message per accepted pos value, in the order avatar, album photo, camera, so pos must be
     * 0, 1 or 2.
     */
    private static final String[] TEXTS = {
            "请先添加宝宝资料，再设置头像",
            "请先添加宝宝资料，再上传照片",
            "请先添加宝宝资料，再拍照"
    };

    private final int pos;

    public PhotoDialog(Context context, int pos) {
        super(context);
        this.pos = pos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android rejects window feature requests after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp turned into pixels: at density 2, each side gets 32 px of padding.
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(getContext());
        // pos is read only here, when the dialog first builds its view.
        text.setText(TEXTS[pos]);
        text.setGravity(Gravity.CENTER);
        root.addView(text);
        Button close = new Button(getContext());
        close.setText("知道了");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is the button's only action; the notice offers no other choice.
                dismiss();
            }
        });
        root.addView(close);
        setContentView(root);
    }
}
