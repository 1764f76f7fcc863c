/*
 * Maps an animation's progress to a frame index. Frames come from a table of (duration, frame)
 * rows or, for subType 3, from a uniform strip of count frames at a fixed time each, played
 * forward (moveType 0) or forward and back (moveType 1). Copy shares the data table and draws a
 * new StartOffset from startOffset_ when that range is set.
 */
package xml;

import com.zenvara.local.Tools;

import org.xml.sax.Attributes;

public class FrameAnim extends Animation{
	byte subType;
	private static final String DATA = "data";
	private static final String SUBT = "subT";
	private int[][] data;
	@Override
	public Animation Copy() {
		FrameAnim tempA = new FrameAnim();
		tempA.data = data;
		tempA.subType = subType;
		tempA.way = way;
		tempA.repeatCount = repeatCount;
		tempA.startTime = startTime;
		tempA.goneTime = goneTime;
		tempA.progress = progress;
		tempA.type = type;
		tempA.accType = accType;
		tempA.moveType = moveType;
		tempA.triggerID = triggerID;
		tempA.duration = duration;
		tempA.T = T;
		if(startOffset_ != null) {
			tempA.StartOffset = Tools.GetRandom(startOffset_[0], startOffset_[1]);
		}else {
			tempA.StartOffset = StartOffset;
		}
		return tempA;
	}
	public FrameAnim() {
		type = "frame";
	}
	/**
	 * Adds to the existing duration instead of resetting it.
	 */
	public void set(int[][] pdata) {
		data = pdata;
		for(int i=0;i<data.length;++i) {
			duration+=data[i][0];
		}
	}
	public FrameAnim(Attributes attributes) {
		super(attributes);
		type = "frame";
		String tempS;
		if((tempS = attributes.getValue(SUBT)) != null) {
			subType = Byte.parseByte(tempS);
		}
		if( (tempS = attributes.getValue(DATA)) != null) {
			String[] tempStr = tempS.split(",");
			if(subType == 3) {
				data = new int[1][2];
				int[] tempData = data[0];
				tempData[0] = Integer.parseInt(tempStr[0]);
				tempData[1] = Integer.parseInt(tempStr[1]);
				// With count 5 and 100 per frame, moveType 0 lasts 500 and moveType 1 lasts
				// (5-1)*2*100 = 800.
				if(moveType==0)duration = tempData[0]*tempData[1];
				else if(moveType==1)duration = (tempData[0]-1)*2*tempData[1];
			}else{
				int col;
				// Format is rows, columns, then rows*columns values; column 1 goes through
				// Integer.decode so it accepts hex, as in "2,2,100,0x1,200,0x2".
				data = new int[Integer.parseInt(tempStr[0])][col = Integer.parseInt(tempStr[1])];
				for(int i=0;i<data.length;++i) {
					for(int k=0;k<data[i].length;++k) {
						if(k == 1) {
							data[i][k] = Integer.decode(tempStr[i*col + 2 + k]);
						}else {
							data[i][k] = Integer.parseInt(tempStr[i*col + 2 + k]);
						}
					}
					duration+=data[i][0];
				}
			}
		}
	}
	public int getCurFrame() {
		// Subtracts row durations from the progress field itself and returns the row where it
		// reaches zero; rows (100,a),(200,b) with progress 150 give b. Progress past the table
		// returns 0.
		if(subType != 3) {
			for(int i=0;i<data.length;++i) {
				progress-=data[i][0];
				if(progress<=0) {
					return data[i][1];
				}
			}
		}else {
			if(moveType == 0) {
				int[] tempData = data[0];
				int i = progress/tempData[1];
				if(i>=tempData[0])i=tempData[0]-1;
				return i;
			}else if(moveType == 1) {
				int[] tempData = data[0];
				int i;
				// Forward then back: with count 5, 100 each and duration 800, progress 450 gives
				// 4, 600 gives (800-600+100)/100 = 3 and 700 gives 2, capped at count-1.
				if(progress<duration/2+tempData[1]) i = progress/tempData[1];
				else i = (duration-progress+tempData[1])/tempData[1];
				if(i>=tempData[0])i=tempData[0]-1;
				return i;
			}
		}
		return 0;
	}
}
