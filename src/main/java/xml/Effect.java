/*
 * Builds an effect from XML attributes and drives its SpriteGroup through timed retriggers,
 * optional time rescaling, auto-rotation, grid lighting and grid snapping. Trigger sets the
 * group's start time and calls Init, which restores the group's T, resets trigger-animation state
 * and places the group from posData. run walks the time list, rescales time when dynamic, advances
 * the group and lights grid cells along its path; draw orients or snaps the group before drawing
 * it. The static eLight, lhParam and lhParam2 are shared by every instance and must be filled
 * before a lighting or snapping effect runs or draws. savePos holds the previous position and is
 * created only when isAutoRotate is set or lightID > 0.
 */
package xml;

import com.angle.AngleUI;
import com.angle.AngleVector;
import com.zenvara.local.Tools;
import com.zenvara.local.gameCanvas;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;

public class Effect extends EP {
	
	public SpriteGroup mSG;
	public SpriteGroup otherSG;
	public boolean isDynamic = true;
	/**
	 * Cell this effect occupies in eLight when it was spawned as a light; -1 means it holds no
	 * cell.
	 */
	public byte row_l = -1,col_l = -1;
	
	/**
	 * Grid of light effects indexed [row][col]; a light clears its own cell in run once its group
	 * reaches lifeState 3.
	 */
	public static Effect[][] eLight;
	public static int[] lhParam;
	/**
	 * Per-cell [x, y, frame] entries read by draw when lhWay is 2.
	 */
	public static int[][][] lhParam2;
	private static final String AUTOFLIP = "autoFlip";
	private static final String LID = "lId";
	private static final String ISAR = "isAR";
	private static final String LHWAY = "lhWay";
	
	public AngleVector savePos;
	public boolean isAutoRotate;
	byte lhWay;
	byte lightID;
	byte autoFlip;
	/**
	 * Ascending times parsed from "startTime"; when null, run never retriggers the effect.
	 */
	public int[] time;
	public Effect() {}
	public Effect(Attributes attributes) {
		// Unknown attribute names are skipped; a malformed number throws NumberFormatException.
		for(int i=0;i<attributes.getLength();++i) {
			String tempStr = attributes.getLocalName(i);
			if(tempStr.equals(ISAR) ) {
				isAutoRotate = Boolean.parseBoolean(attributes.getValue(i));	
			}else if(tempStr.equals(LHWAY) ) {
				lhWay = Byte.parseByte(attributes.getValue(i));
			}else if(tempStr.equals(LID) ) {
				lightID = Byte.parseByte(attributes.getValue(i));
			}else if(tempStr.equals(AUTOFLIP) ) {
				autoFlip = Byte.parseByte(attributes.getValue(i));
			}else if(tempStr.equals("posData") ) {
				String[] tempS = attributes.getValue(i).split(",");
				posData = new int[tempS.length];
				for(int k=0;k<tempS.length;++k) {
					posData[k] = Integer.parseInt(tempS[k]);
				}
			}else if(tempStr.equals("startTime") ) {
				String[] tempS = attributes.getValue(i).split(",");
				time = new int[tempS.length];
				for(int k=0;k<tempS.length;++k) {
					time[k] = Integer.parseInt(tempS[k]);
				}
			}
		}
		if(isAutoRotate || lightID > 0) {
			savePos = new AngleVector();
		}
		// Without a time list the effect defaults to dynamic and with one to static; an explicit
		// "isDyn" attribute overrides both.
		if(time == null) {
			isDynamic = true;
		}else {
			isDynamic = false;
		}
		String tempStr;
		if((tempStr = attributes.getValue("isDyn")) != null) {
			isDynamic = Boolean.parseBoolean(tempStr);
		}
	}
	private int T_back;

