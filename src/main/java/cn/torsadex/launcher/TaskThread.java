/*
 * Thread that calls its owner's task when it starts running, reading the owner's task field at
 * that moment.
 */
package cn.torsadex.launcher;

final class TaskThread extends Thread
{
	final TaskRunner owner;
	public TaskThread(TaskRunner owner)
	{
		this.owner = owner;
	}
	@Override
	public final void run()
	{
		owner.task.run();
	}
}
