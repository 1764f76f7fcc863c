/*
 * Drives one timed note on a track: its countdown to the judgment time, its screen position, its
 * drawing through OpenGL sprite effects, and its hit, miss and removal handling. setHeadEnd runs
 * first. It turns the three leave* index fields into headLink, SyncLink and endLink references,
 * picks the accelerated or plain effect and particle tables, then resets those fields for use as
 * leave state. Each frame, Step refreshes ToHappenDis through getToHappenDis and returns -1 or -2
 * when the note is finished or missed. genP1P2 places the link endpoints p1 and p2, which drawLink
 * fills with sprites. Clicked, Leave, LinkOver and LinkBreak change state and leaveType, which
 * Step and draw branch on.
 */
package com.zenvara.local;

import com.angle.AngleUI;
import com.angle.AngleVector;

import javax.microedition.khronos.opengles.GL10;

import xml.Effect;
import xml.EffectWithVT;
import xml.PS;
import xml.SpriteGroup;
import xml.VTParam;

public class Note1 extends Note {
	/**
	 * Set in setHeadEnd from atan2(dx, 0), so it is only 90, -90 or 0 degrees, depending on
	 * whether endLink's track end point lies to the right, left or at the same x.
	 */
	public float linkAngle;
	/**
	 * Chosen in setTBID when a link exists. drawLink draws distance-spaced sprites only when [0]
	 * is 1, stepping [1] in length and [2] in time, and stopping [3] short of p2, each scaled by
	 * the sprite scale.
	 */
	int[] linkDW;
	float toEndLinkDis;

	/**
	 * Vector from this track's end point to endLink's. addLinkLzS uses it in a dot-product test to
	 * tell whether a touch has passed a link point.
	 */
	AngleVector TE_SEVector;
	public Note1(gameCanvas ui, NoteData nd) {
		super(ui, nd);
	}

	/**
	 * allNote must hold every note this one refers to. Order matters: links are resolved before
	 * isAccNote, which is needed before the spacing and effect tables are chosen.
	 */
	public void setHeadEnd(Note1[] allNote) {

		// At this point the three leave* fields carry indices into allNote, with -1 meaning no
		// link.
		if (leavePreTime == -1)
			headLink = null;
		else
			headLink = allNote[leavePreTime];

		if (leaveTime == -1)
			endLink = null;
		else {
			endLink = allNote[leaveTime];
			p1 = new AngleVector();
			p2 = new AngleVector();
		}

		if (leaveType == -1)
			SyncLink = null;
		else
			SyncLink = allNote[leaveType];

		// Type 0 is plain and type 1 accelerated. Type 2 copies the flag from its sync or head
		// note, reading whatever that note holds at this moment.
		if(type==0){
			isAccNote = false;
		}else if(type==1){
			isAccNote = true;
		}else if (type == 2) {
			// SyncLink takes priority. When it is null, headLink must be set or this throws.
			if (SyncLink != null)
				isAccNote = SyncLink.isAccNote;
			else
				isAccNote = headLink.isAccNote;
		}

		// Link spacing and link points exist only for notes with a following linked note.
		if (endLink != null) {
			genToEndDis(tlID);
			linkAngle=(float) Math.toDegrees(Math.atan2(mUI.curTEPoint[endLink.trackID].mX-mUI.curTEPoint[trackID].mX, 0));			
		}

		// setTBID reads isAccNote and endLink, so both must already be settled.
		noteTB = new EffectWithVT();
		setTBID(tlID);
		noteTB.VT = mUI.VT[trackID];
		VTParam tempVTP = noteTB.vtp;
		tempVTP.trackID = trackID;

		// For auto-rotating effects, savePos is handed to VT at progress -0.01, just before the
		// start. draw compares that position with mPosition to get the first heading.
		if (noteTB.mEffect.isAutoRotate) {
			tempVTP.progress = -0.01f;
			noteTB.VT.genVirtualSEP(tempVTP, savePos);
		}

		setTLID(tlID);

		// Step treats any leaveType above 0 as a leave state, so the leftover link indices must be
		// cleared here.
		leaveType = 0;
		leaveTime = 0;
		leavePreTime = 0;
	}

	/**
	 * Builds the evenly spaced time marks along the link to endLink. Those marks become the points
	 * where link particles fire as the slide goes on.
	 */
	private void genToEndDis(byte id) {
		// Hold notes (other == 1) measure the link from their tail end instead of their head.
		if(other==1)
			ToEndDis = endLink.MediaTime - endMediaTime;
		else
			ToEndDis = endLink.MediaTime - MediaTime;
		

		// A missing entry for id falls back to table 0.
		TBData tempTB = mUI.mTB[id];
		if (tempTB == null)
			tempTB = mUI.mTB[0];

		int[] linkSpacing;
		if (isAccNote)
			linkSpacing = tempTB.linkSpaceing_acc;
		else
			linkSpacing = tempTB.linkSpaceing;

		// The count grows linearly with the gap: [0] at 0 and [1] at 1000. For example, base 4,
		// [1] 8 and a gap of 500 give slope 0.004 and 6 points.
		int baseSpacing = linkSpacing[0];
		float slope = (linkSpacing[1] - baseSpacing) / 1000f;
		int tempI = (int) (ToEndDis * slope) + baseSpacing;
		int trackDis = Math.abs(trackID - endLink.trackID);
		// Adjacent tracks halve the count (6 becomes 4), and tracks three apart multiply it by 1.5
		// (6 becomes 9).
		if (trackDis == 1)
			tempI = tempI / 2 + 1;
		else if (trackDis == 3)
			tempI = tempI * 3 / 2;
		
		// With a gap of 500 and 6 points, each mark is 83.33 apart. The marks run 83.33, 166.67 …
		// 500, so the last one equals ToEndDis.
		float linkStepTime=(float)ToEndDis/(float)tempI;
		AngleVector[] curTEP=mUI.curTEPoint;
		TE_SEVector=new AngleVector(curTEP[endLink.trackID].mX-curTEP[trackID].mX,curTEP[endLink.trackID].mY-curTEP[trackID].mY);
		toEndLinkDis=TE_SEVector.getLength();
		// Screen distance covered by one time step of the link.
		linkStepL=toEndLinkDis*linkStepTime/(float)ToEndDis;
		TE_SEVector.normalize(toEndLinkDis);
	
		// A count of 0 leaves both arrays empty.
		linkTimes = new float[tempI];
		linkPoint= new AngleVector[tempI];
		for (int i = 0; i < linkTimes.length; i++) {
			linkTimes[i] = linkStepTime*(i+1);
			linkPoint[i]=new AngleVector();
		}
		// linkIndex counts down as points are consumed. linkP1Index equal to the length means no
		// point is cached on the fixed segment yet.
		linkIndex=linkTimes.length-1;
		linkP1Index=linkTimes.length;
	}

