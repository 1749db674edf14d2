/*
 * Key listener; onKeyDown returns true when it handled the key.
 */
package com.talritia.loong.glengine.eventdispatcher;

import android.view.KeyEvent;

public abstract class JGKeyEventListener extends JGEventListener {
	
	public abstract boolean onKeyDown(int keyCode, KeyEvent event);
}
