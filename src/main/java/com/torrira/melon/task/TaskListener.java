/*
 * Callback receiving a completed task's result with its request id.
 */
package com.torrira.melon.task;

public interface TaskListener {
	public void onTaskCompleted(Object result, int requestId);
}