	/**
	 * Picks the note, tail and link effects for this track from the TB table. Column 1 is used for
	 * accelerated notes and column 0 for plain ones. Tail effects load only for hold notes and
	 * link effects only when endLink exists.
	 */
	public void setTBID(byte id) {
		TBData tempTB = mUI.mTB[id];
		if (tempTB == null)
			tempTB = mUI.mTB[0];
		
		if (isAccNote) {
			noteTB.mEffect = tempTB.noteE[trackID][1];
			TailSpacing_tb = tempTB.tailSpacing_acc;
			if (other == 1)
				tailTBE = tempTB.tailE[trackID][1];
			if (endLink != null) {
				linkTBE = tempTB.linkE[trackID][1];
				linkDW = tempTB.linkDW_acc;
			}
		} else {
			noteTB.mEffect = tempTB.noteE[trackID][0];
			TailSpacing_tb = tempTB.tailSpacing;
			if (other == 1)
				tailTBE = tempTB.tailE[trackID][0];

			if (endLink != null) {
				linkTBE = tempTB.linkE[trackID][0];
				linkDW = tempTB.linkDW;
			}

		}
	}

	/**
	 * Stores the particle-system ids and port lists used for note, tail and link hits. The same
	 * acc/plain column rule as setTBID applies, and extra systems load only when the table defines
	 * them.
	 */
	public void setTLID(byte id) {

		// Type 3 notes only fire an effect in Step, so they keep no particle setup.
		if (type != 3) {
			tlID = id;
			TLData tempTLData = mUI.mTL[id];
			if (tempTLData == null)
				tempTLData = mUI.mTL[0];

			if (isAccNote) {
				psID_note = tempTLData.psID_note[1][trackID];
				portIDs_note = tempTLData.ports_note[1][trackID];
				if (tempTLData.psID_note_extra != null) {
					psID_note_extra = tempTLData.psID_note_extra[1][trackID];
					portIDs_note_extra = tempTLData.ports_note_extra[1][trackID];
				}
			} else {
				psID_note = tempTLData.psID_note[0][trackID];
				portIDs_note = tempTLData.ports_note[0][trackID];
				if (tempTLData.psID_note_extra != null) {
					psID_note_extra = tempTLData.psID_note_extra[0][trackID];
					portIDs_note_extra = tempTLData.ports_note_extra[0][trackID];
				}
			}

			if (other == 1) {
				if (isAccNote) {
					psID_tail = tempTLData.psID_tail[1][trackID];
					portIDs_tail = tempTLData.ports_tail[1][trackID];
					if (tempTLData.psID_tail_extra != null) {
						psID_tail_extra = tempTLData.psID_tail_extra[1][trackID];
						portIDs_tail_extra = tempTLData.ports_tail_extra[1][trackID];
					}
				} else {
					psID_tail = tempTLData.psID_tail[0][trackID];
					portIDs_tail = tempTLData.ports_tail[0][trackID];
					if (tempTLData.psID_tail_extra != null) {
						psID_tail_extra = tempTLData.psID_tail_extra[0][trackID];
						portIDs_tail_extra = tempTLData.ports_tail_extra[0][trackID];
					}
				}
			}

			if (endLink != null) {
				if (isAccNote) {
					psID_link = tempTLData.psID_link[1][trackID];
					portIDs_link = tempTLData.ports_link[1][trackID];
					if (tempTLData.psID_link_extra != null) {
						psID_link_extra = tempTLData.psID_link_extra[1][trackID];
						portIDs_link_extra = tempTLData.ports_link_extra[1][trackID];
					}
				} else {
					psID_link = tempTLData.psID_link[0][trackID];
					portIDs_link = tempTLData.ports_link[0][trackID];
					if (tempTLData.psID_link_extra != null) {
						psID_link_extra = tempTLData.psID_link_extra[0][trackID];
						portIDs_link_extra = tempTLData.ports_link_extra[0][trackID];
					}
				}
			}
		}

	}

