/*
 * Runs timed actions on nodes from one shared manager: addAction registers and starts an action
 * and stamps its start time, step advances each eligible action by a speed-scaled time and removes
 * those that report done, and the remove methods drop actions singly or by target. Two pause
 * levels combine in step: the manager-wide pause field, set by pause, pauseCurrent, pauseWithTime
 * and resume, and each action's own paused flag, set by pauseWithTarget and resumeWithTarget.
 */
package com.talritia.loong.graphics.manager;

import android.util.Log;

import com.talritia.loong.graphics.JGConstants;
import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.base.JGNode;
import com.galvoria.loong.common.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class JGActionManager {
	public static JGActionManager inst() {
		return sharedJGActionManager();
	}

	public static JGActionManager sharedJGActionManager() {
		if (instance == null) {
			instance = new JGActionManager();
		}
		return instance;
	}

	/**
	 * Vector-backed list; pauseWithTarget and resumeWithTarget lock on it while they copy it.
	 */
	private List<JGAction> actions = new Vector<JGAction>();
	private static JGActionManager instance;

	public void addAction(JGAction action, JGNode target) {
		if (action != null) {
			actions.add(action);
			action.setActionManager(this);
			action.startWithTarget(target);

			// This millisecond stamp is what step compares against a pauseWithTime cut-off.
			action.setActionTime(System.currentTimeMillis());
		}
	}

	public void removeAction(JGAction action) {
		actions.remove(action);
		action.setRemoved(true);
		// For the action id equal to the trace constant, a fresh Exception is logged so the stack
		// shows which caller removed it.
		if (action.getActionId().equals(JGConstants.DEBUG_ACTION_TRACE_REMOVE)){
			Exception e = new Exception();
			LogUtil.d("engnie trace", action+" removed", e);
		}
	}

	public void removeAction(JGNode node) {
		// Iterates a copy so removeAction can shrink the list mid-loop; targets match by identity.
		JGAction[] list = new JGAction[actions.size()];
		actions.toArray(list);
		for (JGAction action : list) {
			if (action.getTarget() == node) {
				removeAction(action);
			}
		}
	}

	public void clearAction() {
		actions.clear();
	}

	private float speed = 1f;
	/**
	 * -1 runs everything, 0 makes step return at once, and a positive value is a millisecond
	 * cut-off below which actions are skipped.
	 */
	private long pause = -1;

	/**
	 * Reused each step to hold finished actions until the walk over actions ends, so removals do
	 * not shift the indices being read.
	 */
	List<JGAction> needRemove = new ArrayList<JGAction>();

	/**
	 * @param seconds
	 *            经过的时间
	 */
	public void step(float seconds) {
		if (pause == 0) {
			return;
		}
		needRemove.clear();
		if (speed != 1) {
			// For example speed 0.5 turns a 0.04 s tick into 0.02 s.
			seconds *= speed;
		}
		for (int i = 0; i < actions.size(); i++) {
			JGAction action = null;
			try {
				action = actions.get(i);
			} catch (Exception e) {
			}

			// After pauseWithTime(1000), an action stamped 900 is skipped while one stamped 1200
			// still runs.
			if (action == null || //
					pause > 0 && action.getActionTime() < pause || // 暂停时间之前加入的动画不再执行
					action.isPaused()
			) {
				continue;
			}
			// Failures in one action are caught and logged so the rest of the list still steps.
			try {
				action.step(seconds);
			} catch (Exception e) {
				Log.d("action error", e.toString(), e);
			}
			try {
				if (action.isDone()) {
					needRemove.add(action);
				}
			} catch (Exception e) {
				Log.d("isdone error", e.toString(), e);
			}
		}
		for (int i = 0; i < needRemove.size(); i++) {
			JGAction action = needRemove.get(i);
			try {
				removeAction(action);
			} catch (Exception e) {
				Log.d("remove error", e.toString(), e);
			}
		}
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/** 暂停播放,所有动画都不再执行 */
	public void pause() {
		pause = 0;
	}

	/** 暂停当前时间之前加入的动画,之后加入的动画继续执行,和pause()的暂停有区别 */
	public void pauseCurrent() {
		pauseWithTime(System.currentTimeMillis());
	}

	/** 暂停在指定时间之前加入的动画,注意单位是毫秒 */
	public void pauseWithTime(long time) {
		pause = time;
	}

	/** 恢复动画播放,需要调用step */
	public void resume() {
		pause = -1;
	}

	public void pauseWithTarget(JGNode target, JGAction... exclude) {
		pauseWithTarget(target, false, exclude);
	}

	public void pauseWithTarget(JGNode target, boolean pauseAll,
			JGAction... exclude) {
		synchronized (actions) {
			JGAction[] list = new JGAction[actions.size()];
			actions.toArray(list);
			for (JGAction action : list) {
				// pauseAll true pauses every action whatever its target; exclude entries match by
				// identity.
				if (action.getTarget() == target || pauseAll) {
					boolean isExclude = false;
					if (exclude != null) {
						for (JGAction act : exclude) {
							if (act == action) {
								isExclude = true;
							}
						}
					}
					if (!isExclude) {
						action.setPaused(true);
					}
				}
			}
		}
	}

	public void resumeWithTarget(JGNode target, JGAction... exclude) {
		resumeWithTarget(target, false, exclude);
	}

	public void resumeWithTarget(JGNode target, boolean resumeAll,
			JGAction... exclude) {
		synchronized (actions) {
			JGAction[] list = new JGAction[actions.size()];
			actions.toArray(list);
			for (JGAction action : list) {
				if (action.getTarget() == target || resumeAll) {
					boolean isExclude = false;
					if (exclude != null) {
						for (JGAction act : exclude) {
							if (act == action) {
								isExclude = true;
							}
						}
					}
					if (!isExclude) {
						action.setPaused(false);
					}
				}
			}
		}
	}

}
