/*
 * Holds one note's runtime state, built from a parsed NoteData plus the shared game canvas. Type 1
 * notes pick an acc segment from the canvas's acc table. Position helpers write into one shared
 * tempVector. TouchLater starts particle systems through the canvas, and upInPress stops whatever
 * tail and effects are still running.
 */
package com.zenvara.local;

import com.angle.AngleVector;

import xml.EP;
import xml.Effect;
import xml.EffectWithVT;
import xml.PS;
import xml.VTParam;
import xml.VirtualTrack;

public class Note{
	
	public static int tailDisTime;
	
	gameCanvas mUI;
	byte tlID;
	boolean isYouTLID;
	public byte trackID;
	int MediaTime;
	int endMediaTime;
	byte other;
	byte type;
	byte effID;
	int [] hdPorts;
	byte endEffID;
	public int clickEffID;
	Note1 headLink;
	Note1 endLink;
	float linkTimes [];
	AngleVector linkPoint[];
	Effect linkTBE[];
	float linkStepL;
	float mAngle;
	float mAlpha=1;
	float TailSpacing_tb;
	int[] portIDs_link;
	int[] portIDs_link_extra;
	int[] portIDs_tail;
	int[] portIDs_tail_extra;
	int[] portIDs_note;
	int[] portIDs_note_extra;
	EffectWithVT noteTB;
	Effect tailTBE[];
	int psID_tail;
	int psID_tail_extra;
	int psID_link;
	int psID_link_extra;
	int psID_note;
	int psID_note_extra;
	int zhenLength;
	int endZhenLength;
	boolean isAccNote;
	int curIndexOfAcc;
	
	public int slideTotalTime;
	Note1 SyncLink;
	byte state;
	AngleVector mPosition;
	byte accID;
	
	PS ps_tail;
	PS ps_tail_extra;
	
	int ToEndDis;
	AngleVector p1;
	AngleVector p2;
	int linkIndex;
	int linkP1Index;
	Effect clickEffect;
	int startMediaTime;
	AngleVector savePos;
	int ToHappenDis;
	EP hdSWA;
	
	int L3TailStart;
	int L2TailStart;
	int L1TailStart;
	
	int savePreTime;
	
	/**
	 * The link indices headIndex, endIndex and synIndex are stored as leavePreTime, leaveTime and
	 * leaveType. ToHappenDis starts at MediaTime, and the three tail starts start at 10000.
	 */
	public Note(gameCanvas mUI,NoteData data){
		this.mUI=mUI;
		tlID=data.tlID;
		if(this.tlID!=0){
			isYouTLID=true;
		}
		this.zhenLength=data.zhenLength;
		this.endZhenLength=data.endZhenLength;
		this.trackID=data.trackID;
		this.MediaTime=data.MediaTime;
		this.endMediaTime=data.endMediaTime;
		this.other=data.other;
		this.type=data.type;
		this.effID=data.effID;
		this.hdPorts=data.hdPorts;
		this.endEffID=data.endEffID;
		this.clickEffID=data.clickEffID;
		this.leavePreTime=data.headIndex;
		this.leaveTime=data.endIndex;
		this.leaveType=data.synIndex;
		this.accID=data.accID;
		mPosition=new AngleVector();
		savePos=new AngleVector();
		ToHappenDis=this.MediaTime;
		leaveE=new AngleVector();
		leaveS=new AngleVector();
		L3TailStart=10000;
		L2TailStart=10000;
		L1TailStart=10000;
		tempVector=new AngleVector();
		
		// setAccIndex reads mUI.acc, so the canvas must have acc filled before type 1 notes are
		// built.
		if(type==1){
			setAccIndex();
		}
	}
	/**
	 * With accID 0, it searches column 5. For starts 0, 5000 and 9000, a MediaTime of 6000 gives
	 * index 1. A time that matches no range falls back to the last row, and an empty table leaves
	 * 0. A nonzero accID is shifted by length-1.
	 */
	private void setAccIndex(){
		float started[][]=mUI.acc;
		if(accID==0){
			// pick the acc segment whose start time (column 5) contains this note
			for(byte k=0;k<started.length;k++){
				if(k==started.length-1){
					accID=k;
					break;
				}else if(MediaTime>=started[k][5]&&MediaTime<started[k+1][5]){
					accID=k;
					break;
				}
			}
		}else{
			accID+=started.length-1;
		}
	}
	
