/*
 * Global static switches for rendering and logging; GLEngineActivity.initSwitchs overwrites
 * drawFPS and use_gl at startup.
 */
package com.talritia.glengine;

public class GLEngineSwitchs {

	public static boolean drawFPS = false;
	public static int use_gl = 0;
	public static boolean openLog = true;

}
