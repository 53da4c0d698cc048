/*
 * A list-style view that shows one recording's cover image and title, plays its audio through the
 * RecorderAndPlayUtil instance, and keeps up to two optional sound-effect MediaPlayers in step
 * with it. setRecodeAudio stores the RecordAudioInfo and calls setFilePath, which hands the audio
 * URL to playUtil and rebuilds the effect players. The player callbacks then drive the UI:
 * onPlayerPrepared enables the play button, onPlayerPlaying moves the slider and starts each
 * effect at its offset, and onPlayerCompletion rewinds everything. Dragging the slider
 * re-positions both the main audio and the effects, and the flags isPlaying, isFirstPlay,
 * isCompletion1/2 and isPrepared1/2 are shared by all these paths. The delete button asks for
 * confirmation, then posts a delete request and broadcasts the removed id on success.
 */
package com.lorlevo.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppManager;
import com.lorlevo.app.activity.RecordAudioDetailActivity;
import com.lorlevo.app.adapter.ViewHolder;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.RecorderAndPlayUtil;
import com.lorlevo.app.util.SharedPreferencesUtil;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.util.XmlUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover.app.R;

import java.util.Map;

/**
 *
 * @Tittle: MyRecordLayout.java
 * @Description:我的录音控件
 */
public class MyRecordLayout extends LinearLayout implements MaterialRangeSlider.RangeSliderListener,RecorderAndPlayUtil.onPlayerListener,View.OnClickListener{
	/**
	 * Reference width and height of the cover image, used only for their ratio in initView so the
	 * image keeps a 750:440 shape at any screen width.
	 */
	private final static int IMG_WIDTH = 750;
	private final static int IMG_HEIGHT= 440;
	/**显示图片的img容器*/
	private ImageView imageView;
	/**艺人名称*/
	private TextView tv_title;
	/**播放,暂停*/
	private TextView tv_play;
	/**播放时间*/
	private TextView tv_timeLeft;
	/**总时间*/
	private TextView tv_timeRight;
	/**进度条*/
	private MaterialRangeSlider seekbar;
	/**播放按钮*/
	private ImageButton btn_play;
	/**删除按钮*/
	private ImageButton btn_delete;
	/**是否是播放状态*/
	private boolean isPlaying = true;
	
	/**
	 * Obtained in initView from getInstence() and given this view as its player listener, so the
	 * onPlayer* and onBufferingUpdate callbacks below come from it.
	 */
	private RecorderAndPlayUtil playUtil;
	/**播放器1*/
	private MediaPlayer mVideoPlayer1;
	/**播放器2*/
	private MediaPlayer mVideoPlayer2;
	/**第一个音效播放时间*/
	private int firstTime;
	/**第二个音效播放时间*/
	private int secondTime;
	/**第一个音效播放完成(true 有效,false 无效)*/
	private boolean isCompletion1 = true;
	/**第二个音效播放完成(true 有效,false 无效)*/
	private boolean isCompletion2 = true;
	/**第一个音效是否准备好播放(true 有效,false 无效)*/
	private boolean isPrepared1;
	/**第二个音效是否准备好播放(true 有效,false 无效)*/
	private boolean isPrepared2;
	
	/**
	 * Null until setRecodeAudio runs, yet setFilePath, getMediaPlayer and deleteRecoreAudio all
	 * read it, so setRecodeAudio must come first.
	 */
	private RecordAudioInfo recordAudioInfo;

	/**是否首次播放(播放第一个音效跟第二个音效时用到)*/
	private boolean isFirstPlay = true;
	
	public MyRecordLayout(Context context) {
		super(context);
		initView();
	}
	
	public MyRecordLayout(Context context, AttributeSet attrs) {
		super(context, attrs);	
		initView();
	}

