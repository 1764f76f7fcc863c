package com.menu;

import com.angle.AngleUI;
import com.angle.AngleVector;
import com.zenvara.local.Tools;

import javax.microedition.khronos.opengles.GL10;

/**
 * The song list's board (ID 14), placed by its top centre. When its slide-in ends it posts itself
 * to messageV so that MenuUI loads the list; it holds the ScrollList given by setContainer, steps
 * it, draws it clipped to the board, and takes the touches inside it for MenuUI to pass on.
 */
class ListBoard extends UIToolBar {
	ScrollList list;

	ListBoard() {
		ID=14;
		// This is the touch and clip height: the view height less 60.
		h=Tools.VPH-60;
	}
	void setSprite(MenuUI ui){
		setSprite(ui.mSpriteArray[1],0);
		// With the pivot at the top centre, getY() is the board's top edge.
		mainSprite.roLayout.setPivot(mainSprite.roLayout.roWidth/2,0);
	}
	@Override
	public void animOver(){
		// The end of the slide-in posts the board once. The end of the slide-out falls through to
		// UIToolBar and ends in 5.
		if(action==1)messageV.add(this);
		else super.animOver();
	}
	@Override
	public ElementOfUI checkClick(AngleVector p){
		// Only a fully shown board takes touches, and its children are never checked.
		return action==1&&checkIn(p)?this:null;
	}
	@Override
	public boolean checkIn(AngleVector p){
		float x=getX(),y=getY();
		return p.mX>=x-Tools.VPW/2&&p.mX<=x+Tools.VPW/2&&p.mY>=y&&p.mY<=y+h;
	}
	@Override
	public void step(){
		super.step();
		if(list!=null)list.step();
	}
	@Override
	public void draw(GL10 gl){
		if(action==4)return;
		super.draw(gl);
		if(list!=null){
			float x=getX()+list.x,y=getY()+list.y;
			// glScissor counts pixels from the window bottom. For example, with VPH 800, getY 0
			// and h 740, the bottom edge is 60 units up. The box runs from there to the list's
			// top.
			gl.glScissor(0,AngleUI.OY+(int)((Tools.VPH-getY()-h)*Tools.SCREENBI),
					Tools.VW,(int)((getY()+h-y)*Tools.SCREENBI));
			list.draw(gl,x,y,getAlpha());
			// back to the box that MenuUI.draw set for every element
			gl.glScissor(0,AngleUI.OY,Tools.VW,Tools.VH);
		}
	}
}
