/*
 * Runs timed jobs on one background thread that polls about every 10 ms. schedule assigns an id
 * and appends the task under the taskList lock. removeSchedule only queues an id, and the loop
 * drops queued ids after each full pass over the tasks, so a removal takes effect at the end of a
 * pass. A task that reports itself done is queued for removal the same way. inst creates the
 * single instance on first call, and the constructor starts the thread.
 */
package com.talritia.glengine.schedule;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class JGSchedule implements Runnable {
	private static JGSchedule schedule;
	public static JGSchedule inst() {
		if (schedule == null) {
			schedule = new JGSchedule();
		}
		return schedule;
	}
	
	private boolean pause;
	
	@SuppressLint("UseSparseArrays") 
	private List<JGScheduleTask> taskList;
	private List<Integer> removeTasks;
	private AtomicInteger idGen;
	private JGScheduleTask[] tasksCache = null;
	
	private JGSchedule() {
		pause = false;
		taskList = new ArrayList<JGScheduleTask>();
		removeTasks = new ArrayList<Integer>();
		idGen = new AtomicInteger(1);
		
		Thread thread = new Thread(this, "JGSchedule-thread");
		thread.start();
	}
	
	/**
	 * 添加定时程序，重复执行或只执行一次
	 * 		添加定时程序后会记录程序ID，需要在需要时调用removeSchedule(id)来销毁定时程序
	 * @param task
	 * @return
	 */
	public int schedule(JGScheduleTask task) {
		// Ids start at 1 and grow by one per call, so the first scheduled task gets 1 and the
		// second gets 2.
		int taskid = idGen.getAndIncrement();
		task.taskId = taskid;
		synchronized (taskList) {
			taskList.add(task);
		}
		
		return taskid;
	}
	
	
	/**
	 * 找到ID对应的程序，并移除程序
	 * @param taskId
	 */
	public void removeSchedule(int taskId) {
		synchronized (removeTasks) {
			removeTasks.add(taskId);
		}
	}
	
	private JGScheduleTask[] getTasks() {
		if (tasksCache == null || tasksCache.length < taskList.size()) {
			tasksCache = new JGScheduleTask[taskList.size()];
		} else {
			for (int i = 0; i < tasksCache.length; i++) {
				tasksCache[i] = null;
			}
		}
		
		synchronized (taskList) {
			taskList.toArray(tasksCache);
			return tasksCache;
		}
		
	}
	
	private int[] getRemoveList() {
		synchronized (removeTasks) {
			int[] ret = new int[removeTasks.size()];
			for (int i = 0; i < ret.length; i++) {
				ret[i] = removeTasks.get(i);
			}
			
			removeTasks.clear();
			return ret;
		}
	}

	@Override
	public void run() {
		while (true) {
			try {
				if (!pause) {
					synchronized (taskList) {
						for (int i = 0; i < taskList.size(); i++) {
							JGScheduleTask task = taskList.get(i);
							// A null entry ends this pass early; any later tasks wait for the next
							// cycle.
							if (task == null) break;
							
							try {
								if (task.execute()) {
									// Only the id is queued here; the task is taken out in the
									// removal step below, so the indices this loop walks stay
									// valid.
									removeSchedule(task.taskId);
								}
							} catch (Exception e) {
								android.util.Log.e("JGSchedule", "Schedule " + task.taskId + " execute error", e);
							}
						}
					}
					
					synchronized (taskList) {
						synchronized (removeTasks) {
							// Walking backwards means removing an entry does not shift the entries
							// still to be checked.
							for (int i = taskList.size()-1; i >= 0; i--) {
								JGScheduleTask task = taskList.get(i);
								if (removeTasks.contains(task.taskId)) {
									taskList.remove(task);
								}
							}
							// Queued ids are cleared even when no task matched, so an id queued
							// before its task was added is discarded.
							removeTasks.clear();
						}
					}
				}
				
				// The sleep runs every cycle, paused or not, so the loop never spins without a
				// pause.
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
 	}
}
