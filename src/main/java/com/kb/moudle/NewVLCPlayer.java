/*
 * Plays a URL with a LibVLC MediaPlayer drawing into a SurfaceView, while starting a download of
 * the same media in the native module through PlayerJniImple. playUrl starts the native download
 * only when the URL differs from the previous one, then always opens the URL in VLC. Three sources
 * feed the two handlers: VLC events and native state changes go to mNotifyHandler, and codes
 * parsed from UDP broadcasts, plus a download-failure code, go to knJniHander. onResume attaches
 * the views, onPause detaches them, and onDestory releases VLC, stops the download, unregisters
 * the receiver and clears mMediaPlayer, after which the null-checked accessors return fixed
 * fallback values.
 */
package com.kb.moudle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.kb.helper.KBLogger;
import com.kb.kbmodule.kbjnic;
import com.kb.udppush.UdpHelper;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * 使用新版本VLC库的播放器
 */
public class NewVLCPlayer implements IVLCVout.Callback, MediaPlayer.EventListener  {
    private static final String TAG = "NewVLCPlayer";
    private Handler mNotifyHandler;//播放器回调callback
    private Handler knJniHander;//中间件消息回调
    private SurfaceView mSurfaceView;
    private Context mContext;
    private SurfaceHolder mSurfaceHolder;

    private LibVLC libVLC;
    private MediaPlayer mMediaPlayer;
    private IVLCVout vlcVout;
    private String mPlayUrl;
    private String mLastPlayUrl;
    private boolean mSurfacesAttached = false;
    private int mPlayerType;
    private PlayerJniInterface kbjni;
    private String mAuthString;
    private int mLoadResult;

	public NewVLCPlayer(Context context,SurfaceView v,Handler handler,Handler JniHander,int playerType) {
		KBLogger.d(TAG, "NewVLCPlayer");
		mNotifyHandler = handler;
	    knJniHander = JniHander;
		mContext = context;
		mSurfaceView = v;
		mPlayerType = playerType;
		mSurfaceHolder = mSurfaceView.getHolder();
		// Field initializers run before the constructor body, so monStateChangeLisenser is already
		// set when it is handed to the native wrapper.
		kbjni = new PlayerJniImple(monStateChangeLisenser);//初始化JNI
		
		//往jni传出MESSAGE的时候，采用的是主动发送广播的方式，然后在这里接受
		IntentFilter filter = new IntentFilter();
		filter.addAction(UdpHelper.ACTION_UDP_MESSAGE);
		// Registered on the given context and unregistered in onDestory through mContext, which is
		// that same context.
		context.registerReceiver(middlewareMsgReciever, filter);
		
		libVLC = new LibVLC(mContext);
		mMediaPlayer = new MediaPlayer(libVLC);
		//VLC的player回调接受
		mMediaPlayer.setEventListener(this);
	}

    public void onResume() {
        KBLogger.d(TAG, "onResume");
        
         vlcVout = mMediaPlayer.getVLCVout();
         // Detaching first means repeated onResume calls start from no attached views before
         // setVideoView and attachViews.
         vlcVout.detachViews();
         vlcVout.setVideoView(mSurfaceView);
         vlcVout.attachViews();
         mSurfacesAttached = true;
         vlcVout.addCallback(this);//通过这个VLCVout的Callback接口来监听surface的改变，需要重新设置
         mSurfaceView.setKeepScreenOn(true);
         
    }

    public void onPause() {
        KBLogger.d(TAG, "onPause");
        // The flag is set in onResume and cleared in onSurfacesDestroyed, but onPause leaves it
        // unchanged.
        if (mSurfacesAttached ) {
            mMediaPlayer.getVLCVout().detachViews();
        }
    }

    public void onStop () {
        KBLogger.d(TAG, "onStop");
        mMediaPlayer.stop();
    }

    public void onDestory() {
        KBLogger.i(TAG, "onDestory");
		mMediaPlayer.pause();
        // The player is stopped and released before the LibVLC instance it was created from.
        mMediaPlayer.stop();
        mMediaPlayer.release();
        libVLC.release();
        //下载线程停止
        kbjni.stopDownload(getKbPlayType(mPlayerType));
        
        mContext.unregisterReceiver(middlewareMsgReciever);
        
		// From here on, the null-guarded getters return their fallback values.
		mMediaPlayer = null;

    }

    private void changeSurfaceLayout() {
    	int sw;
        int sh;
        
        sw =  mSurfaceView.getMeasuredWidth();
        // Measured sizes are 0 until the view has gone through a layout pass.
        sh = mSurfaceView.getMeasuredHeight();
        
        KBLogger.i(TAG, "width=" + sw + "  height=" + sh);
        
        // sanity check
       
        if (mMediaPlayer != null) {
            mMediaPlayer.getVLCVout().setWindowSize(sw, sh);
        }
    }  
    
