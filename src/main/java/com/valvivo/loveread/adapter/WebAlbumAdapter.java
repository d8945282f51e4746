/*
 * Lists web albums in a ListView adapter, one row per album with its cover, name and photo count.
 * getView reuses rows through a ViewHolder kept in the view tag. When the adapter was built with
 * operationAble set, each row shows a delete control that reports the row position and album to
 * the registered onClickListener. setList swaps the backing list and triggers a redraw.
 */
package com.valvivo.loveread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.valvivo.loveread.R;
import com.valvivo.loveread.bean.AccountInfo;
import com.valvivo.loveread.bean.WebAlbum;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.util.GlideUtils;

import java.util.List;

public class WebAlbumAdapter extends BaseAdapter {
	private final static String TAG = "ClassVideoMainAdapter";
	private Context context;
	private List<WebAlbum> list;
	onClickListener onClickListener;
	private LayoutInflater mInflater;
	private RequestManager glideRequest;
	/**
	 * Fixed at construction; decides whether delete controls appear on rows.
	 */
	private boolean operationAble;
	private Bitmap bitmap = null;
	/**
	 * Read once when the adapter is created; getView fetches it again while it is null.
	 */
	private AccountInfo accountInfo	= AppServer.getInstance().getAccountInfo();


	public WebAlbumAdapter(Context context, List<WebAlbum> list,boolean operationAble) {
		this.context = context;
		this.list = list;
		this.operationAble = operationAble;
		this.mInflater = LayoutInflater.from(context);
	}
	/**
	 * The new list is held by reference.
	 */
	public void setList(List<WebAlbum> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setOnClickListener(onClickListener onClickListener){
		this.onClickListener = onClickListener;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Ids are row positions, so they shift whenever the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final WebAlbum webAlbum = list.get(position);
		ViewHolder holder=null;
		// 调用convertView的setTag()绑定数据到Holder
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_web_album, null);
			holder = new ViewHolder();
			holder.photo_img = (ImageView) convertView.findViewById(R.id.show_imageview);
			holder.photo_name = (TextView) convertView.findViewById(R.id.show_image_desc);
			holder.photo_time = (TextView) convertView.findViewById(R.id.show_image_time);
			holder.photo_delete = (RelativeLayout) convertView.findViewById(R.id.img_delete_video_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null album leaves the row's views as an earlier bind set them.
		if (null != webAlbum) {
			if (null == accountInfo) {
				accountInfo	= AppServer.getInstance().getAccountInfo();
			}
			if(!operationAble){
				holder.photo_delete.setVisibility(View.GONE);
			}else {
				holder.photo_delete.setVisibility(View.VISIBLE);
				// A fresh listener is set on each bind so it captures this row's position and
				// album. A tap does nothing if no onClickListener is registered at click time.
				holder.photo_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (null != onClickListener) {
							onClickListener.deleteVideo(
									position,webAlbum);
						}
					}
				});
			}

			// A null album name shows as empty text.
			holder.photo_name.setText(null == webAlbum.getAlbumName() ? "" : webAlbum.getAlbumName());
			// The time field shows the album's photo count.
			holder.photo_time.setText("" + webAlbum.getPhotoCount());
			GlideUtils.loadATSImage(context,webAlbum.getAlbumCover(),holder.photo_img);
		}
		return convertView;
	}


	class ViewHolder {
		ImageView photo_img;
		TextView photo_name;
		TextView photo_time;
		RelativeLayout photo_delete;
	}


	/**
	 * Receives delete taps; pos is the row position in the current list.
	 */
	public interface onClickListener {

		void deleteVideo(int pos, WebAlbum photo);
	}

}
