/*
 * Registers receivers for connectivity and external media changes, then initializes preference
 * storage, the shared AdConfig and TCClick channel reporting. Network broadcasts are copied into
 * AdConfig static fields and the HTTP default query before the onNetworkChanged hook runs, so
 * overrides see the new values. The instance and package name sit in statics so code without a
 * Context can reach them.
 */
package com.bravovio;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bravovio.tcclick.TCClick;
import com.bravovio.util.DeviceUtils;
import com.bravovio.util.PrefStore;
import com.bravovio.web.HttpConnectUtils;

import java.io.File;

/**
 * Application基类, 需要继承该类
 * 
 */
public class BaseApplication extends Application {
	private static BaseApplication instance;
	private static String packageName;
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) ){
				AdConfig.networkConnected = DeviceUtils.isNetworkConnected(BaseApplication.this);
				AdConfig.wifiConnected = DeviceUtils.isWifiConnected(BaseApplication.this);
				AdConfig.network = DeviceUtils.getNetworkType(context);

				HttpConnectUtils.addDefaultQuery("_network", AdConfig.network);
				onNetworkChanged(AdConfig.networkConnected, AdConfig.wifiConnected, AdConfig.network);
			}
		}
	};
	
	private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if( Intent.ACTION_MEDIA_EJECT.equals(action) ){
				AdConfig.mediaMounted = false;
			} else if( Intent.ACTION_MEDIA_MOUNTED.equals(action) ) {
				AdConfig.mediaMounted = true;
				// On mount the storage directory is recreated if it is missing; an eject only
				// clears the flag.
				File f = new File(AdConfig.storagePath);
				if(!f.exists()) {
					f.mkdirs();
				}

			} 
		}
	};
	
	public static String getAppPackage(){
		return packageName;
	}
	
	public static Application getInstance(){
		return instance;
	}
	
	/**
	 * TCClick gets AdConfig.channel only after AdConfig.init has run, so this order of steps must
	 * stay.
	 */
	public void init(String appKey, String appSecret){
		super.onCreate();
		instance = this;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);

		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction(Intent.ACTION_MEDIA_EJECT);
		mfilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Mount and eject intents carry a file URI, and an intent with data matches only filters
		// that list its scheme, so the receiver depends on this line to fire.
		mfilter.addDataScheme("file"); 
		registerReceiver(mediaReceiver, mfilter);
		
		// 初始化PrefStore
		PrefStore.init(this);

		// 初始化AdConfig
		AdConfig.init(this, appKey, appSecret);
		
		// 统计渠道
		TCClick.setUserId(AdConfig.channel);
	}
	
	/**
	 * 网络发生变化时触发
	 */
	protected void onNetworkChanged(boolean isConnected, boolean isWifi, String networkType){
		
	}
	
	// 记录应用包名
	@Override
	protected void attachBaseContext(Context base) {
		// Set before onCreate, so getAppPackage already returns the name during early startup.
		packageName = base.getPackageName();
		super.attachBaseContext(base);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		init(null, null);
	}

	@Override
	public void onTerminate() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; swallowing it still lets instance be cleared below.
			unregisterReceiver( connectivityReceiver );
			unregisterReceiver( mediaReceiver );
		} catch (IllegalArgumentException e) {
		}
		instance = null;
		super.onTerminate();
	}
}
