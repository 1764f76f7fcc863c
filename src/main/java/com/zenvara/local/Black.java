/*
 * Full-screen overlay sprite that fades in or out and, once a fade-in ends, acts on the message it
 * carries.
 */
package com.zenvara.local;

import com.angle.AngleAbstractSprite;
import com.menu.ElementOfUI;

import javax.microedition.khronos.opengles.GL10;

public final class Black extends ElementOfUI {
	gameCanvas mUI;
	int messageID;
	boolean gameIsOver;
	public Black(gameCanvas ui, AngleAbstractSprite sprite) {
		setSprite(sprite,0);
		mUI = ui;
		mainSprite.roLayout.setPivot(8f, 8f);
		mainSprite.mPosition.set(0, Tools.VPH/2);
		// The scale is the viewport size over 16, plus one, so a 320x512 viewport gives 21 by 33.
		mainSprite.mScale.set(Tools.VPW/16+1,Tools.VPH/16+1);
	}
	public void setAction(int act,int duration,int msg) {
		super.setAction(act,duration);
		if(act == 1){
			messageID = msg;
			anim_alpha.set(0, 1, duration);
			anim_alpha.genT();
			anim_alpha.start();
			animL.add(anim_alpha);
			// With zero duration the alpha jumps straight to its end value.
			if(duration == 0)
				curAlpha = 1f;
			else
				curAlpha = 0f;
		}else if(act == 2){
			anim_alpha.set(1, 0, duration);
			anim_alpha.genT();
			anim_alpha.start();
			animL.add(anim_alpha);
			if(duration == 0)
				curAlpha = 0f;
			else
				curAlpha = 1f;
		}
		
	}
	@Override
	public void animOver() {
		if(action == 2)
			setAction(5,0);
		else if(action == 1){
			setAction(5,0);
			// Messages 2 and 3 end the game and free the resource textures; message 1 restarts it.
			if(messageID == 3 || messageID == 2){
				gameIsOver = true;
				mUI.mActivity.mGLSurfaceView.mTextureEngine.clearResourceTextures();
				mainSprite.roLayout.onDestroy();
			}else if(messageID == 1)
				mUI.restart();
		}
	}
	@Override
	public void draw(GL10 gl) {
		mainSprite.mAlpha = curAlpha;
		mainSprite.draw(gl);
	}

}
