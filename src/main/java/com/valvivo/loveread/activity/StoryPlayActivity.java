/*
 * Full-screen player screen for the story list that AppContext holds. On creation it reads the
 * current story's title, cover, list position, repeat mode, duration, progress and play state from
 * the launch Intent extras and draws them. While the screen is registered, broadcasts about
 * progress, duration and track changes keep the seek bar, time labels and cover in step. User
 * actions flow the other way: play/pause, seek, previous and next start MP3PlayerService with a
 * numeric "MSG" code, and mode changes are broadcast. All handlers read and rewrite the shared
 * fields listPosition, MODE_PLAY and STATUS_PLAY; collecting a story goes through AppServer
 * asynchronously, and a static listener writes the result back.
 */
package com.valvivo.loveread.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.loveread.AppContext;
import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;
import com.valvivo.loveread.bean.Story;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;
import com.valvivo.loveread.service.MP3PlayerService;
import com.valvivo.loveread.test.MediaUtil;
import com.valvivo.loveread.util.ScreenSizeHolder;
import com.valvivo.loveread.util.StoryUtil;
import com.valvivo.loveread.util.UtilsLog;
import com.valvivo.loveread.widget.BlurringView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * <br>类描述: 接受service更新界面<br>
 */
public class StoryPlayActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls stay paired for the
	 * activity's lifetime.
	 */
	private PlayerReceiver playerReceiver;
	private Bitmap bitmap;
	private Bitmap bitmapback;
	private String title;
	private String cover;
	/**
	 * Comma-separated story ids from the extras, possibly null; initView splits it into
	 * listCollections.
	 */
	private String collections = "";// 从前一个界面获取到的收藏列表
	/**
	 * Ids are kept as strings and compared with "" + storyid in the collect listener; after
	 * initView this is the fixed-size list from Arrays.asList.
	 */
	private List<String> listCollections = new ArrayList<>();
	private String url;
	private boolean isPlaying;
	/**
	 * Kept in the same unit as the seek bar, since both currentTime and duration feed
	 * setProgress/setMax and MediaUtil.formatTime directly.
	 */
	private int currentTime;
	private int duration;
	/**
	 * Index into mp3Infos; it can hold -1 or an out-of-range value after a broadcast or the
	 * previous/next arithmetic, so each read checks the range first.
	 */
	private int listPosition;
	/**
	 * Same list reference as AppContext.mp3Infos, so iscollect changes made by the collect
	 * listener show in both.
	 */
	private List<Story> mp3Infos;
	private String TAG = StoryPlayActivity.class.getSimpleName();

	@ViewInject (R.id.navigation_title)
	TextView navigation_title;
	@ViewInject (R.id.navigation_left_btn)
	ImageView navigation_left_btn;

	@ViewInject (R.id.tv_play_title)
	TextView tv_play_title;
	@ViewInject (R.id.tv_play_begin_time)
	TextView tv_begin_time;
	@ViewInject (R.id.tv_play_end_time)
	TextView tv_end_time;
	@ViewInject (R.id.iv_play_start)
	ImageView iv_play_start;
	@ViewInject (R.id.iv_play_icon)
	ImageView iv_play_icon;
	@ViewInject (R.id.iv_play_before)
	ImageView iv_play_before;
	@ViewInject (R.id.iv_play_loop)
	ImageView  iv_play_loop;
	@ViewInject (R.id.iv_play_next)
	ImageView  iv_play_next;
	@ViewInject (R.id.iv_play_collection)
	ImageView iv_play_collection;
	@ViewInject (R.id.blurred_view)
	ImageView blurredView;
	@ViewInject (R.id.pb_play_progress)
	SeekBar pb_progress;
	@ViewInject (R.id.overlay)
	View overlay;


	/**
	 * 当前播放模式
	 */
	private int MODE_PLAY = 3;
	/**
	 * 当前播放状态
	 */
	private int STATUS_PLAY = 1;

	/**
	 * STATUS_PLAY is compared against these two values. MODE_PLAY uses 1 = single loop, 2 =
	 * random, 3 = ordered, matching the loop icons and the control codes sent by repeat_one,
	 * shuffleMusic and repeat_none.
	 */
	private int STATUS_PLAYING = 1;
	private int STATUS_PAUSE = 2;
	/**
	 * 消息列表的MSg
	 */
	private int flag;
	
	/**
	 * Draws a blurred copy of blurredView and must be invalidated whenever blurredView's image
	 * changes.
	 */
	private BlurringView mBlurringView;
    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen flag is set before setContentView so the layout is first measured
		// without a status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_story_play);
		// Fills every @ViewInject field; it must run before setBlurredView and initView touch
		// those views.
		ViewUtils.inject(this);
		
		//获取模糊背景
		mBlurringView = (BlurringView) findViewById(R.id.blurring_view);
		mBlurringView.setBlurredView(blurredView);
		
		// The list is captured before the receiver is registered, so UPDATE_ACTION broadcasts can
		// index it right away.
		mp3Infos = AppContext.getInstance().mp3Infos;
		registerReceiver();
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		UtilsLog.i(TAG, "oncreate");
		// Without extras initView never runs, so no click or seek listeners are attached and the
		// views keep their layout defaults.
		if (b != null) {
			title = b.getString("title");
			cover = b.getString("cover");
			url = b.getString("url");
			listPosition = b.getInt("listPosition");
			// getInt returns 0 when repeatState is absent; 0 matches no case in initView, and the
			// first loop-button press resets it to 3.
			MODE_PLAY = b.getInt("repeatState");
			flag = b.getInt("MSG");
			duration = b.getInt("duration");
			collections = b.getString("collections");
			isPlaying = b.getBoolean("isPlaying");
			currentTime = b.getInt("currentTime");
			initView();
		}
	}
	/**
	 * 注册广播
	 */
	private void registerReceiver(){
		playerReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvivo.kindergaten.action.UPDATE_ACTION");
		filter.addAction("com.valvivo.kindergaten.action.MUSIC_CURRENT");
		filter.addAction("com.valvivo.kindergaten.action.MUSIC_DURATION");
		registerReceiver(playerReceiver, filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 同步更新播放界面信息
	 * 
	 * @param isPlaying
	 *            是否播放
	 * @param title
	 *            歌曲名称
	 * @param picPath
	 *            专辑封面路径
	 */
	private void loadSyncPlayUI(boolean isPlaying, String title, String picPath) {
		tv_play_title.setText(title);
		if (isPlaying) {
			iv_play_start.setImageResource(R.drawable.story_play_pause);
		} else {
			iv_play_start.setImageResource(R.drawable.story_play_start);
		}
		if (mp3Infos != null && mp3Infos.size() != 0 && mp3Infos.size() > listPosition && listPosition > -1 && 
				mp3Infos.get(listPosition).getIscollect() == 1) {
			iv_play_collection.setImageResource(R.drawable.story_play_collection_press);
		} else {
			iv_play_collection.setImageResource(R.drawable.story_play_collection);
		}
		UtilsLog.i(TAG, "\u51c6\u5907\u52a0\u8f7d\u56fe\u7247");
		// Loads through the application context. Returning true from onResourceReady stops Glide
		// from setting the drawable itself, so the callback fills iv_play_icon by hand. Returning
		// false from onException lets Glide show the error drawable.
		Glide
        .with(AppContext.getInstance())
		.load(picPath)
		.crossFade()
		.listener(new RequestListener<String, GlideDrawable>() {
			
			@Override
			public boolean onResourceReady(GlideDrawable resource, String model,
					Target<GlideDrawable> target, boolean isFromMemoryCache,
					boolean isFirstResource) {
				UtilsLog.i(TAG, "onResourceReady");
				// The overlay becomes visible only once a cover has loaded.
				overlay.setVisibility(View.VISIBLE);
				//模糊背景
				blurredView.setImageDrawable(resource);
				mBlurringView.invalidate();
				//设置专辑
				int iSizeH = resource.getIntrinsicHeight();
				int iSizeW = resource.getIntrinsicWidth();
				// Cover height is 0.6184 of the screen width, and the width keeps the image's
				// aspect ratio. Example: a 1080 screen gives a height of 667, and an 800×600 image
				// then gets a width of 800/600×667 = 889.
				int forepicHeight = (int) (ScreenSizeHolder.screenWidth*0.6184);
				iv_play_icon.getLayoutParams().height = forepicHeight;
				iv_play_icon.getLayoutParams().width = (int) (iSizeW * 1.0 /iSizeH* forepicHeight);
				iv_play_icon.setImageDrawable(resource);
				
				return true;
			}
			@Override
			public boolean onException(Exception e, String model,
					Target<GlideDrawable> target, boolean isFirstResource) {
				return false;
			}
		}).error(R.drawable.common_background_image_default)
		  .into(iv_play_icon);
		UtilsLog.i(TAG, "loadSyncPlayUI \u7ed3\u675f");
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Seeds STATUS_PLAY from the extras so the first play-button press sends the opposite
		// command.
		if (isPlaying) {
			STATUS_PLAY = STATUS_PLAYING;
			iv_play_start.setImageResource(R.drawable.story_play_pause);// 按钮状态
		} else {
			STATUS_PLAY = STATUS_PAUSE;
			iv_play_start.setImageResource(R.drawable.story_play_start);
		}
		//判断是否收藏
		if (collections != null && collections.length() != 0) {
			// Example: "12,34" becomes ["12","34"].
			String[] array = collections.split(",");
			listCollections = Arrays.asList(array);
		}
		
		UtilsLog.i(TAG, "\u51c6\u5907loadSyncPlayUI");
		loadSyncPlayUI(isPlaying, title, cover);

		// 初始化进度条
		pb_progress.setMax(duration);
		pb_progress.setProgress(currentTime);
		tv_end_time.setText(MediaUtil.formatTime(duration));

		
		UtilsLog.i(TAG, "\u5f00\u59cb\u5224\u65ad\u6a21\u5f0f");
		// Any other mode value leaves the loop button with its layout background.
		switch (MODE_PLAY) {
		case 1:
			iv_play_loop.setBackgroundResource(R.drawable.story_play_singleloop);
			break;
		case 2:
			iv_play_loop.setBackgroundResource(R.drawable.story_play_randomplay);
			break;
		case 3:
			iv_play_loop.setBackgroundResource(R.drawable.story_play_orderloop);
			break;
		}

		navigation_title.setVisibility(View.VISIBLE);
		navigation_left_btn.setVisibility(View.VISIBLE);
		navigation_left_btn.setOnClickListener(this);
		iv_play_loop.setOnClickListener(this);
		iv_play_before.setOnClickListener(this);
		iv_play_start.setOnClickListener(this);// 注册播放按钮的监听
		iv_play_next.setOnClickListener(this);
		iv_play_collection.setOnClickListener(this);
		// 注册播放进度条的监听
		pb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// A seek is sent only when the finger lifts; onProgressChanged does nothing, so
			// dragging itself sends no service intents.
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				UtilsLog.i(TAG, "\u6ed1\u52a8\u6ed1\u5757\uff0conStopTrackingTouch " + progress);
				pb_progress.setProgress(progress);
				audioTrackChange(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}

	/**
	 * 发送广播---顺序播放
	 */
	public void repeat_none() {
		UtilsLog.i(TAG, "\u53d1\u9001\u987a\u5e8f\u64ad\u653e\u7ed9service");
		// Control code 3 uses the same numbering as MODE_PLAY (ordered).
		Intent intent = new Intent("com.valvivo.kindergaten.action.CTL_ACTION");
		intent.putExtra("control", 3);
		sendBroadcast(intent);
	}

	/**
	 * 发送广播---单曲播放
	 */
	public void repeat_one() {
		UtilsLog.i(TAG, "\u53d1\u9001\u5355\u66f2\u64ad\u653e\u7ed9service");
		Intent intent = new Intent("com.valvivo.kindergaten.action.CTL_ACTION");
		intent.putExtra("control", 1);
		sendBroadcast(intent);
	}

	/**
	 * 发送广播---随机播放
	 */
	public void shuffleMusic() {
		UtilsLog.i(TAG, "\u53d1\u9001\u968f\u673a\u64ad\u653e\u7ed9service");
		Intent intent = new Intent("com.valvivo.kindergaten.action.CTL_ACTION");
		intent.putExtra("control", 2);
		sendBroadcast(intent);
	}

	/**
	 * 播放上一首
	 */
	public void previous_music() {
		// Shows the start icon while switching; STATUS_PLAY is not changed here, and the next
		// UPDATE_ACTION broadcast redraws the button as playing through loadSyncPlayUI(true, …).
		iv_play_start.setImageResource(R.drawable.story_play_start);
		switch (MODE_PLAY) {
		case 1:
			// Single-loop mode keeps the same story, only clamped into range. Example: with 5
			// stories and a position of 7, the position becomes 4.
			if(listPosition<0) listPosition = 0;// 修改播放位置
			if(mp3Infos!=null&&mp3Infos.size()>0&&mp3Infos.size()<=listPosition)listPosition = mp3Infos.size()-1;
			break;
		case 2:
			if(mp3Infos != null&&mp3Infos.size()!=0){
				listPosition = StoryUtil.getRandomIndex(mp3Infos.size());
			}
			break;
		case 3:
			 // Ordered mode steps back with no wrap. Example: with 5 stories at position 0, the
			 // decrement gives -1, the check below fails, the position is set to 4 and the toast
			 // shows without starting the service; the next press plays index 3.
			 if(mp3Infos!=null&&mp3Infos.size()>0&&listPosition<0) listPosition = mp3Infos.size()-1;
			 --listPosition;// 修改播放位置
			break;
		}

		if ((mp3Infos != null) && (mp3Infos.size() != 0)&&mp3Infos.size()>listPosition&&listPosition>=0) {
			Story mp3Info = mp3Infos.get(listPosition);
			tv_play_title.setText(mp3Info.getTitle());
			url = mp3Info.getUrl();
			Intent intent = new Intent(StoryPlayActivity.this, MP3PlayerService.class);
			intent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");

			intent.putExtra("url", mp3Info.getUrl());
			intent.putExtra("listPosition", listPosition);
			intent.putExtra("status", MODE_PLAY);
			// MSG 5 is sent for previous and 6 for next; the service decides what each code means.
			intent.putExtra("MSG", 5);
			startService(intent);
		} else {
			if (mp3Infos != null && mp3Infos.size() != 0) {
				listPosition = mp3Infos.size() - 1;// 修改播放位置
			}
			showToast("\u6ca1\u6709\u4e0a\u4e00\u9996\u4e86");
		}
	}

	/**
	 * 播放下一首
	 */
	public void next_music() {
		iv_play_start.setImageResource(R.drawable.story_play_start);
		switch (MODE_PLAY) {
		case 1:
			if(listPosition<0) listPosition = 0;
			if(mp3Infos!=null&&mp3Infos.size()>0&&mp3Infos.size()<=listPosition)listPosition = mp3Infos.size()-1;
			break;
		case 2:
			if(mp3Infos!=null&&mp3Infos.size()!=0){
				listPosition = StoryUtil.getRandomIndex(mp3Infos.size());
			}
			break;
		case 3:
			// Ordered mode wraps forward. Example: with 5 stories, position 4 becomes 5 and is
			// then reset to 0.
			++listPosition;// 修改播放位置
			if(mp3Infos!=null&&mp3Infos.size()>0&&mp3Infos.size()<=listPosition)listPosition = 0;
			break;
		}
		if ((mp3Infos != null) && (mp3Infos.size() != 0) && (listPosition <= mp3Infos.size()-1)) {
			Story mp3Info = mp3Infos.get(listPosition);
			url = mp3Info.getUrl();
			tv_play_title.setText(mp3Info.getTitle());
			Intent intent = new Intent(StoryPlayActivity.this, MP3PlayerService.class);
			intent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");

			intent.putExtra("url", mp3Info.getUrl());
			intent.putExtra("listPosition", listPosition);
			intent.putExtra("status", MODE_PLAY);
			intent.putExtra("MSG", 6);
			startService(intent);
		} else {
			// When no story is playable, the position resets to 0 after the toast.
			showToast("\u6ca1\u6709\u4e0b\u4e00\u9996\u4e86");
			listPosition = 0;
		}
	}

	/**
	 * 拖动播放进度条执行的方法
	 * 
	 * @param progress
	 */
	public void audioTrackChange(int progress) {
		Intent intent = new Intent(StoryPlayActivity.this, MP3PlayerService.class);
		intent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");
		intent.putExtra("url", url);
		intent.putExtra("listPosition", listPosition);
		intent.putExtra("status", MODE_PLAY);
		// A seek while paused reuses code 3, the same code the play button sends to pause, and
		// adds the progress; otherwise code 7 is used.
		if (STATUS_PLAY == STATUS_PAUSE) {
			intent.putExtra("MSG", 3);
		} else {
			intent.putExtra("MSG", 7);
		}
		intent.putExtra("progress", progress);
		startService(intent);
	}

	/** 监听点击事件 */
	public void onClick(View v) {
		// Built before the switch, but only the play/pause branch sends it.
		Intent intent = new Intent(StoryPlayActivity.this, MP3PlayerService.class);
		switch (v.getId()) {
		case R.id.navigation_left_btn:
			finish();
			break;
		case R.id.iv_play_start:
			if (STATUS_PLAY == STATUS_PLAYING) {// 当前正在播放，使其暂停
				iv_play_start.setImageResource(R.drawable.story_play_start);
				intent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");
				intent.putExtra("status", MODE_PLAY);
				intent.putExtra("MSG", 3);
				startService(intent);
				// STATUS_PLAY flips only after the service is started, so each press sends the
				// opposite code to the last.
				STATUS_PLAY = STATUS_PAUSE;// 更新播放状态
			} else if (STATUS_PLAY == STATUS_PAUSE) { // 当前处于暂停状态
				iv_play_start.setImageResource(R.drawable.story_play_pause);
				intent.setAction("com.valvivo.kindergaten.media.MUSIC_SERVICE");
				intent.putExtra("MSG", 4);
				intent.putExtra("status", MODE_PLAY);
				startService(intent);
				STATUS_PLAY = STATUS_PLAYING;
			}
			break;
		case R.id.iv_play_loop:// 循环模式
			// Cycles 3 → 1 → 2 → 3, sending a CTL_ACTION control broadcast each step. An unknown
			// mode jumps to 3 without that broadcast; every path then also sends REPEAT_ACTION
			// with the new mode below.
			if (MODE_PLAY == 3) {
				repeat_one();
				iv_play_loop.setBackgroundResource(R.drawable.story_play_singleloop);
				MODE_PLAY = 1;
			} else if (MODE_PLAY == 1) {
				shuffleMusic();
				iv_play_loop.setBackgroundResource(R.drawable.story_play_randomplay);
				MODE_PLAY = 2;
			} else if (MODE_PLAY == 2) {
				repeat_none();
				iv_play_loop.setBackgroundResource(R.drawable.story_play_orderloop);
				MODE_PLAY = 3;
			} else {
				iv_play_loop.setBackgroundResource(R.drawable.story_play_orderloop);
				MODE_PLAY = 3;
			}

			Intent repeatIntent = new Intent("com.valvivo.kindergaten.action.REPEAT_ACTION");
			switch (MODE_PLAY) {
			case 1:
				showToast("\u5355\u66f2\u5faa\u73af");
				repeatIntent.putExtra("repeatState", 1);
				sendBroadcast(repeatIntent);
				break;
			case 2:
				showToast("\u968f\u673a\u64ad\u653e");
				repeatIntent.putExtra("repeatState", 2);
				sendBroadcast(repeatIntent);
				break;
			case 3:
				showToast("\u987a\u5e8f\u64ad\u653e");
				repeatIntent.putExtra("repeatState", 3);
				sendBroadcast(repeatIntent);
				break;
			}

			break;
		case R.id.iv_play_before:
			previous_music();
			break;
		case R.id.iv_play_next:
			next_music();
			break;
		case R.id.iv_play_collection:
			collectionStory();
			break;

		}
	}
	
	private void collectionStory() {
		int uidParam = AppServer.getInstance().getAccountInfo().getUid();
		List<Story> list = AppContext.getInstance().mp3Infos;
		int storyid = 0;
		int tag = 1;
		// storyid stays 0 when listPosition is out of range, and the request below is then
		// skipped.
		if (list != null && listPosition <= list.size() -1 && listPosition >= 0) {
			storyid = list.get(listPosition).getStoryid();
		}
		UtilsLog.i(TAG, "\u51c6\u5907\u6536\u85cf\uff0cstoryid is : " + storyid);
		if (list != null && list.size() != 0) {
			// tag 1 means collect and 0 means uncollect; it becomes 0 if any entry with this
			// storyid is already collected, so duplicate entries count too.
			for (int i = 0; i < list.size(); i++) {
				if ((list.get(i) != null) && (list.get(i).getStoryid() == storyid) && list.get(i).getIscollect() == 1) {
					tag = 0;
				}
			}
		}
		// Sent only with a non-zero uid and a found story; the listener is given the index and the
		// Story as they are now.
		if (uidParam != 0 && storyid != 0) {
			AppServer.getInstance().collectionStory(uidParam, storyid, tag, new CreateCollectRequestListener(this,tag,mp3Infos.get(listPosition),listPosition));
		}
	}
	
	/**
	 * Static and holding the activity weakly, so a pending request does not keep the activity
	 * reachable; the result is dropped once the activity is gone.
	 */
	static class CreateCollectRequestListener implements OnAppRequestListener{
		private WeakReference<Object> reference;
		private int tag;
		private Story story;
		private int collectionIndex;
		
		public CreateCollectRequestListener(Object mObject,int tag,Story story,int collectionIndex){
			reference=new WeakReference<Object>(mObject);
			this.tag = tag;
			this.story = story;
			this.collectionIndex = collectionIndex;
		}
		
		@Override
		public void onAppRequest(int state, String msg, Object data) {
			StoryPlayActivity activity = (StoryPlayActivity) reference.get();
			if(activity == null){
				return;
			}
			// The BaseActivity loading dialog is closed on both success and failure.
			activity.cancelLoadingDialog();
			// State 0 is success; any other state only shows the server message.
			if (state == 0) {
				//更新缓存
				if (collectionIndex >= 0 && collectionIndex <AppContext.getInstance().mp3Infos.size()) {
					Story story = AppContext.getInstance().mp3Infos.get(collectionIndex);
					if (tag == 1) {
						story.setIscollect(1);
					} else if (tag == 0) {
						story.setIscollect(0);
					}
					AppContext.getInstance().mp3Infos.set(collectionIndex, story);
					activity.mp3Infos = AppContext.getInstance().mp3Infos;
				}
				
				if (tag == 1) {// 收藏
					activity.iv_play_collection.setImageResource(R.drawable.story_play_collection_press);
                    //当该首歌曲不在收藏列表中，收藏时更新收藏列表
					if (activity.listCollections != null && !activity.listCollections.contains("" + story.getStoryid())) {
						Intent intent = new Intent("com.valvivo.kindergaten.action.NOTIFY_COLLECTION");
						intent.putExtra("story", story);
						activity.sendBroadcast(intent);
					}
				} else if (tag == 0) { // 取消收藏
					activity.iv_play_collection.setImageResource(R.drawable.story_play_collection);
					//通知收藏列表更新
					Intent intent = new Intent("com.valvivo.kindergaten.action.NOTIFY_COLLECTION");
					intent.putExtra("story", story);
					activity.sendBroadcast(intent);
				}
			} else {
				activity.showToast(msg);
			}
		}	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (bitmapback != null && !bitmapback.isRecycled()) {
			bitmapback.recycle();
			bitmapback = null;
		}

		// The receiver is registered unconditionally in onCreate, so this unregister always has a
		// match.
		unregisterReceiver(playerReceiver);
	}

	/**
	 * 
	 * <br>
	 * 类描述: 自定义广播接收者，功能：接收到Service发送的广播信息并更新播放界面<br>
	 */
	public class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.valvivo.kindergaten.action.MUSIC_CURRENT")) {
				// A missing extra gives -1, which is passed to formatTime as is.
				currentTime = intent.getIntExtra("currentTime", -1);
				tv_begin_time.setText(MediaUtil.formatTime(currentTime));
				UtilsLog.i(TAG, "\u4f20\u8fc7\u6765\u8fdb\u5ea6 : " + currentTime);
				pb_progress.setMax(duration);
				// A reported time of 0 leaves the bar at its previous position.
				if (currentTime != 0) {
					pb_progress.setProgress(currentTime);
				}
			} else if (action.equals("com.valvivo.kindergaten.action.MUSIC_DURATION")) {
				duration = intent.getIntExtra("duration", -1);
				pb_progress.setMax(duration);
				tv_end_time.setText(MediaUtil.formatTime(duration));
			} else if (action.equals("com.valvivo.kindergaten.action.UPDATE_ACTION")) {
				// An out-of-range or missing index (-1) is stored anyway, but the UI is only
				// reloaded when the index is valid; a valid index marks the state as playing.
				listPosition = intent.getIntExtra("current", -1);
				if ((mp3Infos != null) && mp3Infos.size() > listPosition && listPosition >= 0) {
					url = mp3Infos.get(listPosition).getUrl();
					String picpath = mp3Infos.get(listPosition).getCover();
					STATUS_PLAY = STATUS_PLAYING;
					loadSyncPlayUI(true, mp3Infos.get(listPosition).getTitle(), picpath);
				}

			}
		}
	}
}
