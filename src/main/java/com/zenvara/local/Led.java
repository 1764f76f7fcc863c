/*
 * A ten-LED vertical level meter. setLevel stores a static level shared by all instances, and each
 * Draw shows that fraction of the LEDs, then lowers the level by 0.03.
 */
package com.zenvara.local;

import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;

import javax.microedition.khronos.opengles.GL10;

final class Led {
	
	static float clickLevel;
	final int ledCount=10;
	AngleSprite leds[]=new AngleSprite[ledCount];
	
	public Led(AngleSpriteLayout spl,AngleSprite indi){
		for(int i=0;i<leds.length;i++){
			leds[i]=new AngleSprite(spl);
			// Each LED sits 9 units above the last, starting 40 below the indicator's Y.
			leds[i].mPosition.set(indi.mPosition.mX-9,indi.mPosition.mY+40-i*9);
		}
	}
	
	public void setLevel(float level){
		clickLevel=level;
	}
	
	public void Draw(GL10 gl){
		if(clickLevel>0){
			float tempFloat=ledCount*clickLevel;
			int tempInt=(int) tempFloat;
			for(int i=0;i<tempInt;i++){
				leds[i].draw(gl);
			}
			if(tempInt<ledCount){
				// A level of 0.35 gives 3.5, so three full LEDs are drawn and the fourth at alpha
				// 0.5, which is then reset to 1.
				leds[tempInt].mAlpha=tempFloat-tempInt;
				leds[tempInt].draw(gl);
				leds[tempInt].mAlpha=1;
			}
			clickLevel-=0.03f;
			if(clickLevel<0){
				clickLevel=0;
			}
		}
	}
	
}
