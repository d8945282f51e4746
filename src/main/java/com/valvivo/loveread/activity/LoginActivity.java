/*
 * Sends the typed account and password to AppServer. On success it stores the login flag, starts
 * ContactsService with "needPost" set, and waits behind a loading dialog. The screen leaves only
 * when an EventBus event of type 32 or 33 arrives, delivered on the main thread through
 * BaseActivity's subscription. Any other login result shows the server's message as a toast and
 * keeps the user here.
 */
package com.valvivo.loveread.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.MainActivity;
import com.valvivo.loveread.R;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;
import com.valvivo.loveread.receive.AppEvent;
import com.valvivo.loveread.service.ContactsService;
import com.valvivo.loveread.util.SharedPreferencesHelper;

/**
 * Sign-in against the server. On success AppServer keeps the account, islogin becomes 1, the
 * account's data starts loading and MainActivity opens once ContactsService has stored it (event
 * 32) or failed (33); on failure the server's message shows.
 */
public class LoginActivity extends BaseActivity {

    private EditText accountEt;
    private EditText passwordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ((TextView) findViewById(R.id.navigation_title)).setText("登录");
        accountEt = (EditText) findViewById(R.id.login_account_et);
        passwordEt = (EditText) findViewById(R.id.login_password_et);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String account = accountEt.getText().toString();
        String password = passwordEt.getText().toString();
        AppServer.getInstance().login(account, password, new OnAppRequestListener() {
            @Override
            public void onAppRequest(int code, String message, Object data) {
                // Code 0 is the only success value; every other code shows message.
                if (code == 0) {
                    // The flag is stored before the service starts, so SplashActivity, which needs
                    // islogin 1 and a nonzero uid, skips this screen on the next launch.
                    SharedPreferencesHelper.getInstance(LoginActivity.this).setInt("islogin", 1);
                    Intent service = new Intent(LoginActivity.this, ContactsService.class);
                    service.putExtra("needPost", true);
                    // The dialog stays up until the 32 or 33 event cancels it.
                    showLoadingDialog("加载中...");
                    startService(service);
                } else {
                    showToast(message);
                }
            }
        });
    }

    @Override
    public void onEventMainThread(AppEvent event) {
        // Both 32 and 33 lead to MainActivity, so a failed data load does not keep the user here,
        // and finish takes this screen off the back stack.
        if (event.getType() == 32 || event.getType() == 33) {
            cancelLoadingDialog();
            openActivity(MainActivity.class);
            finish();
        }
    }
}
