/*
 * Acts as the game's main activity on the GL engine base class, handing almost every lifecycle,
 * input and platform callback to an IEngineInitializer. beforeAppStart creates that initializer
 * through InitHelper, so it must run before any other delegating method, which would otherwise
 * dereference null. It also registers for push messages, starts the push and local-notification
 * services, and after startup gives the resource helper this activity and the generated R class
 * name. A static instance field, set in the constructor, lets static entry points such as exit and
 * SDKIsLogin reach the live activity.
 */
package com.galvoria.loong;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.talritia.chlplugins.TalritiaChannelPlugins;
import com.talritia.dmly.baidu.R;
import com.talritia.glengine.GLEngineActivity;
import com.talritia.glengine.IEngineInitializer;
import com.talritia.loong.InitHelper;
import com.talritia.loong.service.LocalNotifyService;
import com.galvoria.loong.common.RFileHelper;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public class LoongActivity extends GLEngineActivity {

	public static final int RETCODE_IGBMODEL = 1;

	public static final int RETCODE_CHAT = 2;

	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;

	/**
	 * Shared display handle for static code; it is not assigned in this class.
	 */
	public static Display display;
	/**
	 * Set to true when a landscape configuration change arrives; this class never clears it.
	 */
	public static boolean isLandspace = false;

	public static boolean SHOW_FPS = false;
	public static boolean DEBUG = false;
	public static boolean DUMP_MEM = false;

	public static boolean TESTSTAGE_MODE = false;

	public static boolean ucLoginOk = false;
	public static boolean TT360_LOGIN_OK = false;
	public static boolean XIAOMI_LOGIN_OK = false;
	public static boolean XINMEI_LOGIN_OK = false;
	public static boolean GATEWAY_LOGIN_OK = false;
	public static boolean BAIDU_LOGIN_OK = false;
	public static boolean WANDOUJIA_LOGIN_OK = false;
	public static boolean LENOVO_LOGIN_OK = false;
	public static boolean DOWNJOY_LOGIN_OK = false;

	public static boolean appPaused = false;
	/**
	 * Set on construction and cleared by exit(), so static callers see null once the app has
	 * exited.
	 */
	public static LoongActivity instance;

	private static boolean is91Init = false;

	public Handler open91ToolHandler = new Handler() {
		public void handleMessage(Message msg) {
			
		}
	};

	/**
	 * Registers itself as the static instance before any lifecycle callback runs.
	 */
	public LoongActivity() {
		instance = this;
	}

	/**
	 * Null until beforeAppStart creates it; every delegating override below depends on that order.
	 */
	private IEngineInitializer initializer = null;
	
	/**
	 * 启动GL线程前的调用。
	 */
	@Override
	public void beforeAppStart() {
		// Done before InitHelper is created so the Image class has the drawable class before any
		// initializer work starts.
		Image.setDrawableClass(R.drawable.class);//important
		InitHelper helper = new InitHelper(this);
		initializer = helper.getEngineInitializer();
		
		// The initializer does its own pre-start work before the push and notification services
		// are started.
		initializer.beforeAppStart();
		// Registers this activity for push messages, then starts the push service with an explicit
		// intent.
		XGPushManager.registerPush(instance);
		Intent xgpush = new Intent(instance, XGPushService.class);
		instance.startService(xgpush);
		
		//startLocalNotifyService
		Intent localNotify = new Intent(instance, LocalNotifyService.class);
		instance.startService(localNotify);
	}
	
	@Override
	public void initLocale() {
		initializer.initLocale();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The initializer sees each key first; the base class handles the key only when the
		// initializer returns false.
		boolean ret = initializer.onKeyDown(keyCode, event);
		if(!ret)
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	@Override
	public void onAppStarted() {
		initializer.onAppStarted();
		// The resource helper gets the activity and the R class name only after the initializer's
		// onAppStarted has run.
		RFileHelper.inst().setActivity(this);
		RFileHelper.inst().setRFileClass(R.class.getName());
	}

	@Override
	public void initMedias() {
		initializer.initMedias();
	}

	@Override
	public void initSearchPath() {
		// Base search paths are set first, then the initializer adds its own.
		super.initSearchPath();
		initializer.initSearchPath();
	}

	@Override
	public void destroyApp(boolean unconditional) {
		initializer.destroyApp(unconditional);
	}

	@Override
	public void pauseApp() {
		initializer.pauseApp();
	}

	/**
	 * Calls onExit, then notifyDestroyed, then clears instance, so a second call does nothing.
	 */
	public static void exit() {
		if (instance != null) {
			instance.initializer.onExit();
			instance.notifyDestroyed();
			instance = null;
		}
	}

	@Override
	public boolean platformRequest(String url) {
		return initializer.platformRequest(url);
	}

	public void notifyDestroyed() {
		initializer.notifyDestroyed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TalritiaChannelPlugins.inst().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Unlike finish(), the base class is torn down here before the initializer is told.
		super.onDestroy();
		
		initializer.onDestory();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		initializer.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		initializer.onResume();
	}

	@Override
	public void myResume() {
		initializer.myResume();
	}

	@Override
	public boolean isLandspace() {
		// Refreshes the resolution before the initializer decides orientation.
		initResolution();
		return initializer.isLandspace();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("configchanged", newConfig.orientation+"");
		// Only the landscape case is acted on: it refreshes the resolution, then sets the static
		// flag.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			initResolution();
			isLandspace = true;
		}
	}

	@Override
	public void finish() {
		// The initializer finishes its work before the activity itself is finished.
		initializer.finish();
		super.finish();
	}

	public static void SDKIsLogin() {
		
		// Reads the static instance with no null check, so it may only be called while an activity
		// exists.
		instance.initializer.SDKIsLogin();
	}
	
	@Override
	public void onEngineStop() {
		initializer.onStop();
	}

	@Override
	public void onEngineStart() {
		initializer.onStart();
	}

	@Override
	public boolean isAppOnForeground() {
		return super.isAppOnForeground();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		TalritiaChannelPlugins.inst().onNewIntent(intent);
	}
	
	@Override
	public void initSwitchs() {
		super.initSwitchs();
		initializer.initSwitchs();
	}
	
	public IEngineInitializer getInitializer(){
		return initializer;
	}
}
