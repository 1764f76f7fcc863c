/*
 * A particle-system effect made of Ports that each emit LZ particles. A time table of rows of
 * start time and lifetime, paired with port index lists, drives Trigger from run; linkNote and
 * linkTrack then bind the newly triggered ports. Each frame run steps live ports and their
 * particles, stops the system after its lifetime, and reports false once no port is left alive;
 * draw renders the live ports. setPorts must come before Trigger, since it creates both port
 * lists.
 */
package xml;

import com.angle.AngleUI;
import com.angle.AngleVector;
import com.zenvara.local.Note;
import com.zenvara.local.Note1;
import com.zenvara.local.Tools;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;

public class PS extends EP
{
	 

	/**
	 * 0 in the time table means Tools.MAXTIME.
	 */
	private int lifeTime;
	public Port[] mPorts;
	/**
	 * One row per time entry; a null row triggers port 0 alone.
	 */
	private int[][] tPorts;
	LzMoveRule[] LzMRs;
	int[] liveRange;
	Effect[] LzStyle;
	/**
	 * Shared with particles whose virtual track is flagged isZ.
	 */
	int[] op;
	
	/**
	 * Ports from the latest Trigger; linkNote and linkTrack set up only these.
	 */
	private ArrayList<Port> addPorts;
	/**
	 * Ports still stepped and drawn, with duplicates kept out by contains().
	 */
	private ArrayList<Port> alivePorts;
	private int curPortIndex;
	int startTime;
	
	/**
	 * Rows of start time and lifetime; the index scan in run assumes start times ascend.
	 */
	public int[][] time;
	
	public void createLz()
	{
		for(int i=0;i<this.mPorts.length;i++)
		{
			this.mPorts[i].createLz();
		}
	}
	
	/**
	 * With no trigger lists but a time table, every row becomes null, so each entry triggers port
	 * 0.
	 */
	void setTPorts(int[][] p)
	{ 
 
		//时间list和trigger两个list要一一对照
		if(p==null&&this.time!=null)
		{
			this.tPorts=new int[this.time.length][];
		}
		else
		{
			this.tPorts=p;
		}
		
	}
	void setPorts(ArrayList<Port> portL)
	{
		this.mPorts=new Port[portL.size()];
		for(int i=0;i<this.mPorts.length;i++)
		{
			this.mPorts[i]=portL.get(i);
		}
		this.alivePorts=new ArrayList<Port>(this.mPorts.length);
		this.addPorts=new ArrayList<Port>(this.mPorts.length);
	}
	/**
	 * An empty list leaves LzMRs null.
	 */
	void setLzMR(ArrayList<LzMoveRule> list)
	{ 
		if(list.size()!=0)
		{
			this.LzMRs=new LzMoveRule[list.size()];
			for(int i=0;i<this.LzMRs.length;i++)
			{
				this.LzMRs[i]=list.get(i);
			}
		}
	}
	
	public PS()
	{
		 
	}
	
	@Override
	public EP copySelf()
	{
		// posData, liveRange, op, LzStyle and LzMRs are shared by reference; only the ports are
		// rebuilt for the copy before its particles are created.
		PS copy=new PS();
		copy.lifeTime=this.lifeTime;
		copy.posData=this.posData;
		 
		copy.liveRange=this.liveRange;
		copy.op=this.op;
		
		if(this.mPorts!=null)
		{
			copy.mPorts=new Port[this.mPorts.length];
			for(int i=0;i<this.mPorts.length;i++)
			{
				copy.mPorts[i]= new Port(this.mPorts[i],copy);
				
			}
			copy.alivePorts=new ArrayList<Port>(this.mPorts.length);
			copy.addPorts=new ArrayList<Port>(this.mPorts.length);
		}
		//create new LZ 
		copy.LzStyle=this.LzStyle;
		copy.LzMRs=this.LzMRs;
		copy.createLz(); 
		return copy;
	}
	
	
	private static final String OP="op";
	private static final String LZDEADDATA="lzDeadData";
	 
