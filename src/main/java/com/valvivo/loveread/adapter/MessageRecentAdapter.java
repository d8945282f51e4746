package com.valvivo.loveread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvivo.loveread.R;
import com.valvivo.loveread.bean.MessageRecent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the home "recent messages" list: name (or the title when there is no name), the last
 * message's content, its date and the unread badge (tv_message_num, shown when newcount > 0).
 */
public class MessageRecentAdapter extends BaseAdapter {
    private Context context;
    private List<MessageRecent> list;

    public MessageRecentAdapter(Context context, List<MessageRecent> list) {
        this.context = context;
        this.list = list;
    }

    /** The list the rows are drawn from; callers may remove from it and notify. */
    public List<MessageRecent> getList() {
        return list;
    }

    public void setList(List<MessageRecent> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Takes the complete list just re-read from the database: it replaces the rows shown, so a
     * conversation already shown is not added twice.
     */
    public void addData(List<MessageRecent> data) {
        setList(data);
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
    public View getView(int position, View itemView, ViewGroup parent) {
        if (itemView == null) {
            itemView = View.inflate(context, R.layout.item_message_recent, null);
        }
        MessageRecent message = list.get(position);
        String name = message.getName();
        ((TextView) itemView.findViewById(R.id.tv_message_name))
                .setText(name != null && name.length() != 0 ? name : message.getTitle());
        ((TextView) itemView.findViewById(R.id.tv_message_content)).setText(message.getContent());
        ((TextView) itemView.findViewById(R.id.tv_message_date))
                .setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(message.getDate())));
        TextView num = (TextView) itemView.findViewById(R.id.tv_message_num);
        num.setText(String.valueOf(message.getNewcount()));
        num.setVisibility(message.getNewcount() > 0 ? View.VISIBLE : View.GONE);
        return itemView;
    }
}
