package com.menu;

import android.view.MotionEvent;

import com.angle.AngleVector;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A column of labels on a ListBoard, scrolled by dragging. A touch that moves less than SLOP and
 * ends on a label is a tap: the label goes to messageL. A drag goes on by itself for Count steps
 * after the finger leaves; Count is -1 when the list stands still.
 */
class ScrollList {
	/**
	 * Tapped labels are posted here for MenuUI. The list is shared and must be set before the
	 * first tap.
	 */
	static ArrayList<Object> messageL;
	static ArrayList<ArrayList<Object>> message_ListL;
	static final int SLOP=8;
	static final int INERTIA=20;
	MenuUI ui;
	/** 2: the bundled songs */
	int kind;
	int page;
	int Page_2;
	int Count=-1;
	ArrayList<LabelWithIcon> items=new ArrayList<LabelWithIcon>();
	ListBoard board;
	/** place of the list's top-left corner on the board */
	int x,y;
	float offset,speed,downY,lastY;
	boolean isTouch,isDrag;

	ScrollList(MenuUI ui,int kind) {
		this.ui=ui;
		this.kind=kind;
	}
	void setListPage(int page,ArrayList<LabelWithIcon> l){
		this.page=page;
		items=l;
	}
	/** Shows the list from its top as page p. */
	void updateList(int p){
		Page_2=p;
		offset=0;
		Count=-1;
	}
	void setContainer(ListBoard b,int x,int y){
		board=b;
		b.list=this;
		this.x=x;
		this.y=y;
	}
	void onTouchEvent(MotionEvent e){
		AngleVector p=ui.touchPoint;
		switch(e.getAction()){
		case MotionEvent.ACTION_DOWN:
			isTouch=true;
			isDrag=false;
			// downY stays fixed to measure the slop. lastY follows the finger to give the speed.
			downY=lastY=p.mY;
			speed=0;
			// A new touch stops a running glide, because step() does nothing while isTouch is set.
			Count=0;
			break;
		case MotionEvent.ACTION_MOVE:
			if(!isTouch)break;
			// Once past SLOP, the touch stays a drag even if the finger comes back.
			if(!isDrag&&Math.abs(p.mY-downY)>SLOP)isDrag=true;
			if(isDrag){
				// The speed is positive when the finger moves up, which scrolls further down the
				// list.
				speed=lastY-p.mY;
				scroll(speed);
			}
			lastY=p.mY;
			break;
		case MotionEvent.ACTION_UP:
			if(!isTouch)break;
			if(isDrag){
				Continue();
			}else{
				isTouch=false;
				Count=-1;
				LabelWithIcon l=labelAt(p);
				if(l!=null)messageL.add(l);
			}
			break;
		}
	}
	/** The finger has left: a drag runs on and slows down; it is never a tap. */
	void Continue(){
		isTouch=false;
		Count=isDrag?INERTIA:-1;
	}
	void step(){
		if(!isTouch&&Count>=0){
			scroll(speed);
			// For example, a speed of 10 decays over the 20 steps and scrolls about 64 in all.
			speed*=0.85f;
			Count--;
		}
	}
	void scroll(float d){
		offset+=d;
		// For example, 10 labels 80 high over a visible 500 give a max of 300. A shorter list has
		// a negative max, and the 0 clamp wins.
		float max=items.size()*SongLabel.h-(board.h-y);
		if(offset>max)offset=max;
		if(offset<0)offset=0;
	}
	LabelWithIcon labelAt(AngleVector p){
		float left=board.getX()+x,top=board.getY()+y;
		if(p.mX<left||p.mX>left+SongLabel.w||p.mY<top)return null;
		// Rows past the last label give an index beyond the list, so the result is null.
		int i=(int)((p.mY-top+offset)/SongLabel.h);
		return i<items.size()?items.get(i):null;
	}
	void draw(GL10 gl,float left,float top,float alpha){
		float ly;
		for(int i=0;i<items.size();i++){
			ly=top+i*SongLabel.h-offset;
			// Labels wholly outside the visible part are skipped. The board's scissor trims the
			// ones partly outside.
			if(ly+SongLabel.h<top||ly>top+board.h-y)continue;
			items.get(i).draw(gl,left,ly,alpha);
		}
	}
	void clear(){
		for(int i=0;i<items.size();i++){
			items.get(i).release();
		}
		items.clear();
		isTouch=false;
		Count=-1;
		offset=0;
	}
}
