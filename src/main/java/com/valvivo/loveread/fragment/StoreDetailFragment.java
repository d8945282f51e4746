/*
 * Shows one physical store's name, address, introduction and follow state, all taken from fragment
 * arguments, and lets the user follow the store. VIP is checked first: isvip 1 hides the icon and
 * a tap only shows a toast. isfollow 1 shows the followed icon and sets no click listener. Any
 * other case sends stdbmFollowadd for sid on tap. The reply comes back through a static, weakly
 * held listener, which on success switches the row to the followed look.
 */
package com.valvivo.loveread.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.loveread.R;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;

import java.lang.ref.WeakReference;

/**
 * 记录实体书店的详细信息的Fragment
 */
public class StoreDetailFragment extends BaseFragment {

    @ViewInject(R.id.tv_storedetail_name)
    TextView tvName;                      // 记录实体书店的名字

    @ViewInject(R.id.tv_storedetail_intro)
    TextView tvIntro;                     // 记录实体书店的介绍

    @ViewInject(R.id.tv_storedetail_address)
    TextView tvAddress;                   // 记录实体书店的地址

    @ViewInject(R.id.rlayout_storedetail_state)
    RelativeLayout layoutState;            // 这个控件设置监听事件

    @ViewInject(R.id.iv_storedetail_state)
    ImageView ivState;                    // 这个控件是实体书店的状态

    @ViewInject(R.id.tv_storedetail_state)
    TextView tvState;                     // 这个控件是实体书店状态的文字说明

    private int sid;                      // 记录实体书店的ID

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_detail, container, false);
        ViewUtils.inject(this, view);
        init();
        return view;
    }

    private void init() {
        // 设置StoreDetail界面的内容
        String intro = getArguments().getString("intro");
        // Bundle.getInt returns 0 for missing keys, so absent flags mean not VIP and not followed.
        int isFocus = getArguments().getInt("isfollow");
        int isVIP = getArguments().getInt("isvip");
        sid = getArguments().getInt("sid");
        // Because VIP is tested first, a store with both isvip and isfollow equal to 1 shows the
        // VIP state.
        if (isVIP == 1) {
            // 如果是VIP会员就不可以在这里取消借阅服务，点击只提示要去书店取消
            ivState.setVisibility(View.GONE);
            tvState.setText("取消借阅服务");
            layoutState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowToast("取消借阅服务需要前往实体店，方便与您结算押金！");
                }
            });
        } else if (isFocus == 1) {
            // 显示关注该店,状态显然就是取消关注
            ivState.setImageResource(R.drawable.storedetail_icon_focus);
            tvState.setText("取消关注");
        } else {
            ivState.setImageResource(R.drawable.storedetail_icon_not_focus);
            tvState.setText("关注该店");
            layoutState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    focusStore();
                }
            });
        }
        String sname = getArguments().getString("sname");
        String sAddress = getArguments().getString("saddress");
        String sintro = getArguments().getString("intro");
        tvName.setText(sname);
        tvAddress.setText(sAddress);
        tvIntro.setText(sintro);
    }

    private void focusStore() {
        // 向服务器发送请求，关注该实体书店
        AppServer.getInstance().stdbmFollowadd(sid, new FollowAddRequestListener(this));
    }

    static class FollowAddRequestListener implements OnAppRequestListener {
        private WeakReference<Object> reference;

        public FollowAddRequestListener(Object obj) {
            reference = new WeakReference<Object>(obj);
        }

        @Override
        public void onAppRequest(int code, String message, Object obj) {
            StoreDetailFragment thiz = (StoreDetailFragment) reference.get();
            if (thiz != null) {
                // The server message is shown for every reply, whether it succeeded or failed.
                thiz.ShowToast(message);
                if (code == 0) {
                    // 只把图片和文字变了一下
                    thiz.ivState.setImageResource(R.drawable.storedetail_icon_focus);
                    thiz.tvState.setText("取消关注");
                    // Making the row unclickable stops a second follow request for a store that is
                    // now followed.
                    thiz.layoutState.setClickable(false);
                }
            }
        }
    }
}
