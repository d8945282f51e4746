package com.valvivo.loveread.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.MainActivity;
import com.valvivo.loveread.R;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;
import com.valvivo.loveread.service.ContactsService;
import com.valvivo.loveread.util.SharedPreferencesHelper;

/**
 * Sign-in against the server. On success AppServer keeps the account, islogin becomes 1, the
 * account's data starts loading and MainActivity opens; on failure the server's message shows.
 */
public class LoginActivity extends BaseActivity {

    private EditText accountEt;
    private EditText passwordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ((ImageView) findViewById(R.id.navigation_left_btn)).setVisibility(View.GONE);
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
        String account = accountEt.getText().toString().trim();
        String password = passwordEt.getText().toString();
        if (account.length() == 0 || password.length() == 0) {
            showToast("请输入账号和密码");
            return;
        }
        showLoadingDialog("正在登录...");
        AppServer.getInstance().login(account, password, new OnAppRequestListener() {
            @Override
            public void onAppRequest(int code, String message, Object data) {
                cancelLoadingDialog();
                if (code == 0) {
                    SharedPreferencesHelper.getInstance(LoginActivity.this).setInt("islogin", 1);
                    Intent service = new Intent(LoginActivity.this, ContactsService.class);
                    service.putExtra("needPost", true);
                    startService(service);
                    openActivity(MainActivity.class);
                    finish();
                } else {
                    showToast(message);
                }
            }
        });
    }
}
