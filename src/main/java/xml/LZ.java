/*
 * One particle emitted by a Port, copying the port's effect style and choosing its motion from
 * mrIndex: a LzMoveRule of the owning PS when it is zero or more, the port's own virtual-track
 * speeds when it is -2, or a fixed spawn point otherwise. The constructor prepares per-mode state
 * and Init then sets the spawn point and calls start(time). Each frame step checks lifetime, the
 * rule's downEdge and the port's edge box and returns false to drop the particle. Synthesis adds
 * the motion offset to returnAV, and genStartPoint positions the animation group.
 */
package xml;

import com.angle.AngleUI;
import com.angle.AngleVector;
import com.zenvara.local.Tools;

public class LZ extends EffectWithVT
{
	
	/**
	 * Owning port; through its mPS it gives the move rules and op, and through its own fields the
	 * lifetime, death mode and edge box.
	 */
	private Port mPort;
	/**
	 * Zero or more indexes mPS.LzMRs; -2 follows the port's virtual track; other values keep the
	 * particle at its spawn point.
	 */
	private byte mrIndex;
	
	/**
	 * Spawn point for straight-line and static motion; stays null when the rule has virtual tracks
	 * and in -2 mode.
	 */
	private AngleVector startPos;
	
	public AngleVector speed;
	/**
	 * For straight rules this is the rule's own vector, shared by every particle, so it must not
	 * be written; curve rules get a private instance that Synthesis rewrites.
	 */
	private AngleVector acc;
	
	
	
	
	
