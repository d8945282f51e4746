/*
 * Picks the guide title from the first source present: a passed PublicAccount's name, then a
 * passed message's name or title, then a database lookup by the "fromdId" extra. When none of
 * these is present, or the lookup finds nothing or fails, the title view gets null and shows empty
 * text.
 */
package com.valvivo.loveread.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;
import com.valvivo.loveread.bean.MessageRecent;
import com.valvivo.loveread.bean.PublicAccount;
import com.valvivo.loveread.db.DbHelper;

/**
 * @description 引导页：显示引导公众号的标题。
 * 参数："type"（"fromPuaFragment"），"fromdId"（int，引导公众号 id，注意拼写），
 * "puac"（PublicAccount，来自 PuacFragment）或 "message"（MessageRecent，来自 HomeFragement）。
 */
public class WizardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        initTitle("引导");

        int fromdId = getIntent().getIntExtra("fromdId", 0);
        PublicAccount puac = (PublicAccount) getIntent().getSerializableExtra("puac");
        MessageRecent message = (MessageRecent) getIntent().getSerializableExtra("message");

        String guideTitle = null;
        if (puac != null) {
            guideTitle = puac.getName();
        } else if (message != null) {
            // An empty or null name falls back to the title, so a message named "" with title T
            // shows T.
            guideTitle = TextUtils.isEmpty(message.getName()) ? message.getTitle() : message.getName();
        } else if (fromdId != 0) {
            try {
                PublicAccount account = DbHelper.getDB(this).findFirst(PublicAccount.class,
                        WhereBuilder.b("publicid", "=", fromdId));
                if (account != null) {
                    guideTitle = account.getName();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        ((TextView) findViewById(R.id.tv_wizard_title)).setText(guideTitle);
    }
}
