package com.valvivo.loveread.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.valvivo.loveread.AppContext;
import com.valvivo.loveread.R;
import com.valvivo.loveread.receive.AppEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's fragments: toasts, dialogs, animated activity starts and the EventBus
 * method. Subclasses register with EventBus themselves; onDestroy unregisters.
 */
public class BaseFragment extends Fragment {

    private ProgressDialog loadingDialog;
    private Dialog circleLoadingDialog;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** EventBus events, delivered on the main thread; subclasses override it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppEvent event) {
    }

    /** A short toast; it uses the application, so a detached fragment may call it too. */
    public void ShowToast(String text) {
        Toast.makeText(AppContext.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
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

    /** A small dialog with a spinning circle and the message (layout dialog_loading). */
    public void showCircleLoadingDialog(String msg) {
        if (circleLoadingDialog == null) {
            circleLoadingDialog = new Dialog(getActivity());
            circleLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            circleLoadingDialog.setContentView(R.layout.dialog_loading);
            circleLoadingDialog.setCanceledOnTouchOutside(false);
        }
        ((TextView) circleLoadingDialog.findViewById(R.id.dialog_loading_msg)).setText(msg);
        circleLoadingDialog.show();
    }

    /** Closes the circle dialog; nothing happens when none shows. */
    public void cancelCircleLoadingDialog() {
        if (circleLoadingDialog != null && circleLoadingDialog.isShowing()) {
            circleLoadingDialog.dismiss();
        }
    }

    /**
     * A confirm dialog: the listener is bound to the confirm button, a cancel button closes it.
     */
    public void showDialog(String title, String confirmText, String message,
                           DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, listener)
                .setNegativeButton("取消", null)
                .show();
    }

    public void startAnimActivity(Class<?> cls) {
        startAnimActivity(cls, null);
    }

    /** Starts the activity with the bundle as its extras, fading between the screens. */
    public void startAnimActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Looks the id up in this fragment's view (after onCreateView). */
    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    public void runOnUiThread(Runnable action) {
        getActivity().runOnUiThread(action);
    }
}
