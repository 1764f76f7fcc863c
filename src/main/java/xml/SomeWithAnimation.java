package xml;

import com.angle.AngleVector;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;

/**
 * An element of an effect (a SpriteGroup or a Sprite) with its own channels, life and animations.
 * Init() puts the channels back to their initial values; callers may then place the element
 * (mPosition, mRotation, mScale, mAlpha) before run(t). run(t) is a pure function of the initial
 * state, the caller's placement and t: a channel that the caller wrote since the last run becomes
 * the base, and the animations are applied on top of that base (offsets added, scale and alpha
 * multiplied).
 * curFrame packs the frame in bits 0-7 and the mirror flags 0x100 (x) and 0x1000 (y).
 */
public abstract class SomeWithAnimation {
	public AngleVector mPosition = new AngleVector();
	public AngleVector mScale = new AngleVector(1, 1);
	public float mRotation;
	public float mAlpha = 1;
	public float mInitAlpha = 1;
	int curFrame;
	/** 1 waiting (or reset), 2 running and drawn, 3 over. */
	public int lifeState = 1;
	int startTime;
	int StartOffset;
	/** Life from startTime in ms; 0 on a child means as long as its group. */
	int T;
	ArrayList<Animation> animL = new ArrayList<Animation>();

	float initX, initY, initRotation, initSX = 1, initSY = 1;
	int initFrame;
	/** Base of the channels, and the values run wrote last (to see the caller's writes). */
	private float bX, bY, bSX, bSY, bA;
	private float wX, wY, wSX, wSY, wA;
	/** Sums of the animations during run: offsets d, factors k. */
	float dX, dY, kSX, kSY, kA;
	/** World transform worked out by place() for drawing. */
	float gX, gY, gR, gSX, gSY, gA;
	int gF;

