package com.zenvara.local;

import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;

import javax.microedition.khronos.opengles.GL10;

/**
 * Digits are stored least significant first in num, which holds up to 10 digits, enough for any
 * int.
 */
public final class Number extends AngleSprite {
	
	int zhi;
	int WeiShu;
	int num[]=new int[10];
	int posO,w;
	
	public Number(int x,int y,AngleSpriteLayout angleSpriteLayout) {
		super(angleSpriteLayout);
		posO=x;
		mPosition.mY=y;
		w=angleSpriteLayout.roWidth;
	}

	public void setNum(int zhi) {
		if(zhi<0)
			zhi=0;
		this.zhi = zhi;
		WeiShu=0;
		// Zero leaves WeiShu at 0, so Draw renders no digits at all.
		while(zhi!=0){
			num[WeiShu]=zhi%10;
			zhi/=10;
			WeiShu++;
		}
	}
	public void addNum(int add){
		zhi+=add;
		if(zhi<0)
			zhi=0;
		int x=zhi;
		WeiShu=0;
		while(x!=0){
			num[WeiShu]=x%10;
			x/=10;
			WeiShu++;
		}
	}
	public void Draw(GL10 gl) {
		// This centres the number, separators included, on posO. The extra -w is undone by the
		// first += before each digit.
		mPosition.mX=posO-((WeiShu+(WeiShu-1)/3)*w/2)-w;
		for(int i=WeiShu-1;i>=0;i--){
			// frame 10 is the thousands separator
			if((i%3)==2&&i!=WeiShu-1){
				mPosition.mX+=w;
				setFrame(10);
				draw(gl);
			}
			mPosition.mX+=w;
			setFrame(num[i]);
			draw(gl);
		}
	}

}