     public PS(Attributes att)
    {
    	for(int i=0;i<att.getLength();i++)
    	{
    		String tempStr=att.getLocalName(i);
    		if(tempStr.equals(OP))
    		{
    			String[] tempSs=att.getValue(i).split(",");
    			this.op=new int[tempSs.length];
    			for(int k=0;k<this.op.length;k++)
    			{
    				this.op[k]=Integer.parseInt(tempSs[k]);
    			}
    		}
    		
    		else if(tempStr.equals(LZDEADDATA))
    		{
    			String[] tempSs=att.getValue(i).split(",");
    			this.liveRange=new int[tempSs.length];
    			for(int k=0;k<this.liveRange.length;k++)
    			{
    				this.liveRange[k]=Integer.parseInt(tempSs[k]);
    			}
    		}
    		else if(tempStr.equals("posData"))
    		{
    			String[] tempSs=att.getValue(i).split(",");
    			this.posData=new int[tempSs.length];
    			for(int k=0;k<tempSs.length;k++)
    			{
    				this.posData[k]=Integer.parseInt(tempSs[k]);
    			}
    			
    		}
    	}
    	// Without posData the system sits at (0, 0).
    	if(this.posData==null)
    	{
    		this.posData=new int[2];
    	}
    	
    }
    
    public void genT()
    {
    	if(this.lifeTime==0)
    	{
    		 this.lifeTime=Tools.MAXTIME;
    	}
    }
     
    
    public void Trigger(int time,int[] parts)
    {   
    	// Resets position and stop state, then replaces addPorts while leaving ports already alive
    	// in alivePorts.
    	this.Init();
    	this.startTime=time;
     	 
    	this.addPorts.clear();
    	if(parts==null)
    	{
    		this.curPortIndex=0;
    		Port tempP=this.mPorts[this.curPortIndex];
    		this.addPorts.add(tempP);
    	 
    		if(!this.alivePorts.contains(tempP))
    		{
    			this.alivePorts.add(tempP);
    		}
    	}
    	else
    	{ 
    		for(int i=0;i<parts.length;i++)
    		{
    			Port tempP=this.mPorts[parts[i]];
    			this.addPorts.add(tempP);
    			
    			if(!this.alivePorts.contains(tempP))
        		{
        			this.alivePorts.add(tempP);
        		}
    		}
    	} 
    }
    
    @Override
    public boolean run(int Time)
    {
    	if(this.time!=null)
    	{
    		// Moves timeIndex to the last row whose start is not after Time; with starts 0, 1000
    		// and 3000 and Time 1500 it lands on 1, and before the first row it is -1.
    		int saveIndex=this.timeIndex;
    		//拨放到比当前更前的时间
    
    		while(this.timeIndex+1<this.time.length&&Time>this.time[this.timeIndex+1][0])
    		{
    			this.timeIndex++; 
    		}
    		while(this.timeIndex>=0&&Time<this.time[this.timeIndex][0])
    		{
    			this.timeIndex--;  
    		}
    		
    		if(this.timeIndex<0)
    		{
    			return false;
    		}
    		
    		// Entering a new row sets its lifetime, triggers its ports and inits them.
    		if(this.timeIndex!=saveIndex)
    		{ 
    			this.lifeTime=this.time[this.timeIndex][1];
        		if(this.lifeTime==0)
            	{
            		 this.lifeTime=Tools.MAXTIME; 
            	}
        		
        		int[] tempPortIDs=this.tPorts[this.timeIndex];
        		this.Trigger(this.time[this.timeIndex][0],tempPortIDs);
        		if(tempPortIDs==null)
        		{
        			this.mPorts[this.curPortIndex].init();
        		}
        		else
        		{
        			for(int i=0;i<tempPortIDs.length;i++)
            		{
            			this.mPorts[tempPortIDs[i]].init();
            		}
        		}
        	}
    	}
    	 
    	 
    	int tempTime=Time-this.startTime;
    	if(tempTime<0)
    	{
    		return false;
    	}
    	
    	 
    	// Iterates backwards so remove(i) does not skip an entry; ports in state 3 stay until
    	// their particle list is empty.
    	for(int i=this.alivePorts.size()-1;i>=0;i--)
    	{
    		Port tempPort=this.alivePorts.get(i);
    		if(tempPort.state==3)
    		{
    			ArrayList<LZ> tempL=tempPort.aliveL;
        		if(tempL==null||tempL.size()==0)
        		{
        			this.alivePorts.remove(i);
        		}
    		}
    		else
    		{
    			tempPort.step();
    		}
    		
    	}
    	
    	
    	if(this.alivePorts.size()==0)
    	{
    		return false;
    	}
    	else
    	{ 
    		// Stops once elapsed time passes lifeTime by one frame step.
    		if(!this.isStop&&tempTime>=this.lifeTime+AngleUI.step)
    		{
    	    	this.stop();
    		} 
    		
    		for(int i=this.alivePorts.size()-1;i>=0;i--)
        	{
    			Port tempPort=this.alivePorts.get(i); 
    			if(tempPort.aliveL!=null)
        		{
    				 tempPort.lzStep();
    			} 
        	}
    		
    		return true;
    	}
    	 
    }
    
