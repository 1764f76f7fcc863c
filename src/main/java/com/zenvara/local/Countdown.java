/*
 * A countdown sprite that runs as a chain of actions, each started when the previous animation
 * ends. Action 1 fades in over 300 and starts the frame animation, 3 holds full alpha for 2200,
 * and 2 fades out over 500. After that, action 5 is set and the canvas's Play is called.
 */
package com.zenvara.local;

import com.angle.AngleAbstractSprite;
import com.menu.ElementOfUI;

import javax.microedition.khronos.opengles.GL10;

public final class Countdown extends ElementOfUI {
	
	gameCanvas mUI;
	
	public Countdown(gameCanvas mCanvas, AngleAbstractSprite mSprite, int posX, int posY) {
		super();
		setSprite(mSprite, 0);
		mUI = mCanvas;
		mainSprite.mPosition.set(posX, posY);
		// The three rows pair 1000 with 3, 2 and 1 in turn.
		anim_frame.set(new int[][]{
				{1000,3},
				{1000,2},
				{1000,1},
		});
		anim_frame.genT();
	}
	
	public void setAction(int act,int delay){
		super.setAction(act,delay);
		if(act==1){
			anim_alpha.set(0,1, 300);
			anim_alpha.genT();
			anim_alpha.start();
			animL.add(anim_alpha);
			curAlpha =0;
			anim_frame.start();
			otherAnimL.add(anim_frame);
		}else if(act==3){
			anim_alpha.set(1,1,2200);
			anim_alpha.genT();
			anim_alpha.start();
			animL.add(anim_alpha);
		}else if (act==2){
			anim_alpha.set(1, 0, 500);
			anim_alpha.genT();
			anim_alpha.start();
			animL.add(anim_alpha);
		}
	}
	
	
	
	/**
	 * Sends the chain on, 1 to 3 to 2 to 5. Play runs only when the fade-out (action 2) ends.
	 */
	public void animOver() {
		if(action==2){
			setAction(5,0);
			mUI.Play();
		}else if(action==1){
			setAction(3, 0);
		}else if(action ==3)
			setAction(2, 0);
	}
	
	public void draw(GL10 gl){
		// Changes the frame only when it differs, then applies the animated alpha on each draw.
		if(mainSprite.roFrame!=curFrame){
			mainSprite.setFrame(curFrame);
		}
		mainSprite.mAlpha=curAlpha;
		mainSprite.draw(gl);
	}
	
}