	/**
	 * Draws nothing until the note is inside the approach window (ToHappenDis at or below
	 * curPreTime). A plain note draws only its head sprite, and not after a hit (leaveType 3).
	 */
	public void draw(GL10 gl) {
		Effect tempE;
		int curPreTime = AngleUI.curPreTime;
		if (type != 3) {
			if (ToHappenDis <= curPreTime) {
				if (other == 0) {
					if (leaveType != 3) {
						tempE = noteTB.mEffect;
						SpriteGroup tempSG = tempE.mSG;
						int tempStartTime=MediaTime - curPreTime;
						tempE.Trigger(tempStartTime);

						// The heading comes from the movement since the last frame. When the note
						// has not moved, atan2 would give a meaningless 0, so the previous mAngle
						// is kept.
						if (tempE.isAutoRotate) {
							float atanP1 = mPosition.mY - savePos.mY;
							float atanP2 = savePos.mX - mPosition.mX;
							if (atanP1 == 0f && atanP2 == 0f)
								tempSG.mRotation = mAngle;
							else {
								mAngle = (float) Math.toDegrees(Math.atan2(
										atanP2, atanP1));
								tempSG.mRotation = mAngle;
							}

							savePos.set(mPosition);
						}
						tempSG.mPosition.set(mPosition);
						tempSG.mAlpha = mAlpha;
						tempSG.mScale.mX = tempSG.mScale.mY = getS(mPosition);
						tempE.run(AngleUI.curMediaTime);
						tempSG.draw(gl);
					}
				} else if (other == 1) {
					// Hold tail: the variant at index 1 is used while the note is held (state 1).
					if (state == 1)
						tempE = tailTBE[1];
					else
						tempE = tailTBE[0];
					SpriteGroup tempSG = tempE.mSG;
					boolean isAR = tempE.isAutoRotate;
					tempSG.mInitAlpha = mAlpha;

					// Tail sprites are placed along time distance, starting at tempI and stepping
					// by tempSpacing times each sprite's scale, until tailEnd (the time distance
					// to the tail end).
					int tempSpacing = (int) (TailSpacing_tb * tailDisTime);
					int tempI,tailEnd= ToHappenDis + (endMediaTime - MediaTime);
					int tempPreTime;
					AngleVector forePoint ;

					// Fly-off after a miss (Leave(1)): uses the preTime frozen at that moment and
					// the getPos_L1 path.
					if (leaveType == 1) {
						tempPreTime = savePreTime;
						// 10000 marks L1TailStart as not yet latched. Once the head leaves the
						// screen bounds (ScreenEdge holds min y, max y, min x and max x), the
						// current distance is latched. Afterwards the tail phase repeats every
						// tempSpacing from that mark.
						if (L1TailStart == 10000) {
							if (mPosition.mX > mUI.ScreenEdge[3]
									|| mPosition.mX < mUI.ScreenEdge[2]
									|| mPosition.mY > mUI.ScreenEdge[1]
									|| mPosition.mY < mUI.ScreenEdge[0])
								L1TailStart =  ToHappenDis;
							tempI = ToHappenDis
									+ (int) (tempSpacing * getS(getPos_L1(ToHappenDis)));
						} else
							tempI = L1TailStart + ToHappenDis % tempSpacing;
						// This loop covers only the part before leaveTime. The general loop below
						// continues from the tempI reached here, on the normal path.
						if (tailEnd > leaveTime)
							tailEnd = leaveTime;

						forePoint = getPos_L1(tempI);
						int tempStartTime=MediaTime - tempPreTime;
						while (true) {
							if (tempI >= tailEnd)
								break;
							tempE.Trigger(tempStartTime);

							tempSG.mPosition.set(forePoint);
							tempSG.mScale.mX = tempSG.mScale.mY = getS(tempSG.mPosition);
							tempI += tempSpacing * tempSG.mScale.mY;

							// When the next sprite falls past leaveTime, its neighbour is taken
							// from the normal path, so the rotation bridges the two paths.
							if (tempI >= tailEnd && tailEnd >= leaveTime)
								forePoint = getPos_normal((float) (tempPreTime - tempI)
										/ (float) tempPreTime);
							else
								forePoint = getPos_L1(tempI);
							if (isAR) {
								tempSG.mRotation = (float) Math.toDegrees(Math
										.atan2(
												forePoint.mX
														- tempSG.mPosition.mX,
														-forePoint.mY
														+ tempSG.mPosition.mY));
							}
							// Each sprite's animation time is shifted by its distance, so sprites
							// further back appear older.
							tempE.run(AngleUI.curMediaTime + tempPreTime
									- tempI);
							tempSG.draw(gl);

						}
					} else if (leaveType == 2) {
						// Missed-and-passing note (Leave(2)): L2TailStart latches the same way as
						// L1TailStart.
						tempPreTime = curPreTime;
						if (L2TailStart == 10000) {
							if (mPosition.mX > mUI.ScreenEdge[3]
									|| mPosition.mX < mUI.ScreenEdge[2]
											|| mPosition.mY > mUI.ScreenEdge[1]
													|| mPosition.mY < mUI.ScreenEdge[0])
								L2TailStart =  ToHappenDis;
							tempI = ToHappenDis
									+ (int) (tempSpacing * getS(getPos_normal((float) (tempPreTime - ToHappenDis)
											/ (float) tempPreTime)));
						} else
							tempI = L2TailStart + ToHappenDis % tempSpacing;
						forePoint = getPos_normal((float) (tempPreTime - tempI)
								/ (float) tempPreTime);

					} else if (leaveType == 3) {
						tempPreTime = curPreTime;
						// Held note: the start is ToHappenDis modulo the spacing, kept
						// non-negative, so the tail scrolls. With spacing 40, -90 gives -10 + 40 =
						// 30, and 90 gives 10.
						if (ToHappenDis < 0)
							tempI = tempSpacing + ToHappenDis % tempSpacing;
						else
							tempI = ToHappenDis % tempSpacing;
						forePoint = getPos_normal((float) (tempPreTime - tempI)
								/ (float) tempPreTime);
					} else {
						tempPreTime = curPreTime;
						// Once past the line, a linked note or dType 1 keeps the head pinned, so
						// the tail phase wraps as in the held case. Otherwise the tail starts one
						// scaled spacing behind the head.
						if (ToHappenDis < 0 && (mUI.dType==1||endLink != null || headLink != null))
							tempI = ToHappenDis % tempSpacing + tempSpacing;
						else
							tempI = ToHappenDis
							+ (int) (tempSpacing * getS(getPos_normal((float) (tempPreTime - ToHappenDis)
									/ (float) tempPreTime)));
						forePoint = getPos_normal((float) (tempPreTime - tempI)
								/ (float) tempPreTime);
					}

					// Recomputed for the general loop and capped at curPreTime, so no sprite is
					// placed beyond the spawn side of the window.
					tailEnd = ToHappenDis + (endMediaTime - MediaTime);
					if (tailEnd > curPreTime)
						tailEnd = curPreTime;
					int tempStartTime=MediaTime - tempPreTime;
					while (true) {
						if (tempI >= tailEnd) {
							break;
						} else {
							tempE.Trigger(tempStartTime);
						}

						tempSG.mPosition.set(forePoint);
						tempSG.mScale.mX = tempSG.mScale.mY = getS(tempSG.mPosition);
						tempI += tempSpacing * tempSG.mScale.mY;
						forePoint = getPos_normal((float) (tempPreTime - tempI)
								/ (float) tempPreTime);
						if (isAR) {
							tempSG.mRotation = (float) Math.toDegrees(Math
									.atan2(
											forePoint.mX - tempSG.mPosition.mX,
											-forePoint.mY
											+ tempSG.mPosition.mY));
						}
						tempE.run(AngleUI.curMediaTime + tempPreTime
								- tempI);
						tempSG.draw(gl);
					}

					// One extra end-cap sprite at tailEnd, faded by how far the last step
					// overshot. For example, tempI 1030, tailEnd 1000, spacing 40 and scale 1 give
					// alpha times 0.25.
					if (mUI.isDLTail || (endLink==null&&mUI.OP!=null)) {
						// For a held note whose tail end has already passed (tailEnd below 0), no
						// cap is drawn.
						if (leaveType != 3||tailEnd>=0) {
							float alphaFactor=1.0f - (float) (tempI - tailEnd)
									/ (tempSpacing * (tempSG.mScale.mY));
							tempE.Trigger(tempStartTime);

							// The cap follows the L1 path when the fly-off tail ends before
							// leaveTime, matching the loop above.
							if (leaveType == 1 && tailEnd < leaveTime) {
								tempI = tailEnd;
								forePoint = getPos_L1(tempI);
								tempSG.mPosition.set(forePoint);
								tempSG.mScale.mX = tempSG.mScale.mY = getS(tempSG.mPosition);
								if (isAR) {
									tempI += tempSpacing * tempSG.mScale.mY;
									forePoint = getPos_L1(tempI);
									tempSG.mRotation = (float) Math
											.toDegrees(Math.atan2(
													forePoint.mX
															- tempSG.mPosition.mX,
															-forePoint.mY
															+ tempSG.mPosition.mY));
								}
							} else {
								tempI = tailEnd;
								forePoint = getPos_normal((float) (tempPreTime - tempI)
										/ (float) tempPreTime);
								tempSG.mPosition.set(forePoint);
								tempSG.mScale.mX = tempSG.mScale.mY = getS(tempSG.mPosition);
								if (isAR) {
									tempI += tempSpacing * tempSG.mScale.mY;
									forePoint = getPos_normal((float) (tempPreTime - tempI)
											/ (float) tempPreTime);
									tempSG.mRotation = (float) Math
											.toDegrees(Math.atan2(
													forePoint.mX
															- tempSG.mPosition.mX,
															-forePoint.mY
															+ tempSG.mPosition.mY));
								}
							}

							tempSG.mAlpha = mAlpha * alphaFactor;
							tempE.run(AngleUI.curMediaTime + tempPreTime
									- tempI);
							tempSG.draw(gl);
						}
					}

					// The head is drawn last, over the tail. It is skipped after a hit, and after
					// a missed pass once L2TailStart has latched, which happens when the head is
					// off screen.
					if (leaveType != 3
							&& (leaveType != 2 || L2TailStart == 10000)) {
						tempE = noteTB.mEffect;
						tempSG = tempE.mSG;
						tempE.Trigger(tempStartTime);

						if (tempE.isAutoRotate) {
							float atanP1 = mPosition.mY - savePos.mY;
							float atanP2 = savePos.mX - mPosition.mX;
							if (atanP1 == 0f && atanP2 == 0f)
								tempSG.mRotation = mAngle;
							else {
								mAngle = (float) Math.toDegrees(Math.atan2(
										atanP2, atanP1));
								tempSG.mRotation = mAngle;
							}
							savePos.set(mPosition);
						}

						tempSG.mPosition.set(mPosition);
						tempSG.mAlpha = mAlpha;
						tempSG.mScale.mX = tempSG.mScale.mY = getS(mPosition);
						tempE.run(AngleUI.curMediaTime);
						tempSG.draw(gl);
					}
				}
			}
		}
	}

