package xml;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of Effect and PS: something that is triggered, run on the clock and drawn.
 */
public abstract class EP {
	/** x,y of a fixed point, or x,y,w,h of a rectangle for a random point. */
	int[] posData;
	boolean isStop;
	/** Index into the subclass's own time schedule; -1 = nothing triggered yet. */
	public int timeIndex = -1;

	/** Returns false when the effect is over or not started. */
	public abstract boolean run(int time);
	public abstract void draw(GL10 gl);
	public abstract void stop();
	/**
	 * Port casts the result of its mEffect's copySelf to Effect, so Effect has to return its own
	 * type.
	 */
	public abstract EP copySelf();
	abstract void Init();
}
