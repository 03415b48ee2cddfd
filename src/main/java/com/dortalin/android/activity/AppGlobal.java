/*
 * Holds process-wide state as the app's Application subclass. On start it makes sure the data
 * cache directory exists, records itself in a static instance, starts the map SDK manager and
 * configures the shared image loader. The database helper, configuration table and message manager
 * are created by their getters on first use and then reused. The low-memory and terminate
 * callbacks close the configuration table. User info and the last location are plain fields kept
 * here behind a getter and setter.
 */
package com.dortalin.android.activity;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.dortalin.android.bean.UserInfo;
import com.dortalin.android.db.Configure;
import com.dortalin.android.db.DbHelper;
import com.dortalin.android.dialog.BaseMsgMgr;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class AppGlobal extends Application {
	public static final String TAG = "AppGlobal";
	
	private DbHelper mDbHelper;
	private Configure tableCfg;
	private static AppGlobal mInstance = null;
	private UserInfo userInfo;	
	private BDLocation location;	
	public boolean m_bKeyRight = true;
	private BaseMsgMgr mMsgManager = null;		// 消息事件管理器
	public  BMapManager mBMapManager = null;
    
	@Override
	public void onCreate() {
		Log.d(TAG, "AppGlobal onCreate");
		
		// getDataCacheDir always ends with "/", so checkFilePath keeps the whole path and creates
		// that directory itself: for ".../files/" the last slash is the final character.
		checkFilePath(getDataCacheDir());
		// Must be set before initEngineManager, because its error toast and the listener callbacks
		// reach the context through this static field.
		mInstance = this;
		initEngineManager(this); 
		initImageLoader(this);
		super.onCreate();
	}
	
	/**
	 * Configures the library's singleton loader: lower thread priority, one cached size per image
	 * in memory, MD5-hashed disc file names, and last-in-first-out task order, so the most
	 * recently requested images load first.
	 */
	public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .enableLogging()
                .build();
        ImageLoader.getInstance().init(config);
    }
	

	@Override
	public void onLowMemory() {
		Log.d(TAG, "AppGlobal onLowMemory");
		// Only a table that is already open is recycled. It is closed and reopened at once, so
		// later getTableCfg calls return the new instance.
		if ( tableCfg != null ){
			tableCfg.close();
			tableCfg = new Configure(this);
		}
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		Log.d(TAG, "AppGlobal onTerminate");
		// Closed and nulled so a later getTableCfg opens a fresh one. The helper is only dropped,
		// not closed.
		if ( tableCfg != null ){
			tableCfg.close();
			tableCfg = null;
		}
		
		mDbHelper = null;		
		super.onTerminate();
	}

	/**
	 * Created on the first call with this context and reused for the rest of the process.
	 */
	public DbHelper getDbHelper(){
		if ( mDbHelper == null )
			mDbHelper = new DbHelper(this, null);
		return mDbHelper;
	}
	
	public Configure getTableCfg(){
		if ( tableCfg == null )
			tableCfg = new Configure(this);
		return tableCfg;
	}

	public BaseMsgMgr getMsgManager() {
		if (mMsgManager == null)
			mMsgManager = new BaseMsgMgr(this);
		return mMsgManager;
	}
	
	/**
	 * Uses the parent of the app's external files directory when external storage is mounted,
	 * otherwise the internal files directory. Either way a trailing slash is added so callers can
	 * append file names.
	 */
	public String getDataCacheDir(){
	    String cacheDir;
		if (this.sdCardExists()) {
		    cacheDir = this.getExternalFilesDir(null).getParent();
			cacheDir += "/";
		} else {
			cacheDir = this.getFilesDir().getAbsolutePath();
			cacheDir += "/";
		}
		return cacheDir;
	}
	
	/**
	 * Creates the directories up to the last slash. A path with no slash or only a leading one
	 * (offset -1 or 0) creates nothing; for "/a/b/c.txt" it makes "/a/b/".
	 */
	public static void checkFilePath( String fileName ){
		int offset = fileName.lastIndexOf("/");
		
		if (offset>0){
			fileName = fileName.substring(0,offset+1);
			File dir = new File(fileName);			
			if (!dir.exists()){
				dir.mkdirs();
			}
		}
	}
	
	public boolean sdCardExists() { //SD卡是否存在
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	public static class MyGeneralListener implements MKGeneralListener {
		
		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 produce a message; any other value is ignored.
			if (iError == 2) {
				Toast.makeText(AppGlobal.mInstance.getApplicationContext(), "您的网络出错啦！",
				Toast.LENGTH_LONG).show();	
			}
			else if (iError == 3) {
				Toast.makeText(AppGlobal.mInstance.getApplicationContext(), "输入正确的检索条件！",
						Toast.LENGTH_LONG).show();				
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Any non-zero code clears m_bKeyRight and zero sets it again, so the flag reflects
			// the latest check.
			if (iError !=  0) {
				Toast.makeText(AppGlobal.mInstance.getApplicationContext(), 
						"请在 AppGlobal.java文件输入正确的授权Key,"+
				        "并检查您的网络连接是否正常！error: "+iError, Toast.LENGTH_LONG).show();
				AppGlobal.mInstance.m_bKeyRight = false;
			}
			else{
				AppGlobal.mInstance.m_bKeyRight = true;
				Toast.makeText(AppGlobal.mInstance.getApplicationContext(),
						"key认证成功", Toast.LENGTH_LONG).show();
			}
		}

	}

	public void initEngineManager(Context context) {
	    // Reuses an existing manager. A failed init is only reported by a toast and leaves the
	    // manager in place.
	    if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		if (!mBMapManager.init(new MyGeneralListener())) {
			Toast.makeText(AppGlobal.mInstance.getApplicationContext(), 
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}


	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public BDLocation getLocation() {
		return location;
	}

	public void setLocation(BDLocation location) {
		this.location = location;
	}


}
