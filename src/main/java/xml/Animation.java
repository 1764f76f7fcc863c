package xml;

import com.angle.AngleUI;
import com.zenvara.local.Tools;

import org.xml.sax.Attributes;

/**
 * Base of every animation. T is the whole active length (duration times repeatCount+1, endless
 * when repeatCount is below 0); progress is the position in ms inside the current cycle. UI
 * elements advance it with step() by the frame delta AngleUI.step; SpriteGroup sets it from the
 * effect time through setGoneTime.
 */
public abstract class Animation {
	String type;
	public int duration;
	public int progress;
	int goneTime;
	int T;
	int StartOffset;
	int[] startOffset_;
	int startTime;
	/** Below 0 an ordinary animation; 0 plays on Effect.stop, 1..9 on Effect.triggerAnim. */
	int triggerID = -1;
	/** 0 ordinary, 1 fired at startTime, 2 armed and not applied. */
	int triggerType;
	int way;
	int repeatCount;
	/** 0 linear, 1 speeding up, 2 slowing down. */
	int accType;
	/** 0 from start to end, 1 from start to end and back within one duration. */
	int moveType;

	Animation() {}
	Animation(Attributes attributes) {
		String tempS;
		if((tempS = attributes.getValue("startOffset")) != null) {
			String[] tempStr = tempS.split(",");
			if(tempStr.length == 2) {
				startOffset_ = new int[]{Integer.parseInt(tempStr[0]), Integer.parseInt(tempStr[1])};
				// A "min,max" pair is kept so that each copy can roll its own offset; any other
				// text must be a single number.
				StartOffset = Tools.GetRandom(startOffset_[0], startOffset_[1]);
			}else {
				StartOffset = Integer.parseInt(tempS);
			}
		}
		if((tempS = attributes.getValue("repeatCount")) != null)repeatCount = Integer.parseInt(tempS);
		if((tempS = attributes.getValue("moveType")) != null)moveType = Integer.parseInt(tempS);
		if((tempS = attributes.getValue("accType")) != null)accType = Integer.parseInt(tempS);
		if((tempS = attributes.getValue("triggerID")) != null) {
			triggerID = Integer.parseInt(tempS);
			// A trigger animation starts armed (triggerType 2) and is skipped by
			// SomeWithAnimation.run until it is fired.
			triggerType = 2;
		}
	}
	public abstract Animation Copy();
	/** Copies the common fields into c and rolls a new StartOffset when a range was given. */
	Animation copyTo(Animation c) {
		c.type = type;
		c.duration = duration;
		c.T = T;
		c.startOffset_ = startOffset_;
		// The range array is shared with the copy; only the rolled offset differs between copies.
		c.StartOffset = startOffset_ != null ? Tools.GetRandom(startOffset_[0], startOffset_[1]) : StartOffset;
		c.triggerID = triggerID;
		c.triggerType = triggerType;
		c.way = way;
		c.repeatCount = repeatCount;
		c.accType = accType;
		c.moveType = moveType;
		return c;
	}
	public void genT() {
		// Example: duration 500 and repeatCount 2 give T 1500; repeatCount 0 plays once.
		T = repeatCount < 0 ? Tools.MAXTIME : duration*(repeatCount+1);
	}
	public void start() {
		goneTime = progress = 0;
	}
	public void step() {
		setGoneTime(goneTime+AngleUI.step);
	}
	public boolean isAlive() {
		return goneTime < T;
	}
	void setGoneTime(int time) {
		// At or past T the last value is held: progress equal to duration gives rate 1. Example:
		// duration 400, T 1200, time 900 gives progress 100.
		if(time >= T) {
			goneTime = T;
			progress = duration;
		}else {
			goneTime = time;
			progress = duration > 0 ? time%duration : 0;
		}
	}
	/** progress/duration after moveType and accType, 0..1; a zero duration gives the end. */
	float getRate() {
		float rate = duration > 0 ? (float)progress/duration : 1;
		// Example: rate 0.25 becomes 0.5 and rate 0.75 also becomes 0.5, so the value peaks at
		// mid-cycle.
		if(moveType == 1)rate = rate < 0.5f ? rate*2 : 2-rate*2;
		if(accType == 1) {
			rate = rate*rate;
		}else if(accType == 2) {
			rate = rate*(2-rate);
		}
		return rate;
	}
	/** Adds this animation's current value to the channels of o (see SomeWithAnimation.run). */
	void apply(SomeWithAnimation o) {}
	static float[] getValues(Attributes attributes) {
		// The data attribute is required, and every comma-separated field must parse as a float.
		String[] tempStr = attributes.getValue("data").split(",");
		float[] values = new float[tempStr.length];
		for(int i=0;i<values.length;++i) {
			values[i] = Float.parseFloat(tempStr[i]);
		}
		return values;
	}
}
