/*
 * Holds one particle movement rule parsed from an XML element's attributes. LZ reads it through
 * PS.LzMRs to choose between virtual-track motion, a straight line with fixed acceleration, or a
 * curve whose acceleration is redrawn on a countdown.
 */
package xml;

import com.angle.AngleVector;

import org.xml.sax.Attributes;

public class LzMoveRule
{ 
	byte moveType;//0 直线 1曲线
	//acceleration cdt 
	int accCDT;
	//the range of movement speed
	public float minSpeed;
	public float maxSpeed;
	//the original acceleration
	public AngleVector acc=new AngleVector();
	//the movement angle range
	int startAngle;
	/**
	 * Angles are in degrees; LZ draws one between startAngle and endAngle and converts it to
	 * radians.
	 */
	int endAngle;
	/**
	 * -1000 marks the edge as unset, and LZ.step clamps only when it differs.
	 */
	int downEdge=-1000;
	/**
	 * The isDyn attribute; when true, LZ scales the curve step and accCDT by AngleUI.curPreTime.
	 */
	boolean isDynamic=true;
	
	/**
	 * When set, particles pick one of these tracks and ignore speed angles and acc.
	 */
	VirtualTrack[] vts;
	float a_vt;
	
	private static final String ACCCDT="accCDT";
	private static final String MINSPEED="minSpeed";
	private static final String MAXSPEED="maxSpeed";
	private static final String ACCX="accX";
	private static final String ACCY="accY";
	private static final String SANGLE="startAngle";
	private static final String EANGLE="endAngle";
	private static final String DOWNEDGE="downEdge";
	 
	
	public LzMoveRule(Attributes att,VirtualTrack[] pVts)
	{
		// Unknown attributes are ignored; a malformed number throws NumberFormatException, while
		// isDyn becomes false for anything but "true".
		for(int i=0;i<att.getLength();i++)
    	{
			String tempStr=att.getLocalName(i);
    		if(tempStr.equals("moveType"))
    		{
    			this.moveType=Byte.parseByte(att.getValue(i));
    		}
    		else if(tempStr.equals(ACCCDT))
    		{
    			this.accCDT=Integer.parseInt(att.getValue(i));
    		}
    		else if(tempStr.equals(MINSPEED))
    		{
    			this.minSpeed=Float.parseFloat(att.getValue(i));
    		}
    		else if(tempStr.equals(MAXSPEED))
    		{
    			this.maxSpeed=Float.parseFloat(att.getValue(i));
    		}
    		else if(tempStr.equals(ACCX))
    		{
    			this.acc.mX=Float.parseFloat(att.getValue(i));
    		}
    		else if(tempStr.equals(ACCY))
    		{
    			this.acc.mY=Float.parseFloat(att.getValue(i));
    		}
    		else if(tempStr.equals(SANGLE))
    		{
    			this.startAngle=Integer.parseInt(att.getValue(i));
    		}
    		else if(tempStr.equals(EANGLE))
    		{
    			this.endAngle=Integer.parseInt(att.getValue(i));
    		}
    		else if(tempStr.equals(DOWNEDGE))
    		{
    			this.downEdge=Integer.parseInt(att.getValue(i));
    		}
    		else if(tempStr.equals("isDyn"))
    		{
    			this.isDynamic=Boolean.parseBoolean(att.getValue(i));
    		}
    		else if(tempStr.equals("vtID"))
    		{
    			// vtID is a comma list of indices into pVts, so "0,2" selects pVts[0] and pVts[2].
    			String[] tempSs=att.getValue(i).split(",");
    			this.vts=new VirtualTrack[tempSs.length];
    			for(int k=0;k<this.vts.length;k++)
    			{
    				this.vts[k]=pVts[Integer.parseInt(tempSs[k])];
    			}
    		}
    		else if(tempStr.equals("vtA"))
    		{
    			this.a_vt=Float.parseFloat(att.getValue(i));
    		}
    	}
	}

}
