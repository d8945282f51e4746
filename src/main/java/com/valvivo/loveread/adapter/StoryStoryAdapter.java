/*
 * Feeds a RecyclerView with story rows, section header rows and a footer row mixed together.
 * getItemCount and getItemViewType decide which kind of row each position is, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder maps a story row back to its
 * index in mDatas before filling it. The footer view created last is kept in a field so
 * showFooterView and hideFooterView can toggle it, and both do nothing until a footer has been
 * created.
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
import com.valvivo.loveread.util.UtilsLog;
import com.valvivo.loveread.widget.RecyclerViewOnItemClickLitener;

import java.util.List;

public class StoryStoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


    /**
     * Footer view from the latest onCreateViewHolder call for type 1; null before the first footer
     * is inflated.
     */
    private View footerView;
    /**
     * Held by reference, not copied, and getList hands out this same list.
     */
    private List<Story> mDatas;
    /**
     * Optional; when it is null at bind time, story rows get no click handlers.
     */
    private RecyclerViewOnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(RecyclerViewOnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    public List<Story> getList(){
        return mDatas;
    }

    public StoryStoryAdapter(List<Story> list) {
        UtilsLog.e("StoryRadioAdapter", "StoryRadioAdapter");
        this.mDatas = list;
    }

    /**
     * Data items plus two tab headers (positions 0 and 4) and a footer; under three items, only the
     * first tab header.
     */
    @Override
    public int getItemCount() {
        UtilsLog.e("StoryRadioAdapter", "getItemCount");
        // An empty list shows nothing at all, not even the tabs or the footer. Ten stories give 13
        // rows, two stories 4.
        return mDatas.size()==0?0:mDatas.size()+1+(mDatas.size()<3?1:2);
    }

    /**
     * Type 1 is the footer, 2 a section header and 0 a story row. The footer test runs first, so
     * the last row is always the footer. With fewer than three stories there are at most four
     * rows, so position 4 never occurs. With three stories the rows are: 0 header, 1 to 3 stories,
     * 4 header, 5 footer.
     */
    @Override
    public int getItemViewType(int position) {
        UtilsLog.e("StoryRadioAdapter", "getItemViewType position = "+position);
        if(position + 1 == getItemCount()){
            return 1;
        }else if(position == 0 || position == 4){
            return 2;
        }else{
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        UtilsLog.e("StoryRadioAdapter", "onBindViewHolder,position="+pos);
        // Only story rows read mDatas; header and footer rows carry no data.
        if(viewHolder instanceof ItemViewHolder) {
            // Removes header rows from the adapter position: one for position 0, then one more
            // past the second header. Position 3 gives index 2, position 5 drops to 4 and then 3,
            // and position 6 gives 4.
            if(pos>0) pos--;
            if(pos>=4) pos--;
            // The listeners below capture this data index, so callbacks receive an index into
            // mDatas rather than the adapter position.
            final int position = pos;
            UtilsLog.e("StoryRadioAdapter", "onBindViewHolder,dataposition="+position);

            ItemViewHolder holder = (ItemViewHolder)viewHolder;
            holder.tv_title.setText(mDatas.get(position).getContents());
            holder.tv_click.setText("" + mDatas.get(position).getPlaycnt());
            holder.tv_collection.setText("" + mDatas.get(position).getCollectcnt());
            // The story length is multiplied by 1000 before it is passed to formatTime.
            holder.tv_time.setText(MediaUtil.formatTime(mDatas.get(position).getLength() * 1000));
            // Loads through the application context and shows a default image until the cover
            // arrives.
            Glide.with(AppContext.getInstance()).load(mDatas.get(position).getCover())
                    .placeholder(R.drawable.common_background_image_default).into(holder.iv_icon);
            // Handlers are set again on every bind so that the captured index matches the row now
            // shown.
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(holder.itemView, position);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mOnItemClickLitener.onItemLongClick(holder.itemView, position);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }

        }else if(viewHolder instanceof TabViewHolder) {
            // Each header gets its fixed label from its position.
            if(pos==0){
                ((TabViewHolder)viewHolder).tv_tab.setText("本期推荐");
            }
            if(pos==4){
                ((TabViewHolder)viewHolder).tv_tab.setText("精品故事");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0, 1 or 2.
        RecyclerView.ViewHolder holder = null;
        UtilsLog.e("StoryRadioAdapter","onCreateViewHolder,viewType="+viewType);

        if (viewType == 0) {
            // Inflated without a parent, so the layout params are set by hand to full width and
            // content height.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_story_radio,null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ItemViewHolder(view);
        }else if(viewType == 1){
            // Also stored in footerView for the show and hide methods.
            footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footerview,null);
            footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new FooterViewHolder(footerView);
        }else if(viewType == 2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_item_tab,null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new TabViewHolder(view);
        }
        return holder;
    }

    /**
     * viewholder
     */
    class ItemViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_title;
        private TextView tv_click;
        private TextView tv_collection;
        private TextView tv_time;
        private ImageView iv_icon;
        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_title= (TextView) itemView.findViewById(R.id.tv_item_story_title);
            tv_click=(TextView) itemView.findViewById(R.id.tv_item_story_click);
            tv_collection=(TextView) itemView.findViewById(R.id.tv_item_story_collection);
            tv_time=(TextView) itemView.findViewById(R.id.tv_item_story_time);
            iv_icon=(ImageView) itemView.findViewById(R.id.iv_item_story_icon);

        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder{
        public FooterViewHolder(View footerView) {
            super(footerView);
        }
    }

    class TabViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_tab;

        public TabViewHolder(View itemView) {
            super(itemView);
            tv_tab=(TextView) itemView.findViewById(R.id.tv_tab);
        }
    }

    /**
     * Acts only on the footer view created last.
     */
    public void showFooterView() {
        if (footerView != null){
            footerView.setVisibility(View.VISIBLE);
        }
    }

    public void hideFooterView() {
        if (footerView != null){
            footerView.setVisibility(View.GONE);
        }
    }

}
