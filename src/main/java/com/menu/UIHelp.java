/*
 * Builds a help dialog whose three buttons sit at fixed offsets from its centre. parseXML turns
 * each Page element into a text sprite in pages, and draw puts the sprite at curPage at the
 * dialog's centre with its alpha. next and fore move curPage within the list, and opening resets
 * it to the first page.
 */
package com.menu;

import com.angle.AngleSprite;
import com.zenvara.local.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The help pages, read from assets menu/help.xml (one <Page text="..."/> per page, lines split by
 * "&#10;"), each made into its own text image. IDs: 17 next page, 18 previous page, 10 close.
 */
class UIHelp extends Dialog {
	static final MyFont FONT=new MyFont(18,-1,false,51);
	MenuUI menu;
	ArrayList<AngleSprite> pages=new ArrayList<AngleSprite>();
	int curPage;

	UIHelp(MenuUI ui) {
		super(ui);
		menu=ui;
		UIButton b=new UIButton();
		b.setID(10);
		addChild(b,133,-150);
		b=new UIButton();
		b.setID(18);
		addChild(b,-100,150);
		b=new UIButton();
		b.setID(17);
		addChild(b,100,150);
	}
	void setSprite(){
		setSprite(mUI.mSpriteArray[23],1000);
		// Indices follow the addChild order: 0 close, 1 previous (18), 2 next (17).
		children.get(0).setSprite(mUI.mSpriteArray[30],20);
		children.get(1).setSprite(mUI.mSpriteArray[25],10);
		children.get(2).setSprite(mUI.mSpriteArray[24],10);
	}
	void parseXML(){
		try {
			InputStream stream=menu.mActivity.getAssets().open("menu/help.xml");
			// Pages are appended in document order, so a page's index is its place in the file; a
			// parse error keeps the pages read before it.
			menu.sax_parser.parse(stream,new DefaultHandler(){
				@Override
				public void startElement(String uri,String localName,String qName,Attributes attributes){
					if(qName.equals("Page")){
						pages.add(Tools.createText(menu.mActivity.mGLSurfaceView,
								attributes.getValue("text"),FONT,0));
					}
				}
			});
			stream.close();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/** Opening shows page one. */
	@Override
	public void setAction(int act,int time){
		super.setAction(act,time);
		if(act==1)curPage=0;
	}
	void next(){
		// With no pages the bound is -1, so curPage stays 0.
		if(curPage<pages.size()-1)curPage++;
	}
	void fore(){
		if(curPage>0)curPage--;
	}
	@Override
	public void draw(GL10 gl){
		super.draw(gl);
		// An empty list draws only the dialog and buttons.
		if(curPage<pages.size()){
			AngleSprite s=pages.get(curPage);
			s.mPosition.set(getX(),getY());
			s.mAlpha=getAlpha();
			s.draw(gl);
		}
	}
	void releaseHardwareBuffers(GL10 gl){
		for(int i=0;i<pages.size();i++){
			pages.get(i).releaseHardwareBuffers(gl);
		}
	}
}
