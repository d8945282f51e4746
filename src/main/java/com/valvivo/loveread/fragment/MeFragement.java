/*
 * Builds the "me" tab's view: it sets the header, shows the current account's name and wires two
 * rows that open other screens with a fade.
 */
package com.valvivo.loveread.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvivo.loveread.R;
import com.valvivo.loveread.activity.MeInfoActivity;
import com.valvivo.loveread.activity.MyStoreVipActivity;
import com.valvivo.loveread.net.AppServer;

/**
 * The "我" tab: the signed-in account's name, 个人资料 (MeInfoActivity) and 借阅服务
 * (MyStoreVipActivity).
 */
public class MeFragement extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The name below is read only here, so it needs a signed-in account, and a later change
        // shows only after the view is rebuilt.
        View rootView = inflater.inflate(R.layout.fragment_me, container, false);
        ((TextView) rootView.findViewById(R.id.navigation_title)).setText("我");
        ((TextView) rootView.findViewById(R.id.me_name_tv))
                .setText("姓名：" + AppServer.getInstance().getAccountInfo().getName());
        // startAnimActivity uses getActivity(), so these clicks work only while the fragment is
        // attached.
        rootView.findViewById(R.id.me_info_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAnimActivity(MeInfoActivity.class);
            }
        });
        rootView.findViewById(R.id.me_storevip_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAnimActivity(MyStoreVipActivity.class);
            }
        });
        return rootView;
    }
}
