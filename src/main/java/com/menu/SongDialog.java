package com.menu;

import com.zenvara.local.R;
import com.zenvara.local.Tools;

/**
 * The chosen song's facts (name, singer, time) with one button per difficulty that the song has
 * (IDs 91+difficulty, captions R.array.songDialog_btn) and a close button (ID 10).
 */
public class SongDialog extends Dialog {
	static final MyFont FONT=new MyFont(18,-1,false,51);
	public SongMessage mSongMessage;
	/**
	 * There is one button per chart file.
	 */
	UIButton[] diffBtn=new UIButton[SongMessage.savfiles.length];

	SongDialog(MenuUI ui) {
		super(ui);
		center.set(0,Tools.VPH/2);
		UIButton b=new UIButton();
		b.setID(10);
		addChild(b,133,-100);
		// The caption array needs at least savfiles.length entries.
		String[] caption=ui.mActivity.getResources().getStringArray(R.array.songDialog_btn);
		for(int i=0;i<diffBtn.length;i++){
			diffBtn[i]=new UIButton();
			diffBtn[i].setID(91+i);
			diffBtn[i].setText(ui.mActivity,caption[i],0,0,FONT);
			addChild(diffBtn[i],0,0);
		}
	}
	void setSprite(){
		// Pad 1000 makes the box take every touch while it is open.
		setSprite(mUI.mSpriteArray[21],1000);
		children.get(0).setSprite(mUI.mSpriteArray[30],20);
		for(int i=0;i<diffBtn.length;i++){
			diffBtn[i].setSprite(mUI.mSpriteArray[22],5);
		}
	}
	/** Shows the label's song; mode is the number of difficulty slots offered. */
	void InitSM(SongLabel l,int mode){
		mSongMessage=l.mSM;
		setText(mUI.mActivity,mSongMessage.projectName+"\n"+mSongMessage.singer+"\n"
				+mSongMessage.totalTime,0,-60,FONT);
		int n=0;
		for(int i=0;i<diffBtn.length;i++){
			diffBtn[i].isVisable=i<mode&&mSongMessage.difficult[i];
			if(diffBtn[i].isVisable){
				// Shown buttons stack from 10 in steps of 50 with no gaps. For example,
				// difficulties 0 and 2 go to 10 and 60.
				diffBtn[i].center.set(0,10+n*50);
				n++;
			}
		}
		setAction(1,200);
	}
	/** Frees the texts; mSongMessage stays for the game and for a retry. */
	void clear(){
		if(textSprite!=null){
			textSprite.roLayout.onDestroy();
			textSprite=null;
		}
	}
}
