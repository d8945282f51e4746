/*
 * Shows a public account's profile. The id comes from the "publicid" extra, the first matching
 * PublicAccount row is read from the local database, and its name and introduction fill two text
 * views.
 */
package com.valvivo.loveread.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;
import com.valvivo.loveread.bean.PublicAccount;
import com.valvivo.loveread.db.DbHelper;

/**
 * @description 公众号资料页：数据库中 "publicid" 对应公众号的名称和简介。
 * PuacFragment 同时传入 "state"、"role"、"typeid"，本页不用。
 */
public class ContactsPuacDatacardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_puac_datacard);
        initTitle("公众号资料");

        // With no extra the id is 0, which the query uses like any other id.
        int publicid = getIntent().getIntExtra("publicid", 0);
        PublicAccount account = null;
        try {
            account = DbHelper.getDB(this).findFirst(PublicAccount.class,
                    WhereBuilder.b("publicid", "=", publicid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A failed query is only logged, so account stays null here just as when no row matches,
        // and the layout's own texts stay in place.
        if (account != null) {
            ((TextView) findViewById(R.id.tv_puacdatacard_name)).setText(account.getName());
            ((TextView) findViewById(R.id.tv_puacdatacard_intro)).setText(account.getIntro());
        }
    }
}
