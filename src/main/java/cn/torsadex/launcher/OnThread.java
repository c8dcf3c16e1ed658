/*
 * Task body, run by TaskThread on its own thread.
 */
package cn.torsadex.launcher;

public interface OnThread
{
	public void run();
}
