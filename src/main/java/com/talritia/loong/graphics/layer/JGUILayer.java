/*
 * Stacks UI containers over a swallowing touch listener at base priority 2, which reports a touch
 * as handled in every phase whenever the layer has at least one child. Tags are unique: a child
 * whose tag is already present is ignored. Each added container gets a priority above the existing
 * children. It is hooked so that showing it disables and hides the widget just below it, and
 * closing it restores that widget. Removing a child re-enables and shows whatever child is then on
 * top.
 */
package com.talritia.loong.graphics.layer;

import android.view.MotionEvent;

import com.talritia.loong.glengine.eventdispatcher.JGEventDispatcher;
import com.talritia.loong.glengine.eventdispatcher.JGTouchEventListener;
import com.talritia.loong.glengine.ui.base.JGUIWidget;
import com.talritia.loong.glengine.ui.container.JGUIContainer;
import com.talritia.loong.glengine.ui.container.JGUIContainerListener;
import com.talritia.loong.graphics.base.JGNode;

import java.util.HashMap;
import java.util.Map;

public class JGUILayer extends JGLayer{

	/**
	 * Containers get children.size() + BASE_LISTENER_PRI + 1, so the first container gets 1 + 2 +
	 * 1 = 4.
	 */
	private static int BASE_LISTENER_PRI = 2;
	private Map<JGNode,JGTouchEventListener> listenerMap = new HashMap<JGNode,JGTouchEventListener>();
	private JGTouchEventListener listener = new JGTouchEventListener(this)
	{

		@Override
		public boolean onTouchMoved(MotionEvent event) {
			return hasUI();
		}

		@Override
		public boolean onTouchEnded(MotionEvent event) {
			return hasUI();
		}

		@Override
		public boolean onTouchCanceled(MotionEvent event) {
			return hasUI();
		}

		@Override
		public boolean onTouchBegan(MotionEvent event) {
			return hasUI();
		}
	};

	/**
	 * Registered here and again on each onEnter; onExit removes it.
	 */
	public JGUILayer() {
		this.listener.setPri(BASE_LISTENER_PRI);
		this.listener.setSwallowTouch(true);
		JGEventDispatcher.inst().addTouchEventListener(this.listener);
	}

	/**
	 * The swallowing listener is given back to the dispatcher when the layer enters again.
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		JGEventDispatcher.inst().addTouchEventListener(this.listener);
	}

	@Override
	public void onExit() {
		super.onExit();
		JGEventDispatcher.inst().removeTouchEventListener(this.listener);
	}

	public boolean isTopUI(JGUIContainer ui)
	{
		// The top UI is the last child in the list.
		return hasUI() && getChildren().get(getChildren().size()-1) == ui;
	}

	public boolean hasUI()
	{
		return getChildren().size() > 0;
	}

	@Override
	public synchronized void addChild(final JGNode node,int zOrder,String tag)
	{
		// An empty tag becomes the class name, so a second untagged instance of the same class is
		// ignored by the check below.
		if(tag.equals(""))
			tag = node.getClass().getName();
		if(findNodeByTag(tag) != null)  return;
		super.addChild(node,zOrder,tag);
		// The priority is computed after super.addChild, so the size includes the new node: the
		// third child gets 3 + 2 + 1 = 6.
		if(node instanceof JGUIContainer)
		{
			((JGUIContainer)node).broadcastPri(this.children.size() + BASE_LISTENER_PRI + 1);
			((JGUIContainer)node).addUIListener(new JGUIContainerListener() {
				@Override
				public void onUIShown(JGUIContainer source) {
					//protect last content not draw anymore
					int belowIndex = children.size() - 2;
					if(belowIndex >= 0)
					{
						JGNode below = children.get(belowIndex);
						if(below instanceof JGUIWidget)
						{
							((JGUIWidget)below).setEnabled(false);
							((JGUIWidget)below).setVisible(false);
						}
					}
				}

				@Override
				public void onUIClosing(JGUIContainer source) {
					// Undoes onUIShown for the same second-to-last position, enabling and showing
					// that widget again.
					int belowIndex = children.size() - 2;
					if(belowIndex >= 0)
					{
						JGNode below = children.get(belowIndex);
						if(below instanceof JGUIWidget)
						{
							((JGUIWidget)below).setEnabled(true);
							((JGUIWidget)below).setVisible(true);
						}
					}
				}

				@Override
				public void onUIClosed(JGUIContainer source) {

				}
			});
		}
	}

	@Override
	public synchronized void removeChild(JGNode node)
	{
		super.removeChild(node);
		// After removal, whichever child is now last is enabled and made visible, even if it had
		// not been hidden.
		int topIndex = children.size() - 1;
		if(topIndex >= 0)
		{
			JGNode top = children.get(topIndex);
			if(top instanceof JGUIWidget)
			{
				((JGUIWidget)top).setEnabled(true);
				((JGUIWidget)top).setVisible(true);
			}
		}
	}
}
