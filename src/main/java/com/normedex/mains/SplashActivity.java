/*
 * Shows a splash screen that restores a saved access token into the Weibo singleton and then loads
 * data on a worker thread. The worker waits for mounted external storage, creates the picture
 * folders, opens the picture database and waits two seconds. It then tells a main-thread handler
 * to open MainActivity and finish. The loading flag means repeated resumes start only one worker,
 * and isFinishing checks stop the wait and the jump once the user leaves.
 */
package com.normedex.mains;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.normedex.lu.model.SQLitePicDatabase;
import com.normedex.mains.kuaituchakan.R;
import com.normedex.sinaweibo.net.AccessToken;
import com.normedex.sinaweibo.net.Weibo;

import java.io.File;

/**
 * the activity to show when starting the app.
 * loading the data when displaying the splash.
 *
 */
public class SplashActivity  extends Activity{
	/*the context of the application*/
	public static Context mContext;
	public static SplashActivity splashActivityInstance;
	/**
	 * picPath and pathString name the same showshow folder; picTempPath is its temp subfolder, and
	 * the worker creates both folders.
	 */
	public static String picPath = Environment.getExternalStorageDirectory()+"/showshow/";
	public static String picTempPath = Environment.getExternalStorageDirectory()+"/showshow/temp/";
	public static String pathString = Environment.getExternalStorageDirectory()+"/showshow/";
	public static String rootPath = Environment.getExternalStorageDirectory()+"";
	private SharedPreferences.Editor editor = null;
	private SharedPreferences sharedPreferences;
	private final String UPDATA_KEY = "isUpdate";
	private int versionNumber;
	private static int currentVersionCode = 0;
	/**
	 * Set to true the first time jumpToListView runs and never reset, so each activity instance
	 * starts at most one loading thread.
	 */
	private boolean loading = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		splashActivityInstance = this;
		mContext = this.getApplicationContext();
		setContentView(R.layout.splash);
		
		// Reads the token and expiry saved under "sina_token"; either is null when nothing was
		// saved, and it is passed on unchanged.
		SharedPreferences sharedata = this.getSharedPreferences("sina_token",  MODE_PRIVATE);
        
       		String token = sharedata.getString("access_token", null);
       		String expires_in = sharedata.getString("expires_in", null);
       		
       		AccessToken accessToken = new AccessToken(token, "YOUR_CONSUMER_SECRET");
       		accessToken.setExpiresIn(expires_in);
       		Weibo.getInstance().setAccessToken(accessToken);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the loading thread on the first resume; later ones find it started.
		jumpToListView();
		//友盟统计
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(this);
	}

	private static final int SHOW_SDWAITE = 1;
	private static final int HIDE_SDWAITE = 0;
	private static final int ACCESS_MAIN = 2;
    /**
     * Built during activity construction on the main thread, so it uses the main looper; the
     * worker sends message codes here so that view changes and the activity start run on the UI
     * thread.
     */
    private Handler processBarHandler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case HIDE_SDWAITE:
    			findViewById(R.id.waitingInsertSdCard).setVisibility(View.GONE);
				break;
    		case SHOW_SDWAITE:
    			findViewById(R.id.waitingInsertSdCard)
    				.setVisibility(View.VISIBLE);
    			((TextView)findViewById(R.id.msgtext))
    				.setText("亲,请插入SD卡,否则无法初始化数据...");
    			break;
    		case ACCESS_MAIN:
    			// Not once the user has left with Back.
    			if (SplashActivity.this.isFinishing()) {
    				break;
    			}
    			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
    			SplashActivity.this.startActivity(intent);
    			SplashActivity.this.finish();
    			break;
    		default:
    			break;
			}
    		super.handleMessage(msg);
    	}
    };
	
	/**
	 * to check the sdcard can be used and 'databases' of SQLite .
	 * Check if any updated versions.
	 * jump to list and finish.
	 */
	private void jumpToListView(){
		if (loading) {
			return;
		}
		loading = true;
		new Thread(new Runnable() {
			public void run() {
				// Polls every 500 ms and resends SHOW_SDWAITE on each pass; for example, a card
				// mounted after 1.2 s yields three show messages and then one hide.
				while(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					// The user left with Back: no more waiting.
					if (isFinishing()) {
						return;
					}
					processBarHandler.sendEmptyMessage(SHOW_SDWAITE);
					SystemClock.sleep(500);
				}
				// Sent even when the notice was never shown, so a card that is present from the
				// start needs no separate path.
				processBarHandler.sendEmptyMessage(HIDE_SDWAITE);
				File urlFile = new File(picPath);
				if(!urlFile.exists()){
						urlFile.mkdirs();
				}
				File tempFile = new File(picTempPath);
				if(!tempFile.exists()){
					tempFile.mkdirs();
				}
				Looper.prepare();
				
				// Constructs the "showshow" database only when Instance() returns null, so an
				// existing instance is reused.
				if(SQLitePicDatabase.Instance()==null){
					new SQLitePicDatabase(SplashActivity.this,"showshow");
				}
				
				if(versionNumber < currentVersionCode){
					editor = sharedPreferences.edit();
					editor.putInt(UPDATA_KEY, currentVersionCode);
					editor.commit();
					processBarHandler.sendEmptyMessage(HIDE_SDWAITE);
				}
				// Keeps the splash up for two more seconds after setup before ACCESS_MAIN is sent.
				SystemClock.sleep(2000);
				
				processBarHandler.sendEmptyMessage(ACCESS_MAIN);
			}
		}).start();
	}
	
}
