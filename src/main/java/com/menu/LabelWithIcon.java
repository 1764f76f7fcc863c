package com.menu;

import com.angle.AngleAbstractSprite;
import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleSurfaceView;
import com.zenvara.local.Tools;

import javax.microedition.khronos.opengles.GL10;

/**
 * One line of a list: a background, an icon and a name, drawn from its top-left corner. The
 * background sprite is shared by every label, so it is placed again for each one.
 */
class LabelWithIcon {
	/**
	 * 0x11 means left and top alignment.
	 */
	static final MyFont FONT=new MyFont(18,-1,false,0x11);
	AngleAbstractSprite back;
	AngleSprite icon;
	AngleSprite text;
	String name;

	LabelWithIcon(AngleSurfaceView view,AngleAbstractSprite back,AngleSpriteLayout icon,String name) {
		this.back=back;
		this.icon=new AngleSprite(icon);
		this.name=name;
		text=Tools.createText(view,name,FONT,0);
	}
	void draw(GL10 gl,float left,float top,float alpha){
		put(back,left,top,alpha,1);
		// The shared back is set to frame 0 each time, so no frame left by another user shows.
		back.setFrame(0);
		back.draw(gl);
		// The icon is scaled to the back's height. For example, a back 60 high and an icon 120
		// high give 0.5.
		float k=(float)(back.roLayout.roHeight)/icon.roLayout.roHeight;
		put(icon,left+5,top+5,alpha,k);
		icon.draw(gl);
		// The name starts 10 px past the scaled icon, which itself starts 5 px in.
		put(text,left+15+icon.roLayout.roWidth*k,top+5,alpha,1);
		text.draw(gl);
	}
	/** Puts the sprite's top-left corner at (x,y) whatever its pivot. */
	private static void put(AngleAbstractSprite s,float x,float y,float alpha,float scale){
		// The pivot is scaled too. For example, pivot (32,32) at scale 0.5 gives a position of
		// (x+16,y+16), so the corner lands on (x,y).
		s.mPosition.set(x+s.roLayout.mPivotX*scale,y+s.roLayout.mPivotY*scale);
		s.mScale.set(scale,scale);
		s.mAlpha=alpha;
		s.mRotation=0;
	}
	void release(){
		// Only the text has a layout of its own. The back and icon layouts are passed in.
		text.roLayout.onDestroy();
	}
}
