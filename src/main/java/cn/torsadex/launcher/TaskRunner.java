/*
 * Constructing a TaskRunner launches it at once: the task runs on a new thread named "Thread_"
 * followed by that thread's id.
 */
package cn.torsadex.launcher;

import cn.fendador.ACode;

final class TaskRunner
{
	public OnThread task;
	final ACode aCode;
	public TaskRunner(ACode aCode, OnThread task)
	{
		this.aCode = aCode;
		this.task = task;
		TaskThread thread = new TaskThread(this);
		thread.setName("Thread_" + thread.getId());
		thread.start();
	}
}
