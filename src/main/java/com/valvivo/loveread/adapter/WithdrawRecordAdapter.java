/*
 * Shows withdrawal records in a ListView adapter, one row per record with amount, date and status.
 * getView inflates a row only when none is recycled and keeps its ViewHolder in the view tag for
 * reuse. It then hands the record at that position to ViewHolder.setData, which formats the
 * fields. setList replaces the list by reference and redraws.
 */
package com.valvivo.loveread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvivo.loveread.AppContext;
import com.valvivo.loveread.R;
import com.valvivo.loveread.bean.WithdrawRecord;

import java.util.List;

public class WithdrawRecordAdapter extends BaseAdapter {
	private List<WithdrawRecord> withdraws;
	private Context context;

	public WithdrawRecordAdapter(Context context, List<WithdrawRecord> withdraws) {
		this.withdraws = withdraws;
		this.context = context;
	}

	public void setList(List<WithdrawRecord> withdraws) {
		this.withdraws = withdraws;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return withdraws.size();
	}

	@Override
	public Object getItem(int position) {
		return withdraws.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup viewGroup) {
	    ViewHolder viewHolder;
	    // A null itemView means no recycled row, so one is inflated and its holder stored in the
	    // tag.
	    if (itemView == null) {
	        itemView = View.inflate(context, R.layout.item_withdraw_record, null);
	        viewHolder = new ViewHolder(itemView);
	        itemView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder)itemView.getTag();
        }
	    viewHolder.setData(withdraws.get(position));
	    return itemView;
	}
	
	/**
	 * Static, so it holds no reference to the adapter; it looks up the three text views once per
	 * inflated row.
	 */
	static class ViewHolder {
	    TextView tvMoney;
	    TextView tvState;
	    TextView tvDate;
	    protected  ViewHolder(View itemView){
	        tvMoney = (TextView)itemView.findViewById(R.id.tv_luckymoney_item_project);
	        tvState = (TextView)itemView.findViewById(R.id.tv_luckymoney_item_state);
	        tvDate = (TextView)itemView.findViewById(R.id.tv_luckymoney_item_date);
	    }
	    
	    protected void setData (WithdrawRecord withdraw) {
	        // The price is placed between a fixed prefix and suffix, so a price of 50 reads 提现50元.
	        tvMoney.setText("提现" +withdraw.getPrice() + "元");
	        tvDate.setText(withdraw.getDate());
	        
	        // States 0, 1 and 2 each set their own label and a colour taken from the app
	        // resources.
	        int state = withdraw.getState();
	        switch (state) {
            case 0:
                tvState.setText("审核中");
                tvState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.blue_009cff));
                break;

            case 1:
                tvState.setText("完成");
                tvState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.red_f91e1e));
                break;
                
            case 2:
                tvState.setText("失败");
                tvState.setTextColor(AppContext.getInstance().getResources().getColor(R.color.light_grey_v2));
                break;

            // Any other state changes neither text nor colour, so a reused row keeps what an
            // earlier record set.
            default:
                break;
            }
	    }
	}
}