	/**
	 * Draws the link from p1 to p2 set by genP1P2. Before the slide starts (slideTotalTime 0), the
	 * whole p1–p2 segment is drawn. During the slide, marks not yet reached are drawn on the fixed
	 * segment between the two track end points, and the rest between p2 and p1.
	 */
	public void drawLink(GL10 gl) {
		Effect tempE;
		if (endLink != null && type != 3 && linkTBE != null) {
			int curPreTime = AngleUI.curPreTime;
			if (ToHappenDis <= curPreTime) {
				if (state == 1)
					tempE = linkTBE[1];
				else
					tempE = linkTBE[0];
				SpriteGroup tempSG = tempE.mSG;
				int tempTime;
				boolean isAR = tempE.isAutoRotate;
				float angle = 0f;

				// A hold note's link starts from its tail end, so effect timing uses endMediaTime.
				if (other == 0)
					tempTime = MediaTime - curPreTime;
				else
					tempTime = endMediaTime - curPreTime;

				// genP1P2 sets slideTotalTime once this note's head or tail end reaches the line.
				if(slideTotalTime==0){
					if (isAR)
						angle = (float) Math.toDegrees(Math.atan2(p2.mX - p1.mX,-p2.mY + p1.mY));
					if(linkDW==null){
						// One sprite per time mark. Mark i sits at fraction linkTimes[i]/ToEndDis
						// from p2 toward p1, so the last mark lands on p1. Each sprite's effect
						// start is staggered by 60 per index.
						int i = linkTimes.length - 1;
						for (; i >=0; i--) {
							tempE.Trigger(tempTime - i * 60);
	
							tempSG.mPosition.mX = p2.mX
									- linkTimes[i] * (p2.mX - p1.mX) / ToEndDis;
							tempSG.mPosition.mY = p2.mY
									- linkTimes[i] * (p2.mY - p1.mY) / ToEndDis;
	
							if (isAR)
								tempSG.mRotation = angle;
	
							tempSG.mScale.mX = tempSG.mScale.mY = getS(tempSG.mPosition);
	
							tempE.run(AngleUI.curMediaTime);
							tempSG.draw(gl);
						}
					}else{
						// Distance-spaced mode. On the first pass stepScale is 0, so the stop
						// margin is 0. Each step advances by the scale of the sprite just drawn.
						if (linkDW[0] == 1) {
							int tt = 0;
							float tempL = 0,stepScale=0;
							float disX = p1.mX - p2.mX;
							float disY = p1.mY - p2.mY;
							float p1Top2 = (float) Math.sqrt(disX * disX + disY
									* disY);
							while (tempL <= p1Top2-linkDW[3]*stepScale) {
								float bili = tempL / p1Top2;
	
								tempE.Trigger(tempTime);
	
								tempSG.mPosition.mX = p1.mX - disX * bili;
								tempSG.mPosition.mY = p1.mY - disY * bili;
	
								if (isAR)
									tempSG.mRotation = angle;
	
								stepScale=getS(tempSG.mPosition);
								tempSG.mScale.mX = tempSG.mScale.mY = stepScale;
	
								tempE.run(AngleUI.curMediaTime + curPreTime - tt);
								tempSG.draw(gl);
								tempL += linkDW[1]*stepScale;
								tt += linkDW[2]*stepScale;
							}
	
						}
					}
				}else{
					AngleVector[] curTEP=mUI.curTEPoint;
					int i;
					if(linkDW==null){
						// Integer share of the link time still ahead. For example, ToEndDis 500,
						// endLink distance 200 and slideTotalTime 400 give 250.
						int tempFnt=ToEndDis*endLink.ToHappenDis/slideTotalTime;
						if (isAR)
							angle = (float) Math.toDegrees(Math.atan2(curTEP[endLink.trackID].mX-curTEP[trackID].mX,-curTEP[endLink.trackID].mY+curTEP[trackID].mY));
		
						// Marks at or beyond tempFnt sit on the fixed segment between the two
						// track end points. Their positions are cached in linkPoint for addLinkLzS
						// and addLinkLzAll. Marks already consumed (above linkIndex) are skipped.
						for(i=linkIndex;i>=0;i--){
							if(linkTimes[i]<tempFnt)
								break;
							tempE.Trigger(tempTime - i * 60);
							linkPoint[i].mX=tempSG.mPosition.mX = linkTimes[i] * (curTEP[trackID].mX - curTEP[endLink.trackID].mX) / ToEndDis+curTEP[endLink.trackID].mX;
							linkPoint[i].mY=tempSG.mPosition.mY = linkTimes[i] * (curTEP[trackID].mY - curTEP[endLink.trackID].mY) / ToEndDis+curTEP[endLink.trackID].mY;
							if (isAR)
								tempSG.mRotation = angle;
							tempSG.mScale.mX = tempSG.mScale.mY = getS(tempSG.mPosition);
							tempE.run(AngleUI.curMediaTime);
							tempSG.draw(gl);
						}
						// First index on the fixed segment. Lower indices are drawn on the moving
						// p1–p2 part.
						linkP1Index=i+1;
						if (isAR)
							angle = (float) Math.toDegrees(Math.atan2(p2.mX - p1.mX,-p2.mY + p1.mY));
					
						for(;i>=0;i--){
							tempE.Trigger(tempTime - i * 60);
							// The remaining marks are spread over p2–p1 by tempFnt rather than
							// ToEndDis.
							tempSG.mPosition.mX = p2.mX- linkTimes[i] * (p2.mX - p1.mX) / tempFnt;
							tempSG.mPosition.mY = p2.mY- linkTimes[i] * (p2.mY - p1.mY) / tempFnt;
	
							if (isAR)
								tempSG.mRotation = angle;
	
							tempSG.mScale.mX = tempSG.mScale.mY = getS(tempSG.mPosition);
	
							tempE.run(AngleUI.curMediaTime);
							tempSG.draw(gl);
						}
						return;
					}else{
						// Same split as the sprite-per-mark mode. The fixed-segment points are
						// only cached here, because this mode draws by distance.
						if (linkDW[0] == 1) {
							int tt = 0;
							float tempL = 0,stepScale=0;
							
							int tempFnt=ToEndDis*endLink.ToHappenDis/slideTotalTime;
							if (isAR)
								angle = (float) Math.toDegrees(Math.atan2(curTEP[endLink.trackID].mX-curTEP[trackID].mX,-curTEP[endLink.trackID].mY+curTEP[trackID].mY));
							
							for(i=linkIndex;i>=0;i--){
								if(linkTimes[i]<tempFnt)
									break;
								linkPoint[i].mX=linkTimes[i] * (curTEP[trackID].mX - curTEP[endLink.trackID].mX) / ToEndDis+curTEP[endLink.trackID].mX;
								linkPoint[i].mY=linkTimes[i] * (curTEP[trackID].mY - curTEP[endLink.trackID].mY) / ToEndDis+curTEP[endLink.trackID].mY;
							}
							linkP1Index=i+1;
	
							// Walks from this track's end point toward p1, drawing only the last
							// curToP1 of the way. Points before linkPoint[linkIndex] have already
							// been consumed and stay hidden.
							float disX = p1.mX - curTEP[trackID].mX;
							float disY = p1.mY - curTEP[trackID].mY;
							float startPToP1 = (float) Math.sqrt(disX * disX + disY* disY);
							float curToP1=0;
							// When no unconsumed fixed point lies ahead of tempFnt, curToP1 stays
							// 0 and nothing on this stretch is drawn.
							if(linkIndex>=0&&linkTimes[linkIndex]>tempFnt)
								curToP1 = p1.dis(linkPoint[linkIndex]);
										
							while (tempL < startPToP1) {
								float bili = (startPToP1 - tempL) / startPToP1;
								if(startPToP1 - tempL<=curToP1){
									tempE.Trigger(tempTime);
		
									tempSG.mPosition.mX = p1.mX - disX * bili;
									tempSG.mPosition.mY = p1.mY - disY * bili;
		
									if (isAR)
										tempSG.mRotation = angle;
		
									stepScale=getS(tempSG.mPosition);
									tempSG.mScale.mX = tempSG.mScale.mY = stepScale;
		
									tempE.run(AngleUI.curMediaTime + curPreTime - tt);
									tempSG.draw(gl);
									tempL += linkDW[1]*stepScale;
									tt += linkDW[2]*stepScale;
								}else{
									tempSG.mPosition.mX = p1.mX - disX * bili;
									tempSG.mPosition.mY = p1.mY - disY * bili;
									stepScale=getS(tempSG.mPosition);
									tempL += linkDW[1]*stepScale;
									tt += linkDW[2]*stepScale;								
								}
							}
							// Takes back the time for the part of the last step that overshot p1,
							// so the p1–p2 stretch continues the time offset seamlessly.
							tt -= linkDW[2]*(tempL-startPToP1)/linkDW[1];
							if (isAR)
								angle = (float) Math.toDegrees(Math.atan2(p2.mX - p1.mX,-p2.mY + p1.mY));
							
							disX = p1.mX - p2.mX;
							disY = p1.mY - p2.mY;
							float p1Top2 = (float) Math.sqrt(disX * disX + disY* disY);
							tempL = 0;
							while (tempL <= p1Top2-linkDW[3]*stepScale) {
								float bili = tempL / p1Top2;
	
								tempE.Trigger(tempTime);
	
								tempSG.mPosition.mX = p1.mX - disX * bili;
								tempSG.mPosition.mY = p1.mY - disY * bili;
	
								if (isAR)
									tempSG.mRotation = angle;
	
								stepScale=getS(tempSG.mPosition);
								tempSG.mScale.mX = tempSG.mScale.mY = stepScale;
	
								tempE.run(AngleUI.curMediaTime + curPreTime - tt);
								tempSG.draw(gl);
								tempL += linkDW[1]*stepScale;
								tt += linkDW[2]*stepScale;
							}
	
						}
					}
				}				
			}
		}
	}