	/**
	 * Binds the child views of the inflated layout, and keeps play disabled until onPlayerPrepared
	 * enables it. The image height is the screen width scaled by 440/750 in integer math, e.g.
	 * 1080 px wide gives 1080*440/750 = 633 px.
	 */
	private void initView() {
		View contentView=View.inflate(getContext(), R.layout.layout_myrecord, null);
		addView(contentView);
		imageView=ViewHolder.get(contentView, R.id.imageView);
		btn_play=ViewHolder.get(contentView, R.id.btn_play);
		btn_play.setEnabled(false);
		btn_delete=ViewHolder.get(contentView, R.id.btn_delete);
		tv_title=ViewHolder.get(contentView, R.id.tv_title);
		tv_play=ViewHolder.get(contentView, R.id.tv_play);
	
		tv_timeLeft=ViewHolder.get(contentView, R.id.tv_timeLeft);
		tv_timeRight=ViewHolder.get(contentView, R.id.tv_timeRight);
		seekbar=ViewHolder.get(contentView, R.id.seekbar);
		seekbar.setRangeSliderListener(this);
		
		btn_play.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		
		int height = TDevice.getScreenWidth()*IMG_HEIGHT/IMG_WIDTH;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height);
		imageView.setLayoutParams(layoutParams);
		playUtil = RecorderAndPlayUtil.getInstence();
		playUtil.setonPlayerListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play://播放
			if(playUtil.isPlaying()){
				pause();
			}else{
				playUtil.start();
				btn_play.setImageResource(R.drawable.btn_myrecord_stop);
				tv_play.setText("Stop");
				// Effects are resumed here only when they were paused mid-sound by pause(): not
				// playing, not completed, and not the first press. On the first press, or after
				// completion or rewinding, they are left for onPlayerPlaying to start at their
				// offsets.
				if(mVideoPlayer1!=null&&!isPlaying&&!isCompletion1&&!isFirstPlay){
					mVideoPlayer1.start();
					isCompletion1 = false;
				}
				if(mVideoPlayer2!=null&&!isPlaying&&!isCompletion2&&!isFirstPlay){
					mVideoPlayer2.start();
					isCompletion2=false;
				}
				isPlaying = true;
				isFirstPlay = false;
			}
			break;
		case R.id.btn_delete://删除
			showDeleteDialog();	
			break;
		}
		
	}
	
	/**
	 * Marks each effect that was still sounding as not completed, so the next play press in
	 * onClick resumes it from where it stopped instead of waiting for its offset.
	 */
	public void pause(){
		isPlaying = false;
		playUtil.pause();
		btn_play.setImageResource(R.drawable.btn_myrecord_play);
		tv_play.setText("Play");
		if(mVideoPlayer1!=null&&mVideoPlayer1.isPlaying()){
			mVideoPlayer1.pause();
			isCompletion1=false;
		}
		if(mVideoPlayer2!=null&&mVideoPlayer2.isPlaying()){
			mVideoPlayer2.pause();
			isCompletion2 = false;
		}
	}
	/**显示删除dialog*/
	private void showDeleteDialog() {
		// Only the right button (btn_yes) triggers the delete request; the left button and a plain
		// click do nothing.
		Button2Dialog dialog=new Button2Dialog(getContext(), R.string.btn_no, R.string.btn_yes, R.string.dialog_delete_record);
		dialog.show();
		dialog.setOnDialogClickListener(new OnDialogClickListener() {
			
			@Override
			public void onRightClick(Dialog dialog) {
				deleteRecoreAudio();
			}
			
			@Override
			public void onLeftClick(Dialog dialog) {
				
			}
			
			@Override
			public void onClick(Dialog dialog) {
				
			}
		});
	}

	public void setRecodeAudio(RecordAudioInfo recordAudioInfo){
		this.recordAudioInfo = recordAudioInfo;
		GlideUtil.load(getContext(), recordAudioInfo.getImage(), imageView);
		tv_title.setText(recordAudioInfo.getTitle());
		setFilePath(recordAudioInfo.getAudio());
	}
	
	/**设置音频文件*/
	public void setFilePath(String filePath) {
		playUtil.setNetWorkFileUrl(filePath);
		// Releases the previous recording's effect players and resets their flags before new ones
		// are built, so callbacks never start or seek a player left over from another recording.
		releaseEffects();
		//初始化音效播放器
		if(!StringUtils.isEmpty((recordAudioInfo.getEffect_file_1()))){
			mVideoPlayer1 = getMediaPlayer(recordAudioInfo.getEffect_file_1());
			// The offset is kept in whole seconds because onPlayerPlaying and onMinChanged compare
			// it with millisecond positions divided by 1000.
			firstTime=getAddTime(recordAudioInfo.getEffect_file_1_start_timing());
			mVideoPlayer1.setOnCompletionListener(onCompletionListener1);
			mVideoPlayer1.setOnPreparedListener(preparedListener1);
		}
		if(!StringUtils.isEmpty(recordAudioInfo.getEffect_file_2())){
			mVideoPlayer2 = getMediaPlayer(recordAudioInfo.getEffect_file_2());
			secondTime=getAddTime(recordAudioInfo.getEffect_file_2_start_timing());
			mVideoPlayer2.setOnCompletionListener(onCompletionListener2);
			mVideoPlayer2.setOnPreparedListener(preparedListener2);
		}
	}

	/**释放之前录音的音效播放器(换录音或离开页面时),新的录音重新准备*/
	public void releaseEffects() {
		// Setting the completion flags to true means the resume branch in onClick will not fire
		// for the new players until they have actually been paused mid-sound.
		if(mVideoPlayer1!=null){
			mVideoPlayer1.release();
			mVideoPlayer1 = null;
		}
		if(mVideoPlayer2!=null){
			mVideoPlayer2.release();
			mVideoPlayer2 = null;
		}
		isPrepared1 = false;
		isPrepared2 = false;
		isCompletion1 = true;
		isCompletion2 = true;
	}

	/**获取播放时间(秒)*/
	private int getAddTime(String time) {
		int addTime = 0;
		String[] ts = time.split(":");
		if(ts.length>2){
			addTime = Integer.parseInt(ts[0])*3600+Integer.parseInt(ts[1])*60+Integer.parseInt(ts[2]);
		}else if(ts.length>1){
			addTime = Integer.parseInt(ts[0])*60+Integer.parseInt(ts[1]);
		}
		return addTime;
	}
	/**获取mediaplayer*/
	private MediaPlayer getMediaPlayer(String url) {
		MediaPlayer mediaPlayer =null;
		try {
			mediaPlayer = new MediaPlayer();
	        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        mediaPlayer.setDataSource(url);
	        mediaPlayer.prepareAsync();
	        if(recordAudioInfo.getVolume()>0){
	        	float volume=(float)recordAudioInfo.getVolume()/100;
		        volume=1f*volume;
		        mediaPlayer.setVolume(volume, volume);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
        return mediaPlayer;
	}

	/**播放准备完成*/
	@Override
	public void onPlayerPrepared(int duration) {
		btn_play.setEnabled(true);
		tv_timeRight.setText(StringUtils.simpleTime(duration));
	}
	/**播放完成*/
	@Override
	public void onPlayerCompletion() {
		btn_play.setImageResource(R.drawable.btn_myrecord_play);
		seekbar.reset();
		tv_timeLeft.setText(StringUtils.simpleTime(0));
		tv_play.setText("Play");
		if(mVideoPlayer1!=null&&isPrepared1){
			mVideoPlayer1.pause();
			mVideoPlayer1.seekTo(0);
		}
		if(mVideoPlayer2!=null&&isPrepared2){
			mVideoPlayer2.pause();
			mVideoPlayer2.seekTo(0);
		}
		isPlaying = false;
		//音效已回到开头,再播放时按各自的时间开始
		isCompletion1 = true;
		isCompletion2 = true;
	}
	/**正在播放*/
	@Override
	public void onPlayerPlaying(int position,int duration) {
		tv_timeRight.setText(StringUtils.simpleTime(duration));
		tv_timeLeft.setText(StringUtils.simpleTime(position));
		seekbar.setMinProgress(position*seekbar.getMax()/duration);
		//设置音效播放时间
		if(mVideoPlayer1!=null&&isPrepared1&&position/1000==firstTime){
			mVideoPlayer1.start();
		}
		if(mVideoPlayer2!=null&&isPrepared2&&position/1000==secondTime){
			mVideoPlayer2.start();
		}
	}
	 //播放缓冲
	@Override
	public void onBufferingUpdate(int percent, int duration) {
		// The buffered percentage is passed unchanged as the slider's middle mark.
		seekbar.setMiddleProgress(percent);
	}
	 // 自己拖动seek bar
	@Override
	public void onMinChanged(int progress) {
		int seek = progress*playUtil.getDuration()/seekbar.getMax();
		playUtil.seekTo(seek);
		tv_timeLeft.setText(StringUtils.simpleTime(seek));
		if(mVideoPlayer1!=null&&isPrepared1){
			if(seek/1000>=firstTime&&seek-firstTime*1000<mVideoPlayer1.getDuration()){
				if(playUtil.isPlaying()){
					mVideoPlayer1.start();	
				}
				mVideoPlayer1.seekTo(seek-firstTime*1000);
				isCompletion1 = false;
			}else{
				mVideoPlayer1.pause();
				mVideoPlayer1.seekTo(0);
				isCompletion1=true;
			}
		}
		if(mVideoPlayer2!=null&&isPrepared2){
			if(seek/1000>=secondTime&&seek-secondTime*1000<mVideoPlayer2.getDuration()){
				if(playUtil.isPlaying()){
					mVideoPlayer2.start();
				}
				mVideoPlayer2.seekTo(seek-secondTime*1000);
				isCompletion2 = false;
			}else{
				mVideoPlayer2.pause();
				mVideoPlayer2.seekTo(0);
				isCompletion2 = true;
			}
		}
	}

	
	/**
	 * Only the left thumb is used to seek, so changes to the right thumb are ignored.
	 */
	@Override
	public void onMaxChanged(int max) {
		
	}
	
	/**
	 * The completion flags keep onClick from resuming an effect that already finished.
	 */
	MediaPlayer.OnCompletionListener onCompletionListener1 = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			isCompletion1 = true;
		}
	};
	MediaPlayer.OnCompletionListener onCompletionListener2 = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			isCompletion2 = true;
		}
	};
	/**
	 * The prepared flags gate every start, pause and seek that the player callbacks make on the
	 * effects.
	 */
	MediaPlayer.OnPreparedListener preparedListener1 = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer arg0) {
			isPrepared1 = true;
		}
	};
	MediaPlayer.OnPreparedListener preparedListener2 = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer arg0) {
			isPrepared2 = true;
		}
	};
	/**
	 * Holds the id that was sent, so the success callback can broadcast that same id.
	 */
	String record_id=null;
	/**
	 * Signs the request with the first 8 hex characters of an MD5 of the stored email and user id
	 * joined by a fixed word. The id sent is R_record_id if it is non-empty, else Rid, else
	 * Record_id even when that is empty. If building the body throws, the exception is only
	 * printed and the request is sent without the entity, because setBodyEntity is skipped.
	 */
	private void deleteRecoreAudio() {
		SharedPreferencesUtil sp = new SharedPreferencesUtil(AppContext.context());
		String email = sp.getString("email");
		String userid = sp.getString("userid");
		
		
		RequestParams params = new RequestParams();
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("m", new StringBody(email));
			entity.addPart("userid", new StringBody(userid));
			String sign = email + "lover" + userid;
			String key = MD5Util.encode(sign).substring(0, 8);
			entity.addPart("s", new StringBody(key));
			if(!StringUtils.isEmpty(recordAudioInfo.getR_record_id())){
				record_id=recordAudioInfo.getR_record_id();
				entity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
			}else if(!StringUtils.isEmpty(recordAudioInfo.getRid())){
				record_id=recordAudioInfo.getRid();
				entity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
			}else{
				record_id=recordAudioInfo.getRecord_id();
				entity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
			}
			LogUtils.w("record_id:"+recordAudioInfo.getRecord_id()+"========="+recordAudioInfo.getRid());
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil httpUtil = new HttpUtil();
		httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.recorder-service.example/index.php/api_recorder/deleteRec", params, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String msg) {
				// The response is XML. A code of "1" means the record was deleted: the id is
				// broadcast with ACTION_DELETE_RECORD_AUDIO, a toast is shown and
				// RecordAudioDetailActivity is finished. Any other code shows the server's msg
				// field instead.
				Map<String, String> map = XmlUtils.parse(msg);
				if(map.get("code").equals("1")){
					Intent intent = new Intent();
					intent.putExtra("Record_id", record_id);
					intent.setAction(AppConfig.ACTION_DELETE_RECORD_AUDIO);
					getContext().sendBroadcast(intent);
					Toast.makeText(MyRecordLayout.this.getContext(), "删除成功", Toast.LENGTH_SHORT).show();
					AppManager.getAppManager().finishActivity(RecordAudioDetailActivity.class);
				}else{
					Toast.makeText(MyRecordLayout.this.getContext(), map.get("msg"), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFinished() {
				super.onFinished();
			}

			@Override
			public void onFailure(String msg) {
				Toast.makeText(MyRecordLayout.this.getContext(), "删除失败", Toast.LENGTH_SHORT).show();
			}
		});
		
	}

}