	/**
	 * Indexed by trigger id; slot 0 is the group that stop() fires.
	 */
	private ArrayList<Animation>[] trigerAnimLs;
	private int stopT;
	public boolean canStop() {
		return trigerAnimLs != null && trigerAnimLs[0] != null;
	}
	/**
	 * Clears the shared scratch array, reads what mSG.getTrigerALs leaves in it, and sizes
	 * trigerAnimLs to the highest filled slot plus one, so if only slot 2 is filled the length is
	 * 3 with slots 0 and 1 null. If no slot is filled, trigerAnimLs is not assigned. For slot 0 it
	 * saves mSG.T and takes stopT as the largest T+StartOffset among those animations.
	 */
	void genTrigerALs() {
		int i = tempALs.length-1;
		for(;i>=0;--i) {
			tempALs[i] = null;
		}
		mSG.getTrigerALs();
		for(i=tempALs.length-1;i>=0;--i) {
			if(tempALs[i] != null) {
				trigerAnimLs = new ArrayList[i+1];
				break;
			}
		}
		if(trigerAnimLs != null) {
			for(i=0;i<trigerAnimLs.length;++i) {
				trigerAnimLs[i] = tempALs[i];
			}
			if(trigerAnimLs[0] != null) {
				T_back = mSG.T;
				for(i=trigerAnimLs[0].size()-1;i>=0;--i) {
					Animation tempA = trigerAnimLs[0].get(i);
					int tempT = tempA.T+tempA.StartOffset;
					if(stopT < tempT) {
						stopT = tempT;
					}
				}
			}
		}
	}
	/**
	 * Scratch array of 10 slots shared by all instances and refilled on each genTrigerALs call.
	 */
	static ArrayList<Animation>[] tempALs = new ArrayList[10];
	@Override
	public void stop() {
		isStop = true;
		if(trigerAnimLs == null || trigerAnimLs[0] == null)return;
		// lifeState 3 is the state run treats as dead, so a finished group is left untouched.
		if(mSG.lifeState == 3)return;
		int newTime;
		if(isDynamic) {
			// Dynamic time scales elapsed time by PRETIME/curPreTime; if curPreTime were half of
			// PRETIME, 400 elapsed would map to 800.
			newTime = (AngleUI.curMediaTime-mSG.startTime) * Tools.PRETIME / AngleUI.curPreTime + mSG.startTime;
		}else {
			newTime = AngleUI.curMediaTime;
		}
		for(int i=trigerAnimLs[0].size()-1;i>=0;--i) {
			Animation tempA = trigerAnimLs[0].get(i);
			tempA.triggerType = 1;
			tempA.startTime = newTime + tempA.StartOffset;
		}
		// Ends the group stopT after the stop instant, but only ever shortens T; with startTime
		// 1000, newTime 1600 and stopT 300, T is capped at 900.
		newTime = newTime - mSG.startTime + stopT;
		if(mSG.T > newTime) {
			mSG.T = newTime;
		}
	}
	public void triggerAnim(int id) {
		// id must be below trigerAnimLs.length or the lookup throws; unlike stop, T is left
		// unchanged.
		if(trigerAnimLs == null || trigerAnimLs[id] == null)return;
		if(mSG.lifeState == 3){
			return ;
		}
		int newTime;
		if(isDynamic) {
			newTime = (AngleUI.curMediaTime-mSG.startTime) * Tools.PRETIME / AngleUI.curPreTime + mSG.startTime;
		}else {
			newTime = AngleUI.curMediaTime;
		}
		for(int i=trigerAnimLs[id].size()-1;i>=0;--i) {
			Animation tempA = trigerAnimLs[id].get(i);
			tempA.triggerType = 1;
			tempA.startTime = newTime + tempA.StartOffset;
		}
	}
	@Override
	public EP copySelf() {
		Effect copy = new Effect();
		copy.mSG = (SpriteGroup)mSG.copySelf();
		if(otherSG != null) {
			copy.otherSG = (SpriteGroup)otherSG.copySelf();
		}
		copy.isDynamic = isDynamic;
		if(isAutoRotate) {
			copy.isAutoRotate = true;
			copy.savePos = new AngleVector();
		}
		copy.lhWay = lhWay;
		if(lightID > 0) {
			copy.lightID = lightID;
			if(copy.savePos == null)copy.savePos = new AngleVector();
		}
		copy.autoFlip = autoFlip;
		copy.posData = posData;
		if(trigerAnimLs != null) {
			copy.genTrigerALs();
		}
		return copy;
	}
	
	
	
