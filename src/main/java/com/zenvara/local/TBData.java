/*
 * Builds per-track effect tables and spacing settings from data held in a Sax_MultiEffect. For
 * note, tail and link effects the same rule applies: a source array of length 1 is shared by every
 * track, and otherwise source entry i goes to track i. Tail and link entries each hold two arrays,
 * and a source with a single inner array fills both slots. Missing spacing values fall back to
 * defaults, and each missing "_acc" variant falls back to its plain counterpart.
 */
package com.zenvara.local;

import xml.Effect;
import xml.Sax_MultiEffect;

public final class TBData {
	Effect[][] noteE;
	Effect[][][] tailE;
	Effect[][][] linkE;
	float tailSpacing,tailSpacing_acc;
	int[] linkSpaceing,linkSpaceing_acc;
	int[] linkDW;
	int[] linkDW_acc;
	int[] trackHDID;
	int[][] trackHDPorts;

	public TBData(Sax_MultiEffect sc,byte trackNum)
	{
		Effect[][] tempES = (Effect[][])sc.getEffect(NOTE);
		noteE = new Effect[trackNum][];
		int i;
		// With trackNum 4 and one note entry, all four tracks point at tempES[0]. Otherwise tempES
		// needs at least trackNum entries.
		if(tempES.length==1)	
		{
			for(i=0;i<noteE.length;i++)
			{
				noteE[i] = tempES[0];
			}	
		}
		else {
			for(i=0;i<noteE.length;i++)
			{
				noteE[i] = tempES[i];
			}
		}
		Effect[][][] tempE_ss = (Effect[][][])sc.getEffect(TAIL);
		tailE = new Effect[trackNum][2][];
		// Example: a single tail entry holding two arrays gives every track slot 0 =
		// tempE_ss[0][0] and slot 1 = tempE_ss[0][1].
		if(tempE_ss.length==1)
		{
			if(tempE_ss[0].length==1)
			{
				for(i=0;i<tailE.length;i++)
				{
					tailE[i][0] = tempE_ss[0][0];
					tailE[i][1] = tempE_ss[0][0];
				}
			}
			else
			{
				for(i=0;i<tailE.length;i++)
				{
					tailE[i][0] = tempE_ss[0][0];
					tailE[i][1] = tempE_ss[0][1];
				}
			}
		}
		else
		{
			for(i=0;i<tailE.length;i++)
			{
				if(tempE_ss[i].length==1)
				{
					tailE[i][0] = tempE_ss[i][0];
					tailE[i][1] = tempE_ss[i][0];
				}
				else
				{
					tailE[i][0] = tempE_ss[i][0];
					tailE[i][1] = tempE_ss[i][1];
				}
			}
		}

		tempE_ss = (Effect[][][])sc.getEffect(LINK);
		linkE = new Effect[trackNum][2][];
		if(tempE_ss.length==1)
		{
			if(tempE_ss[0].length==1)
			{
				for(i=0;i<linkE.length;i++)
				{
					linkE[i][0] = tempE_ss[0][0];
					linkE[i][1] = tempE_ss[0][0];
				}
			}
			else
			{
				for(i=0;i<linkE.length;i++)
				{
					linkE[i][0] = tempE_ss[0][0];
					linkE[i][1] = tempE_ss[0][1];
				}
			}
		}
		else
		{
			for(i=0;i<linkE.length;i++)
			{
				if(tempE_ss[i].length==1)
				{
					linkE[i][0] = tempE_ss[i][0];
					linkE[i][1] = tempE_ss[i][0];
				}
				else
				{
					linkE[i][0] = tempE_ss[i][0];
					linkE[i][1] = tempE_ss[i][1];
				}
			}
		}
		String tempStr = (String)sc.getData(TS);
		if (tempStr==null){
			// With no value, tailSpacing is 1, and tailSpacing_acc then also becomes 1 below.
			this.tailSpacing = 1;
		}
		else{
			this.tailSpacing =  Float.parseFloat(tempStr);
		}
		tempStr = (String)sc.getData(TS_);
		if (tempStr==null){
			this.tailSpacing_acc = this.tailSpacing;
		}
		else{
			this.tailSpacing_acc =  Float.parseFloat(tempStr);
		}

		linkSpaceing = (int[])sc.getData(LS);
		if(linkSpaceing==null)
		{
			// Used when no value is given. linkSpaceing_acc may then point at this same array, so
			// changing one changes both.
			linkSpaceing = new int[]{16,30};

		}
		linkSpaceing_acc = (int[])sc.getData(LS_);
		if(linkSpaceing_acc==null)
		{
			linkSpaceing_acc = linkSpaceing;
		}

		linkDW = (int[])sc.getData(LDW);
		// linkDW has no default, so both linkDW and linkDW_acc can remain null.
		linkDW_acc = (int[])sc.getData(LDW_);
		if(linkDW_acc==null)
		{
			linkDW_acc = linkDW;
		}

		trackHDID = (int[])sc.getData(THD);
		trackHDPorts = (int[][])sc.getData(THD_PROTS);
		// Ports are given empty per-track rows only when track IDs exist, so trackHDPorts stays
		// null when both keys are absent.
		if(trackHDID!=null&&trackHDPorts==null)
		{
			trackHDPorts = new int[trackNum][];
		}

	}


	private static final String NOTE = "note";
	private static final String TAIL = "tail";
	private static final String THD = "tHD";
	private static final String THD_PROTS = "tHD_ports";

	private static final String LINK = "link";
	private static final String TS = "s_ts";
	private static final String TS_ = "s_ts_";
	private static final String LS = "ls";
	private static final String LDW = "ldw";
	private static final String LDW_ = "ldw_";
	private static final String LS_ = "ls_";


}