	SomeWithAnimation() {}
	SomeWithAnimation(Attributes attributes) {
		String tempS;
		if((tempS = attributes.getValue("x")) != null)initX = Float.parseFloat(tempS);
		if((tempS = attributes.getValue("y")) != null)initY = Float.parseFloat(tempS);
		if((tempS = attributes.getValue("rotation")) != null)initRotation = Float.parseFloat(tempS);
		if((tempS = attributes.getValue("sx")) != null)initSX = Float.parseFloat(tempS);
		if((tempS = attributes.getValue("sy")) != null)initSY = Float.parseFloat(tempS);
		if((tempS = attributes.getValue("alpha")) != null)mInitAlpha = Float.parseFloat(tempS);
		if((tempS = attributes.getValue("frame")) != null)initFrame = Integer.decode(tempS);
		if((tempS = attributes.getValue("T")) != null)T = Integer.parseInt(tempS);
		if((tempS = attributes.getValue("startOffset")) != null)StartOffset = Integer.parseInt(tempS);
		curFrame = initFrame;
	}
	void Init() {
		lifeState = 1;
		mPosition.set(initX, initY);
		mRotation = initRotation;
		mScale.set(initSX, initSY);
		mAlpha = mInitAlpha;
		curFrame = initFrame;
		// NaN never equals anything, so the first run after Init takes the caller's channels as
		// the base.
		wX = wSX = wA = Float.NaN;
	}
	void run(int time) {
		int tempTime = time-startTime;
		if(tempTime < 0) {
			lifeState = 1;
			return;
		}
		// A T of 0 never ends here; only a positive T ends the element.
		if(T > 0 && tempTime >= T) {
			lifeState = 3;
			return;
		}
		lifeState = 2;
		AngleVector pos = mPosition, scale = mScale;
		// A write is detected by comparing with what run wrote last; a write of the same value
		// goes unnoticed.
		if(pos.mX != wX || pos.mY != wY) {
			bX = pos.mX;
			bY = pos.mY;
		}
		if(scale.mX != wSX || scale.mY != wSY) {
			bSX = scale.mX;
			bSY = scale.mY;
		}
		if(mAlpha != wA)bA = mAlpha;
		dX = dY = 0;
		kSX = kSY = kA = 1;
		for(int i=0;i<animL.size();++i) {
			Animation tempA = animL.get(i);
			if(tempA.triggerType == 2)continue;
			// A fired trigger counts from its own startTime on the clock; any other animation
			// counts from the element's start less its offset.
			int goneTime = tempA.triggerType == 1 ? time-tempA.startTime : tempTime-tempA.StartOffset;
			// An animation whose offset has not been reached yet leaves the channels alone.
			if(goneTime < 0)continue;
			tempA.setGoneTime(goneTime);
			if(tempA instanceof FrameAnim) {
				curFrame = curFrame&0xff0000|((FrameAnim)tempA).getCurFrame();
			}else {
				// Animations are applied in list order: offsets sum into d, factors multiply into
				// k.
				tempA.apply(this);
			}
		}
		// Both the channel and the memo are written, so the next run can tell whether the caller
		// changed the channel.
		pos.mX = wX = bX+dX;
		pos.mY = wY = bY+dY;
		scale.mX = wSX = bSX*kSX;
		scale.mY = wSY = bSY*kSY;
		mAlpha = wA = bA*kA;
	}
	/** Works out T from the animations when no T was given (0 stays 0: no end of its own). */
	void genT() {
		// Example: an animation with offset 200 and T 1000 gives T 1200; trigger animations do not
		// count.
		if(T == 0)T = getEnd();
	}
	int getEnd() {
		int end = 0;
		for(int i=0;i<animL.size();++i) {
			Animation tempA = animL.get(i);
			if(tempA.triggerID < 0 && tempA.StartOffset+tempA.T > end)end = tempA.StartOffset+tempA.T;
		}
		return end;
	}
	/** Puts the trigger animations (triggerID 0..9) into Effect.tempALs. */
	void getTrigerALs() {
		for(int i=0;i<animL.size();++i) {
			Animation tempA = animL.get(i);
			int id = tempA.triggerID;
			// Ids outside the length of tempALs are ignored.
			if(id >= 0 && id < Effect.tempALs.length) {
				if(Effect.tempALs[id] == null)Effect.tempALs[id] = new ArrayList<Animation>();
				Effect.tempALs[id].add(tempA);
			}
		}
	}
	abstract SomeWithAnimation copySelf();
	SomeWithAnimation copyTo(SomeWithAnimation c) {
		c.initX = initX;
		c.initY = initY;
		c.initRotation = initRotation;
		c.initSX = initSX;
		c.initSY = initSY;
		// The copy starts at the initial frame; lifeState and the caller's placement are not
		// copied.
		c.initFrame = c.curFrame = initFrame;
		c.mInitAlpha = mInitAlpha;
		c.T = T;
		c.StartOffset = StartOffset;
		for(int i=0;i<animL.size();++i) {
			// Each animation is copied, so the copy runs its own clocks and rolls its own offsets.
			c.animL.add(animL.get(i).Copy());
		}
		return c;
	}
	/**
	 * World transform from the parent's: the position is mirrored by the parent's flags, scaled,
	 * rotated (degrees, as AngleVector.rotate) and moved; the flags combine by xor.
	 */
	void place(float px, float py, float pr, float psx, float psy, float pa, int pf) {
		float x = (pf&0x100) != 0 ? -mPosition.mX : mPosition.mX;
		float y = (pf&0x1000) != 0 ? -mPosition.mY : mPosition.mY;
		x *= psx;
		y *= psy;
		double rad = Math.toRadians(pr);
		float c = (float)Math.cos(rad), s = (float)Math.sin(rad);
		gX = px+x*c-y*s;
		gY = py+x*s+y*c;
		// A mirror on exactly one axis reverses the rotation. Example: pf 0x100 gives (1^0)&1 = 1,
		// while pf 0x1100 gives 0.
		gR = (((pf>>8)^(pf>>12))&1) != 0 ? pr-mRotation : pr+mRotation;
		gSX = psx*mScale.mX;
		gSY = psy*mScale.mY;
		gA = pa*mAlpha;
		// Only the mirror bits of curFrame are combined with the parent's flags.
		gF = pf^(curFrame&0x1100);
	}
	abstract void drawAt(GL10 gl, float px, float py, float pr, float psx, float psy, float pa, int pf);
}
