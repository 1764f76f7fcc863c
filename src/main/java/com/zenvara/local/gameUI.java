/*
 * Routes the game screen's touch events into gameCanvas state, shifting raw coordinates by OX and
 * OY and dividing by Tools.SCREENBI. During play, pointer IDs 0 to 2 update ClickPos, a press near
 * the track row marks isClicked for the track it hits, and a release sets isUp_UI. Presses on the
 * pause button or the pause dialog are held in clickElement, dropped if the finger slides off, and
 * acted on at release.
 */
package com.zenvara.local;

import android.view.MotionEvent;

import com.angle.AngleVector;
import com.menu.ElementOfUI;
import com.menu.MenuUI;

public class gameUI extends gameCanvas{
	ElementOfUI clickElement;
	AngleVector touchPoint = new AngleVector();
	/**
	 * Touches up to 60 units above the first track point's y count as track presses; if that y is
	 * 700, presses from 640 down qualify.
	 */
	private final int touchH_Up = 60;
	public gameUI(CYActivity context, MenuUI m) {
		super(context, m);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean isS = false;
		// Events with more than three pointers are ignored and reported as unhandled.
		if(event.getPointerCount()<=3)
		{
			int PointerIndex;
			float screenb = Tools.SCREENBI;
			switch (event.getActionMasked()) 
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					if(isPlay){
						PointerIndex = event.getActionIndex();
						int PointerID = event.getPointerId(PointerIndex);
						if(PointerID>2)break;
						AngleVector clickP = ClickPos[PointerID];
						clickP.mX = (event.getX(PointerIndex)-OX)/screenb;
						clickP.mY = (event.getY(PointerIndex)-OY)/screenb;
						
						if(clickP.mY>=curTEPoint[0].mY-touchH_Up){
							for(int i=0;i<trackNum;i++)
							{
								float dis = clickP.mX-curTEPoint[i].mX;
								// touchEdge[i] holds the lowest and highest x offset from track
								// i's point. The first track that matches stores the pointer ID.
								if(dis>=touchEdge[i][0]&&dis<=touchEdge[i][1]){
									isClicked[i] = PointerID;//touch
									break;
								}
							}
						}else{
							// Button checks use the position of the pointer that went down.
							touchPoint.mX = (event.getX(PointerIndex)-OX)/screenb;
							touchPoint.mY = (event.getY(PointerIndex)-OY)/screenb;
							clickElement = Btn_Pause.checkClick(touchPoint);
						}
					}else if(Dlg_Pause.action==1&&black.action!=1){
						touchPoint.mX = (event.getX()-OX)/screenb;
						touchPoint.mY = (event.getY()-OY)/screenb;
						clickElement = Dlg_Pause.checkClick(touchPoint);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// A held button ends with up() and no action once the touch leaves it. While a
					// button is held, pointer positions are not updated.
					if(clickElement!=null){
						touchPoint.mX = (event.getX()-OX)/screenb;
						touchPoint.mY = (event.getY()-OY)/screenb;
						if(!clickElement.checkIn(touchPoint)){
							clickElement.up();
							clickElement = null;
						}
						break;
					}
					if(isPlay){
			    		for(int i =event.getPointerCount()-1;i>=0;i--){
			    			int PointerID = event.getPointerId(i);
			    			// Pointers with an ID above 2 are not tracked and are skipped.
			    			if(PointerID>2)continue;
							ClickPos[PointerID].mX = (event.getX(i)-OX)/screenb;
							ClickPos[PointerID].mY = (event.getY(i)-OY)/screenb;
			    		}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// A release by any pointer fires the held button, and the button is then
					// released whichever one it was.
					if(clickElement!=null){
						if(clickElement==Btn_Pause){//暂停 
							Pause();
						}else if(clickElement==Btn_Dlg[0]){//继续 
							mCD.setAction(1, 0);
							Dlg_Pause.setAction(2, 200);
							isLostScreen = false;
						}else if(clickElement==Btn_Dlg[1]){
							black.setAction(1, 300, 1);
							isLostScreen = false;
						}else if(clickElement==Btn_Dlg[2]){
							black.setAction(1, 300, 2);
							isLostScreen = false;
						}else if(clickElement==Btn_Dlg[3]){
							mActivity.mHD.sendEmptyMessage(4);
						}
						clickElement.up();
						clickElement = null;
						break;
					}
					if(isPlay){
						PointerIndex = event.getActionIndex();
						int PointerID = event.getPointerId(PointerIndex);
						if(PointerID>2)break;
						ClickPos[PointerID].mX = (event.getX(PointerIndex)-OX)/screenb;
						ClickPos[PointerID].mY = (event.getY(PointerIndex)-OY)/screenb;
						// The lifted pointer's last position is kept, and isUp_UI marks it as
						// released.
						isUp_UI[PointerID] = true;
					}
					break;
			}
			isS = true;
		}
		
		return isS;
	}

}