	/**
	 * The window is (-210, 150]: 150 counts and -210 does not.
	 */
	public boolean isHappen(){
		boolean happen=false;
		if(ToHappenDis>-210&&ToHappenDis<=150)
			happen=true;
		return happen;
	}
	
	
	int leavePreTime=-1;
	int leaveTime=-1;
	AngleVector leaveE;
	AngleVector leaveS;
	int leaveType=-1;
	
	/**
	 * Interpolates linearly from leaveS to leaveE. With leaveTime 1000 and leavePreTime 500, dis
	 * 750 gives curP 0.5, the midpoint, and dis 1000 gives leaveS. The result is the shared
	 * tempVector, so the next call overwrites it.
	 */
	AngleVector getPos_L1(int dis) {
		float curP=(leaveTime-dis+0f)/leavePreTime;
		tempVector.mX=leaveS.mX-(leaveS.mX-leaveE.mX)*curP;
		tempVector.mY=leaveS.mY-(leaveS.mY-leaveE.mY)*curP;
		return tempVector;
	}
	
	
	
	/**
	 * Needs noteTB to be set. It writes progress into noteTB's VTParam and the result into the
	 * shared tempVector.
	 */
	public AngleVector getPos_normal(float curP){
		VTParam vtp=noteTB.vtp;
		vtp.progress=curP;
		VirtualTrack vt=noteTB.VT;
		vt.genVirtualSEP(vtp, tempVector);
		return tempVector;
	}
	
	/**
	 * Scale is the vertical distance to mUI.OP over nearDis, so 50 over 200 gives 0.25. It never
	 * falls below 0.1 and is 1 when OP is null.
	 */
	float getS(AngleVector mPosition2) {
		float s=1;
		if(mUI.OP==null){
			
		}else{
			s=Math.abs(mPosition2.mY-mUI.OP.mY)/mUI.nearDis;
			if(s<0.1f)
				s=0.1f;
		}
		return s;
	}

	
	AngleVector tempVector;
	
	
	/**
	 * Sets state 2, then stops and clears each effect. The null checks make a repeat call do
	 * nothing more.
	 */
	public void upInPress(){
		state=2;
		if(ps_tail!=null){
			ps_tail.stop();
			ps_tail=null;
		}
		if(ps_tail_extra!=null){
			ps_tail_extra.stop();
			ps_tail_extra=null;
		}
		if(hdSWA!=null){
			hdSWA.stop();
			hdSWA=null;
		}
		if(clickEffect!=null){
			clickEffect.stop();
			clickEffect=null;
		}
		
		
		
	}
	
	
	/**
	 * Particle system IDs of 0 or less are skipped. Note systems are only linked to this note,
	 * while tail systems are also kept so upInPress can stop them.
	 */
	void TouchLater(){
		{
			if(other==0){
				if(psID_note>0){
					PS tempPS=mUI.TriggerHD_ps(psID_note, portIDs_note);
					tempPS.linkNote(this);
				}
				if(this.psID_note_extra>0){
					PS tempPS=mUI.TriggerHD_ps(this.psID_note_extra, this.portIDs_note_extra);
					tempPS.linkNote(this);
				}
			}else{
				if(psID_tail>0){
					PS tempPS=mUI.TriggerHD_ps(psID_tail, portIDs_tail);
					ps_tail=tempPS;
					tempPS.linkNote(this);
				}
				if(this.psID_tail_extra>0){
					PS tempPS=mUI.TriggerHD_ps(this.psID_tail_extra, this.portIDs_tail_extra);
					ps_tail_extra=tempPS;
					tempPS.linkNote(this);
				}
			}
		}
		
	}

}
