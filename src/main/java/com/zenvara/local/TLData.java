/*
 * Reads effect-id and port tables for notes, tails and links from a Sax_MultiEffect, indexed first
 * by a slot of 0 or 1 and then by track. The base id tables default to 2 x trackNum zeros, and the
 * base port tables default to 2 x trackNum rows that are null. Each "extra" id table stays null
 * when absent. An extra port table is created empty only when its matching extra id table exists.
 * So after construction an extra port table is null exactly when both its ids and its ports are
 * missing.
 */
package com.zenvara.local;

import xml.Sax_MultiEffect;

public final class TLData 
{
	int psID_note[][];
	int psID_note_extra[][];
	int psID_tail[][];  
	int psID_tail_extra[][]; 
	int psID_link[][]; 
	int psID_link_extra[][];

	int ports_note[][][]; 
	int ports_note_extra[][][]; 
	int ports_tail[][][]; 
	int ports_tail_extra[][][]; 
	int ports_link[][][]; 
	int ports_link_extra[][][];

	public TLData(Sax_MultiEffect sc,byte trackNum)
	{
		psID_note = (int[][])sc.getData(PSID_N);
		if(psID_note==null)
		{
			// Example: trackNum 3 gives {{0,0,0},{0,0,0}}.
			psID_note = new int[2][trackNum];
		}
		psID_note_extra= (int[][])sc.getData(PSID_N_E);
		psID_tail = (int[][])sc.getData(PSID_T);
		if(psID_tail==null)
		{
			psID_tail = new int[2][trackNum];
		}
		psID_tail_extra = (int[][])sc.getData(PSID_T_E);
		psID_link = (int[][])sc.getData(PSID_L);
		if(psID_link==null)
		{
			psID_link = new int[2][trackNum];
		}
		psID_link_extra = (int[][])sc.getData(PSID_L_E);

		ports_note = (int[][][])sc.getData(PORTS_N); 
		if(ports_note==null)
		{
			// Only the outer two levels are allocated here, so ports_note[s][t] is null until
			// filled in elsewhere.
			ports_note = new int[2][trackNum][];
		}
		ports_note_extra = (int[][][])sc.getData(PORTS_N_E); 
		// Checks the extra ids, not the extra ports, so extra ports given without extra ids are
		// kept as read.
		if(psID_note_extra!=null&&ports_note_extra==null)
		{
			ports_note_extra = new int[2][trackNum][];
		}
		ports_tail = (int[][][])sc.getData(PORTS_T); 
		if(ports_tail==null)
		{
			ports_tail = new int[2][trackNum][];
		}
		ports_tail_extra = (int[][][])sc.getData(PORTS_T_E); 
		if(psID_tail_extra!=null&&ports_tail_extra==null)
		{
			ports_tail_extra = new int[2][trackNum][];
		}
		ports_link= (int[][][])sc.getData(PORTS_L); 
		if(ports_link==null)
		{
			ports_link = new int[2][trackNum][];
		}
		ports_link_extra = (int[][][])sc.getData(PORTS_L_E); 
		if(psID_link_extra!=null&&ports_link_extra==null)
		{
			ports_link_extra = new int[2][trackNum][];
		}
	}

	private static final String PSID_N = "psid_note"; 
	private static final String PSID_N_E = "psid_note_extra"; 
	private static final String PSID_T = "psid_tail"; 
	private static final String PSID_T_E = "psid_tail_extra"; 
	private static final String PSID_L = "psid_link"; 
	private static final String PSID_L_E = "psid_link_extra";

	private static final String PORTS_N = "ports_note"; 
	private static final String PORTS_N_E = "ports_note_extra"; 
	private static final String PORTS_T = "ports_tail"; 
	private static final String PORTS_T_E = "ports_tail_extra"; 
	private static final String PORTS_L = "ports_link"; 
	private static final String PORTS_L_E = "ports_link_extra";


}