	/**
	 * Fires the link particle systems, main and extra, at ts with the given time. An id of 0 or
	 * below means none is configured.
	 */
	public void addLinkLz(AngleVector ts, int time) {
		if (psID_link > 0) {
			PS tempPS = mUI.TriggerHD_ps(psID_link, portIDs_link);
			tempPS.linkNote(this, ts, time);
		}
		if (psID_link_extra > 0) {
			PS tempPS = mUI.TriggerHD_ps(psID_link_extra, portIDs_link_extra);
			tempPS.linkNote(this, ts, time);
		}
	}

	/**
	 * Consumes every remaining link point down to index 0. slideTotalTime is used as a divisor, so
	 * it must already have been set by genP1P2.
	 */
	public void addLinkLzAll(Tail barTail) {
		AngleVector[] curTEP=mUI.curTEPoint;
		if(barTail!=null){
			int tempFnt=ToEndDis*endLink.ToHappenDis/slideTotalTime;
			while(linkIndex>=0){
				// A zero mY is taken to mean the point was never cached by drawLink, so it is
				// computed here on the fixed segment.
				if(linkPoint[linkIndex].mY ==0){
					linkPoint[linkIndex].mX=linkTimes[linkIndex] * (curTEP[trackID].mX - curTEP[endLink.trackID].mX) / ToEndDis+curTEP[endLink.trackID].mX;
					linkPoint[linkIndex].mY=linkTimes[linkIndex] * (curTEP[trackID].mY - curTEP[endLink.trackID].mY) / ToEndDis+curTEP[endLink.trackID].mY;
				}
				// The time passed is tempFnt minus the mark's time, counted from the current slide
				// position.
				addLinkLz(linkPoint[linkIndex],tempFnt-(int)linkTimes[linkIndex]);
				barTail.addLz(1,linkPoint[linkIndex]);
				linkIndex--;
			}			
		}else{
			int tempFnt=ToEndDis*endLink.ToHappenDis/slideTotalTime;
			while(linkIndex>=0){
				// In this branch a zero mX marks an uncached point.
				if(linkPoint[linkIndex].mX ==0){
					linkPoint[linkIndex].mX=linkTimes[linkIndex] * (curTEP[trackID].mX - curTEP[endLink.trackID].mX) / ToEndDis+curTEP[endLink.trackID].mX;
					linkPoint[linkIndex].mY=linkTimes[linkIndex] * (curTEP[trackID].mY - curTEP[endLink.trackID].mY) / ToEndDis+curTEP[endLink.trackID].mY;
				}
				addLinkLz(linkPoint[linkIndex],tempFnt-(int)linkTimes[linkIndex]);
				linkIndex--;
			}
		}
	}

