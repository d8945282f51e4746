/*
 * Lists a public account's message titles from the local database, with a fallback title taken
 * from the same database. Both queries share one try block, so a failure in the name lookup also
 * skips the message query; the list is then empty and shows the empty view.
 */
package com.valvivo.loveread.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;
import com.valvivo.loveread.bean.MessagePublicAccount;
import com.valvivo.loveread.bean.PublicAccount;
import com.valvivo.loveread.db.DbHelper;
import com.valvivo.loveread.util.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 一个公众号的消息列表。
 * 公众号 id 取自 Session 的 "fromId"（每个调用方都会设置）；标题取 "intent_title"，
 * 没有时取数据库中该公众号的名称。列出数据库中该公众号的全部消息标题。
 */
public class PublicAccountMessageList extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_account_message_list);

        // The session value must be a String holding an integer; a missing value or a non-number
        // throws here, and the screen fails to open.
        int publicid = Integer.parseInt((String) Session.getSession().get("fromId"));
        String title = getIntent().getStringExtra("intent_title");

        List<String> titles = new ArrayList<String>();
        try {
            if (TextUtils.isEmpty(title)) {
                PublicAccount account = DbHelper.getDB(this).findFirst(PublicAccount.class,
                        WhereBuilder.b("publicid", "=", publicid));
                if (account != null) {
                    title = account.getName();
                }
            }
            List<MessagePublicAccount> messages = DbHelper.getDB(this).findAll(MessagePublicAccount.class,
                    WhereBuilder.b("publicid", "=", publicid));
            for (MessagePublicAccount message : messages) {
                titles.add(message.getTitle());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // When neither the extra nor the database gives a name, the title falls back to "消息".
        initTitle(TextUtils.isEmpty(title) ? "消息" : title);

        ListView listView = (ListView) findViewById(R.id.lv_puacmessage);
        // The empty view shows while titles is empty, for example when no messages match or a
        // query failed.
        listView.setEmptyView(findViewById(R.id.tv_puacmessage_empty));
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }
}
