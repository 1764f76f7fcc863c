/*
 * Shows the current score multiplier as a sprite frame that sits next to the score board. Each
 * factorUp doubles the factor, moves the sprite and starts a change effect that lasts 300 ms.
 * During that effect, draw paints a second copy that grows while it fades out. animOver then puts
 * the scale back to 1 and returns to the resting state.
 */
package com.zenvara.local;

import com.angle.AngleAbstractSprite;
import com.angle.AngleSprite;
import com.menu.ElementOfUI;

import javax.microedition.khronos.opengles.GL10;

import xml.AlphaAnim;

public final class ScoreFactor extends ElementOfUI{
	public  ScoreFactor(AngleAbstractSprite mainChar,AngleSprite scoreBoard)
	{
		setSprite(mainChar,0);
		mAlphaA = new AlphaAnim();
		factor = 1;
		// The x position is fixed at one unit right of the board, and start is the y base that
		// factorUp offsets from.
		mainSprite.mPosition.mX = scoreBoard.mPosition.mX+1;
		start = scoreBoard.mPosition.mY+40;

	}

	public void factorUp() {
		level++;
		factor*=2;
		// Factors 2, 4, 8 and 16 map to frames 3, 2, 1 and 0, and any other factor keeps the
		// previous frame.
		if(factor==2)
			mainSprite.setFrame(3);
		else if(factor==4)
			mainSprite.setFrame(2);
		else if(factor==8)
			mainSprite.setFrame(1);
		else if(factor==16)
			mainSprite.setFrame(0);
		// Each frame step below 3 moves the sprite 27 units, so roFrame 1 gives start - 54.
		mainSprite.mPosition.mY=27*(mainSprite.roFrame-3)+start;
		setAction(ACT_CHANGE,0);
	}
	public void clear()
	{
		factor = 1;
		level =0;
	}
	public void setAction(int action,int preDelay)
	{
		super.setAction(action,preDelay);
		if(action == ACT_CHANGE)
		{
			anim_scale.set(3, 1, 3, 1,300);
			anim_scale.genT();
			anim_scale.start();						
			animL.add(anim_scale);
			mAlphaA.set(1,0,300);
			mAlphaA.genT();
			mAlphaA.start();
		}
	}
	public void animOver()
	{
		if(action==ACT_CHANGE)
		{
			mainSprite.mScale.set(1,1);
			action = ACT_STAY;
		}
	}

	public void draw(GL10 gl)
	{
		// A factor of 1, including right after clear, draws nothing.
		if(factor>1)
		{
			mainSprite.mScale.set(curScale);
			mainSprite.draw(gl);
			if(action == ACT_CHANGE)
			{
				mAlphaA.step();
				if(mAlphaA.isAlive())
					mainSprite.mAlpha = mAlphaA.getCurAlpha();
				// The progress/duration ratio runs from 0 to 1, so the copy scales from 3 to 7; at
				// half the duration it is 5.
				float tempScale = mAlphaA.progress*4f/mAlphaA.duration;
				mainSprite.mScale.set(3+tempScale,3+tempScale);
				mainSprite.draw(gl);
				// The alpha is reset so the next frame's base sprite is not drawn faded.
				mainSprite.mAlpha = 1; 
			}
		}
	}
	final int ACT_CHANGE = 1;
	final int ACT_STAY = 2;

	AlphaAnim mAlphaA;
	int factor;
	int level;
	float start;
}