	/**
	 * Consumes cached fixed-segment points while the touch is level with or past each one along
	 * TE_SEVector (dot product at or above 0). It stops at linkP1Index and returns whether any
	 * point was consumed.
	 */
	public boolean addLinkLzS(AngleVector touchP, Tail barTail) {
		int saveIndex = linkIndex;
		if(barTail!=null){
			int tempFnt=ToEndDis*endLink.ToHappenDis/slideTotalTime;
			while(linkIndex>=linkP1Index&&TE_SEVector.dot(touchP.mX-linkPoint[linkIndex].mX, touchP.mY-linkPoint[linkIndex].mY)>=0){
					addLinkLz(linkPoint[linkIndex],tempFnt-(int)linkTimes[linkIndex]);
				barTail.addLz(1,linkPoint[linkIndex]);
				linkIndex--;
			}
		}else{
			int tempFnt=ToEndDis*endLink.ToHappenDis/slideTotalTime;
			while(linkIndex>=linkP1Index&&TE_SEVector.dot(touchP.mX-linkPoint[linkIndex].mX, touchP.mY-linkPoint[linkIndex].mY)>=0){
					addLinkLz(linkPoint[linkIndex],tempFnt-(int)linkTimes[linkIndex]);
				linkIndex--;
			}
		}
		return (saveIndex!=linkIndex);
	}
	
	
	/**
	 * A hit on a slide note: marked held, and leave mode 3.
	 */
	public void Clicked_Slide() {
		state = 1;
		Leave(3);
	}

	public void Clicked() {

		float clickDis = ToHappenDis;
		// Quality falls linearly with timing error: 0 error gives 1, 42 gives 0.8, 105 either way
		// gives 0.5 and 210 gives 0.
		Led.clickLevel = 1 - Math.abs(clickDis / -210f);
		state = 1;
		Note1 nextLink = endLink;
		// The whole chain of following linked notes is marked held, not just the next one.
		while (nextLink != null) {
			nextLink.state = 1;
			nextLink = nextLink.endLink;
		}

		Leave(3);
	}

	/**
	 * Switches the note into a leave mode that Step and draw branch on: 1 flies off after a miss,
	 * 2 passes the line, 3 is a hit.
	 */
	void Leave(int tp) {
		if (tp == 1) {
			state = 2;

			mUI.comboClear();
			if (mAlpha < 0.4f)
				mAlpha = 0.4f;
			leaveS.mX = mPosition.mX;
			leaveS.mY = mPosition.mY;

			// A late note is clamped to the line at the current time, so the fly-off starts from a
			// distance of 0.
			if (ToHappenDis < 0) {
				ToHappenDis = 0;
				MediaTime = AngleUI.curMediaTime;
			}
			leaveTime = ToHappenDis;
			savePreTime = AngleUI.curPreTime;
			// Close to the line, the fly-off is computed from a point 150 before it, so the
			// sideways distance is never tiny. The real position is restored afterwards.
			if (ToHappenDis < 150) {
				leavePreTime = 150;
				int tempPreTime = AngleUI.curPreTime;
				mPosition.set(getPos_normal((float) (tempPreTime - 150)
						/ (float) tempPreTime));
			} else
				leavePreTime = ToHappenDis;

			leaveE.mY = leaveS.mY;
			// headLink is read without a check. LinkBreak calls Leave(1) before clearing headLink,
			// so it is still set there. The note flies away from the side its head note came from.
			if (headLink.trackID < trackID) {
				leaveE.mX = leaveS.mX + mPosition.dis(mUI.curTEPoint[trackID]);
			} else {
				leaveE.mX = leaveS.mX - mPosition.dis(mUI.curTEPoint[trackID]);
			}
			mPosition.mX = leaveS.mX;
			mPosition.mY = leaveS.mY;
		} else if (tp == 2) {
			mAlpha = 1.0f;
			// Linked notes and dType 1 pin a passed note to the line at the current time.
			if(mUI.dType==1||endLink != null || headLink != null){
				MediaTime = AngleUI.curMediaTime;
				ToHappenDis=0;
			}
		} else if (tp == 3) {
			mAlpha = 1.0f;
		}

		leaveType = tp;
	}

	/**
	 * Returns the time distance to judgment at time. It is positive before MediaTime and 0 at it.
	 * For type 3 it stays 0.
	 */
	public int getToHappenDis(int time) {
		int i = 0;
		if (type == 1) {
			float[] acc = mUI.accTotal[accID];
			int preTime;
			if (time == AngleUI.curMediaTime)
				preTime = AngleUI.curPreTime;
			else
				preTime = mUI.getPreTime(time);

			// Accelerated notes use a window of preTime times acc[0] before MediaTime. Outside
			// that window the distance is the plain time difference.
			int tempI = (int) (preTime * acc[0]);

			if (time >= MediaTime - tempI && time <= MediaTime) {
				int accTime = (int) (tempI * (1 - acc[1]));
				if (time < MediaTime - accTime) {
					// First phase: linear at rate acc[2]. For example, window 1200, acc[2] 0.5 and
					// 200 into the window give 1200 - 100 = 1100.
					i = (int) (tempI - (time - (MediaTime - tempI)) * acc[2]);
				} else {
					// The first phase ends exactly at tempI × (1 - acc[1]·acc[2]), so the curve
					// stays continuous at the switch.
					int ghostTTS = (int) (tempI * (1 - acc[1] * acc[2])); // Ghost路程
					int TimeSq = accTime * accTime;
					float jerk = acc[4] / preTime / preTime; // Jerk常量
					// The acceleration is solved so that, after starting at speed acc[3] with jerk
					// acc[4]/preTime², the full ghost distance is covered at MediaTime. The
					// distance reaches 0 there.
					float accel = 2 * (ghostTTS - acc[3] * accTime - (float) accTime * jerk
							* TimeSq / 6) / TimeSq; // 加速度

					// Time elapsed since the second phase began: 0 at the switch and accTime at
					// MediaTime.
					accTime = accTime - MediaTime + time;
					TimeSq = accTime * accTime;
					i = ghostTTS - (int) (acc[3] * accTime + accel * TimeSq
									/ 2 + (float) accTime * jerk * TimeSq / 6);
				}
			} else {
				i = MediaTime - time;
			}
		} else if (type == 0) {
			i = MediaTime - time;
		} else if (type == 2) {
			// Type 2 keeps a fixed time offset from its head (or sync) note. Once that note
			// reaches the line, type changes permanently to 0, so callers see the type change.
			if (headLink != null) {
				if (headLink.ToHappenDis <= 0) {
					type = 0;
					i = MediaTime - time;
				} else
					i = headLink.ToHappenDis + MediaTime - headLink.MediaTime;
			} else {
				// SyncLink must be set when headLink is null. A sync note that has flown off
				// (leaveType 1) stops being followed.
				if (SyncLink.ToHappenDis > 0&&SyncLink.leaveType!=1) {
					i = SyncLink.ToHappenDis + MediaTime - SyncLink.MediaTime;
				} else {
					type = 0;
					i = MediaTime - time;
				}
			}
		}
		return i;
	}

	
	/**
	 * Ends the link after a successful slide. The hold effect passes to endLink when both use the
	 * same effect id and is stopped otherwise. Both sides of the link are then cleared.
	 */
	public void LinkOver() {
		if (hdSWA != null) {
			if (endLink.effID == effID) {
				endLink.hdSWA = hdSWA;
				hdSWA=null;
			} else {
				hdSWA.stop();
				hdSWA = null;
			}
		}
		endLink.headLink = null;
		endLink = null;
	}