	@Override
	void Init() {
			mSG.Init();
			if(trigerAnimLs != null) {
				// Restores the T saved in genTrigerALs, undoing the shortening done by stop().
				if(isStop && trigerAnimLs[0] != null) {
					mSG.T = T_back;
				}
				for(int i=0;i<trigerAnimLs.length;++i) {
					ArrayList<Animation> tempL = trigerAnimLs[i];
					if(tempL != null){
						for(int k=tempL.size()-1;k>=0;--k) {
							tempL.get(k).triggerType = 2;
						}
					}
				}
			}
			isStop = false;
			if(posData != null) {
				AngleVector sgPos = mSG.mPosition;
				if(posData.length == 2) {
					sgPos.mX = posData[0];
					sgPos.mY = posData[1];
				}else if(posData.length == 4) {
					// Picks x in [x, x+width] and y in [y, y+height].
					sgPos.mX = Tools.GetRandom(posData[0], posData[0]+posData[2]);
					sgPos.mY = Tools.GetRandom(posData[1], posData[1]+posData[3]);
				}
			}
			// Runs the group to its trigger time and saves that position, so the first rotation or
			// lit segment starts from where the group appears.
			if((isAutoRotate || lightID > 0) && time != null) {
				mSG.run(triggerTime);
				savePos.set(mSG.mPosition);
			}
		
	}
	int triggerTime;
	public void Trigger(int time) {
		triggerTime = time;
		mSG.startTime = mSG.StartOffset + time;
		Init();
	}
	/**
	 * Starts the group T*(1-alpha) earlier so it resumes partway; with T 1000 and alpha 0.25 it
	 * begins 750 into its life.
	 */
	public void Trigger(int time,float alpha) {
		triggerTime = time;
		mSG.startTime = mSG.StartOffset + time -(int) (mSG.T * (1-alpha));
		Init();
	}
	@Override
	public boolean run(int Time) {
		if(time != null) {
			// Moves timeIndex to the last entry the time has passed; with time {0,500}, Time 500
			// keeps index 0 and 501 moves to index 1 and retriggers at 500. Before the first entry
			// run returns false.
			int saveIndex = timeIndex;
			while(timeIndex+1 < time.length && Time > time[timeIndex+1]) {
				++timeIndex;
			}
			while(timeIndex >= 0 && Time < time[timeIndex]) {
				--timeIndex;
			}
			if(timeIndex < 0) {
				return false;
			}
			if(timeIndex != saveIndex) {
				Trigger(time[timeIndex]);
			}
		}
		if(isDynamic) {
			Time = mSG.startTime + (Time-mSG.startTime) * Tools.PRETIME / AngleUI.curPreTime; 
		}
		// Nudged by one so the group is never run at exactly its trigger instant.
		if(Time == triggerTime)++Time;
		mSG.run(Time);
		boolean alive;
		if(mSG.lifeState == 3) {
			// A dead light frees its grid cell so the next light at that cell is spawned anew.
			if(eLight != null && row_l != -1 && col_l != -1) {
				eLight[row_l][col_l] = null;
				col_l = row_l = -1;
			}
			alive = false;
		}else {
			if(lightID > 0) {
				// light every grid cell within reach of the segment moved since the last frame
				AngleVector sgPos = mSG.mPosition;
				// Both positions are shifted by half the viewport width so column 0 starts at the
				// left edge; the shift is undone after the loop and savePos then takes the current
				// position.
				int halfW = Tools.VPW>>1;
				int size = lhParam[2];
				sgPos.mX += halfW;
				savePos.mX += halfW;
				byte srow,erow;
				if(sgPos.mY > savePos.mY) {
					srow = (byte)(savePos.mY/size);
					erow = (byte)(sgPos.mY/size);
				}else {
					srow = (byte)(sgPos.mY/size);
					erow = (byte)(savePos.mY/size);
				}
				byte scol,ecol;
				if(sgPos.mX > savePos.mX) {
					scol = (byte)(savePos.mX/size);
					ecol = (byte)(sgPos.mX/size);
				}else {
					scol = (byte)(sgPos.mX/size);
					ecol = (byte)(savePos.mX/size);
				}
				
				float scale = mSG.mScale.mY;
				int r = (int)(lhParam[3]*scale);
				// Widens the box of cells covering the moved segment by the reach of the radius,
				// clamped to the grid; with size 32 and r 80, tt = (80-16)/32 = 2 cells on each
				// side.
				int tt = (r-size/2)/size;
				srow-=tt;if(srow < 0)srow = 0;
				scol-=tt;if(scol < 0)scol = 0;
				erow+=tt;int temp = eLight.length-1;
				if(erow > temp)erow = (byte)temp;
				ecol+=tt;temp = eLight[0].length-1;
				if(ecol > temp)ecol = (byte)temp;
				for(byte i=srow;i<=erow;++i) {
					float pointY = (i+0.5f)*size;
					for(byte k=scol;k<=ecol;++k) {
						float pointX = (k+0.5f)*size;
						float dis = Tools.PointToSegDist(pointX, pointY, savePos, sgPos);
						// A cell whose centre lies within r of the segment gets full group alpha
						// when lhParam[4] is 0, otherwise alpha fading linearly to 0 at distance
						// r; an existing light is retriggered instead of respawned.
						if(dis <= r) {
							float tempSO;
									if(lhParam[4] == 0) {
										tempSO = mSG.mAlpha;
									}else {
										tempSO =  mSG.mAlpha*(r-dis)/r;
									}
									if(eLight[i][k] == null) {
										Effect tempE = gameCanvas.TriggerHD_Light(lightID,tempSO);
										tempE.row_l = i;
										tempE.col_l = k;
										eLight[i][k] = tempE;
									}else {
										eLight[i][k].Trigger(AngleUI.curMediaTime, tempSO);
									}
									eLight[i][k].mSG.mPosition.set(pointX - halfW, pointY);
							}
					}
				}
				sgPos.mX -= halfW;
				savePos.mX = sgPos.mX;
				savePos.mY = sgPos.mY;
			}
			alive= true;
		}
		return alive;
	}
	@Override
	public void draw(GL10 gl) {
		// Only lifeState 2 is drawn.
		if(mSG.lifeState == 2) {
			if(lhWay == 0) {
				if(isAutoRotate) {
					AngleVector sgPos = mSG.mPosition;
					// Rotation follows movement since the last draw via atan2(-dx, dy); with no
					// movement the previous rotation is kept.
					float atanP1 = sgPos.mY - savePos.mY;
					float atanP2 = savePos.mX - sgPos.mX;
					if(!(atanP1 == 0 && atanP2 == 0)) {
						mSG.mRotation = (float) Math.toDegrees(Math.atan2(atanP2, atanP1));
					}
					// Mask 0xff00ff clears bits 8–15; autoFlip 1 sets 0x100 when x decreases and
					// clears it when x increases, autoFlip 2 sets 0x1000 when y increases and
					// clears it when y decreases.
					if(autoFlip == 1) {
						if(atanP2 < 0) {
							mSG.curFrame&=0xff00ff;
						}else if(atanP2 >0){
							mSG.curFrame=mSG.curFrame&0xff00ff|0x100;
						}
					}else if(autoFlip == 2) {
						if(atanP1 < 0) {
							mSG.curFrame&=0xff00ff;
						}else if(atanP1 >0){
							mSG.curFrame=mSG.curFrame&0xff00ff|0x1000;
						}
					}
					savePos.mX = sgPos.mX; savePos.mY = sgPos.mY;
				}
				mSG.draw(gl);
			}else {
				// lhWay 1 and 2 snap the position to a grid cell only for drawing; the real
				// position is restored afterwards, and an out-of-range cell returns without
				// drawing.
				int halfW = Tools.VPW>>1;
				AngleVector sgPos = mSG.mPosition;
				float realSGX = sgPos.mX, realSGY = sgPos.mY;
				int size = lhParam[2];
				if(lhWay == 1) {
					int row = (int)(halfW+realSGX)/size;
					if(row < 0) {
						sgPos.mX = realSGX;sgPos.mY = realSGY;
						return ;
					}
					int col = (int)(realSGY)/size;
					if(col < 0) {
						sgPos.mX = realSGX;sgPos.mY = realSGY;
						return ;
					}
					// Cell centre, shifted back to centred x, plus lhParam[0] as an x offset.
					sgPos.mX = size*(row+0.5f)-halfW+lhParam[0];
					sgPos.mY = size*(col+0.5f);
				}else if(lhWay == 2) {
					int row = (int)realSGY/size;
					if(row < 0 || row>=lhParam2.length) {
						sgPos.mX = realSGX;sgPos.mY = realSGY;
						return ;
					}
					int col = (int)(halfW+realSGX)/size;
					if(col < 0 || col>=lhParam2[row].length) {
						sgPos.mX = realSGX;sgPos.mY = realSGY;
						return ;
					}
					int[] point = lhParam2[row][col];
					sgPos.mX = point[0]-halfW;
					sgPos.mY = point[1];
					SomeWithAnimation tempSWA = mSG.matterL.get(0);
					// Keeps the 0xff0000 byte of the frame and replaces the low 16 bits with the
					// cell's frame value.
					tempSWA.curFrame = tempSWA.curFrame&0xff0000|point[2];
				}
				mSG.draw(gl);
				sgPos.mX = realSGX;sgPos.mY = realSGY;
			}
		}
	}
}
