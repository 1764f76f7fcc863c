package com.menu;

import android.content.Context;

import com.angle.AngleAbstractSprite;
import com.angle.AngleActivity;
import com.angle.AngleSprite;
import com.angle.AngleVector;
import com.zenvara.local.Tools;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import xml.AlphaAnim;
import xml.Animation;
import xml.FrameAnim;
import xml.MoveAnim;
import xml.ScaleAnim;

/**
 * One piece of the UI: a sprite placed at center+curPos (plus its parent's place for a child), with
 * alpha, move, scale and frame animations that advance by AngleUI.step on every step() call, so they
 * also run while the owning UI's clock is stopped. The sprite may be shared, so every draw writes
 * position, alpha, scale and frame onto it again.
 * action: 0 never set, 1 shown, 2 leaving, 3 holding, 4 covered/parked, 5 done, 8 back from 4,
 * 9 chosen and leaving.
 */
public class ElementOfUI {
	/**
	 * Elements post themselves here when an animation ends. The owning UI sets and reads this
	 * list, which is shared by all elements.
	 */
	public static ArrayList<ElementOfUI> messageV;
	public int action;
	public int ID;
	public int type;
	public int h;
	public boolean isVisable=true;
	public AngleAbstractSprite mainSprite;
	public ArrayList<ElementOfUI> children=new ArrayList<ElementOfUI>();
	protected float curAlpha=1;
	protected AngleVector curPos=new AngleVector();
	protected AngleVector curScale=new AngleVector(1,1);
	protected AngleVector center=new AngleVector();
	protected int curFrame;
	protected ArrayList<Animation> animL=new ArrayList<Animation>();
	protected ArrayList<Animation> otherAnimL=new ArrayList<Animation>();
	protected AlphaAnim anim_alpha=new AlphaAnim();
	protected MoveAnim anim_move=new MoveAnim();
	protected ScaleAnim anim_scale=new ScaleAnim();
	protected FrameAnim anim_frame=new FrameAnim();
	/** extra touch margin round the sprite; 1000 makes the element take every touch */
	int pad;
	boolean isDown;
	ElementOfUI parent;
	AngleSprite textSprite;
	int textX,textY;