	/**
	 * 播放网络视频地址
	 * 
	 * @param videoUrl
	 *            play时播放的url
	 */

	public void playUrl(String videoUrl) {

		KBLogger.i(TAG, "playUrl");
		mPlayUrl = videoUrl;
	//	更新Jni的参数
		initDownloadParams(mPlayUrl);
		openVideo(videoUrl);
		

	}
    private void initDownloadParams(String videoUrl){
    	// The first call always starts a download because mLastPlayUrl is null; an identical URL
    	// skips the restart, though openVideo still reopens it.
    	if(mLastPlayUrl == null || !mLastPlayUrl.equals(videoUrl)){//重复的videoUrl 不进行JNI的下载重开
    		mLastPlayUrl = videoUrl;
    		startJniDownload(videoUrl);
    	}
    	
    }
    public void setAuthString(String mAuthString){
    	this.mAuthString = mAuthString;
    }

	/**
	 * 设置进度条从0.0到1.0
	 * 
	 * @param pos
	 */
	public void setPosition(float pos) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setPosition(pos);
		}
	}
	/**
	 * 查看当前播放的状态
	 * @return
	 */
	public boolean isPlaying(){
		
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}
	
	public boolean isSeekable(){
		return mMediaPlayer != null ? mMediaPlayer.isSeekable() : false;
	}
	

	public void pause(){
		
		if(mMediaPlayer != null){
			mMediaPlayer.pause();
		
		}
	}
	public void play(){
		if(mMediaPlayer != null){
			mMediaPlayer.play();
		
		}
	}
	


	/**
	 * 获取播放的状态
	 * @return
	 */
	public int getPlayerState() {

		return mMediaPlayer != null ? mMediaPlayer.getPlayerState()
				: MediaPlayer.Event.Stopped;

	}

	/**
	 * 获取音量
	 * 
	 * @return
	 */
	public int getVolume() {
		return mMediaPlayer != null ? mMediaPlayer.getVolume() : 0;
	}

	/**
	 * 设置音量
	 * 
	 * @param volume
	 * @return
	 */
	public int setVolume(int volume) {
	

		return mMediaPlayer != null ? mMediaPlayer.setVolume(volume) : 0;
	}
	


	/**
	 * 返回PalyPosition
	 * 
	 */
	public float getPosition() {
		if ( mMediaPlayer != null) {
			return mMediaPlayer.getPosition();
		}
		// -1 lies outside the 0.0 to 1.0 position range and marks that there is no player.
		return -1;
	}

	/**
	 * 返回播放媒体的毫秒数
	 * @return
	 */
	public long getLength() {
		// With no player, the length is reported as 1 rather than 0.
		return mMediaPlayer != null ? mMediaPlayer.getLength() : 1;
	}
	/**
	 * 返回当前的播放时间
	 * @return
	 */
	public long getTime() {
		return mMediaPlayer != null ? mMediaPlayer.getTime() : 0; 
	}

	/**
	 * 用于snacebar等窗口的任意设置播放时间
	 */
	public long setTime(long time) {
		return mMediaPlayer != null ? mMediaPlayer.setTime(time) : -1; 
	}

	/**
	 * 播放视频的具体执行代码
	 * @param videoPath
	 */
    private void openVideo(String videoPath) {
    	KBLogger.i(TAG, "openVideo");
        		
    	final Media m = new Media(libVLC,Uri.parse(videoPath));
    	mMediaPlayer.setMedia(m);
    	// setMedia keeps the media for the player, so the local reference can be released right
    	// away.
    	m.release();
    	mMediaPlayer.play();
       
    }
    
   
    /**
     * 下载上层的实现
     * @param url
     * @return
     */
    private int startJniDownload(String url) {

    	
    	KBLogger.d(TAG, "startJniDownload .." + url);
    	

    	
    	String mediaCode = null;

    	int mid_index = url.lastIndexOf("/");
    	int last_index = url.lastIndexOf(".ts");
    	mediaCode = url.substring(mid_index + 1, last_index > mid_index ? last_index : url.length());

    	
    	KBLogger.d(TAG, "mediaCode = " + mediaCode);
    	

    	
    	mLoadResult = kbjni.startDownload(getKbPlayType(mPlayerType),  mediaCode);
    	/**这里是需要监测返回值的，有返回值说明返回成功，没有返回值，需要重开start和初始化* 
    	 */
    	KBLogger.d(TAG, "mLoadResult ----->" + mLoadResult);
    	// A negative result means failure; the module is then re-initialized with type, port and
    	// auth string, and the download is retried once, but only if setAuthString supplied a
    	// value.
    	if (mLoadResult < 0 && mAuthString != null) {
    		
    				//重开start还有初始化,加判断，如果为空的话就不进行
    				kbjni.initJniModule(getKbPlayType(mPlayerType), getKbPlayPort(mPlayerType), mAuthString);
    				mLoadResult = kbjni.startDownload(getKbPlayType(mPlayerType),  mediaCode);
    				KBLogger.d(TAG, "mLoadResult agin----->" + mLoadResult);
    				
    	}
    	
    	if (mLoadResult < 0) {
    		// After the retry, any remaining failure is reported to knJniHander as message code
    		// 21010.
    		Message message = knJniHander.obtainMessage(21010);
  			knJniHander.sendMessage(message);

    	}

    	return mLoadResult;
    }
    
	//中间件的消息通过广播传递，主线程中动态注册的方式获取
    
    private BroadcastReceiver middlewareMsgReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 接到中间件的广播
          
			if(intent.getAction().equals(UdpHelper.ACTION_UDP_MESSAGE)){
		    	String receiver_msg = intent.getStringExtra(UdpHelper.EXTRA_UDP_MESSAGE);
		    	Log.d(TAG, "播放器中间件发送过来的消息 ：receiver_msg = " + receiver_msg);
		    	if (receiver_msg == null) {
		    		return;
		    	}
		    	// Takes the text after the first '=' up to the first space: for "type=5 x", i is 4
		    	// and end is 6, giving "5". With no space, or a space at index 0, the text runs to
		    	// the end; with no '=', i is -1 and parsing starts at 0.
		    	int index= receiver_msg.indexOf(" ");
		    	int i = receiver_msg.indexOf("=");
		    	int end = index > 0 ? index : receiver_msg.length();
		    	// Covers an '=' that comes after the first space, which would make the substring
		    	// range invalid.
		    	if (i + 1 > end) {
		    		return;
		    	}
		    	String t = receiver_msg.substring(i+1, end);
		    	Log.d(TAG, "播放器中间件发送过来的消息 ：type = " + t.trim());
		    	int type = 0;
		    	try {
				type = Integer.parseInt(t.trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					
				}
		    	// Text that is not a number leaves type at 0, and 0 is never forwarded.
		    	if (type != 0) {
		    		Message message = knJniHander.obtainMessage(type);
					knJniHander.sendMessage(message);
				}
		    }
			
				
		}
		
	};
    
    
    
    private int getKbPlayType(int type){
    	
    	return type;
    	
    }
    private int getKbPlayPort(int type){
    	// Type 2 uses port 9997; every other type uses 10200.
    	int playPort = 10200;
    	switch(type){
    	case 2:
    		playPort = 9997;
    		break;
    		default:
    			break;
    	}
		return playPort;
    	
    }
    
	/**
     * 获取KBmodule state 的改变
     */
    private kbjnic.onStateChangeLisenser monStateChangeLisenser = new kbjnic.onStateChangeLisenser() {
    	 @Override
    	 public void StateChanged(int msg,int ext1 ,int ext2,int ext3){
    		 KBLogger.i(TAG, "get Msg:" + msg + "ext1:" + ext1+ "ext2:" + ext2 + "ext3:" + ext3);
    		 Message newMsg = mNotifyHandler.obtainMessage(msg);
    		 newMsg.arg1 = ext1;
    		 newMsg.arg2 = ext2;
    		 Bundle bundle = new Bundle();
     		 bundle.putInt("ext3", ext3);
     		 newMsg.setData(bundle);
    		 mNotifyHandler.sendMessage(newMsg);
    	 }

     };
	@Override
	public void onNewLayout(IVLCVout vlcVout, int width, int height,
			int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
		KBLogger.d(TAG, "onNewLayout");
		// The sizes VLC reports are ignored; the window is sized from the SurfaceView's measured
		// size.
		changeSurfaceLayout();
		
		
	}
	
	@Override
	public void onEvent(MediaPlayer.Event event) {
		// Forwards every VLC event with its type as what and the Event object as obj, so receivers
		// switch on MediaPlayer.Event codes.
		Message msg = mNotifyHandler.obtainMessage(event.type, event);
		mNotifyHandler.sendMessage(msg);
		
		
	}
	
	@Override
	public void onSurfacesCreated(IVLCVout vlcVout) {
		KBLogger.d(TAG, "onSurfacesCreated");
		
	}
	@Override
	public void onSurfacesDestroyed(IVLCVout vlcVout) {
		KBLogger.d(TAG, "onSurfacesDestroyed");
		// Clearing the flag keeps onPause from detaching views whose surfaces are already gone.
		mSurfacesAttached = false;
		
	}

	
}
