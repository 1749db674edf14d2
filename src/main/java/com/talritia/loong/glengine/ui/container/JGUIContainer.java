/*
 * Base class for full-screen UI dialogs, each kept as one cached instance per subclass. The
 * constructor sizes the container to the UI view and builds mainPanel, which receives every child
 * added through addChild. Entering the scene runs initUI once, binds listeners, attaches mainPanel
 * and plays a show animation whose end sets uiState to 1 and notifies listeners. closeUI plays the
 * reverse, then detaches the container from its parent, sets uiState to 0 and notifies again. With
 * viewScaleAnimation set, both steps happen at once without animation.
 */
package com.talritia.loong.glengine.ui.container;

import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;

import com.talritia.glengine.ResolutionHelper;
import com.talritia.loong.glengine.ui.base.JGUIWidget;
import com.talritia.loong.graphics.action.instant.IActionCallback;
import com.talritia.loong.graphics.action.instant.JGActionCallback;
import com.talritia.loong.graphics.action.interval.JGActionMoveTo;
import com.talritia.loong.graphics.action.interval.JGActionScaleTo;
import com.talritia.loong.graphics.action.interval.JGActionSequence;
import com.talritia.loong.graphics.action.interval.JGActionSpawn;
import com.talritia.loong.graphics.action.interval.JGActionTransparentTo;
import com.talritia.loong.graphics.base.JGColorSprite;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.data.Rectangle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class JGUIContainer extends JGUIWidget {
	/** One instance for each class. */
	private static Map<Class<?>, JGUIContainer> instances = new HashMap<Class<?>, JGUIContainer>();
	protected JGPanel mainPanel;//主面板。放置实际ui
	/**
	 * Black overlay behind mainPanel, created anew on each show when darkBackground is set.
	 */
	private JGColorSprite darkBg;
	/**
	 * Becomes true on the first onEnter so that initUI does not run again.
	 */
	private boolean inited = false;
	private boolean darkBackground=false;
	protected int uiState=0;//0 close,1 shown
	private boolean viewScaleAnimation=false;
	private List<JGUIContainerListener> listeners=new ArrayList<JGUIContainerListener>();
	/** 创建唯一实例 */
	@SuppressWarnings("unchecked")
	public static <T extends JGUIContainer> T create(Class<T> clazz) {
		// Returns the cached instance for clazz, creating it by reflection through a no-argument
		// constructor; if that fails, the stack trace is printed, null is returned and nothing is
		// cached, so a later call tries again.
		JGUIContainer instance = instances.get(clazz);
		if (instance  == null) {
			try {
				instance  = clazz.newInstance();
				instances.put(clazz, instance);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (T) instance ;
	}
	public JGUIContainer() {
		super();
		// The tag is the class's simple name, the same value getUIGlobalID returns.
		setTag(getUIGlobalID(this.getClass()));
		Rectangle uiView = ResolutionHelper.sharedResolutionHelper().getUiView();
		float[] uiBaseBound = ResolutionHelper.sharedResolutionHelper().getUiBaseBounds();
		this.setContentSize(new Point(uiView.width, uiView.height));
		this.setAnchor(0, 0);
		this.setPosition(uiBaseBound[0], uiBaseBound[1]);
		mainPanel = JGPanel.create(uiView.width, uiView.height);
		mainPanel.setAnchor(0, 0);
	}
	public static String getUIGlobalID(Class<? extends JGUIContainer> clazz) {
		return clazz.getSimpleName();
	}
	
	protected void actionShow(){
		if(!viewScaleAnimation){
			// Starting state for the animation: half scale, transparent, at the spot that centres
			// a 400x240 box; with a right edge of 1280 and anchor 0,0, x starts at 440 and ends at
			// 240, where an 800x480 panel is centred.
			mainPanel.setScale(0.5f);
			mainPanel.setAlpha(0);
			mainPanel
			.setPosition(
					(ResolutionHelper.inst().getRight() - 400 ) / 2,
					(ResolutionHelper.inst().getBottom() - 240 ) / 2);
		}else{
			mainPanel.setPosition(
					new PointF(
							(ResolutionHelper.inst().getRight() - 800 ) / 2,
							(ResolutionHelper.inst().getBottom() - 480 ) / 2));
		}
		if(darkBackground){
			JGActionTransparentTo darkBgAction = new JGActionTransparentTo(0.2f, 200);
			// The overlay of an earlier opening is taken off first.
			if(darkBg!=null){
				removeChild(darkBg);
			}
			// Black sprite wider and taller than the screen and centred on it, so it covers the
			// whole view.
			darkBg = new JGColorSprite(0x000000, ResolutionHelper.inst().getRight()+200, ResolutionHelper.inst().getBottom()+100);
			darkBg.setAlpha(0);
			darkBg.setPosition(ResolutionHelper.inst().getRight()/2,ResolutionHelper.inst().getBottom()/2 );
			// Z-order -1 keeps the overlay behind mainPanel at 10; super.addChild bypasses the
			// forwarding to mainPanel.
			super.addChild(darkBg,-1,"darkBg");
			// Fades from 0 to alpha 200 over 0.2 s.
			darkBg.runAction(darkBgAction);
		}

		JGActionScaleTo scaleAction = new JGActionScaleTo(0.1f, 1.0f, 1.0f);
		JGActionTransparentTo fadeAction=new JGActionTransparentTo(0.1f, 0xff);
		JGActionMoveTo moveAction=new JGActionMoveTo(0.1f, new PointF(
						(ResolutionHelper.inst().getRight() - 800 ) / 2,
						(ResolutionHelper.inst().getBottom() - 480 ) / 2));
		// uiState becomes 1 and listeners learn of the show only after scale, fade and move have
		// all finished, after 0.1 s.
		JGActionSequence seq=new JGActionSequence(new JGActionSpawn(scaleAction,fadeAction, moveAction), new JGActionCallback(new IActionCallback() {
			public void anctionCallback(JGNode target) {
				uiState=1;
				fireUIShown();
			}
		}));
		if(!viewScaleAnimation){
			mainPanel.runAction(seq);
		}else{
			// In this branch the sequence is built but not run; the panel already stands at its
			// final spot.
			uiState=1;
			fireUIShown();
		}
		
	}
	/**     
	 * 关闭ui
	**/
	protected void actionClose(){
		if(darkBackground&&darkBg!=null){
			JGActionTransparentTo darkBgAction = new JGActionTransparentTo(0.2f, 0);
			// The overlay fades to 0 but stays a child until the next show replaces it.
			darkBg.runAction(darkBgAction);
		}
		JGActionScaleTo scaleAction = new JGActionScaleTo(0.1f, 0.5f, 0.5f);
		JGActionTransparentTo fadeAction=new JGActionTransparentTo(0.1f, 0x00);
		JGActionMoveTo moveAction = new JGActionMoveTo(0.1f, new PointF(
				(ResolutionHelper.inst().getRight() - 400 ) / 2,
				(ResolutionHelper.inst().getBottom() - 240 ) / 2));

		// Listeners are told of the closing first, then the panel shrinks and fades back to the
		// half-size spot, and only then is the container removed and uiState reset.
		JGActionSequence seq=new JGActionSequence(new JGActionCallback(new IActionCallback() {
			public void anctionCallback(JGNode target) {
				fireUIClosing();
			}
		}),new JGActionSpawn(scaleAction, moveAction,fadeAction),new JGActionCallback(new IActionCallback() {
			public void anctionCallback(JGNode target) {
				if(parent!=null){
					parent.removeChild(JGUIContainer.this);
				}
				uiState=0;
				fireUIClosed();
				
			}
		}));
		if(!viewScaleAnimation){
			mainPanel.runAction(seq);
		}else{
			// Without animation, the closing notification is not sent; only the removal and the
			// closed notification happen.
			if(parent!=null){
				parent.removeChild(this);
			}
			uiState=0;
			fireUIClosed();
		}
		
	}
	@Override
	public void addChild(JGNode node, int zOrder, String tag) {
		// Children go to mainPanel, so subclasses building their UI in initUI fill the panel.
		mainPanel.addChild(node, zOrder, tag);
	}
	@Override
	public final void onEnter() {
		boolean close=false;
		if(!viewScaleAnimation){
			mainPanel.setScale(0.0f);
		}
		try{
			// initUI runs only on the first enter; later enters refresh the listeners of the
			// panel's widgets instead. The container's own comes from super.onEnter below.
			if(!inited){
				// inited is set before initUI runs, so a later enter takes the refresh branch even
				// if initUI threw.
				inited=true;
				initUI();
			}else{
				mainPanel.refreshListeners();
			}
			this.bindListeners();
		}catch(Exception e){
			Log.e("JGUIContaioner", "ui open error", e);
			// A failure in initUI or bindListeners is logged, and the container still shows, then
			// closes right after super.onEnter.
			close=true;
		}
		// An opening after a close finds the panel still in place.
		if(!children.contains(mainPanel)){
			super.addChild(mainPanel, 10, "mainPanel");
		}
		actionShow();
		super.onEnter();
		if(close){
			closeUI();
		}
	}
	/**
	 * 初始化UI
	**/
	public abstract void initUI();
	private void fireUIShown(){
		// External listeners are called before the container's own onUIShown hook.
		for(JGUIContainerListener l:listeners){
			l.onUIShown(this);
		}
		this.onUIShown();
	}
	private void fireUIClosing(){
		// Only registered listeners hear of the closing; the container has no matching hook of its
		// own.
		for(JGUIContainerListener l:listeners){
			l.onUIClosing(this);
		}
	}
	private void fireUIClosed(){
		for(JGUIContainerListener l:listeners){
			l.onUIClosed(this);
		}
		this.onUIClosed();
	}
	/**
	 * 每次open调用，包括第一次创建
	**/
	public void onUIShown(){
		
	}
	public void onUIClosed(){
		
	}
	
	/**
	 * 绑定listener
	**/
	public void bindListeners(){
		
	}
	public boolean isUIShown(){
		// False during the show animation, true from its end until the close sequence finishes.
		return uiState==1;
	}
	
	
	public void closeUI(){
		this.actionClose();
	}
	@Override
	public void setContentSize(Point contentSize) {
		// Stores a float copy of the size and recomputes the pixel anchor.
		this.contentSize = new PointF(contentSize);
		refreshAnchorInPixel();
	}
	public boolean isDarkBackground() {
		return darkBackground;
	}
	/**
	 * 设置是否需要暗背景
	 * @param darkBackground
	 */
	public void setDarkBackground(boolean darkBackground) {
		this.darkBackground = darkBackground;
	}
	public void addUIListener(JGUIContainerListener l){
		// A listener added twice is notified twice.
		listeners.add(l);
	}
	public boolean isViewScaleAnimation() {
		return viewScaleAnimation;
	}
	public void setViewScaleAnimation(boolean viewScaleAnimation) {
		this.viewScaleAnimation = viewScaleAnimation;
	}
	public void removeUIListener(JGUIContainerListener l){
		// Removes a single occurrence of the listener.
		listeners.remove(l);
	}
}
