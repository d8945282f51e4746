/*
 * Routes the user at launch. The stored flag and AppServer's uid must both show that someone is
 * signed in, so a flag left at 1 with no account still leads to sign-in. The splash finishes in
 * every case, so Back never returns to it.
 */
package com.valvivo.loveread.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.MainActivity;
import com.valvivo.loveread.R;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.service.ContactsService;
import com.valvivo.loveread.util.SharedPreferencesHelper;

/**
 * The launcher: with islogin 1 and a stored account it starts loading the account's data and
 * opens MainActivity, otherwise LoginActivity.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        int islogin = SharedPreferencesHelper.getInstance(this).getInt("islogin", 0);
        if (islogin == 1 && AppServer.getInstance().getAccountInfo().getUid() != 0) {
            Intent service = new Intent(this, ContactsService.class);
            // Unlike LoginActivity, this path has no loading dialog waiting for the data;
            // MainActivity opens at once.
            service.putExtra("needPost", true);
            startService(service);
            openActivity(MainActivity.class);
        } else {
            openActivity(LoginActivity.class);
        }
        finish();
    }
}
