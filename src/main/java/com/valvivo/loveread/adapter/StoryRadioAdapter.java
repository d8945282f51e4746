/*
 * Feeds a RecyclerView with story rows plus one trailing footer row whose visibility the owner
 * toggles. getItemCount reserves the extra slot and getItemViewType marks that last position as
 * type 1. onCreateViewHolder turns type 1 into a FooterViewHolder, while type 0 becomes an
 * ItemViewHolder that onBindViewHolder fills from the story list. The most recently created footer
 * view is kept in a field so showFooterView and hideFooterView can change it. setList swaps the
 * data and redraws everything, and an optional click listener is wired to rows as they are bound.
 */
package com.valvivo.loveread.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvivo.loveread.AppContext;
import com.valvivo.loveread.R;
import com.valvivo.loveread.bean.Story;
import com.valvivo.loveread.test.MediaUtil;
import com.valvivo.loveread.widget.RecyclerViewOnItemClickLitener;

import java.util.List;

public class StoryRadioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is held by reference, not copied, and getList returns this same object.
     */
    private List<Story> mDatas;
    private View footerView;

    /**
     * The listener is read during binding, so rows bound while it was null get no handlers until
     * they are bound again.
     */
    private RecyclerViewOnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(
            RecyclerViewOnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public List<Story> getList() {
        return mDatas;
    }

    public void setList(List<Story> mDatas) {
        this.mDatas = mDatas;
        // Redraws every row, including the footer, against the new list.
        notifyDataSetChanged();
    }

    public StoryRadioAdapter(List<Story> mDatas) {
        this.mDatas = mDatas;
    }

    public int getItemCount() {
        // The extra slot is the footer, so an empty list still yields one row.
        return mDatas.size() + 1;//+1显示footerView
    }

    /*
        * 在每个item显示之前会调用此函数
        * 0: 普通item, 1: footer
        * */
    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer: with three stories the count is 4 and position 3
        // returns 1.
        return (position + 1 == getItemCount() ? 1 : 0);
    }

    /**
     * 内容显示
     * @param viewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ItemViewHolder) {
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;

            //标题
            holder.tv_title.setText(mDatas.get(position).getContents());
            //点击数
            holder.tv_click.setText("" + mDatas.get(position).getPlaycnt());
            //收藏数
            holder.tv_collection.setText("" + mDatas.get(position).getCollectcnt());
            //时长
            holder.tv_time.setText(MediaUtil.formatTime(mDatas.get(position).getLength() * 1000));
            //图标
            Glide.with(AppContext.getInstance()).load(mDatas.get(position).getCover())
                 .placeholder(R.drawable.common_background_image_default)
                 .into(holder.iv_icon);

            // Handlers are attached only when a listener exists at bind time.
            if (mOnItemClickLitener != null) {
                //事件侦听
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's current layout position on each click rather than the
                        // bound position, so the reported index stays right after items shift.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                        // Returning false leaves the long press unconsumed, so the normal click
                        // handler can also fire when the finger lifts.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * 添加内容样式（main,footer）
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            // The row is inflated with a null parent, so its layout params are set by hand to fill
            // the width.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_story_radio, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ItemViewHolder(view);
        } else if (viewType == 1) {
            // Each time a footer holder is created this field is overwritten, so show and hide act
            // on the newest footer view.
            footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footerview, null);
            footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new FooterViewHolder(footerView);
        }
        // Null would come back for any other type, but getItemViewType yields only 0 or 1.
        return holder;
    }

    /*
        * main 视图
        * */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_click;
        private TextView tv_collection;
        private TextView tv_time;
        private ImageView iv_icon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_item_story_title);
            tv_click = (TextView) itemView.findViewById(R.id.tv_item_story_click);
            tv_collection = (TextView) itemView.findViewById(R.id.tv_item_story_collection);
            tv_time = (TextView) itemView.findViewById(R.id.tv_item_story_time);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_item_story_icon);
        }
    }

    /*
        * footer 视图
        * */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }

    public void showFooterView(){
        // Does nothing until onCreateViewHolder has created a footer row.
        if(footerView!=null){
            footerView.setVisibility(View.VISIBLE);
        }
    }

    public void hideFooterView(){
        if(footerView!=null){
            // GONE also removes the footer's space from the layout, unlike INVISIBLE.
            footerView.setVisibility(View.GONE);
        }
    }
}
