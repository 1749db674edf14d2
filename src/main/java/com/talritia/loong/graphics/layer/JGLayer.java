/*
 * A full-view node centered on its anchor. It records each touch listener registered through it
 * and hands it to the global dispatcher. It removes every recorded listener from the dispatcher
 * when it exits or is removed.
 */
package com.talritia.loong.graphics.layer;

import android.graphics.Point;

import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.glengine.eventdispatcher.JGEventDispatcher;
import com.talritia.loong.glengine.eventdispatcher.JGTouchEventListener;
import com.talritia.loong.graphics.base.JGNode;

import java.util.ArrayList;
import java.util.List;

public class JGLayer extends JGNode {

	private List<JGTouchEventListener> listeners = new ArrayList<JGTouchEventListener>();

	public JGLayer() {
		//default to be full view
		Point p = ResolutionHelper.sharedResolutionHelper().getViewSize();
		this.setContentSize(p);
		this.setAnchor(0.5f, 0.5f);
	}

	/**
	 * If the listener's source is this layer, the listener's priority is the layer's z-order;
	 * otherwise its scene priority is its source's z-order.
	 */
	public void registerTouchEventListener(JGTouchEventListener listener)
	{
		listeners.add(listener);
		if(listener.getSource() == this)
			listener.setPri(this.getzOrder());
		else
			listener.setScenePri(listener.getSource().getzOrder());
		JGEventDispatcher.inst().addTouchEventListener(listener);
	}

	@Override
	public void onEnter() {
	}

	public void onExit() {
		//remove his touch event listeners
		for (JGTouchEventListener l : listeners)
		{
			JGEventDispatcher.inst().removeTouchEventListener(l);
		}
	}

	@Override
	public void onRemove()
	{
		super.onRemove();
		// Removal runs onExit, so a removed layer also unregisters its listeners.
		onExit();
	}

	/**
	 * With the 0.5 anchor, this puts the layer's center at half of the right and bottom edges.
	 */
	public void center() {
		this.setPosition(ResolutionHelper.inst().getRight() / 2f,
						ResolutionHelper.inst().getBottom() / 2f);
	}
}
