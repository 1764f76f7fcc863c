package com.menu;

import com.angle.AngleAbstractSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleUI;
import com.angle.AngleVector;
import com.zenvara.local.Number;

import javax.microedition.khronos.opengles.GL10;

/**
 * One result line: its label (setText), a row sprite and a number, fading in and out in place.
 * When shown, num2 counts up from the start value to changeNum; when it arrives the element posts
 * itself to messageV and MenuUI puts changeNum into num and drops num2.
 */
class UIFloat_Number extends UIFloat {
	static final int ROLL=800;
	/** the number sits this far right of the row's point */
	static final int NUM_X=50;
	Number num;
	Number num2;
	int changeNum;
	int rowFrame,startNum,max;
	AngleSpriteLayout digits;
	int rollTime;

	/** rowFrame: frame of the row sprite; startNum: where the count starts; digits: most digits shown */
	UIFloat_Number(int rowFrame,int startNum,int digits) {
		type=9;
		// With slide 0, the move is zero long and the item fades in place.
		slide=0;
		this.rowFrame=rowFrame;
		this.startNum=startNum;
		// For example, 3 digits give 999. setNumber clamps to 0..max.
		max=(int)Math.pow(10,digits)-1;
	}
	void setSprite(AngleAbstractSprite row,AngleAbstractSprite digitSprite){
		setSprite(row,0);
		digits=digitSprite.roLayout;
	}
	@Override
	void Init(AngleVector home){
		super.Init(home);
		num=new Number((int)home.mX+NUM_X,(int)home.mY,digits);
		num.setNum(startNum);
		num2=null;
	}
	/** Accuracy 0..1 is shown in per cent; no hit and no miss (NaN) shows 0. */
	void setNumber(float f){
		// For example, 0.876 gives 88.
		setNumber(Float.isNaN(f)?0:Math.round(f*100));
	}
	void setNumber(int n){
		changeNum=Math.min(Math.max(n,0),max);
		num2=new Number((int)center.mX+NUM_X,(int)center.mY,digits);
		num2.setNum(startNum);
		rollTime=0;
	}
	@Override
	public void setAction(int act,int delay){
		super.setAction(act,delay);
		if(act==1){
			curFrame=rowFrame;
		}
	}
	@Override
	public void step(){
		super.step();
		// The count runs only while the item is shown and stops at ROLL, so messageV gets the item
		// once.
		if(num2!=null&&rollTime<ROLL&&action==1){
			rollTime+=AngleUI.step;
			if(rollTime>=ROLL){
				num2.setNum(changeNum);
				messageV.add(this);
			}else{
				// The count rises linearly. The long product keeps a large changeNum times
				// rollTime from overflowing. For example, 0 to 500 at 400 gives 250.
				num2.setNum(startNum+(int)((long)(changeNum-startNum)*rollTime/ROLL));
			}
		}
	}
	@Override
	public void draw(GL10 gl){
		super.draw(gl);
		Number n=num2!=null?num2:num;
		if(n!=null){
			// Only y follows the element. x stays at the home point plus NUM_X.
			n.mPosition.mY=getY();
			n.mAlpha=getAlpha();
			n.Draw(gl);
		}
	}
}
