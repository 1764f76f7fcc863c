/*
 * Collects one NoteData per Note element while a SAX parse runs, and keeps them in document order
 * for the caller to read through getNoteDataV. The base Sax_Array handler sees every start and end
 * tag first, and only Note tags add entries here. Each NoteData is built from that element's
 * attributes together with the offset given to the constructor, so every note from one parse gets
 * the same offset.
 */
package com.zenvara.local;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import xml.Sax_Array;

public class Sax_Note extends Sax_Array {
	//-----Tag
	 static final String NOTE = "Note";
	 static final String TRACKID = "tID";
	 static final String TYPE = "type";
	 static final String TLID = "tlID";
	 static final String ACCID = "accID";
	 static final String ACC = "acc";
	 static final String ACC_ = "acc_";
	 static final String ZHENTIME = "zhen";
	 static final String SPEED = "speed";
	 static final String EFFID = "effID";
	 static final String ENDEFFID = "eeffID";
	 static final String CEFFID = "cEffID";
	 static final String HDPORTS = "hdPorts";
	 static final String SLINK = "sLink";
	 static final String ELINK = "eLink";
	 static final String HLINK = "hLink";
	 static final String EMT = "emt";
	 static final String MT = "mt";
	 static final String OTHER = "other";
	 static final String ENDZHENTIME = "eZhen";

	 /**
	  * Passed unchanged into every NoteData this handler creates.
	  */
	 private int offset;
	 /**
	  * Grows by one entry per Note start tag, and getNoteDataV returns this same list rather than
	  * a copy.
	  */
	 ArrayList<NoteData> noteDataV;
	 public Sax_Note (int off) {
		 offset = off;
		 noteDataV = new ArrayList<NoteData>();
	 }
	 public ArrayList<NoteData> getNoteDataV()
	 {
		 return noteDataV;
	 }

	 public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		 // The base handler runs before the Note check, so whatever it tracks is updated for every
		 // tag, including Note.
		 super.startElement(uri, localName, qName, attributes);
		 if (qName.equals(NOTE)) {
			 
			 noteDataV.add(new NoteData(attributes,offset));
			 
		 }
	 }

	 public void endElement(String uri, String localName, String qName) throws SAXException{
		 super.endElement(uri, localName, qName);
	     if(qName.equals(NOTE))
	     {
	     }
	 }

}