    @Override
    public void draw(GL10 gl)
    { 
    	 //可以把死了的删掉
    	 
    	int tempSize=this.alivePorts.size();
    	for(int i=0;i<tempSize;i++)
    	{
    		this.alivePorts.get(i).draw(gl);
    	}
    }
    
    /**
     * Marks every port state 3 and moves each live particle into its deadL.
     */
    public void clearLz()
    {
    	this.alivePorts.clear();
    	for(int i=0;i<this.mPorts.length;i++)
    	{
    		Port tempPort=this.mPorts[i];
    		tempPort.state=3; 
    		if(tempPort.aliveL!=null)
    		{
    			for(int k=tempPort.aliveL.size()-1;k>=0;k--)
            	{
            		LZ tempLz=tempPort.aliveL.remove(k);
            		tempPort.deadL.add(tempLz);
            	}
    		}
    	}
    }
    
    AngleVector mPosition=new AngleVector();
    
    @Override
    void Init()
    { 
    	this.isStop=false;
    	// Two values give a fixed position; four give a random point in the box x..x+w, y..y+h, so
    	// 100,50,20,10 puts x between 100 and 120. Other lengths keep the old position.
    	if(this.posData.length==2)
    	{
    		this.mPosition.mX=this.posData[0];
    		this.mPosition.mY=this.posData[1];
    	}
    	else if(this.posData.length==4)
    	{  
    		this.mPosition.mX=Tools.GetRandom(this.posData[0], this.posData[0]+this.posData[2]);
    		this.mPosition.mY=Tools.GetRandom(this.posData[1], this.posData[1]+this.posData[3]);
    	} 
    }
    
    public void linkNote(Note note)
    {
    	byte trackID=note.trackID;
    	for(int i=this.addPorts.size()-1;i>=0;i--)
    	{
    		Port tempP=this.addPorts.get(i);
    		tempP.vtp.trackID=trackID;
    		
    		if(tempP.isWord)
    		{
    			tempP.wordIndex=note.clickEffID; 
    		}
    		tempP.init();
    	}
    }
    
    public void linkTrack(byte trackID)
    {
    	for(int i=this.addPorts.size()-1;i>=0;i--)
    	{
    		Port tempP=this.addPorts.get(i);
    		tempP.vtp.trackID=trackID; 
    		tempP.init();
    	}
    }
    
    /**
     * Each triggered port starts at pos, takes the note's angle when isWL is set, and has its
     * start time shifted by time.
     */
    public void linkNote(Note1 note,AngleVector pos,int time)
    {
    	float linkAngle=note.linkAngle;
    	byte trackID=note.trackID;
    	for(int i=this.addPorts.size()-1;i>=0;i--)
    	{
    		Port tempP=this.addPorts.get(i);
    		tempP.vtp.trackID=trackID;
    		
    		if(tempP.isWord)
    		{
    			tempP.wordIndex=note.clickEffID; 
    		}
    		tempP.init(pos);
    		if(tempP.isWL)
    		{
    		    tempP.mEffect.mSG.mRotation=linkAngle;
    		}
    		
    		tempP.startTime+=time;
    	}
    }
   
    @Override
    public void stop()
    { 
    	// Sets the flag first so run does not stop the system again, then stops every live port.
    	this.isStop=true;
    	for(int i=this.alivePorts.size()-1;i>=0;i--)
    	{
    		Port tempP=this.alivePorts.get(i);
    		tempP.stop();
    	}
    }

}
