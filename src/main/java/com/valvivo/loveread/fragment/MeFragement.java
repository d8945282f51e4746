package com.valvivo.loveread.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvivo.loveread.R;
import com.valvivo.loveread.net.AppServer;

/**
 * The "我" tab: the signed-in account's name.
 */
public class MeFragement extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_me, container, false);
        ((TextView) rootView.findViewById(R.id.navigation_title)).setText("我");
        ((TextView) rootView.findViewById(R.id.me_name_tv))
                .setText("姓名：" + AppServer.getInstance().getAccountInfo().getName());
        return rootView;
    }
}
