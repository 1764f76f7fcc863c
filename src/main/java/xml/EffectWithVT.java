/*
 * Moves an Effect along a VirtualTrack, offset, mirrored and rotated by an optional animation
 * group. start resets track indices, initialises animSG and triggers the effect, and evtStep then
 * each frame computes elapsed time, gets a position from getPos, places and runs the effect, and
 * rescales it from op. isOver stays set once the track completes or the effect dies, until start
 * is called again.
 */
package xml;

import com.angle.AngleUI;
import com.angle.AngleVector;
import com.zenvara.local.Tools;

public class EffectWithVT{
	public VirtualTrack VT;
	public int startOffset;
	SpriteGroup animSG;
	public Effect mEffect;
	public int startTime;
	public int[] op;
	public EffectWithVT() {
		returnAV = new AngleVector();
		vtp = new VTParam();
		startPoint = new AngleVector();
	}
	/**
	 * Track progress is (t*speed_vt + a_vt*t²/2)/PRETIME; with speed 1 and no acceleration, t
	 * equal to PRETIME is one pass.
	 */
	float speed_vt = 1;
	float a_vt = 0;
	public AngleVector returnAV;
	public VTParam vtp;
	AngleVector startPoint;
	public boolean evtStep() {
		if(isOver)return false;
		int tempTime = (AngleUI.curMediaTime - startTime);
		if(mEffect == null || mEffect.isDynamic) {
			tempTime = tempTime * Tools.PRETIME / AngleUI.curPreTime; 
		}
		// Avoids passing initSavePos's first time again, so the first step can differ from the
		// saved position.
		if(tempTime == firstFrameTime) {
			tempTime++;
		}
		if(!getPos(tempTime)) {
			isOver = true;
		}
		if(mEffect != null){
			if(animSG != null) {
				float tempFloat = animSG.mRotation;
				if(tempFloat != 0) {
					mEffect.mSG.mRotation = tempFloat;
				}
			}
			AngleVector effectPos = mEffect.mSG.mPosition;
			effectPos.set(returnAV);
			if(!mEffect.run(AngleUI.curMediaTime)) {
				isOver = true;
				return false;
			}
			// op holds axis, reference and divisor: scale is |position - op[1]| / op[2], using x
			// when op[0] is 1 and y otherwise.
			if(op != null) {
				AngleVector tempScale = mEffect.mSG.mScale;
				if(op[0] == 1) {
					tempScale.mX = tempScale.mY = Math.abs(effectPos.mX-op[1])/op[2];
				}else {
					tempScale.mX = tempScale.mY = Math.abs(effectPos.mY-op[1])/op[2];
				}
			}
		}
		return true;
	}
	int firstFrameTime;
	/**
	 * Only called when the effect has auto-rotation or lighting, which guarantees savePos exists.
	 */
	void initSavePos(){
		int tempTime = (AngleUI.curMediaTime - startTime);
		if(mEffect == null || mEffect.isDynamic) {
			tempTime = tempTime * Tools.PRETIME / AngleUI.curPreTime; 
		}
		firstFrameTime = tempTime;
		getPos(tempTime);
		mEffect.savePos.set(returnAV);
	}
	public void start(int time) {
		isOver = false;
		if(VT != null) {
			vtp.eIndex = 0;
			vtp.sIndex = 0;
		}
		startTime = time;
		if(animSG != null) {
			animSG.Init();
			animSG.startTime = time + animSG.StartOffset;
		}
		genStartPoint();
		if(mEffect != null){
			if(mEffect.isAutoRotate || mEffect.lightID > 0) {
				initSavePos();
			}
			mEffect.Trigger(time);
		}
	}
	void genStartPoint() {
		
	}
	private boolean isOver;
	boolean getPos(int timeToStart) {
		boolean result = true;
		if(VT != null) {
			// Past repeatCount+1 passes the progress clamps to the track end and reports done;
			// with repeatCount 1, 2.3 becomes 2, its fraction 0 is turned into 1, and false is
			// returned. Otherwise 1.4 wraps to 0.4.
			float progress =(timeToStart*speed_vt + a_vt*timeToStart*timeToStart/2)/Tools.PRETIME; 
			if(progress >= VT.repeatCount+1) {
				progress = VT.repeatCount+1;
				if(progress > 1) {
					progress -= (int)progress;
					if(progress == 0)progress = 1;
				}
				result = false;
			}else if(progress > 1) {
				progress -=  (int)progress;
			}
			vtp.progress = progress;
			VT.genVirtualSEP(vtp, returnAV);
			if(animSG != null) {
				animSG.run(startTime + timeToStart);
				float tempFloat = animSG.mPosition.mX;
				if(tempFloat != 0) {
					returnAV.mX += tempFloat;
				}
				tempFloat = animSG.mPosition.mY;
				if(tempFloat != 0) {
					returnAV.mY += tempFloat;
				}
				// Frame bit 0x100 mirrors x about startPoint.
				if((animSG.curFrame&0xff00) == 0x100) {
					returnAV.mX = startPoint.mX+startPoint.mX - returnAV.mX;
				}
				tempFloat = animSG.mRotation;
				if(tempFloat != 0) {
					// Rotates about startPoint, converting degrees to radians.
					returnAV.mX -= startPoint.mX;
					returnAV.mY -= startPoint.mY;
					returnAV.rotate(tempFloat*Tools.PI/180);
					returnAV.mX += startPoint.mX;
					returnAV.mY += startPoint.mY;
				}
			}
		}else {
			// Without a track the position is the group's offset, rotated about the origin.
			returnAV.set(0, 0);
			if(animSG != null) {
				animSG.run(startTime + timeToStart);
				float tempFloat = animSG.mPosition.mX;
				if(tempFloat != 0) {
					returnAV.mX = tempFloat;
				}
				tempFloat = animSG.mPosition.mY;
				if(tempFloat != 0) {
					returnAV.mY = tempFloat;
				}
				tempFloat = animSG.mRotation;
				if(tempFloat != 0) {
					returnAV.rotate(tempFloat*Tools.PI/180);
				}
			}
		}
		Synthesis(timeToStart);
		
		return result;
	}
	void Synthesis(int toStartTime) {
		
	}
}
