package com.valvivo.loveread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valvivo.loveread.R;
import com.valvivo.loveread.bean.PublicAccount;

import java.util.List;

/**
 * Rows of public accounts, each with a subscribe button. state is index-aligned with the list:
 * 1 subscribed (button "取消订阅"), otherwise not (button "订阅").
 */
public class ContactPuacAdapter extends BaseAdapter {

    /** Button tap on a row: id is the publicid, type the row's state (1 = subscribed). */
    public interface PuacOnclickback {
        void puacClick(int id, int position, int type);
    }

    private Context context;
    private List<PublicAccount> list;
    private int[] state;
    private PuacOnclickback puacOnclickback;

    /** tag names the list that uses the adapter (always "puacmain2"); rows do not depend on it. */
    public ContactPuacAdapter(Context context, List<PublicAccount> list, String tag, int[] state) {
        this.context = context;
        this.list = list;
        this.state = state;
    }

    /** Replaces the rows and their states and redraws. */
    public void setList(List<PublicAccount> list, int[] state) {
        this.list = list;
        this.state = state;
        notifyDataSetChanged();
    }

    public void setPuacOnclickback(PuacOnclickback puacOnclickback) {
        this.puacOnclickback = puacOnclickback;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {
        if (itemView == null) {
            itemView = View.inflate(context, R.layout.item_contact_puac, null);
        }
        final PublicAccount account = list.get(position);
        ((TextView) itemView.findViewById(R.id.tv_puac_name)).setText(account.getName());
        Button button = (Button) itemView.findViewById(R.id.bt_puac_subscribe);
        button.setText(state[position] == 1 ? "取消订阅" : "订阅");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                puacOnclickback.puacClick(account.getPublicid(), position, state[position]);
            }
        });
        return itemView;
    }
}
