/*
 * Wraps an IScheduleTask with a delay in seconds and a repeat flag. The scheduler calls execute
 * every cycle. It returns true once a one-shot job has run, which tells the scheduler to drop it.
 */
package com.talritia.glengine.schedule;

public class JGScheduleTask {
	private IScheduleTask task;
	private boolean repeat;
	private float duration;
	protected int taskId;
	private long executeTime;
	private boolean isDone;
	
	public JGScheduleTask(IScheduleTask task, boolean repeat, float duration) {
		this.repeat = false;
		this.duration = 0;
		this.executeTime = System.currentTimeMillis();
		this.isDone = false;
		
		this.task = task;
		this.repeat = repeat;
		this.duration = duration;
	}
	
	public int getTaskId() {
		return this.taskId;
	}
	
	public boolean isRepeat() {
		return this.repeat;
	}
	
	public float getDuration() {
		return this.duration;
	}
	
	public boolean execute() {
		// The timer starts at construction and restarts after each run; e.g. duration 0.5 needs
		// more than 500 ms to pass before the job runs.
		if (this.task != null && 
				System.currentTimeMillis() - executeTime > duration * 1000) {
			task.execute();
			executeTime = System.currentTimeMillis();
			if (!repeat) {
				isDone = true;
			}
		}
		
		return isDone;
	}
}
