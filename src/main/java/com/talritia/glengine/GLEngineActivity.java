/*
 * Hosts the game engine as an Android activity. onCreate sets a full-screen landscape window, then
 * runs the overridable hooks beforeAppStart, initSearchPath, initSwitchs and initMedias, and
 * finally initActivity, which sizes the resolution helper and calls startApp to build the render
 * view and hand it to the director. Static fields such as instance, isRun, appPaused and
 * isLandspace share activity state with other code. The start and stop callbacks are final and
 * forward to the onEngineStart and onEngineStop hooks, which subclasses override.
 */
package com.talritia.glengine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.gl.GLRenderer;
import com.gl.GLView;
import com.gl.gl;
import com.talritia.loong.glengine.ui.base.control.JGTextEditor;
import com.talritia.loong.graphics.director.JGDirector;
import com.talritia.loong.graphics.stringdraw.StringDraw;
import com.talritia.loong.graphics.stringdraw.StringDrawColorItem;
import com.talritia.loong.graphics.view.CanvasView;
import com.galvoria.loong.common.FileUtil;
import com.galvoria.loong.common.FontUtil;

import java.util.List;
import java.util.Locale;

import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaManager;

public class GLEngineActivity extends Activity {
	public final static int ANDROID_BUILD_GINGERBREAD = 9;
	/**
	 * Holds the platform's sensor-landscape orientation value, which onCreate requests on API
	 * level 9 and above.
	 */
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	private ViewGroup mainView;
	/**
	 * Set by the constructor. The static helpers onNetwork and initLocale read it, so they need a
	 * constructed activity.
	 */
	public static GLEngineActivity instance = null;
	/**
	 * startApp sets this flag; while it is true, later startApp calls return at once and no second
	 * view is built.
	 */
	public static boolean isRun = false;
	/**
	 * 是否是横屏
	 */
	public static boolean isLandspace = false;
	/**
	 * 判断是否显示FPS
	 */
	public static boolean SHOW_FPS = false;
	/***
	 * 判断是否是测试状态
	 */
	public static boolean DEBUG = false;
	/**
	 * 输出MEM内存
	 */
	public static boolean DUMP_MEM = false;
	/**
	 * Toggled by onPause and onResume.
	 */
	public static boolean appPaused = false;

	public static Display display;

	public GLEngineActivity() {
		super();
		instance = this;
		// Registers the activity with FileUtil at construction, before onCreate runs any hook.
		FileUtil.inst().setActivity(this);
	}

	/**
	 * 移植工程调用的初始化方法
	 */
	public void beforeAppStart() {

	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题
		// Requests fixed landscape first, then on API 9 and above switches to sensor landscape so
		// the screen can flip between both landscape sides.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横竖屏设置
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		JGTextEditor.createHandler();
		// Hook order matters: subclass setup and search paths come first, and initActivity comes
		// last because startApp builds the view from the state those steps prepared.
		beforeAppStart();
		initSearchPath();
		initSwitchs();
		initMedias();
		initActivity();
	}

	/**
	 * Adds "res" as a lookup path; subclasses override this to add more.
	 */
	public void initSearchPath() {
		FileUtil.inst().addSearchPath("res");
	}

	public void initMedias() {
	}

	public final void initActivity() {
		// 首先初始化分辨率的设置
		initResolution();
		// 启动游戏
		startApp();
	}

	/**
	 * Default switch values; a subclass override replaces them before startApp runs.
	 */
	public void initSwitchs() {
		GLEngineSwitchs.drawFPS = true;
        GLEngineSwitchs.use_gl = 0;// 是否使用opengl渲染
	}

	/**
	 * Reapplies the default locale to the resources through the static instance. onCreate does not
	 * call it.
	 */
	public void initLocale() {
		Locale newloc = Locale.getDefault();
		Configuration conf = new Configuration();
		conf.locale = newloc;
		instance.getResources().updateConfiguration(conf, null);
		Locale.setDefault(newloc);
	}

	/**
	 * Swaps the metrics so the width is never less than the height, so a 480x800 portrait reading
	 * becomes 800x480. It then initialises ResolutionHelper and after that FontUtil.
	 */
	public final void initResolution() {
		// 获取屏幕分辨率
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int viewWidth = metric.widthPixels;
		int viewHeight = metric.heightPixels;
		// 横屏和竖屏的处理，保证像素宽大于像素高
		if (viewWidth < viewHeight) {
			int temp = viewWidth;
			viewWidth = viewHeight;
			viewHeight = temp;
		}
		String model = android.os.Build.MODEL;
		// On one specific device model, 45 pixels are taken off the usable height before scaling.
		if (model.equals("GT-P7500")) {
			viewHeight -= 45;
		}
		// 初始化分辨率设置
		ResolutionHelper.sharedResolutionHelper().init(
				new Point(viewWidth, viewHeight));
		FontUtil.initFonts();
	}

