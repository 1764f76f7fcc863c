package com.menu;

import com.angle.AngleVector;

/**
 * A main menu item floating at its home point: action 1 slides it in from its own side and fades
 * it in; 2 slides it out, 9 (the chosen item) swells and fades out, both ending in 5; 4 fades it
 * out under the dialog it opened and 8 brings it back.
 */
class UIFloat extends ElementOfUI {
	static final int TIME=300;
	/** how far it slides in and out by its own side */
	int slide=200;

	UIFloat() {
	}
	void Init(AngleVector home){
		center.set(home);
	}
	@Override
	public void setAction(int act,int delay){
		super.setAction(act,delay);
		// The side comes from the home's x, so items on the left slide to the left.
		float side=center.mX<0?-slide:slide;
		if(act==1){
			// The scale is reset because action 9 leaves it at 1.5.
			curScale.set(1,1);
			fade(0,1,TIME);
			move(side,0,0,0,TIME);
		}else if(act==2){
			fade(curAlpha,0,TIME);
			// Leaving slides out from where the item is now, so leaving mid-slide does not jump.
			move(curPos.mX,curPos.mY,side,0,TIME);
		}else if(act==9){
			fade(curAlpha,0,TIME);
			anim_scale.set(1,1.5f,1,1.5f,TIME);
			anim_scale.genT();
			anim_scale.start();
			animL.add(anim_scale);
		}else if(act==4){
			// Action 4 has no end action: the item stays at 4, invisible, until action 8.
			fade(curAlpha,0,TIME);
		}else if(act==8){
			fade(curAlpha,1,TIME);
		}
	}
	@Override
	public void animOver(){
		if(action==2||action==9)setAction(5,0);
		else if(action==8)action=1;
	}
	/** Only an item at rest (shown, not leaving nor covered) takes a touch. */
	@Override
	public ElementOfUI checkClick(AngleVector p){
		if((action==0||action==1)&&checkIn(p)){
			isDown=true;
			return this;
		}
		return null;
	}
}