	public LZ(Effect style,Port port,byte mrId)
	{
		this.mPort=port;
		this.mrIndex=mrId; 
		// Later code writes mEffect's position and calls its stop(), so it holds the copySelf()
		// result rather than style.
		this.mEffect=(Effect)style.copySelf();
		 
		// Moves otherSG into animSG and clears it on the copy, so the group is held only as
		// animSG.
		if(this.mEffect.otherSG!=null)
		{
			this.animSG=this.mEffect.otherSG;
		 
			//要删除，这些都是动画的
			this.mEffect.otherSG=null; 
		}
		
		if(mrId>=0)
		{
			//普通移动规则
			LzMoveRule mr=this.mPort.mPS.LzMRs[mrId];
			// With virtual tracks, speed, startPos and acc stay null, and Init must take the track
			// branch instead of touching them.
			if(mr.vts==null)
			{
				//如果该移动规则没虚拟轨迹才用到,初始化
				this.speed=new AngleVector();
				this.startPos=new AngleVector();
				//直线移动时，直接使用规则上的加速度，所有粒子共用
				if(mr.moveType==0)
				{
					this.acc=mr.acc;
				}
				else 
				{
					this.acc=new AngleVector();
				}
			}
			else 
			{
				//speed_vt a_vt 在Init里初始化
			}
			 
		}
		else if(mrId==-2)
		{
			//跟随播放器
			this.speed_vt=port.speed_vt;
			this.a_vt=port.a_vt;
			if(port.animSG!=null)
			{
				// The copy has its initial rotation and position ranges cleared; Init sets its
				// rotation from the port's initRotation.
				this.animSG=(SpriteGroup)port.animSG.copySelf();
				this.animSG.initRotationRange=null;
				this.animSG.initPosRangeX=null;
				this.animSG.initPosRangeY=null;
			}
		}
		else
		{
			//静止
			this.startPos=new AngleVector();
		}
	}
	
	
	/**
	 * 
	 * @param px 出生点x像素值
	 * @param py 出生点y像素值
	 */
	void Init( float px,float py,int time)
	{
		// Mode -1 skips to the last branch, which only records the spawn point.
		if(this.mrIndex!=-1)
		{
			if(this.mrIndex==-2)
			{
				this.VT=this.mPort.VT;
				if(this.VT!=null)
				{
					
					// Particles on a track flagged isZ also take the system's op array.
					if(this.VT.isZ)
					{
						this.op=this.mPort.mPS.op;
					}
					
					this.vtp.trackID=this.mPort.vtp.trackID;
					
					this.start(time);
					
					if(this.animSG!=null)
					{
						this.animSG.mRotation=this.mPort.initRotation;
					}
				}
			}
			else 
			{
				LzMoveRule mr=this.mPort.mPS.LzMRs[this.mrIndex];
				if(mr.vts!=null)
				{
					
					this.VT=mr.vts[Tools.GetRandom(0, mr.vts.length-1)];
					
					//速度在规则的范围内随机
					this.speed_vt=Tools.GetRandom(mr.minSpeed, mr.maxSpeed);
					
					//虚拟轨迹上的加速度
					this.a_vt=mr.a_vt;
					
					if(this.VT.isZ)
					{
						this.op=this.mPort.mPS.op;
					}
					 
					//设置音轨
					this.vtp.trackID=this.mPort.vtp.trackID;
					// A start or end flag equal to 10 makes that end of the track the spawn point
					// by writing px and py into vtp.
					if(this.VT.s_gl==10)
					{
						AngleVector tempPos=this.vtp.sPoint;
						tempPos.mX=px;
						tempPos.mY=py;
						 
					}
					if(this.VT.e_gl==10)
					{
						AngleVector tempPos=this.vtp.ePoint;
						tempPos.mX=px;
						tempPos.mY=py;
					 
					}
					
					 
					this.start(time);
				}
				else 
				{
					if(mr.moveType==1)
					{
						// speed_vt is zero here, so Synthesis counts it down to -1 on its first
						// call and draws a new acceleration at once.
						this.start(time);
						//曲线随机的
						this.speed_vt=0;
						
						
						AngleVector tempAV=this.mEffect.mSG.mPosition;
						tempAV.mX=px;
						tempAV.mY=py;
						
						float tempSpeed=Tools.GetRandom(mr.minSpeed, mr.maxSpeed);
						// Degrees become radians, and sin feeds x while cos feeds y, so 0° points
						// along +y; an angle of 90 with speed 2 gives speed (2, about 0).
						float tempAngle=Tools.GetRandom(mr.startAngle, mr.endAngle)*Tools.PI/180;
						this.speed.mX=(float)Math.sin(tempAngle)*tempSpeed;
						this.speed.mY=(float)Math.cos(tempAngle)*tempSpeed;
					}
					else 
					{
						this.startPos.mX=px;
						this.startPos.mY=py;
				 
						//generate speed
						float tempSpeed=Tools.GetRandom(mr.minSpeed, mr.maxSpeed);
						
						
						
						
						float tempAngle=Tools.GetRandom(mr.startAngle, mr.endAngle)*Tools.PI/180;
						this.speed.mX=(float)Math.sin(tempAngle)*tempSpeed;
						this.speed.mY=(float)Math.cos(tempAngle)*tempSpeed;
						
						this.start(time);
					}
				}
			}
		}
		else 
		{
			this.startPos.mX=px;
			this.startPos.mY=py;
			this.start(time);
		}
		
	}
	
