/*
 * Shows a sprite that floats and fades at a point passed to show, then hides it. The alpha and
 * move animations are configured once in the constructor and restarted by each show call. draw
 * places the sprite at center plus the animated offset, and animOver stops display when the
 * animations end.
 */
package com.zenvara.local;

import com.angle.AngleAbstractSprite;
import com.angle.AngleVector;
import com.menu.ElementOfUI;

import javax.microedition.khronos.opengles.GL10;

public final class Text extends ElementOfUI{
	
	// action 2: showing, action 5: stopped
	public Text(AngleAbstractSprite s)
	{
		setSprite(s,0);		
		action = 5;
		// Alpha runs from 0.8 to 0 over 1000 ms, while the move lasts 1500 ms.
		anim_alpha.set(0.8f,0,1000);		
		anim_alpha.genT();
		
		anim_move.set(0,0,0,-100,1500);		
		anim_move.genT();

	}
	
	public void show(float x,float y)
	{
		center.set(x,y);
		super.setAction(2,0);
		anim_alpha.start();
		animL.add(anim_alpha);
		
		anim_move.start();
		animL.add(anim_move);
	}
	
	public void animOver()
	{
		if(action==2)
		{		
			setAction(5,0);
		}
	}
	public void draw(GL10 gl)
	{
		if(action!=5)
		{
			mainSprite.mAlpha = curAlpha;
			AngleVector apv = mainSprite.mPosition;
			// curPos is an offset from center, so the same animation works wherever show places
			// the text.
			apv.mX = center.mX+curPos.mX;
			apv.mY = center.mY+curPos.mY;
			mainSprite.draw(gl);
			
		}
	}
}