	/**
	 * 获得游戏主视图
	 * 
	 * @return
	 */
	public ViewGroup getMainView() {
		return mainView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 游戏启动完毕之后
	 */
	public void onAppStarted() {

	}

	protected final void startApp() {
		if (isRun) {
			return;
		}
		isRun = true;
		// gl.enable is read after checkOpenGLVersion and chooses between a CanvasView and a
		// GLView. In both branches the view is wrapped in a FrameLayout, set as the content and
		// given to the director as its painter, with drivingByGLThread set to false.
		gl.checkOpenGLVersion(this);
		if (!gl.enable) {
			mainView = new FrameLayout(this);
			CanvasView cv = new CanvasView(this);
			mainView.addView(cv);
			GLRenderer.drivingByGLThread = false;
			setContentView(mainView);
			JGDirector.inst().setPainter(cv);
		} else {
			GLRenderer.drivingByGLThread = false;
			mainView = new FrameLayout(this);
			GLView glview = new GLView(this);
			mainView.addView(glview);
			setContentView(mainView);
			JGDirector.inst().setPainter(glview);
		}

		// Sets a 30 FPS target, registers the "c" string-draw item and obtains MediaManager before
		// the onAppStarted hook runs.
		JGDirector.inst().setFPS(30);
		StringDraw.registerStringDrawItem("c", StringDrawColorItem.class);
		MediaManager.getInstance();

		onAppStarted();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	/**
	 * 程序退出
	 */
	public void destroyApp(boolean unconditional) {
	}

	/**
	 * 游戏暂停
	 */
	public void pauseApp() {
	}

	public static void exit() {
	}

	public String getAppProperty(int rid) {
		return getString(rid);
	}

	/**
	 * Opens the URL through an ACTION_VIEW intent and returns false whatever happens.
	 * startActivity throws ActivityNotFoundException if nothing can view the URI.
	 */
	public boolean platformRequest(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
		return false;
	}

	public void notifyDestroyed() {
	}

	@Override
	public void onPause() {
		super.onPause();
		appPaused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		appPaused = false;
		myResume();
	}

	/**
	 * Runs on every onResume and resumes media playback.
	 */
	public void myResume() {
		MediaManager.getInstance().resumeMedia();
	}

	/**
	 * Recomputes the resolution first. Because initResolution makes the width at least the height,
	 * this returns false only for a square view.
	 */
	public boolean isLandspace() {
		initResolution();
		Point viewSize = ResolutionHelper.sharedResolutionHelper()
				.getViewSize();
		return viewSize.x > viewSize.y;
	}

	/**
	 * 屏幕方向变为横屏时重新初始化分辨率
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("configchanged", "" + newConfig.orientation);
		// Only a change to landscape reinitialises the resolution; a portrait change leaves both
		// the values and the flag as they were.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			initResolution();
			isLandspace = true;
		}
	}

	/**
	 * 是否联网
	 * 
	 * @return
	 */
	public static boolean onNetwork() {
		// Checks Wi-Fi first and looks at mobile only when Wi-Fi is neither connected nor
		// connecting. Connecting counts as online, and a null NetworkInfo counts as disconnected.
		ConnectivityManager connManager = (ConnectivityManager) instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State stateWIFI = NetworkInfo.State.DISCONNECTED;
		boolean bRet = false;
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null) {
			stateWIFI = wifi.getState();
		}
		if (stateWIFI == NetworkInfo.State.CONNECTED
				|| stateWIFI == NetworkInfo.State.CONNECTING) {
			bRet = true;
		} else {
			NetworkInfo.State stateMOBILE = NetworkInfo.State.DISCONNECTED;
			NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobile != null) {
				stateMOBILE = mobile.getState();
			}
			if (stateMOBILE == NetworkInfo.State.CONNECTED
					|| stateMOBILE == NetworkInfo.State.CONNECTING) {
				bRet = true;
			}
		}

		return bRet;
	}

	public static void SDKIsLogin() {

	}

	/**
	 * Final so subclasses hook in through onEngineStop instead.
	 */
	@Override
	public final void onStop() {
		super.onStop();
		onEngineStop();
	}

	/**
	 * Final so subclasses hook in through onEngineStart instead.
	 */
	@Override
	public final void onStart() {
		super.onStart();
		onEngineStart();
	}

	public void onEngineStart() {

	}

	public void onEngineStop() {

	}

	/**
	 * Looks for a running process whose name equals the package name and whose importance is
	 * foreground. A null process list gives false.
	 */
	public boolean isAppOnForeground() {
		boolean isForeground = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return isForeground;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isForeground = true;
				break;
			}
		}
		return isForeground;
	}
}
