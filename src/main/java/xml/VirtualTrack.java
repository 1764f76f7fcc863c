package xml;

import com.angle.AngleVector;

import org.xml.sax.Attributes;

/**
 * A straight track between two end points chosen by s_gl and e_gl: 0 or 1 = glPoints[0 or
 * 1][trackID] (the game's track start and end points), 10 = the VTParam's own sPoint/ePoint,
 * -1 = the fixed point of attribute s or e ("x,y"). Shared by its users; their state is in
 * VTParam.
 */
public class VirtualTrack {
	public static AngleVector[][] glPoints = new AngleVector[2][];
	int s_gl, e_gl;
	boolean isZ;
	/** The track is travelled repeatCount+1 times. */
	int repeatCount;
	private AngleVector s, e;

	VirtualTrack(Attributes attributes) {
		String tempS;
		// A missing s_gl or e_gl leaves code 0, so that end is the game's start point.
		if((tempS = attributes.getValue("s_gl")) != null)s_gl = Integer.parseInt(tempS);
		if((tempS = attributes.getValue("e_gl")) != null)e_gl = Integer.parseInt(tempS);
		if((tempS = attributes.getValue("isZ")) != null)isZ = Boolean.parseBoolean(tempS);
		if((tempS = attributes.getValue("repeatCount")) != null)repeatCount = Integer.parseInt(tempS);
		s = getPoint(attributes.getValue("s"));
		e = getPoint(attributes.getValue("e"));
	}
	private static AngleVector getPoint(String value) {
		if(value == null)return null;
		String[] tempS = value.split(",");
		return new AngleVector(Float.parseFloat(tempS[0]), Float.parseFloat(tempS[1]));
	}
	private AngleVector getEnd(int code, VTParam vtp, boolean isStart) {
		if(code == 10)return isStart ? vtp.sPoint : vtp.ePoint;
		// Code -1 uses the s or e attribute. If that attribute is missing, this end is null.
		if(code == -1)return isStart ? s : e;
		// Any other code indexes glPoints directly, so it must be 0 or 1 and trackID must be in
		// range.
		return glPoints[code][vtp.trackID];
	}
	/** Writes the point at vtp.progress into out. */
	public void genVirtualSEP(VTParam vtp, AngleVector out) {
		AngleVector sp = getEnd(s_gl, vtp, true), ep = getEnd(e_gl, vtp, false);
		float p = vtp.progress;
		// Linear interpolation: start (0,0), end (100,50) and progress 0.2 give (20,10).
		out.mX = sp.mX+(ep.mX-sp.mX)*p;
		out.mY = sp.mY+(ep.mY-sp.mY)*p;
	}
}
