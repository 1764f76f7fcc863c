/*
 * Fills per-note fields from one XML element's attributes, matched by local name. Unknown names
 * are ignored, and missing ones keep their defaults: 0, or -1 for the three link indices. Bad
 * numbers throw NumberFormatException.
 */
package com.zenvara.local;

import org.xml.sax.Attributes;

public final class NoteData {
	byte tlID;
	byte trackID;
	int MediaTime;
	int endMediaTime;
	byte other;
	byte type;
	byte effID;
	int[] hdPorts;
	byte endEffID;
	int clickEffID;
	int headIndex=-1;
	int endIndex=-1;
	int synIndex=-1;
	int zhenLength;
	int endZhenLength;
	byte accID;
	
	public NoteData() {}
	
	public NoteData(Attributes att,int base){
		for(int i=0;i<att.getLength();i++){
			String tempS=att.getLocalName(i);
			if(tempS.equals("tlID")){
				tlID=Byte.parseByte(att.getValue(i));
			}else if(tempS.equals("tID")){
				trackID=Byte.parseByte(att.getValue(i));
			}else if(tempS.equals("mt")){
				// Both times are shifted by base, so mt 1200 with base 500 gives 1700.
				MediaTime=Integer.parseInt(att.getValue(i))+base;
			}else if(tempS.equals("emt")){
				endMediaTime=Integer.parseInt(att.getValue(i))+base;
			}else if(tempS.equals("other")){
				other=Byte.parseByte(att.getValue(i));
			}else if(tempS.equals("type")){
				type=Byte.parseByte(att.getValue(i));
			}else if(tempS.equals("effID")){
				effID=Byte.parseByte(att.getValue(i));
			}else if(tempS.equals("hdPorts")){
				// "3,5" gives {3,5}. Spaces around a number make parseInt throw.
				String[] tempSs=att.getValue(i).split(",");
				hdPorts=new int[tempSs.length];
				for(int k=0;k<hdPorts.length;k++){
					hdPorts[k]=Integer.parseInt(tempSs[k]);
				}
			}else if(tempS.equals("eeffID")){
				endEffID=Byte.parseByte(att.getValue(i));
			}else if(tempS.equals("cEffID")){
				// The value is stored one lower, so cEffID 1 becomes 0, the same as when the
				// attribute is absent.
				clickEffID=Integer.parseInt(att.getValue(i))-1;
			}else if(tempS.equals("zhen")){
				zhenLength=Integer.parseInt(att.getValue(i));
			}else if(tempS.equals("eZhen")){
				endZhenLength=Integer.parseInt(att.getValue(i));
			}else if(tempS.equals("hLink")){
				headIndex=Integer.parseInt(att.getValue(i));
			}else if(tempS.equals("eLink")){
				endIndex=Integer.parseInt(att.getValue(i));
			}else if(tempS.equals("sLink")){
				synIndex=Integer.parseInt(att.getValue(i));
			}else if(tempS.equals("accID")){
				accID=Byte.parseByte(att.getValue(i));
			}
		}
	}
}
