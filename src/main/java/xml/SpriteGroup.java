/*
 * Holds child animations in matterL and passes its timing and transform down to them. Init lets
 * the parent class set up first, then adds random offsets from the optional ranges and inits each
 * child. run advances the group and, only while lifeState is 2, restarts each child's clock from
 * the group's own. drawAt places the group, then draws each live child with the group's world
 * values as its parent. getEnd stretches the end to the latest child, and copySelf copies every
 * child.
 */
package xml;

import com.zenvara.local.Tools;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;

/**
 * A group of sprites and groups (matterL, in draw order) under one transform. Each child runs from
 * the group's startTime plus its own StartOffset.
 */
public class SpriteGroup extends SomeWithAnimation {
	ArrayList<SomeWithAnimation> matterL = new ArrayList<SomeWithAnimation>();
	/** {min,max} added at random by Init; null for none. */
	int[] initRotationRange, initPosRangeX, initPosRangeY;

	SpriteGroup() {}
	SpriteGroup(Attributes attributes) {
		super(attributes);
		initRotationRange = getRange(attributes.getValue("initRotationRange"));
		initPosRangeX = getRange(attributes.getValue("initPosRangeX"));
		initPosRangeY = getRange(attributes.getValue("initPosRangeY"));
	}
	/**
	 * A value such as "-10,20" gives {-10,20}; text after a second comma is ignored, and a value
	 * with no comma throws.
	 */
	private static int[] getRange(String value) {
		if(value == null)return null;
		String[] tempS = value.split(",");
		return new int[]{Integer.parseInt(tempS[0]), Integer.parseInt(tempS[1])};
	}
	@Override
	void Init() {
		super.Init();
		if(initPosRangeX != null)mPosition.mX += Tools.GetRandom(initPosRangeX[0], initPosRangeX[1]);
		if(initPosRangeY != null)mPosition.mY += Tools.GetRandom(initPosRangeY[0], initPosRangeY[1]);
		if(initRotationRange != null)mRotation += Tools.GetRandom(initRotationRange[0], initRotationRange[1]);
		for(int i=0;i<matterL.size();++i) {
			matterL.get(i).Init();
		}
	}
	@Override
	void run(int time) {
		super.run(time);
		if(lifeState == 2) {
			for(int i=0;i<matterL.size();++i) {
				SomeWithAnimation tempSWA = matterL.get(i);
				// This is set on every run, so a child follows its group: a group startTime of
				// 1000 with a StartOffset of 250 runs the child from 1250.
				tempSWA.startTime = startTime+tempSWA.StartOffset;
				tempSWA.run(time);
			}
		}
	}
	@Override
	int getEnd() {
		int end = super.getEnd();
		for(int i=0;i<matterL.size();++i) {
			SomeWithAnimation tempSWA = matterL.get(i);
			// Children with a T of 0 or less don't count; a child at offset 300 with T 600 raises
			// an end of 800 to 900.
			if(tempSWA.T > 0 && tempSWA.StartOffset+tempSWA.T > end)end = tempSWA.StartOffset+tempSWA.T;
		}
		return end;
	}
	@Override
	void getTrigerALs() {
		super.getTrigerALs();
		for(int i=0;i<matterL.size();++i) {
			matterL.get(i).getTrigerALs();
		}
	}
	@Override
	SomeWithAnimation copySelf() {
		SpriteGroup copy = new SpriteGroup();
		// The range arrays are shared, not copied; this class never writes them after the
		// constructor.
		copy.initRotationRange = initRotationRange;
		copy.initPosRangeX = initPosRangeX;
		copy.initPosRangeY = initPosRangeY;
		for(int i=0;i<matterL.size();++i) {
			copy.matterL.add(matterL.get(i).copySelf());
		}
		return copyTo(copy);
	}
	/** Draws the live children under this group's transform; nothing unless lifeState is 2. */
	public void draw(GL10 gl) {
		if(lifeState == 2) {
			drawAt(gl, 0, 0, 0, 1, 1, 1, 0);
		}
	}
	@Override
	void drawAt(GL10 gl, float px, float py, float pr, float psx, float psy, float pa, int pf) {
		place(px, py, pr, psx, psy, pa, pf);
		for(int i=0;i<matterL.size();++i) {
			SomeWithAnimation tempSWA = matterL.get(i);
			if(tempSWA.lifeState == 2) {
				tempSWA.drawAt(gl, gX, gY, gR, gSX, gSY, gA, gF);
			}
		}
	}
}
