package com.menu;

import com.zenvara.local.R;
import com.zenvara.local.Tools;

/**
 * Vibration on (ID 15) and off (ID 16), the one in force marked with frame 1, and back (ID 10).
 * Texts: R.array.settingText = title, on, off.
 */
class UISetting extends Dialog {
	static final MyFont FONT=new MyFont(18,-1,false,51);
	UIButton on,off;

	UISetting(MenuUI ui) {
		super(ui);
		center.set(0,Tools.VPH/2);
		String[] t=ui.mActivity.getResources().getStringArray(R.array.settingText);
		setText(ui.mActivity,t[0],0,-60,FONT);
		UIButton b=new UIButton();
		b.setID(10);
		addChild(b,133,-79);
		on=new UIButton();
		on.setID(15);
		on.setText(ui.mActivity,t[1],0,0,FONT);
		addChild(on,-60,0);
		off=new UIButton();
		off.setID(16);
		off.setText(ui.mActivity,t[2],0,0,FONT);
		addChild(off,60,0);
		// The marks follow the vibration setting at build time.
		setZhen(ui.mActivity.zhenDong.isOn);
	}
	void setSprite(){
		// Pad 1000 makes the box take every touch while it is open.
		setSprite(mUI.mSpriteArray[5],1000);
		children.get(0).setSprite(mUI.mSpriteArray[28],20);
		on.setSprite(mUI.mSpriteArray[6],10);
		off.setSprite(mUI.mSpriteArray[7],10);
	}
	void setZhen(boolean isOn){
		// Exactly one of the two buttons shows frame 1.
		on.curFrame=isOn?1:0;
		off.curFrame=isOn?0:1;
	}
}