	/**
	 * Breaks the whole chain after a miss. Notes not yet inside the approach window get MediaTime
	 * -1, and visible ones fly off through Leave(1). Each pair is unlinked while walking.
	 */
	public void LinkBreak() {
		if (hdSWA != null) {
			hdSWA.stop();
			hdSWA = null;
		}
		Note1 nextLink = this.endLink;
		Note1 tempN = this;
		while (nextLink != null) {
			if (nextLink.MediaTime - AngleUI.curMediaTime > AngleUI.curPreTime) {
				nextLink.MediaTime = -1;
			} else
				nextLink.Leave(1);
			nextLink.headLink = null;
			tempN.endLink = null;
			tempN = nextLink;
			nextLink = tempN.endLink;
		}
	}

	
	/**
	 * Computes the link endpoints for drawLink. p2 is endLink's position, or its track's spawn
	 * point while it is outside the window. p1 is this note's head or tail-end position, or, once
	 * that reaches the line, a point sliding from this track's end point to endLink's.
	 */
	public void genP1P2(){
		int curPreTime=AngleUI.curPreTime;
		// A hold tail still beyond the window: both points lie at the spawn or end position if
		// endLink is visible, and are zeroed otherwise.
		if(other==1&&ToHappenDis + (endMediaTime - MediaTime)>curPreTime){
			if(endLink.MediaTime-AngleUI.curMediaTime<=curPreTime&&endLink.ToHappenDis<=curPreTime){
				p1.mX=mUI.curTSPoint[trackID].mX;
				p1.mY=mUI.curTSPoint[trackID].mY;
	
				p2.mX=endLink.mPosition.mX;
				p2.mY=endLink.mPosition.mY;
			}else{
				p1.mY=p1.mX=0;
				p2.mY=p2.mX=0;
			}
			return;
		}
		// endLink is not yet due, so its distance is refreshed here for the checks that follow.
		if(endLink.MediaTime-AngleUI.curMediaTime>curPreTime){
			p2.mX=mUI.curTSPoint[endLink.trackID].mX;
			p2.mY=mUI.curTSPoint[endLink.trackID].mY;
			
			endLink.ToHappenDis=endLink.getToHappenDis(AngleUI.curMediaTime);
		}else{
			if(endLink.ToHappenDis>curPreTime){
				p2.mX=mUI.curTSPoint[endLink.trackID].mX;
				p2.mY=mUI.curTSPoint[endLink.trackID].mY;
			}else{
				p2.mX=endLink.mPosition.mX;
				p2.mY=endLink.mPosition.mY;
			}
		}
		
		int tempI;
		if(other==1)
			tempI=ToHappenDis + (endMediaTime - MediaTime);
		else
			tempI=ToHappenDis;

		// Before the line, a hold note uses its tail-end point and a hit note uses its track point
		// at that distance. Otherwise p1 follows mPosition.
		if(tempI>0){
			if(other==1){
				p1.set(getPos_normal((float) (curPreTime - tempI)
						/ (float) curPreTime));
			}else{
				if(leaveType==3){
					p1.set(getPos_normal((float) (curPreTime - tempI)
							/ (float) curPreTime));
				}else{
					p1.mX=mPosition.mX;
					p1.mY=mPosition.mY;
				}
			}
		}else{
			// The slide duration is latched once, as endLink's distance measured from this note's
			// head or tail-end time.
			if(slideTotalTime==0){
				if(other==1)
					slideTotalTime=endLink.getToHappenDis(endMediaTime);
				else
					slideTotalTime=endLink.getToHappenDis(MediaTime);
			}
			AngleVector[] curTEP=mUI.curTEPoint;
			if(endLink.ToHappenDis<0){
				p1.mX=p2.mX=curTEP[endLink.trackID].mX;
				p1.mY=p2.mY=curTEP[endLink.trackID].mY;			
			}else{
				// p1 moves proportionally: with slideTotalTime 400 and endLink at 100, it sits a
				// quarter of the way from endLink's end point toward this track's.
				p1.mX=endLink.ToHappenDis * (curTEP[trackID].mX - curTEP[endLink.trackID].mX) / slideTotalTime+curTEP[endLink.trackID].mX;
				p1.mY=endLink.ToHappenDis * (curTEP[trackID].mY - curTEP[endLink.trackID].mY) / slideTotalTime+curTEP[endLink.trackID].mY;
			}
		}
	}
	
