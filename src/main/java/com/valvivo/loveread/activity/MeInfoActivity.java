/*
 * Shows the signed-in account's name and account, then asks AppServer for the fees and lists each
 * one as its name and price. A tap opens PayDetailActivity with that fee's name, id and price. The
 * fees arrive through a callback, and the list view is filled only on code 0; otherwise the
 * server's message shows as a toast.
 */
package com.valvivo.loveread.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;
import com.valvivo.loveread.bean.AccountInfo;
import com.valvivo.loveread.bean.Fee;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;
import com.valvivo.loveread.scan.activity.PayDetailActivity;

import java.util.List;

/**
 * @description 个人资料页面（消息 action 77 与“我”页打开，无参数）：显示当前登录的账号和可购买的服务，
 * 点击服务打开 PayDetailActivity
 */
public class MeInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_info);
        initTitle("个人资料");

        // The account is read once here, so a later change of account does not refresh these
        // texts.
        AccountInfo accountInfo = AppServer.getInstance().getAccountInfo();
        ((TextView) findViewById(R.id.tv_meinfo_name)).setText("姓名：" + accountInfo.getName());
        ((TextView) findViewById(R.id.tv_meinfo_account)).setText("账号：" + accountInfo.getAccount());

        AppServer.getInstance().getFees(new OnAppRequestListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onAppRequest(int code, String message, Object data) {
                if (code == 0) {
                    // data is cast unchecked to a list of Fee, so the server result must be that
                    // type whenever the code is 0.
                    showFees((List<Fee>) data);
                } else {
                    showToast(message);
                }
            }
        });
    }

    private void showFees(final List<Fee> fees) {
        // Each row is plain text: the name, two spaces, then ￥ followed by the price.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (Fee fee : fees) {
            adapter.add(fee.getName() + "  ￥" + fee.getPrice());
        }
        ListView list = (ListView) findViewById(R.id.lv_meinfo_fees);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes fees directly, which holds because the adapter was filled from
                // fees in the same order.
                Fee fee = fees.get(position);
                Intent intent = new Intent(MeInfoActivity.this, PayDetailActivity.class);
                intent.putExtra("feename", fee.getName());
                intent.putExtra("feeid", fee.getFeeid());
                intent.putExtra("price", fee.getPrice());
                startActivity(intent);
            }
        });
    }
}
