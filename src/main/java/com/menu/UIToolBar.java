package com.menu;

import com.angle.AngleVector;
import com.zenvara.local.Tools;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bar placed by its top-left corner. Init gives the start point and the rest point: action 1
 * slides it from start to rest and it stays shown, action 2 slides it back and ends in 5, action 4
 * keeps it parked (not drawn, not touched). h is the height that takes touches.
 */
class UIToolBar extends ElementOfUI {
	/** the start point as an offset from the rest point */
	AngleVector from=new AngleVector();

	UIToolBar() {
		h=100;
	}
	void Init(int x0,int y0,int x1,int y1){
		center.set(x1,y1);
		// For example, a start of (0,-100) and a rest of (0,0) store (0,-100), since curPos is an
		// offset from center.
		from.set(x0-x1,y0-y1);
	}
	@Override
	public void setAction(int act,int time){
		super.setAction(act,time);
		if(act==1){
			// Alpha is set to 1 at once, with no fade.
			curAlpha=1;
			move(from.mX,from.mY,0,0,time);
		}else if(act==2){
			// The bar slides back from where it is now, so leaving mid-slide does not jump.
			move(curPos.mX,curPos.mY,from.mX,from.mY,time);
		}
	}
	@Override
	public void animOver(){
		if(action==2)setAction(5,0);
	}
	@Override
	public ElementOfUI checkClick(AngleVector p){
		if(action!=1)return null;
		return super.checkClick(p);
	}
	@Override
	public boolean checkIn(AngleVector p){
		if(!isVisable)return false;
		// Without a sprite, the bar spans VPW from its point. The height is always h, never the
		// sprite's.
		float l=getX(),t=getY(),w=Tools.VPW;
		if(mainSprite!=null){
			l-=mainSprite.roLayout.mPivotX;
			t-=mainSprite.roLayout.mPivotY;
			w=mainSprite.roLayout.roWidth;
		}
		return p.mX>=l&&p.mX<=l+w&&p.mY>=t&&p.mY<=t+h;
	}
	@Override
	public void draw(GL10 gl){
		if(action!=4)super.draw(gl);
	}
}