	/* 判断音符后方 连线 和尾随是否留存  剔除用*/
	private boolean isNoteAndLinkAndTailOver(){
		// A plain note with no link is finished regardless of ToHappenDis. An accelerated one must
		// also have reached the line.
		return endLink == null&& (!isAccNote || ToHappenDis <= 0);
	}
	
	
	/**
	 * Per-frame update. Returns -1 when the note is to be dropped, -2 on a miss that breaks links
	 * when mType is 0, 4 on a miss when mType is 1, and 0 otherwise.
	 */
	public int Step() {
		int result = 0;
		int curPreTime = AngleUI.curPreTime;
		if (leaveType > 0) {
			if (leaveType == 1) {
				// Fades by 1/30 per frame, so a note at full alpha is gone after 30 frames.
				mAlpha -= 0.033333334f;
				if (mAlpha <= 0)
					return -1;

				ToHappenDis -= AngleUI.step * 3;
				mPosition.set(getPos_L1(ToHappenDis));
				// A hold note is removed only when its tail end, once before leaveTime, leaves the
				// screen. A plain note is removed when its head does.
				if (other == 1) {
					int tempI = ToHappenDis + (endMediaTime - MediaTime);
					if (tempI < leaveTime) {
						AngleVector tempTM = getPos_L1(tempI);
						if (tempTM.mY > mUI.ScreenEdge[1]
								|| tempTM.mY < mUI.ScreenEdge[0]
								|| tempTM.mX < mUI.ScreenEdge[2]
								|| tempTM.mX > mUI.ScreenEdge[3])
							return -1;
					}
				} else {
					if (mPosition.mY > mUI.ScreenEdge[1]
							|| mPosition.mY < mUI.ScreenEdge[0]
							|| mPosition.mX < mUI.ScreenEdge[2]
							|| mPosition.mX > mUI.ScreenEdge[3])
						return -1;
				}
			} else if (leaveType == 2) {
				ToHappenDis -= AngleUI.step * 3;
				mPosition.set(getPos_normal((float) (curPreTime - ToHappenDis)
						/ (float) curPreTime));
				if (other == 1) {
					int tempI = ToHappenDis + (endMediaTime - MediaTime);
					// A passing hold note is checked for the screen edge only after its tail end
					// has crossed the line.
					if (tempI < 0) {
						AngleVector tempTM = mPosition;
						if (tempTM.mY > mUI.ScreenEdge[1]
								|| tempTM.mY < mUI.ScreenEdge[0]
								|| tempTM.mX < mUI.ScreenEdge[2]
								|| tempTM.mX > mUI.ScreenEdge[3])
							return -1;
					}
				} else {
					if (mPosition.mY > mUI.ScreenEdge[1]
							|| mPosition.mY < mUI.ScreenEdge[0]
							|| mPosition.mX < mUI.ScreenEdge[2]
							|| mPosition.mX > mUI.ScreenEdge[3])
						return -1;
				}
			} else if (leaveType == 3) {
				if (other == 1) {
					if (state == 1) {
						// The tail end has been reached while held. The block below runs its
						// one-time actions, each guarded by clearing its field.
						if ( endMediaTime-AngleUI.curMediaTime<=0) {

							if (endEffID != -1) {
								// HD_type 2 starts a particle system tied to the note. Any other
								// type starts an effect that is kept only if it can be stopped. An
								// already running effect with a different id is stopped first.
								if (hdSWA == null) {
									if (endEffID > 0) {
										if (mUI.HD_type[endEffID] == 2) {
											PS tempPS = mUI.TriggerHD_ps(
													endEffID, null);
											tempPS.linkNote(this);
											hdSWA = tempPS;
										} else {
											Effect tempE = mUI
													.TriggerHD_ek(endEffID);
											if (tempE != null && tempE.canStop())
												hdSWA = tempE;
										}
										effID = endEffID;
									}
								} else if (endEffID != effID) {
									hdSWA.stop();
									hdSWA = null;
									if (endEffID > 0) {
										if (mUI.HD_type[endEffID] == 2) {
											PS tempPS = mUI.TriggerHD_ps(
													endEffID, null);
											tempPS.linkNote(this);
											hdSWA = tempPS;
										} else {
											Effect tempE = mUI
													.TriggerHD_ek(endEffID);
											if (tempE != null && tempE.canStop())
												hdSWA = tempE;
										}
										effID = endEffID;
									}
								}
								// -1 marks the end effect as handled, so it is not triggered
								// again.
								endEffID = -1;
							}

							if (endZhenLength != 0) {
								mUI.mActivity.zhenDong.playVibrate(endZhenLength);
								endZhenLength = 0;
							}

							if (ps_tail != null) {
								ps_tail.stop();
								ps_tail = null;
							}
							if (ps_tail_extra != null) {
								ps_tail_extra.stop();
								ps_tail_extra = null;
							}

							if (clickEffect != null) {
								clickEffect.stop();
								clickEffect=null;
							}

							ToHappenDis -= AngleUI.step*3;
						} else{
							// While still held, the distance follows the clock, and score is added
							// every frame.
							ToHappenDis = getToHappenDis(AngleUI.curMediaTime);
							mUI.mScore.addNum(mUI.stageBar.factor);
						}
					} else if (state == 2) {
						ToHappenDis -= AngleUI.step*3;
						// A released hold fades by 1/18 per frame.
						mAlpha -= 0.055555556f;
						if (mAlpha <= 0)
							return -1;
					}
					if(isNoteAndLinkAndTailOver()){
						int tempI = ToHappenDis + (endMediaTime - MediaTime);
						if (tempI < 0)
							return -1;
					}
				} else {
					ToHappenDis = getToHappenDis(AngleUI.curMediaTime);
					if(isNoteAndLinkAndTailOver())
						return -1;
				}
			}
		} else if (type == 3) {
			// Type 3 only fires its effect at MediaTime and is then dropped. An effID of 0 means
			// none.
			if (AngleUI.curMediaTime >= MediaTime) {
				if (effID != 0) {
					if (mUI.HD_type[effID] == 2){
						PS tempPS = mUI.TriggerHD_ps(effID, hdPorts);
						tempPS.linkNote(this);				
					}else{
						mUI.TriggerHD_ek(effID);
					}
				}
				return -1;
			}
		} else {
			ToHappenDis = getToHappenDis(AngleUI.curMediaTime);
			
			// Linked notes and dType 1 stay pinned on the line after passing it. Others keep
			// moving along the path.
			if (ToHappenDis <= 0&&(mUI.dType==1||endLink != null || headLink != null)){
				mPosition.set(getPos_normal(1));
			}
			else
				mPosition.set(getPos_normal((float) (curPreTime - ToHappenDis)
						/ (float) curPreTime));
			
			// -210 is the same limit where Clicked's timing quality reaches 0. Only the head of a
			// chain (no headLink) triggers the miss.
			if(headLink==null&&ToHappenDis <= -210){
				if(mUI.mType==0){
					LinkBreak();
					return -2;
				}else if(mUI.mType==1){
					Leave(2);
					LinkBreak();
					result = 4;
				}
			}
			
			if(ToHappenDis < 0&&ToHappenDis >=-210&&mUI.t0AnimType!=0){
				if(mUI.t0AnimType==1&&endLink==null){
					if(mUI.mType==0){
						// Fades linearly past the line: 1 at 0, 0.5 at -105 and 0 at -210.
						mAlpha=1-ToHappenDis/-210f;
					}else if(mUI.mType==1){
						// The ratio r runs from 0 to 1. Alpha drops as 1 - r down to 0.2 at r =
						// 0.8, then rises as 4r - 3 back to 1. For example, -189 gives r 0.9 and
						// alpha 0.6.
						mAlpha=ToHappenDis/-210f;
						if(mAlpha<0.8){
							mAlpha=1-mAlpha;
						}else{
							mAlpha=4*mAlpha-3;
						}
					}
				}
			}
			
			
			
		}

		return result;
	}

}
