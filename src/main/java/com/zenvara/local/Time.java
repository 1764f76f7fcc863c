/*
 * Draws a minutes:seconds clock with one digit sprite, moving it right by one frame width before
 * each glyph. Frames 0 to 9 are digits and frame 10 is the separator. Minutes take one digit below
 * 10 and two digits otherwise, while seconds always take two. The row always starts at x = start.
 */
package com.zenvara.local;

import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;

import javax.microedition.khronos.opengles.GL10;

public final class Time
{
	public Time(AngleSpriteLayout layout,int s)
	{
		mSprite = new AngleSprite(layout);
		w = layout.roWidth;
		start = s;
		mSprite.mPosition.mY = 19;
	}
	public void Paint(GL10 gl,int seconds)
	{
		// Example: 125 seconds gives fen 2 and miao 5, which draws "2", the separator, "0" and
		// then "5".
		int fen = seconds/60;
		int miao = seconds%60;
		if(fen<10){
			mSprite.mPosition.mX=start;
			mSprite.setFrame(fen);
			mSprite.draw(gl);
		}
		else {
			mSprite.mPosition.mX=start;
			mSprite.setFrame(fen/10);
			mSprite.draw(gl);
			mSprite.mPosition.mX+=w;
			mSprite.setFrame(fen%10);
			mSprite.draw(gl);
		}
		mSprite.mPosition.mX+=w;
		mSprite.setFrame(10);
		mSprite.draw(gl);
		// Seconds below 10 get a leading zero frame, so that part always has two digits.
		if(miao<10) {
			mSprite.mPosition.mX+=w;
			mSprite.setFrame(0);
			mSprite.draw(gl);
			mSprite.mPosition.mX+=w;
			mSprite.setFrame(miao);
			mSprite.draw(gl);
		} else
		{
			mSprite.mPosition.mX+=w;
			mSprite.setFrame(miao/10);
			mSprite.draw(gl);
			mSprite.mPosition.mX+=w;
			mSprite.setFrame(miao%10);
			mSprite.draw(gl);
		}

	}

	int w,start;
	AngleSprite mSprite;
}
