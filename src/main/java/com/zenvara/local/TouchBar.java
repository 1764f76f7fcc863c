/*
 * Follows one pointer that pressed a note and, when that note links onward, a bar that slides
 * along the chain of linked notes. Clicked starts it, check runs each frame and returns a result
 * code, changeTrack moves on to the next link, and Draw fades the sprite and tail. Action holds
 * the state: 10 pressed but hidden, 1 shown while sliding, 3 fading, 0 waiting for the tail to
 * empty, -1 idle.
 */
package com.zenvara.local;

import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleUI;
import com.angle.AngleVector;

import javax.microedition.khronos.opengles.GL10;

public final class TouchBar
{ 
	int PointerID;
	private AngleVector mTouchPos;
	gameCanvas mUI;
	int Action;
	Note1 sNote,eNote;
	Tail mTail;
	AngleVector saveStartTouch;
	AngleSprite mSprite;
	boolean isSlip;
	public TouchBar(gameCanvas ui,AngleSpriteLayout asl,int color)
	{
		mUI = ui;
		Action = -1;
		mSprite = new AngleSprite(asl);
		mSprite.blend=1;
		mTouchPos = new AngleVector();
		// mTail exists only with defaultSlideEffect, which is why Draw touches it only in that
		// branch.
		if(mUI.defaultSlideEffect)mTail = new Tail(asl,color);
		saveStartTouch = new AngleVector();
	}
	public void Clicked(int pID,Note1 sn)
	{
		this.PointerID = pID;
		sNote = sn;
		eNote = sn.endLink;
		Action = 10;
		mSprite.mAlpha = 0.0f;
		mSprite.mPosition.set(mUI.curTEPoint[sNote.trackID]);
		if(eNote!=null)
		{
			modTouchPos();
			saveStartTouch.set(mTouchPos);//重点 
			isSlip = false;
		}
	}
	/**
	 * Snaps the pointer onto the path from the start note's track point. touying is the dot
	 * product with TE_SEVector. Below zero it clamps to the start point, above toEndLinkDis it
	 * clamps to the end note's track point, and otherwise the point moves touying along
	 * TE_SEVector.
	 */
	private void modTouchPos()
	{
		AngleVector[] curTEP = mUI.curTEPoint;
		mTouchPos.set(mUI.ClickPos[PointerID]);
		AngleVector sTEP = curTEP[sNote.trackID];
		float touying = sNote.TE_SEVector.dot(mTouchPos.mX-sTEP.mX, mTouchPos.mY-sTEP.mY);
		if(touying<0){
			mTouchPos.set(sTEP);
		}else if(touying>sNote.toEndLinkDis){
			mTouchPos.set(curTEP[eNote.trackID]);
		}else{
			mTouchPos.mX = sTEP.mX+sNote.TE_SEVector.mX*touying;
			mTouchPos.mY = sTEP.mY+sNote.TE_SEVector.mY*touying;
		}
	}
	private void appear()
	{
		mSprite.mAlpha = 1.0f;
		Action = 1;
	}
	/**
	 * A bar still hidden in state 10 ends at once in state 0; a bar that was shown goes to state 3
	 * to fade out.
	 */
	private void over()
	{
		if(Action==10&&mSprite.mAlpha==0)Action = 0;
		else Action = 3;
	}
	private void disappearToTen()
	{
		Action = 10;
	}
	public void Draw(GL10 gl)
	{
		if(mUI.defaultSlideEffect)
		{
			if(Action!=1){
				if(Action==3){
					if(mSprite.mAlpha!=0){
						// Alpha drops by 0.05 per frame, so a full fade takes 20 frames.
						mSprite.mAlpha-=0.05f;
						if(mSprite.mAlpha<=0.0f){mSprite.mAlpha=0.0f;Action = 0;}
					}
				}else if(Action==10){
					if(mSprite.mAlpha!=0){
						mSprite.mAlpha-=0.05f;
						if(mSprite.mAlpha<=0.0f)mSprite.mAlpha = 0f;
					}
				}
			}
			mTail.draw(gl);
			// State 0 becomes idle only once the tail has no live points left.
			if(Action==0&&mTail.aliveV.size()==0)Action = -1;
			mSprite.draw(gl);
		}else{
			if(Action==3)Action = 0;
			if(Action==0)
			{
				Action = -1;
			}
		}
	}
	/**
	 * The for loop is a breakable block that runs once. It returns 0 while holding, 1 when the bar
	 * ends without reaching the end note, 2 when the end note is reached while still held (Action
	 * is then 10 for changeTrack), 3 when released on the end note, and 4 when released before a
	 * hold note's end time.
	 */
	public int check()
	{
		int isS = 0;
		for(;;){
			if(Action==0||Action==3)break;
			if(eNote==null){
				// For a note with no link, a hold (other 1) keeps going until it is released or
				// its end time passes.
				if(sNote.other==1&&sNote.endMediaTime>AngleUI.curMediaTime){
					if(mUI.isUp[PointerID]){
						sNote.upInPress();
						over();
						return 4;
					}
				}else over();
				break;
			}
			if(Action==10&&sNote.slideTotalTime>0)appear();
			AngleVector[] curTEP = mUI.curTEPoint;
			if(sNote.slideTotalTime==0){
				if(mUI.isUp[PointerID]){
					over();
					if(sNote.other==1&&sNote.endMediaTime>AngleUI.curMediaTime)sNote.upInPress();
					isS = 1;
				}else{
					// Before sliding starts, the slip distance is re-measured from the latest
					// touch.
					modTouchPos();
					saveStartTouch.set(mTouchPos);
					isSlip = false;
				}
				break;
			}
			if(sNote.slideTotalTime>0&&sNote.endLink!=null){}
			else break;
			//滑动bar的处理 
			modTouchPos();
			AngleVector spPos = mSprite.mPosition;
			AngleVector p1 = sNote.p1;
			spPos.mX = p1.mX+(mTouchPos.mX-p1.mX)/2;
			spPos.mY = p1.mY+(mTouchPos.mY-p1.mY)/2;
			float spriteToP1Dis = Math.abs(sNote.TE_SEVector.dot(spPos.mX-p1.mX, spPos.mY-p1.mY));
			boolean isYou = false;
			if(isSlip){
				isYou = sNote.addLinkLzS(mTouchPos,mTail);
			}else{
				// Slipping starts once the touch has moved more than linkStepL along the path
				// since saveStartTouch.
				if(sNote.TE_SEVector.dot(mTouchPos.mX-saveStartTouch.mX, mTouchPos.mY-saveStartTouch.mY)>sNote.linkStepL){
					isSlip = true;
					isYou = sNote.addLinkLzS(mTouchPos,mTail);
				}
			}
			if(isYou){
				// The level falls with the sprite's distance from p1: 10 units gives 0.8, which
				// adds 80 times factor points.
				Led.clickLevel = 1-spriteToP1Dis/50.0f;
				mUI.mScore.addNum((int)(100*Led.clickLevel)*mUI.stageBar.factor);
			}
			if(mUI.isUp[PointerID]){//up
				over();
				AngleVector eTEP = curTEP[eNote.trackID];
				if(isSlip&&eNote.isHappen()&&Math.abs(sNote.TE_SEVector.dot(spPos.mX-eTEP.mX, spPos.mY-eTEP.mY))<=25.0f){
					Led.clickLevel = 1f;
					mSprite.mPosition.set(eTEP);
					sNote.addLinkLzAll(mTail);
					isS = 3;
				}else{
					isS = 1;
				}
				break;
			}
			
			//判断滑动是否可以到末尾点 
			if(!eNote.isHappen())
			{
				if(eNote.ToHappenDis<=-210){
					over();
					isS = 1;
					break;
				}
			} 
			else
			{
				int trackDis = sNote.trackID - eNote.trackID;
				if(isSlip)
				{
					boolean isCheck = false;
					// Adjacent tracks use a ToEndDis threshold of 100, others use 500. Above the
					// threshold, the end note also needs a ToHappenDis of 50 or less.
					if(trackDis==1||trackDis==-1)
					{
						if(sNote.ToEndDis>100){
							if(eNote.ToHappenDis<=50)isCheck = true;
						}else isCheck = true;
					}else{
						if(sNote.ToEndDis>500){
							if(eNote.ToHappenDis<=50)isCheck = true;
						}else isCheck = true;
					}
					AngleVector eTEP = curTEP[eNote.trackID];
					if(isCheck&&Math.abs(sNote.TE_SEVector.dot(spPos.mX-eTEP.mX, spPos.mY-eTEP.mY))<=25.0f)
					{
						Led.clickLevel = 1-spriteToP1Dis/50.0f;
						disappearToTen();
						mSprite.mPosition.set(eTEP);
						sNote.addLinkLzAll(mTail);
						isS = 2;
						break;
					}
				}
			}

			// With more than 360 ToEndDis left, a sprite lagging more than 50 units from p1 ends
			// the bar.
			if(sNote.ToEndDis>360)
			{
				if(spriteToP1Dis<=50.0f){
					break;
				}else{
					isS = 1;
					over();
					break;
				}
			}
			break;
		}
		return isS;
	}
	/**
	 * Acts only in state 10, which check sets when it returns 2. It resets saveStartTouch so that
	 * slipping on the new link is measured afresh.
	 */
	public void changeTrack() 
	{
		if(Action==10){
			sNote = eNote;
			eNote = eNote.endLink;
			if(eNote!=null){
				saveStartTouch.set(mTouchPos);//重点 
				isSlip = false;
			}
		}
	}
}
