package xml;

import com.angle.AngleUI;
import com.angle.AngleVector;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;

/**
 * A particle emitter of a PS. It moves like an EffectWithVT (along its VT, or at its origin plus
 * animSG), shows its own mEffect if it has one, and gives birth to particles (LZ) from a pool of
 * count: one every interval ms, or the whole pool at once when interval is 0.
 * state: 1 waiting for startTime, 2 running, 3 emitting over (PS drops it once its particles are
 * gone).
 */
public class Port extends EffectWithVT {
	PS mPS;
	public ArrayList<LZ> aliveL;
	ArrayList<LZ> deadL;
	/**
	 * 3 by default, so a port that was never initialised counts as over.
	 */
	int state = 3;
	/** The particle's life in ms, -1 endless; lzDisWay 3 takes it modulo the style's T. */
	int lzShowTime = -1;
	int lzDisWay;
	/** {minX,maxX,minY,maxY}: a particle outside it dies. */
	int[] edge;
	boolean isWord, isWL;
	/** With isWord, the frame that the particle's first sprite shows. */
	int wordIndex;
	float initRotation;
	/** LzStyle index, move rule (-1 static, -2 follow the port), pool size, ms between births. */
	private int style, mr = -1, count = 1, interval;
	private AngleVector origin = new AngleVector();
	private int emitIndex;
	private boolean emitOver;

	Port(Attributes attributes, PS ps, ArrayList<VirtualTrack> vts) {
		mPS = ps;
		String tempS;
		if((tempS = attributes.getValue("lzShowTime")) != null)lzShowTime = Integer.parseInt(tempS);
		if((tempS = attributes.getValue("lzDisWay")) != null)lzDisWay = Integer.parseInt(tempS);
		if((tempS = attributes.getValue("edge")) != null) {
			String[] tempStr = tempS.split(",");
			edge = new int[tempStr.length];
			for(int i=0;i<edge.length;++i) {
				edge[i] = Integer.parseInt(tempStr[i]);
			}
		}
		if((tempS = attributes.getValue("isWord")) != null)isWord = Boolean.parseBoolean(tempS);
		if((tempS = attributes.getValue("isWL")) != null)isWL = Boolean.parseBoolean(tempS);
		if((tempS = attributes.getValue("vtID")) != null)VT = vts.get(Integer.parseInt(tempS));
		if((tempS = attributes.getValue("speed")) != null)speed_vt = Float.parseFloat(tempS);
		if((tempS = attributes.getValue("vtA")) != null)a_vt = Float.parseFloat(tempS);
		if((tempS = attributes.getValue("style")) != null)style = Integer.parseInt(tempS);
		if((tempS = attributes.getValue("mr")) != null)mr = Integer.parseInt(tempS);
		if((tempS = attributes.getValue("count")) != null)count = Integer.parseInt(tempS);
		if((tempS = attributes.getValue("interval")) != null)interval = Integer.parseInt(tempS);
	}
	/** A copy for owner: same settings, its own effect, animation and state; no pool yet. */
	Port(Port src, PS owner) {
		mPS = owner;
		VT = src.VT;
		speed_vt = src.speed_vt;
		a_vt = src.a_vt;
		lzShowTime = src.lzShowTime;
		lzDisWay = src.lzDisWay;
		edge = src.edge;
		isWord = src.isWord;
		isWL = src.isWL;
		style = src.style;
		mr = src.mr;
		count = src.count;
		interval = src.interval;
		if(src.mEffect != null)mEffect = (Effect)src.mEffect.copySelf();
		if(src.animSG != null)animSG = (SpriteGroup)src.animSG.copySelf();
	}
	void createLz() {
		// The whole pool is made up front; births only move particles from deadL to aliveL, so at
		// most count are alive. Calling this again drops the particles in flight.
		deadL = new ArrayList<LZ>(count);
		aliveL = new ArrayList<LZ>(count);
		for(int i=0;i<count;++i) {
			// mr is narrowed to a byte, so values outside -128..127 wrap.
			deadL.add(new LZ(mPS.LzStyle[style], this, (byte)mr));
		}
	}
	/** Starts at the PS's position. */
	void init() {
		init(mPS.mPosition);
	}
	/** Starts at pos (a copy is kept), at the PS's start time. */
	void init(AngleVector pos) {
		origin.set(pos);
		vtp.sPoint.set(pos);
		vtp.ePoint.set(pos);
		// The PS's op is taken only for a Z track.
		if(VT != null && VT.isZ)op = mPS.op;
		state = 1;
		emitIndex = 0;
		emitOver = false;
		start(mPS.startTime);
		if(animSG != null)initRotation = animSG.mRotation;
	}
	@Override
	void genStartPoint() {
		if(VT != null) {
			vtp.progress = 0;
			VT.genVirtualSEP(vtp, startPoint);
		}else {
			startPoint.set(origin);
		}
	}
	@Override
	void Synthesis(int toStartTime) {
		if(VT == null) {
			// Without a VT the result is relative to the port, so origin is added.
			returnAV.mX += origin.mX;
			returnAV.mY += origin.mY;
		}
	}
	void step() {
		// Before startTime nothing happens, and state stays 1.
		if(AngleUI.curMediaTime < startTime)return;
		state = 2;
		if(!evtStep()) {
			state = 3;
			return;
		}
		// startTime is read here, not kept from init: PS.linkNote shifts it after init.
		while(!emitOver && AngleUI.curMediaTime >= startTime+emitIndex*interval) {
			// When the pool is empty the birth is skipped, but emitIndex still advances, so a
			// missed birth is not made up later.
			for(int n = interval > 0 ? 1 : deadL.size();n > 0 && deadL.size() > 0;--n) {
				LZ tempLz = deadL.remove(deadL.size()-1);
				// Every particle born in one catch-up starts at the current time and position, not
				// at its scheduled time.
				tempLz.Init(returnAV.mX, returnAV.mY, AngleUI.curMediaTime);
				if(isWord) {
					SomeWithAnimation tempSWA = tempLz.mEffect.mSG.matterL.get(0);
					// Keeps the bits above 0-7 and puts wordIndex in bits 0-7; a wordIndex above
					// 0xff would reach the mirror bits.
					tempSWA.curFrame = tempSWA.curFrame&~0xff|wordIndex;
				}
				aliveL.add(tempLz);
			}
			if(interval > 0) {
				++emitIndex;
			}else {
				emitOver = true;
			}
		}
		// A port with its own effect stays running after its last birth so that the effect keeps
		// drawing.
		if(emitOver && mEffect == null)state = 3;
	}
	void lzStep() {
		// Runs backwards so that removing an element does not skip the next one.
		for(int i=aliveL.size()-1;i>=0;--i) {
			if(!aliveL.get(i).step()) {
				deadL.add(aliveL.remove(i));
			}
		}
	}
	void draw(GL10 gl) {
		for(int i=0;i<aliveL.size();++i) {
			aliveL.get(i).mEffect.draw(gl);
		}
		// The port's own effect is drawn only while the port is running.
		if(mEffect != null && state == 2) {
			mEffect.draw(gl);
		}
	}
	/** Ends the births; the port's effect plays its stop animations, if it has any, then ends. */
	void stop() {
		emitOver = true;
		if(mEffect != null && state == 2 && mEffect.canStop()) {
			mEffect.stop();
		}else {
			state = 3;
		}
	}
}
