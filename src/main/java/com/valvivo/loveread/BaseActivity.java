package com.valvivo.loveread;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvivo.loveread.receive.AppEvent;
import com.valvivo.loveread.receive.HomeWatcherReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's activities: keeps them on AppManager's stack, registers them with EventBus
 * and gives them toasts, a loading dialog and the home-key receiver.
 */
public class BaseActivity extends FragmentActivity {

    private ProgressDialog loadingDialog;
    private HomeWatcherReceiver homeWatcherReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /** EventBus events, delivered on the main thread; subclasses override it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppEvent event) {
    }

    /** Shows the shared title bar: the title, and a back button that closes the screen. */
    protected void initTitle(String title) {
        ImageView btnLeft = (ImageView) findViewById(R.id.navigation_left_btn);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.navigation_title)).setText(title);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** A toast in the middle of the screen. */
    public void showCenterToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    /** Closes the loading dialog; nothing happens when none shows. */
    public void cancelLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Starts the activity with no extras. */
    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Registers HomeWatcherReceiver for ACTION_CLOSE_SYSTEM_DIALOGS on the given context, which
     * must be the Activity: the receiver casts its context to Activity.
     */
    public void registerHomeKeyReceiver(Context context) {
        homeWatcherReceiver = new HomeWatcherReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeWatcherReceiver, filter);
    }

    /** Unregisters the receiver registerHomeKeyReceiver registered (MainActivity pairs them). */
    public void unregisterHomeKeyReceiver(Context context) {
        context.unregisterReceiver(homeWatcherReceiver);
    }
}
