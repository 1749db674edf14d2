/*
 * Declares the setup hooks and lifecycle, exit, foreground and platform-request methods an engine
 * host exposes. GLEngineActivity defines many methods with matching signatures, but its
 * declaration does not implement this interface.
 */
package com.talritia.glengine;

import android.view.KeyEvent;

/**
 * 
 * 引擎初始化接口
 * 
 */
public interface IEngineInitializer {

	public void beforeAppStart();

	public void initSearchPath();

	public void initSwitchs();

	public void initMedias();

	public void initLocale();

	/**
	 * 程序退出
	 */
	public void destroyApp(boolean unconditional);

	/**
	 * 重开游戏
	 */
	public void restartGame();

	/**
	 * 游戏暂停
	 */
	public void pauseApp();

	public void notifyDestroyed();

	public void myResume();

	public boolean isLandspace();

	public void SDKIsLogin();

	public void onAppStarted();

	public boolean isAppOnForeground();

	public void finish();

	public boolean onKeyDown(int keyCode, KeyEvent event);

	public boolean platformRequest(String url);

	public void onExit();

	public void onResume();

	public void onPause();

	public void onStart();

	public void onStop();

	public void onDestory();
}
