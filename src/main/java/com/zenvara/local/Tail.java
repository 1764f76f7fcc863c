/*
 * Draws a fading trail from a fixed pool of 20 sprites. addLz puts each new mark at the front of
 * aliveV, reusing a dead sprite if one exists and otherwise the oldest live one at the end. draw
 * fades every live sprite and moves those at zero alpha back to deadV.
 */
package com.zenvara.local;

import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleUI;
import com.angle.AngleVector;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

final class Tail {
	ArrayList<Lz> aliveV = new ArrayList<Lz>();
	ArrayList<Lz> deadV = new ArrayList<Lz>();
	int LzNum = 20;
	public  Tail(AngleSpriteLayout layout,int color) {
		for(int i = 0;i<LzNum;i++)
			deadV.add(new Lz(layout,color));
	}
	public void draw(GL10 gl) {
		// Walks backwards so that removing index i does not skip the next element.
		for(int i = aliveV.size()-1;i>=0;i--) {
			if(aliveV.get(i).Draw(gl)==false) {
				deadV.add(aliveV.remove(i));
			}
		}
	}
	public  void addLz(float alpha,AngleVector pos) {
		Lz tempLz;
		if(deadV.size()==0) {
			// The last element is the oldest mark, because new marks are inserted at index 0.
			tempLz = aliveV.remove(aliveV.size()-1);
		} else {
			tempLz = deadV.remove(deadV.size()-1);
		}
		tempLz.mAlpha = alpha;
		tempLz.mPosition.mX = pos.mX;
		tempLz.mPosition.mY = pos.mY;
		
		aliveV.add(0, tempLz);
	}
	class Lz extends AngleSprite{
		public Lz(AngleSpriteLayout layout, int color) {
			super(layout);
			mScale.mX = 0.4f;
			mScale.mY = 0.4f;
			blend = 1;
			if(color!=-1)
			{
				// Unpacks 0xRRGGBB into channels from 0 to 1, and a color of -1 keeps the sprite's
				// own color.
				mBlue = (float)(color&0xFF)/255;
				mGreen = (float)((color&0xFF00)>>8)/255;
				mRed = (float)(color>>16)/255;
			}

		}

		public boolean Draw(GL10 gl) {
			// Alpha drops by step/300 on each call; a step of 30 takes 0.1 off.
			mAlpha -=AngleUI.step/300f;
			if(mAlpha<=0) {
				return false;
			}
			else 
			{
				super.draw(gl);
				return true;
			}
		}
		
		
		
	}

}
