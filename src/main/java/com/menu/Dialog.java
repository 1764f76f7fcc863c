package com.menu;

import com.angle.AngleAbstractSprite;
import com.angle.AngleUI;
import com.angle.AngleVector;
import com.zenvara.local.Tools;

import javax.microedition.khronos.opengles.GL10;

/**
 * A modal box over a dimmed screen: action 1 fades it in and it stays shown; action 2 fades it out
 * and ends in 5. Its buttons answer only while it is shown; until it is gone it takes every touch
 * that reaches it (setSprite with pad 1000).
 */
public class Dialog extends ElementOfUI {
	/** the UI that owns it (MenuUI or gameCanvas), for its sprites and activity */
	AngleUI mUI;
	AngleAbstractSprite back;
	float backAlpha=0.6f;

	public Dialog(AngleUI ui) {
		mUI=ui;
		type=4;
	}
	public void Init(int x,int y){
		center.set(x,y);
	}
	public void setBack(AngleAbstractSprite s){
		setBack(s,0.6f);
	}
	void setBack(AngleAbstractSprite s,float alpha){
		back=s;
		backAlpha=alpha;
	}
	@Override
	public void setAction(int act,int time){
		super.setAction(act,time);
		if(act==1){
			fade(0,1,time);
		}else if(act==2){
			// Fading out starts from the current alpha, so closing during the fade-in does not
			// jump.
			fade(curAlpha,0,time);
		}
	}
	@Override
	public void animOver(){
		// Only the fade-out ends the dialog. The end of the fade-in leaves it in action 1.
		if(action==2)setAction(5,0);
	}
	@Override
	public ElementOfUI checkClick(AngleVector p){
		if(!isVisable||action==5)return null;
		// While fading, the buttons do not answer, but a touch inside is still taken by the box.
		if(action==1)return super.checkClick(p);
		return checkIn(p)?this:null;
	}
	@Override
	public void draw(GL10 gl){
		if(back!=null){
			// the 16x16 black sprite is shared, so it is placed and scaled over the view each time
			back.roLayout.setPivot(8,8);
			back.mPosition.set(0,Tools.VPH/2);
			// The 16 px sprite is scaled past the view. For example, a VPW of 480 gives scale 31,
			// which is 496 px.
			back.mScale.set(Tools.VPW/16+1,Tools.VPH/16+1);
			// The dimming follows the dialog's own fade.
			back.mAlpha=backAlpha*curAlpha;
			back.mRotation=0;
			back.draw(gl);
		}
		super.draw(gl);
	}
}
