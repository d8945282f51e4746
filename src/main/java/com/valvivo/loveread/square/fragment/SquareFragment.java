package com.valvivo.loveread.square.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvivo.loveread.AppContext;
import com.valvivo.loveread.R;
import com.valvivo.loveread.fragment.BaseFragment;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.receive.AppEvent;
import com.valvivo.loveread.util.SharedPreferencesHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * The "广场" tab. It shows whether the hot and the latest lists have new posts, as MainActivity
 * stored them (hottag, timetag in PREF_SQUARE_FILE + uid), and refreshes that on AppEvent 44
 * (square_refresh_page) and 53, which the square tab posts on every press.
 */
public class SquareFragment extends BaseFragment {

    private TextView reddotTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_square, container, false);
        ((TextView) rootView.findViewById(R.id.navigation_title)).setText("广场");
        reddotTv = (TextView) rootView.findViewById(R.id.square_reddot_tv);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refresh();
        return rootView;
    }

    @Override
    public void onEventMainThread(AppEvent event) {
        if (event.getType() == 44 || event.getType() == 53) {
            refresh();
        }
    }

    /** Nothing to hide: this square has no pull menu. */
    public void hidePullMenu() {
    }

    private void refresh() {
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(AppContext.getInstance(),
                SharedPreferencesHelper.PREF_SQUARE_FILE + AppServer.getInstance().getAccountInfo().getUid());
        int hottag = helper.getInt("hottag", 0);
        int timetag = helper.getInt("timetag", 0);
        reddotTv.setText("热门：" + (hottag > 0 ? "有新动态" : "暂无新动态")
                + "\n最新：" + (timetag > 0 ? "有新动态" : "暂无新动态"));
    }
}
