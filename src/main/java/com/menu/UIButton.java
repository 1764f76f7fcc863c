package com.menu;

import com.angle.AngleVector;

/**
 * A button: a touch on it returns the button itself (never a decoration child) and shows it
 * pressed until up().
 */
public class UIButton extends ElementOfUI {
	public UIButton() {
	}
	public void setPos(int x,int y){
		center.set(x,y);
	}
	@Override
	public ElementOfUI checkClick(AngleVector p){
		// Children are never checked, so a decoration child cannot take the touch.
		if(isVisable&&action!=5&&checkIn(p)){
			isDown=true;
			return this;
		}
		return null;
	}
}
