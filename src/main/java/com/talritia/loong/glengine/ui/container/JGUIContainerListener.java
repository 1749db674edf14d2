/*
 * Callbacks a JGUIContainer sends when it is shown, starts closing, and has closed.
 */
package com.talritia.loong.glengine.ui.container;

public interface JGUIContainerListener {

	void onUIShown(JGUIContainer container);

	void onUIClosing(JGUIContainer container);

	void onUIClosed(JGUIContainer container);
	
}