	/**
	 * Returns false when the particle should go: its effect has ended or it left the port's edge
	 * box.
	 */
	public boolean step()
	{
		//如果lz没死.lzShowTime = - 1就是无限生命值
		if(this.mPort.lzShowTime!=-1)
		{
			// Only a running effect is timed; with lzDisWay 3 the limit is lzShowTime modulo the
			// sprite period T, so 2500 with T 1000 dies 500 after startTime.
			if(!this.mEffect.isStop)
			{
				//生命达到设置的时间
				
				if(this.mPort.lzDisWay==3)
				{
					//按播放时间死亡
					if(AngleUI.curMediaTime>=this.startTime+this.mPort.lzShowTime%this.mEffect.mSG.T)
					{ 
						this.mEffect.stop();
					}
				}
				else
				{
					if(AngleUI.curMediaTime>=this.startTime+this.mPort.lzShowTime)
					{
						this.mEffect.stop();
					}
				}
			}
		}
		
		//lz死没死
		if(this.evtStep())
		{
			if(this.mrIndex>=0)
			{
				//普通移动规则时，移动规则上预设了个DownEdge
				LzMoveRule mr=this.mPort.mPS.LzMRs[this.mrIndex];
				// -1000 is the rule's default, so only a rule that sets downEdge clamps; a y
				// greater than it is pulled back to it.
				if(mr.downEdge!=-1000)
				{
					AngleVector effPos=this.mEffect.mSG.mPosition;
					if(effPos.mY > mr.downEdge)
					{
						effPos.mY = mr.downEdge;
					}
				}
			}
			
			//Port设置的边缘
			int[] edge =this.mPort.edge;
		    if(edge!=null)
		    {
				   AngleVector effPos=this.mEffect.mSG.mPosition;
				   // The edge array is read as minX, maxX, minY, maxY; a position outside that box
				   // ends the particle.
				   if(effPos.mX<edge[0]||effPos.mX > edge[1]||effPos.mY < edge[2]||effPos.mY > edge[3])
				   {
				    return false;
				   }
			}
			
			  return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	void Synthesis(int timeToStart)
	{
		 
		
		// Only rule-driven particles without a virtual track and static particles add an offset
		// here; other cases add nothing.
		if(this.mrIndex>=0)
		{
			LzMoveRule mr=this.mPort.mPS.LzMRs[this.mrIndex];
			if(this.VT==null)
			{
				if(mr.moveType==1)
				{
					
					// With isDynamic the frame step scales by PRETIME/curPreTime in integer maths;
					// with step 16, PRETIME 500 and curPreTime 250 it becomes 32.
					int tempStep=AngleUI.step;
					if(mr.isDynamic)
					{
						tempStep=tempStep*Tools.PRETIME/AngleUI.curPreTime;
					}
					
					//speed_vt在这里作为加速度变更的倒计时
					this.speed_vt-=1;
					if(this.speed_vt<0)
					{
						//计算加速度变更时间
						int cdt=mr.accCDT;
						if(mr.isDynamic)
						{
							cdt=AngleUI.curPreTime*cdt/Tools.PRETIME;
						}
						//计算这点，速度的变化时间，在一段限度内随机
						this.speed_vt=Tools.GetRandom(cdt-cdt/3, cdt);
						
						// Each axis accelerates against its current velocity, by up to the rule's
						// acc, which keeps the curve wandering instead of running away.
						if(this.speed.mX<0)
						{
							this.acc.mX=Tools.GetRandom(0, mr.acc.mX);
						}
						else
						{
							this.acc.mX=Tools.GetRandom(-mr.acc.mX, 0);
						}
						
						if(this.speed.mY<0)
						{
							this.acc.mY=Tools.GetRandom(0, mr.acc.mY);
						}
						else
						{
							this.acc.mY=Tools.GetRandom(-mr.acc.mY, 0);
						}
					}
					
					this.speed.mX+=this.acc.mX;
					this.speed.mY+=this.acc.mY;
					AngleVector tempAV=this.mEffect.mSG.mPosition;
					// Motion is incremental: the offset is the current sprite position plus
					// velocity times the scaled step.
					this.returnAV.mX+=this.speed.mX*tempStep+tempAV.mX;
					this.returnAV.mY+=this.speed.mY*tempStep+tempAV.mY;
				}
				else
				{
					// Closed form start + v·t + a·t²/2; with v 2, a 0.1 and t 10 the offset is 25
					// plus startPos.
					this.returnAV.mX+=this.speed.mX*timeToStart+this.acc.mX*timeToStart*timeToStart/2.0f+this.startPos.mX;
					this.returnAV.mY+=this.speed.mY*timeToStart+this.acc.mY*timeToStart*timeToStart/2.0f+this.startPos.mY;
				}
				
			}
		}
		else if(this.mrIndex==-1)
		{
			this.returnAV.mX+=this.startPos.mX;
			this.returnAV.mY+=this.startPos.mY;
		}
	}
	
	@Override
	void genStartPoint()
	{
		// Only particles with an animation group set a start point: the track's point at progress
		// 0, or startPos, shifted by the group's position.
		if(this.animSG!=null)
		{
			if(this.VT!=null)
			{
				this.vtp.progress=0;
				this.VT.genVirtualSEP(this.vtp, this.startPoint);
			}
			else
			{
				this.startPoint.set(this.startPos);
			}
			
			AngleVector tempPos=this.animSG.mPosition;
			this.startPoint.mX+=tempPos.mX;
			this.startPoint.mY+=tempPos.mY;
		}
		 
	}
}
