package cn.torsadex.launcher;

/**
 * Single-method callback; implementers put their action in on().
 */
public interface OnHandler
{
	public void on();
}