	public ElementOfUI() {
	}
	public void setSprite(AngleAbstractSprite s,int pad){
		mainSprite=s;
		this.pad=pad;
	}
	public void setID(int id){
		ID=id;
	}
	/** The child is placed at (x,y) from this element and follows it. */
	public void addChild(ElementOfUI c,int x,int y){
		c.parent=this;
		// A child's center is an offset from its parent's place.
		c.center.set(x,y);
		children.add(c);
	}
	void setText(Context ctx,String s,int x,int y,MyFont f){
		// The old text image is destroyed before a new one replaces it.
		if(textSprite!=null)textSprite.roLayout.onDestroy();
		textSprite=Tools.createText(((AngleActivity)ctx).mGLSurfaceView, s, f, 0);
		textX=x;
		textY=y;
	}
	/** Sets the action and drops the running animations; subclasses add their own. */
	public void setAction(int act,int delay){
		action=act;
		animL.clear();
		// Action 5 also drops otherAnimL, so a done element has nothing left running.
		if(act==5)otherAnimL.clear();
	}
	public void animOver(){
	}
	public void step(){
		// animOver fires only on the step where animL becomes empty, not on every idle step.
		// otherAnimL never fires it.
		boolean had=animL.size()>0;
		stepList(animL);
		stepList(otherAnimL);
		for(int i=0;i<children.size();i++){
			children.get(i).step();
		}
		if(had&&animL.size()==0)animOver();
	}
	private void stepList(ArrayList<Animation> l){
		// Walking backwards lets a finished animation be removed without skipping the next one.
		for(int i=l.size()-1;i>=0;i--){
			Animation a=l.get(i);
			a.step();
			if(a==anim_alpha){
				curAlpha=anim_alpha.getCurAlpha();
			}else if(a==anim_move){
				curPos.set(anim_move.getCurX(),anim_move.getCurY());
			}else if(a==anim_scale){
				curScale.set(anim_scale.getCurX(),anim_scale.getCurY());
			}else if(a==anim_frame){
				curFrame=anim_frame.getCurFrame();
			}
			// The final value is applied before removal, so the element rests at the end value.
			if(!a.isAlive())l.remove(i);
		}
	}
	float getX(){
		float x=center.mX+curPos.mX;
		// Places add up along the parent chain. For example, a parent at (0,240) and a child
		// center of (133,-100) give (133,140).
		return parent==null?x:x+parent.getX();
	}
	float getY(){
		float y=center.mY+curPos.mY;
		return parent==null?y:y+parent.getY();
	}
	float getAlpha(){
		// Alpha multiplies the same way, so a fading dialog fades its buttons with it.
		return parent==null?curAlpha:curAlpha*parent.getAlpha();
	}
	/** Writes this element's state onto a (maybe shared) sprite. */
	void place(AngleAbstractSprite s,float x,float y,float alpha){
		s.mPosition.set(x,y);
		s.mAlpha=alpha;
		// A pressed element draws at 90% size until up().
		float k=isDown?0.9f:1;
		s.mScale.set(curScale.mX*k,curScale.mY*k);
		s.mRotation=0;
		// The frame is set on every draw because the sprite may be shared.
		s.setFrame(curFrame);
	}
	public void draw(GL10 gl){
		if(!isVisable)return;
		float x=getX(),y=getY(),a=getAlpha();
		if(mainSprite!=null){
			place(mainSprite,x,y,a);
			mainSprite.draw(gl);
		}
		if(textSprite!=null){
			textSprite.mPosition.set(x+textX,y+textY);
			textSprite.mAlpha=a;
			textSprite.draw(gl);
		}
		for(int i=0;i<children.size();i++){
			children.get(i).draw(gl);
		}
	}
	/** The touch (last added child first, then this element), or null. */
	public ElementOfUI checkClick(AngleVector p){
		if(!isVisable||action==5)return null;
		ElementOfUI e;
		// The last added child is drawn on top, so it is checked first.
		for(int i=children.size()-1;i>=0;i--){
			e=children.get(i).checkClick(p);
			if(e!=null)return e;
		}
		return checkIn(p)?this:null;
	}
	/** Inside the sprite's rectangle (from its pivot, scaled) grown by pad. */
	public boolean checkIn(AngleVector p){
		if(!isVisable||mainSprite==null)return false;
		// For example, with pivot 50, scale 1 and pad 10 at x 0, the touch spans -60 to 60.
		float l=getX()-mainSprite.roLayout.mPivotX*curScale.mX-pad;
		float t=getY()-mainSprite.roLayout.mPivotY*curScale.mY-pad;
		return p.mX>=l&&p.mX<=l+mainSprite.roLayout.roWidth*curScale.mX+2*pad
				&&p.mY>=t&&p.mY<=t+mainSprite.roLayout.roHeight*curScale.mY+2*pad;
	}
	public void up(){
		isDown=false;
	}
	/** Starts anim_alpha from a to b; a zero time puts alpha at b at once. */
	void fade(float a,float b,int time){
		anim_alpha.set(a,b,time);
		anim_alpha.genT();
		anim_alpha.start();
		animL.add(anim_alpha);
		// With time 0 the value is b at once. Otherwise it starts at a and each step overwrites
		// it.
		curAlpha=time==0?b:a;
	}
	/** Starts anim_move from (x0,y0) to (x1,y1), an offset from center. */
	void move(float x0,float y0,float x1,float y1,int time){
		// MoveAnim.set takes the x pair before the y pair, unlike this method.
		anim_move.set(x0,x1,y0,y1,time);
		anim_move.genT();
		anim_move.start();
		animL.add(anim_move);
		curPos.set(time==0?x1:x0,time==0?y1:y0);
	}
}
