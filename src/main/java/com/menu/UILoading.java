package com.menu;

import com.angle.AngleAbstractSprite;
import com.angle.AngleRotatingSprite;
import com.angle.AngleSprite;
import com.angle.AngleUI;
import com.zenvara.local.Tools;

import javax.microedition.khronos.opengles.GL10;

/**
 * The loading screen: a turning spinner over the dimmed menu, with the song's picture when one is
 * set. setAction(act,time,msg) fades it in (1, stays shown) or out (2, ends in 5); at the end of
 * either fade it posts itself to messageV and MenuUI acts on messageID (3 leave for the game,
 * 4 the game is ready, 2 build the song list, 0 nothing). At the end of the msg 4 fade the menu is
 * over and the picture is dropped.
 */
class UILoading extends Dialog {
	int messageID;
	boolean menuIsOver;
	AngleSprite image;
	float rotation;

	UILoading(AngleRotatingSprite spinner,int pad) {
		// There is no owning UI, so mUI stays null.
		super(null);
		setSprite(spinner,pad);
	}
	void setAction(int act,int time,int msg){
		// messageID is kept for animOver at the end of this fade.
		messageID=msg;
		setAction(act,time);
	}
	@Override
	public void animOver(){
		if(action==2){
			setAction(5,0);
			if(messageID==4){
				menuIsOver=true;
				image=null;
			}
		}
		// Posted after both fades, including the fade-in. MenuUI tells them apart by messageID.
		messageV.add(this);
	}
	@Override
	public void step(){
		super.step();
		// one turn a second
		rotation=(rotation+AngleUI.step*0.36f)%360;
	}
	@Override
	void place(AngleAbstractSprite s,float x,float y,float alpha){
		super.place(s,x,y,alpha);
		// Only the spinner turns, not the dimming back.
		s.mRotation=rotation;
	}
	@Override
	public void draw(GL10 gl){
		super.draw(gl);
		if(image!=null){
			// With the pivot at its centre, the picture is centred 120 above mid-screen.
			image.roLayout.setPivot(image.roLayout.roWidth/2,image.roLayout.roHeight/2);
			image.mPosition.set(0,Tools.VPH/2-120);
			image.mAlpha=getAlpha();
			image.draw(gl);
		}
	}
}
