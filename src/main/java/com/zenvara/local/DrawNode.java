/*
 * A tagged draw entry that pairs a type code with either an object or an integer ID.
 */
package com.zenvara.local;

public final class DrawNode {
	
	public static final byte T_EFFECT=1;
	public static final byte T_LZ=2;
	public static final byte T_QIU=3;
	public static final byte T_CLICKEFFECT=4;
	public static final byte T_HD=5;
	
	public Object obj;
	public byte type;
	public int ID;
	/**
	 * Each constructor fills only one payload, so the other stays null or 0.
	 */
	public DrawNode(byte type, Object obj){
		this.type=type;
		this.obj=obj;
	}
	public DrawNode(byte type, int ID){
		this.type=type;
		this.ID=ID;
	}
	
}
