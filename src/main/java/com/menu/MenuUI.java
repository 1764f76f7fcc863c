/*
 * Runs the game's menu screen on an OpenGL surface. The constructor builds dialogs, toolbars and
 * floating buttons, Load gives them sprites parsed from the menu XML assets, and step and draw run
 * each frame. onTouchEvent turns a press and release into clickedElement, which step reads to
 * change pages through setPage. Elements report back through static message lists on ElementOfUI
 * and ScrollList, and step handles one such message per frame. Frame logic starts only after a
 * draw pass with isOneAllDraw set, which uploads textures, starts the menu music and sets isPlay.
 * Leaving goes through startGame, the loading element's message 3, UIOver, then
 * releaseHardwareBuffers and release.
 */
package com.menu;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.angle.AngleRotatingSprite;
import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleUI;
import com.angle.AngleVector;
import com.zenvara.local.CYActivity;
import com.zenvara.local.DrawNode;
import com.zenvara.local.Note;
import com.zenvara.local.Pref;
import com.zenvara.local.R;
import com.zenvara.local.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import xml.Effect;
import xml.FileNode;
import xml.PS;
import xml.Sax_Array;
import xml.Sax_Effect;
import xml.Sax_Info;
import xml.Sax_Lz;
import xml.Sax_SpriteList;
import xml.Sprite;

public class MenuUI extends AngleUI{
	/**
	 * Asset path given to Music.setMusic with FROM_ASSETS and played in a loop on each full reload
	 * pass of draw.
	 */
	String menuAudioPath="menu/menu.mp3";

	public static final String SEPARATOR ="/";		
	//page
	public static final int PAGE_LOGO=9,PAGE_MAIN=1,PAGE_LOCALLIST=2,PAGE_HELP=5,PAGE_SCORE=8;
	private static final int PAGE_ABOUT=4,PAGE_SETTING=6;
	/**
	 * Score, maxCombo and Accuracy are set elsewhere and shown by Load(PAGE_SCORE), where Score
	 * may also replace the stored high score.
	 */
	public int Page,Score,maxCombo;	
	public float Accuracy;	
	/**
	 * isPlay gates all frame logic in step; isLoading makes onTouchEvent ignore every touch while
	 * a loading overlay is up.
	 */
	public boolean isPlay,isLoading;
	/**
	 * curMediaTime is milliseconds since startTime, which draw resets on its reload pass;
	 * saveMediaTime keeps the previous frame's value to get the frame length.
	 */
	private int saveMediaTime;	
	private long startTime;
	/**
	 * When true, the next draw reloads textures and restarts the clock instead of drawing
	 * elements.
	 */
	boolean isOneAllDraw;
	final int cellSize=20;
	/**
	 * curElement is the element under the current press; clickedElement is set on release and
	 * cleared by the next step after it is handled.
	 */
	ElementOfUI curElement,clickedElement;
	ElementOfUI logo;
	AngleSprite black;
	public SongDialog Dlg_Song;	
	UISetting Dlg_setting;
	public UILoading loading;
	Dialog Dlg_about;
	AngleSpriteLayout defaultIcon;
	UIFloat[] mainMenuUI;
	UIToolBar[] localListUI;
	ScrollList songScrollList;
	ElementOfUI[] scoreUI;
	public SAXParser sax_parser;
	AngleVector touchPoint=new AngleVector();
	/**
	 * Drawn in index order and hit-tested from the end, so later-added elements lie on top and get
	 * touches first; step removes any element whose action reaches 5.
	 */
	public ArrayList<ElementOfUI> elementV;
	/**
	 * Effect and particle nodes built by parseXML; step runs them and draw paints them below
	 * elementV.
	 */
	Vector<DrawNode> mDrawElementV;
	/**
	 * Ten pools, indexed by the id parseXML reads for effects without a time; TriggerHD moves an
	 * effect from dead to alive and step moves it back once its run returns false.
	 */
	ArrayList<Effect>[] aliveHD,deadHD;
	UIHelp Dlg_help;
	
	public MenuUI(CYActivity activity) {
		super(activity);		
		// Set first because every createFromAssets call below reads assets through it.
		BitmapLoad.assets=activity.getAssets();
		// For PAGE_LOGO setPage only zeroes step and curMediaTime, so step's logo sequence begins
		// at its first state.
		setPage(PAGE_LOGO);
		mDrawElementV = new Vector<DrawNode>();
		elementV = new ArrayList<ElementOfUI>();
		logo=new ElementOfUI();
		logo.curPos.set(0,Tools.VPH/2);
		logo.setSprite(new AngleSprite(new AngleSpriteLayout(mActivity.mGLSurfaceView,
				BitmapLoad.createFromAssets("menu/logo.png"), 248, 85)),0);
		elementV.add(logo);	
		black=new AngleSprite(new AngleSpriteLayout(mActivity.mGLSurfaceView,
				BitmapLoad.createFromAssets("black.png"), 16, 16));

		defaultIcon=new AngleSpriteLayout(activity.mGLSurfaceView,
				BitmapLoad.createFromAssets("menu/icon.png"), 64, 64);

		// If creating the parser fails, sax_parser stays null and getSongMessage returns null for
		// every song.
		try {
			sax_parser=SAXParserFactory.newInstance().newSAXParser();
		} catch (ParserConfigurationException e1) {		
			e1.printStackTrace();
		} catch (SAXException e1) {		
			e1.printStackTrace();
		}
		// The static message lists are made new for each MenuUI; release clears them and sets them
		// to null.
		ElementOfUI.messageV=new ArrayList<ElementOfUI>();
		ScrollList.messageL=new ArrayList<Object>();
		ScrollList.message_ListL=new ArrayList<ArrayList<Object>>();
		Dlg_about=new Dialog(this);
		Dlg_about.Init(0,Tools.VPH/2);
		Dlg_about.setBack(black);
		// ID 10 is the close button; on the about page step goes back to PAGE_MAIN when it is
		// clicked.
		ElementOfUI temp=new UIButton();
		temp.setID(10);
		Dlg_about.addChild(temp, 133, -79);		

		
		Dlg_setting=new UISetting(this);
		Dlg_setting.setBack(black);

		// Action 5 is the state step treats as finished, and step's ID 14 message test reads it as
		// the loading overlay not being shown.
		loading=new UILoading(new AngleRotatingSprite(new AngleSpriteLayout(mActivity.mGLSurfaceView,
				BitmapLoad.createFromAssets("menu/loading.png"), 64, 64)),1000);
		loading.Init(0,Tools.VPH/2);
		loading.setBack(black);
		loading.setAction(5, 0);		

		Dlg_Song=new SongDialog(this);
		Dlg_Song.setBack(black);		


		// The first seven buttons get IDs 1 to 7 and the last gets -21; on the main page step
		// reacts to IDs 1, 3, 5 and 6.
		mainMenuUI=new UIFloat[8];
		int i;
		for(i=0;i<mainMenuUI.length-1;i++){
			mainMenuUI[i]=new UIFloat();
			mainMenuUI[i].setID(i+1);
		}
		mainMenuUI[7]=new UIFloat();
		mainMenuUI[7].setID(-21);
		mainMenuUI[1].isVisable=false;
		mainMenuUI[3].isVisable=false;
		mainMenuUI[6].isVisable=false;

		// localListUI[0] is the board that songScrollList is placed into, localListUI[1] holds the
		// back button with ID 13, and localListUI[3] is a bar with no children.
		localListUI=new UIToolBar[4];
		localListUI[0]=new ListBoard();
		localListUI[0].Init(-320,60,0,60);
		localListUI[1]=new UIToolBar();
		localListUI[1].h-=55;
		localListUI[1].Init(-160,-100,-160,0);
		localListUI[1].addChild(new UIButton(), 299, 20);
		localListUI[1].children.get(0).setID(13);
		localListUI[3]=new UIToolBar();
		localListUI[3].Init(-160,-215,-160,-1);
		MyFont tempFont=new MyFont(18,-1,false,51);
		

		// scoreUI[0] is a toolbar whose buttons are ID 10 (back to the local list), ID 20 (play
		// the same song again) and one with no ID set; scoreUI[2] to scoreUI[5] show numbers.
		scoreUI=new ElementOfUI[6];
		scoreUI[0]=new UIToolBar();
		scoreUI[0].h-=55;
		((UIToolBar)scoreUI[0]).Init(-160,-100,-160,0);
		temp=new UIButton();
		scoreUI[0].addChild(temp, 265, 22);
		temp.setID(10);
		temp=new UIButton();
		scoreUI[0].addChild(temp, 55, 22);
		temp.setID(20);
		temp=new UIButton();
		scoreUI[0].addChild(temp, 160, 22);
		

		scoreUI[1]=new UIFloat();
		tempFont=new MyFont(19,-1,true,51);
		String[] tempStr=mActivity.getResources().getStringArray(R.array.scoreText);
		// Labels come from the scoreText array by index i-2, so that array needs at least four
		// entries.
		for(i=2;i<scoreUI.length;i++){
			scoreUI[i]=new UIFloat_Number(1,0,7);
			scoreUI[i].setText(activity, tempStr[i-2], -140, -4,tempFont);
		}		
		
	}	
	/**
	 * Parses the menu XML into mSpriteArray and hands out sprites by fixed indices, so the order
	 * in spriteList.xml must match them. For PAGE_SCORE it also fills in the score numbers and may
	 * save a new high score.
	 */
	public void Load(int page){
		loading.menuIsOver=false;
		parseXML();
		// Label size is sprite 20's size plus 10 in width and 15 in height.
		SongLabel.w=mSpriteArray[20].roLayout.roWidth+10;
		SongLabel.h=mSpriteArray[20].roLayout.roHeight+15;
		Dlg_about.setSprite(mSpriteArray[19],1000);
		Dlg_about.children.get(0).setSprite(mSpriteArray[30],20);
		
		Dlg_setting.setSprite();
		Dlg_Song.setSprite();
		
		if(page==PAGE_SCORE){
			scoreUI[0].setSprite(mSpriteArray[2],0);
			scoreUI[0].children.get(0).setSprite(mSpriteArray[27],10);
			scoreUI[0].children.get(1).setSprite(mSpriteArray[26],10);

			SongMessage tempSM=Dlg_Song.mSongMessage;
			// highest is read before saving, so slot 5 shows the best stored before this run: with
			// 5000 stored and Score 6000, 6000 is saved and 5000 is shown.
			int highest=Pref.loadHighScore(mActivity, tempSM.id);
			if(Score>highest){
				Pref.saveHighScore(mActivity, tempSM.id, Score);
			}
			
			AngleVector[] tempAV=new AngleVector[]{new AngleVector(60,203),
					new AngleVector(60,270),
					new AngleVector(60,336),
					new AngleVector(60,401),
					new AngleVector(60,470)};
			UIFloat_Number tempFN;
			// i maps to the values in order: 2 is Accuracy, 3 Score, 4 maxCombo and 5 highest,
			// each placed at tempAV[i-2].
			for(int i=2;i<scoreUI.length;i++){
				tempFN=(UIFloat_Number)scoreUI[i];
				tempFN.setSprite(mSpriteArray[18],mSpriteArray[16]);
				tempFN.Init(tempAV[i-2]);
				if(i==2)tempFN.setNumber(Accuracy);
				else if(i==3)tempFN.setNumber(Score);
				else if(i==4)tempFN.setNumber(maxCombo);
				else if(i==5)tempFN.setNumber(highest);
			}
		}

		//load UI on menu	
		AngleVector[] tempAV=new AngleVector[]{new AngleVector(67,240),
				new AngleVector(-67,290),
				new AngleVector(67,340),
				new AngleVector(-67,390),
				new AngleVector(102,487),
				new AngleVector(-103,185),
				new AngleVector(-103,487),
				new AngleVector(2,58)};
		// mainMenuUI.length-3 is 5, so buttons 0 to 4 get sprites 11 to 15; buttons 5, 6 and 7 get
		// sprites 37, 38 and 10 below.
		for(int i=0;i<mainMenuUI.length-3;i++){
			mainMenuUI[i].setSprite(mSpriteArray[i+11], 10);
			mainMenuUI[i].Init(tempAV[i]);
		}	
		mainMenuUI[5].setSprite(mSpriteArray[37], 0);
		mainMenuUI[5].Init(tempAV[5]);
		mainMenuUI[6].setSprite(mSpriteArray[38], 10);
		mainMenuUI[6].Init(tempAV[6]);
		mainMenuUI[7].setSprite(mSpriteArray[10],0);
		mainMenuUI[7].Init(tempAV[7]);

		((ListBoard)localListUI[0]).setSprite(this);//LocalList
		localListUI[1].setSprite(mSpriteArray[2],0);
		localListUI[1].children.get(0).setSprite(mSpriteArray[29],10);
		localListUI[3].setSprite(mSpriteArray[4], 10);
		// Coming from the logo, Page stays PAGE_LOGO and step's logo sequence picks the page;
		// otherwise the next draw reloads and calls setPage with the new Page.
		if(Page!=PAGE_LOGO){
			isOneAllDraw=true;
			Page=page;
		}
		// Frame logic stays paused until draw's reload pass sets isPlay again.
		isPlay=false;
	}
	/**
	 * While isPlay, advances the clock, runs effects, handles the pending click, steps elements
	 * and handles one message. Otherwise it runs the logo sequence, using step as its state
	 * counter.
	 */
	@Override
	public void step(){
		if(isPlay){
			saveMediaTime = curMediaTime;			
			curMediaTime = (int)(System.currentTimeMillis() - startTime);
			step=curMediaTime-saveMediaTime;
			// Frames are paced to at least 17 ms: with 10 ms elapsed it sleeps 7, adds 7 to
			// curMediaTime and sets step to 17; longer frames keep their real length.
			if(step < 17)
			{
				try {
					Thread.sleep(17 - step);
				} catch (InterruptedException e) {				
					e.printStackTrace();
				}
				curMediaTime += 17 - step;
				step=17;
			}			
			// Note.tailDisTime is derived from a fixed curPreTime of 1000 divided by 44.
			curPreTime=1000;
			/////////Particle Step////////	
			Note.tailDisTime=curPreTime/44;
			Effect tempHD,tempE;
			PS tempL;
			int i;
			// For pool nodes the inner loop runs backward, so removing a finished effect and
			// moving it to the dead pool does not skip the next one.
			for(i=mDrawElementV.size()-1;i>=0;i--){
				DrawNode tempDN=mDrawElementV.elementAt(i);
				if(tempDN.type==DrawNode.T_EFFECT){
					tempE=(Effect)tempDN.obj;
					tempE.run(curMediaTime);
				}else if(tempDN.type==DrawNode.T_LZ){
					tempL=(PS)tempDN.obj;
					tempL.run(curMediaTime);
				}else if(tempDN.type==DrawNode.T_HD){
					int hdID=tempDN.ID;
					for(int k=aliveHD[hdID].size()-1;k>=0;k--){
						tempHD=aliveHD[hdID].get(k);
						if(!tempHD.run(curMediaTime)){
							deadHD[hdID].add(aliveHD[hdID].remove(k));
						}						
					}
				}				
			}
			////////MenuStep/////////////
			if(clickedElement!=null){
				if(Page==PAGE_SCORE){
					if(clickedElement.ID==10){
						// Sends message 40 to the activity's handler before returning to the local
						// list.
						mActivity.mHD.sendEmptyMessage(40);
						setPage(PAGE_LOCALLIST);
					}else if(clickedElement.ID==20){
						startGame(Dlg_Song.mSongMessage);
					}
				}else if(Page==PAGE_SETTING){
					if(clickedElement.ID==10){
						setPage(PAGE_MAIN);
					}else if(clickedElement.ID==15){
						// IDs 15 and 16 change zhenDong only when its state differs, save it, and
						// on switching on call playVibrate(31) once.
						if(!mActivity.zhenDong.isOn){							
							Dlg_setting.setZhen(true);
							mActivity.zhenDong.isOn=true;
							mActivity.zhenDong.save(mActivity);
							mActivity.zhenDong.playVibrate(31);
						}					
					}else if(clickedElement.ID==16){
						if(mActivity.zhenDong.isOn){
							Dlg_setting.setZhen(false);
							mActivity.zhenDong.isOn=false;
							mActivity.zhenDong.save(mActivity);
						}
					}
				}else if(Page==PAGE_ABOUT){
					if(clickedElement.ID==10){
						setPage(PAGE_MAIN);
					}
				}else if(Page==PAGE_HELP){
					if(clickedElement.ID==10){
						setPage(PAGE_MAIN);
					}else if(clickedElement.ID==18){
						Dlg_help.fore();
					}else if(clickedElement.ID==17){
						Dlg_help.next();
					}
				}else if(Page==PAGE_MAIN){
					if(clickedElement.ID==3){
						setPage(PAGE_SETTING);
					}else if(clickedElement.ID==5){
						setPage(PAGE_ABOUT);
					}else if(clickedElement.ID==6){//help
						setPage(PAGE_HELP);
					}else if(clickedElement.ID==1){
						setPage(PAGE_LOCALLIST);
					}
				}else if(Page==PAGE_LOCALLIST){
					// The back button triggers pool 1, returns to the main page and drops the song
					// list, so a later visit builds it again.
					if(clickedElement.ID==13){
						TriggerHD(1);
						setPage(PAGE_MAIN);
						if(songScrollList!=null){
							songScrollList.clear();					
							songScrollList=null;
						}
					}else if(clickedElement.ID==10){
						Dlg_Song.setAction(2, 200);
					}else if(clickedElement.ID>90&&clickedElement.ID<99){
						Dlg_Song.mSongMessage.selectedDiff=clickedElement.ID-91;
						startGame(Dlg_Song.mSongMessage);
					}
				}
				clickedElement=null;
			}
			ElementOfUI tempE1;
			// Runs backward so removing an element that reached action 5 does not skip the next
			// one.
			for(i=elementV.size()-1;i>=0;i--){
				tempE1=elementV.get(i);
				tempE1.step();
				if(tempE1.action==5){
					elementV.remove(i);
				}
			}
			// Only one message is handled per frame: ElementOfUI messages first, then the
			// ScrollList selection, then list messages, which are just dropped.
			if(ElementOfUI.messageV.size()>0){
				tempE1=ElementOfUI.messageV.get(0);
				// A type 9 element commits changeNum to its number display and drops num2.
				if(tempE1.type==9){
					UIFloat_Number tempFN=(UIFloat_Number)tempE1;
					tempFN.num.setNum(tempFN.changeNum);
					tempFN.num2=null;
				}else if(tempE1.ID==14){
					// ID 14 shows loading only when there is no song list yet and loading is not
					// already up; it fades in only on the local list page, but isLoading is set
					// either way.
					if(songScrollList==null&&loading.action==5){
						if(Page==PAGE_LOCALLIST){							
							loading.setAction(1, 200,2);
						}						
						elementV.add(loading);
						isLoading=true;
					}			
				}else if(tempE1==loading){
					// messageID comes from the third argument of setAction: 3 (from startGame)
					// ends the menu and sends handler message 1, 4 empties elementV, and 2 sends
					// message 11.
					int tempMID=((UILoading)tempE1).messageID;
					if(tempMID==3){
						UIOver();		
						mActivity.mGLSurfaceView.mTextureEngine.clearResourceTextures();
						mActivity.mHD.sendEmptyMessage(1);
					}else if(tempMID==4){
						elementV.clear();
					}else if(tempMID==2){
						mActivity.mHD.sendEmptyMessage(11);
					}					
					
				}else if(tempE1==Dlg_Song){
					startGame(Dlg_Song.mSongMessage);
				}
				ElementOfUI.messageV.remove(0);
			}else if(ScrollList.messageL.size()>0){
				// A selection opens Dlg_Song only when the top element is not type 4, the list's
				// Count is below 0 and its Page_2 is 2; the whole message list is cleared anyway,
				// so only the first pending selection counts.
				if(elementV.get(elementV.size()-1).type!=4){
					if(songScrollList.Count<0&&songScrollList.Page_2==2){
						Dlg_Song.InitSM((SongLabel)ScrollList.messageL.get(0), 3);	
						elementV.add(Dlg_Song);
					}					
				}
				ScrollList.messageL.clear();
			}else if(ScrollList.message_ListL.size()>0){			
				ScrollList.message_ListL.clear();
			}	
		}else{
			// Step 0 becomes 10 after one frame. At 10, Load builds the main page and the logo
			// starts a 600 ms alpha fade. At 18 the logo is stepped until its animation list
			// empties, then it is destroyed, a reload pass is requested and pool 2 is triggered.
			if(Page==PAGE_LOGO){
				if(step==0){
					step=10;
				}else if(step==10){					
					step=18;
					Load(PAGE_MAIN);
					logo.anim_alpha.set(1, 0, 600);
					logo.anim_alpha.genT();logo.anim_alpha.start();
					logo.animL.add(logo.anim_alpha);					
				}else if(step==18){
					logo.step();
					if(logo.animL.size()==0){
						elementV.remove(logo);
						logo.mainSprite.roLayout.onDestroy();
						logo=null;
						isOneAllDraw=true;
						TriggerHD(2);
						
						// On first launch the FIRST flag is cleared and the main buttons are added
						// here, because Page is set to PAGE_HELP directly and the reload pass in
						// draw then opens help through setPage.
						if(Pref.loadBoolean(mActivity,Pref.FIRST)){
							Pref.saveBoolean(mActivity,Pref.FIRST,false);
							Page=PAGE_HELP;
							for(int i=0;i<mainMenuUI.length;i++){
								mainMenuUI[i].setAction(1, 0);
								elementV.add(mainMenuUI[i]);
							}
						}else{
							Page=PAGE_MAIN;
						}						
					}
				}
			}
		}		
	}
	
	
	/**
	 * The reload pass uploads textures and draws every sprite once under a zero-size scissor, so
	 * their draw code runs while nothing reaches the screen. It then starts the music, restarts
	 * the clock, sets isPlay and reapplies Page through setPage.
	 */
	@Override
	public void draw(GL10 gl){			
		if(isOneAllDraw){    
			mActivity.mGLSurfaceView.mTextureEngine.loadTextures(gl);

			gl.glEnable(GL10.GL_SCISSOR_TEST);
			gl.glScissor(0, 0,0, 0);
			for(int i=0;i<mSpriteArray.length;i++){
				if(mSpriteArray[i]!=null)mSpriteArray[i].draw(gl);
			}		
			gl.glDisable(GL10.GL_SCISSOR_TEST);

			mActivity.Music.setMusic(mActivity,menuAudioPath,Tools.FROM_ASSETS);
			mActivity.Music.setLoop(true);
			mActivity.Music.play();
			isOneAllDraw=false;
			isPlay=true;	
			curMediaTime=0;		
			startTime = System.currentTimeMillis();
			setPage(Page);
		}else{
			// Effects are drawn before elements so elements cover them, all clipped to a
			// view-sized rectangle raised by OY.
			if(loading.menuIsOver==false){
				gl.glEnable(GL10.GL_SCISSOR_TEST);
				gl.glScissor(0,OY,Tools.VW,Tools.VH);
				DrawNode tempDN;
				Effect tempE;
				PS tempL;
				int i;
				for(i=0;i<mDrawElementV.size();i++){
					tempDN=mDrawElementV.elementAt(i);
					if(tempDN.type==DrawNode.T_EFFECT){
						tempE=(Effect)tempDN.obj;
						tempE.draw(gl);
					}else if(tempDN.type==DrawNode.T_LZ){
						tempL=(PS)tempDN.obj;
						tempL.draw(gl);
					}					
				}
				for(i=0;i<elementV.size();i++){
					elementV.get(i).draw(gl);
				}
				gl.glDisable(GL10.GL_SCISSOR_TEST);
			}else{				
				// Once the menu is over and loading reports 4, buffers are released and handler
				// message 3 sent; messageID is set to -1 so this runs only once.
				if(loading.messageID==4){	
					releaseHardwareBuffers(gl);
					mActivity.mHD.sendEmptyMessage(3);
					loading.messageID=-1;
				}
			}
		}	

	}
	/**
	 * spriteList.xml fills mSpriteArray and gets a matching Sprite in mSpriteSynArray for each
	 * non-null slot. info.xml then lists files parsed as effects (parseWay 1) or particle systems
	 * (parseWay 2). Effects with a time join the draw list and those without go into a pool.
	 * Particle systems without a time are not kept. A parse or read error prints its trace and
	 * skips the remaining files.
	 */
	public void parseXML(){		
		try {
			Sax_SpriteList slHandler=new Sax_SpriteList(mActivity,"menu",Tools.FROM_ASSETS);
			InputStream stream=mActivity.getResources().getAssets().open("menu/spriteList.xml");
			sax_parser.parse(stream, slHandler);
			stream.close();
			mSpriteArray=slHandler.getSprites();
			Sprite.mSpriteSynArray=null;
			Sprite.mSpriteSynArray = new Sprite[mSpriteArray.length];
			for(int k=0;k<Sprite.mSpriteSynArray.length;k++){
				if(mSpriteArray[k]!=null){
					Sprite.mSpriteSynArray[k] = new Sprite();
				}
			}

			Sax_Info infoHandler=new Sax_Info();
			stream=mActivity.getResources().getAssets().open("menu/info.xml");
			sax_parser.parse(stream, infoHandler);
			stream.close();
			ArrayList<FileNode> fileV=(ArrayList<FileNode>)infoHandler.getData("files");

			DefaultHandler dh=null;
			for(int i=0;i<fileV.size();i++){
				FileNode tempFN=fileV.get(i);
				if(tempFN.parseWay==1){//effect
					dh=new Sax_Effect(mSpriteArray);							
				}else if(tempFN.parseWay==2){//lz
					dh=new Sax_Lz(mSpriteArray);
				}
				stream=mActivity.getResources().getAssets().open("menu/"+tempFN.path);
				sax_parser.parse(stream, dh);	
				stream.close();
				Effect tempE;
				PS tempL;
				if(tempFN.parseWay==1){
					tempE=(Effect)((Sax_Effect)dh).getEffect(null); 	

					if(tempE.time!=null){
						mDrawElementV.addElement(new DrawNode(DrawNode.T_EFFECT, tempE));
					}else{			
						// The pools are made on the first effect with no time; each id starts with
						// its effect in the dead pool, so the first TriggerHD for that id moves it
						// to the alive pool.
						if(deadHD==null){
							deadHD=new ArrayList[10];
							aliveHD=new ArrayList[10];
						}						
						int hdID=((Sax_Effect)dh).getHDID();
						deadHD[hdID]=new ArrayList<Effect>(1);
						aliveHD[hdID]=new ArrayList<Effect>(1);
						deadHD[hdID].add(tempE);
						mDrawElementV.addElement(new DrawNode(DrawNode.T_HD,hdID));
					}
				}else if(tempFN.parseWay==2){//lz
					tempL=((Sax_Lz)dh).getPS();

					if(tempL.time!=null){
						mDrawElementV.addElement(new DrawNode(DrawNode.T_LZ,tempL));
					}
				}								
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Converts the touch to virtual coordinates by subtracting the surface offset and scaling by
	 * VPW/VW on both axes: with OX 0, VW 480 and VPW 320, x 240 becomes 160.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isLoading){
			touchPoint.mX=(event.getX()-AngleUI.OX)*Tools.VPW/Tools.VW;
			touchPoint.mY=(event.getY()-AngleUI.OY)*Tools.VPW/Tools.VW;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Searches from the top element down and stops at the first one whose checkClick
				// returns an element.
				for(int i=elementV.size()-1;i>=0;i--){
					curElement=elementV.get(i).checkClick(touchPoint);
					if(curElement!=null)break;					
				}
				break;
			case MotionEvent.ACTION_UP:
				if(curElement!=null){
					curElement.up();
					clickedElement=curElement;
					curElement=null;
				}				
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving off the pressed element cancels the press; for the list board the scroll
				// list's Continue is also called.
				if(curElement!=null&&!curElement.checkIn(touchPoint)){
					curElement.up();
					if(curElement==localListUI[0]&&songScrollList!=null)songScrollList.Continue();
					curElement=null;
				}
				break;
			}
			// While the list board is pressed or has just been clicked, the raw event is also
			// passed on to songScrollList.
			if(curElement!=null&&curElement==localListUI[0]||
					clickedElement!=null&&clickedElement==localListUI[0]){
				if(songScrollList!=null)songScrollList.onTouchEvent(event);
			}
		}
		return true;
	}

	/**
	 * Called by step when loading reports message 3: fades the music out, leaves only loading in
	 * elementV and empties the draw list and pending list messages.
	 */
	public void UIOver(){
		mActivity.Music.fadeOut();
		Page=0;		
		Dlg_Song.clear();

		elementV.clear();
		elementV.add(loading);
		mDrawElementV.clear();
		if(ScrollList.messageL!=null)ScrollList.messageL.clear();
		if(ScrollList.message_ListL!=null)ScrollList.message_ListL.clear();
	}

	/**
	 * Drops every reference and empties and nulls the static message lists; step, draw and
	 * onTouchEvent use those lists, so this must come after the menu stops running.
	 */
	public void release(){		
		black=null;
		defaultIcon=null;
		sax_parser=null;
		elementV.clear();
		elementV=null;
		mDrawElementV.clear();
		mDrawElementV=null;

		if(songScrollList!=null){
			songScrollList.clear();
			songScrollList=null;
		}
		Dlg_help=null;
		Dlg_Song=null;
		Dlg_about=null;
		Dlg_setting=null;
		mainMenuUI=null;
		localListUI=null;
		loading=null;
		scoreUI=null;
		if(ElementOfUI.messageV!=null){
			ElementOfUI.messageV.clear();
			ElementOfUI.messageV=null;
		}
		if(ScrollList.messageL!=null){
			ScrollList.messageL.clear();
			ScrollList.messageL=null;
		}
		if(ScrollList.message_ListL!=null){
			ScrollList.message_ListL.clear();
			ScrollList.message_ListL=null;
		}
	}

	/**
	 * Opens the target page by adding its elements with opening actions. For PAGE_MAIN and
	 * PAGE_LOCALLIST it also closes the page in Page first. Page is updated at the end or just
	 * before an early return.
	 */
	public void setPage(int page){
		if(page==PAGE_LOGO){
			step=0;
			curMediaTime=0;
		}else if(page==PAGE_SCORE){			
			// Pool 0 is triggered on the score page and when the local list opens from any page
			// except the score page.
			TriggerHD(0);
			scoreUI[0].setAction(1, 200);
			for(int i=1;i<scoreUI.length;i++){
				scoreUI[i].setAction(1, 0);
				elementV.add(scoreUI[i]);			
			}
			elementV.add(scoreUI[0]);
		}else if(page==PAGE_SETTING){		
			mainMenuUI[2].setAction(4, 0);
			Dlg_setting.setAction(1, 100);
			elementV.add(Dlg_setting);		
		}else if(page==PAGE_ABOUT){			
			mainMenuUI[4].setAction(4, 0);			
			Dlg_about.setAction(1, 100);
			Dlg_about.setText(mActivity,mActivity.getResources().getString(R.string.aboutText), 0,
					0, new MyFont(18,-1,false,51));
			elementV.add(Dlg_about);
		}else if(page==PAGE_HELP){
			mainMenuUI[5].setAction(4, 0);
			// The first time, the help dialog is built on a separate thread behind the loading
			// screen; the frames' thread then adds it to elementV and clears isLoading through
			// stopLoading.
			if(Dlg_help==null){
				loading.setAction(1,0,0);				
				elementV.add(loading);
				isLoading=true;
				new Thread(){public void run(){
					Dlg_help=new UIHelp(MenuUI.this);
					Dlg_help.Init(0,Tools.VPH/2);
					Dlg_help.setBack(black,0.85f);
					Dlg_help.setSprite();	
					Dlg_help.parseXML();
					Dlg_help.setAction(1, 200);
					mActivity.mGLSurfaceView.queueEvent(new Runnable(){public void run(){
						elementV.add(Dlg_help);	
						stopLoading(200,0);
					}});
				}}.start();	
				
			}else{
				// Later visits reuse the built dialog and open it over 300 ms.
				Dlg_help.setAction(1, 300);
				elementV.add(Dlg_help);			
			}
			
		}else if(page==PAGE_MAIN){//1
			// After UIOver, Page is 0, so nothing is closed and the buttons are just added again.
			// Settings and about return early without adding the buttons again. Help returns early
			// unless elementV holds exactly one element.
			if(Page!=0){
				if(Page==PAGE_SETTING){
					mainMenuUI[2].setAction(8, 0);	
					Dlg_setting.setAction(2, 200);
					Page=page;
					return;					
				}else if(Page==PAGE_ABOUT){
					mainMenuUI[4].setAction(8, 0);	
					Dlg_about.setAction(2, 200);
					Page=page;
					return;					
				}else if(Page==PAGE_HELP){
					Dlg_help.setAction(2, 200);	
					if(elementV.size()!=1){
						mainMenuUI[5].setAction(8, 0);	
						Page=page;
						return;	
					}				
				}else if(Page==PAGE_LOCALLIST){
					// The board closes over 300 ms and the toolbar over 400 ms; bar 3 closes if it
					// is in action 1, or is set to 5 so step removes it if it is in action 4.
					localListUI[0].setAction(2, 300);
					localListUI[1].setAction(2, 400);
					if(localListUI[3].action==1){
						localListUI[3].setAction(2,200);
					}else if(localListUI[3].action==4){
						localListUI[3].setAction(5,0);	
					}		
				}				
			}
			for(int i=0;i<mainMenuUI.length;i++){
				mainMenuUI[i].setAction(1, 0);
				elementV.add(mainMenuUI[i]);
			}		
		}else if(page==PAGE_LOCALLIST){
			localListUI[0].setAction(1, 200);
			localListUI[1].setAction(1, 200);
			localListUI[3].setAction(4,0);
			// Added in the order 0, 3, 1, so toolbar 1 and its back button draw above the board
			// and get touches first.
			elementV.add(localListUI[0]);
			elementV.add(localListUI[3]);
			elementV.add(localListUI[1]);
			if(Page==PAGE_MAIN){//menu
				TriggerHD(0);
				for(int i=0;i<mainMenuUI.length;i++){		
					// The clicked main button gets action 9 and the others action 2.
					if(mainMenuUI[i]==clickedElement){
						mainMenuUI[i].setAction(9, 0);
					}else{
						mainMenuUI[i].setAction(2, 0);
					}
				}				
			}else if(Page==PAGE_SCORE){
				scoreUI[0].setAction(2, 200);
				for(int i=1;i<scoreUI.length;i++){
					scoreUI[i].setAction(2, 0);
				}
			}else TriggerHD(0);			
		}
		Page=page;
	}
	/**
	 * Acts only while loading is in action 1: starts its closing with the given fade and message
	 * and turns touch handling back on.
	 */
	public void stopLoading(int fadeTime,int message){
		if(loading.action==1){				
			loading.setAction(2, fadeTime,message);		
			isLoading=false;
		}				
	}

	/**
	 * Loads l.png from the song folder through the song's own source. A 512-wide image gets a
	 * layout 320 wide, one 256 wide or less keeps its size, and any other width leaves the
	 * previous image. Loading then opens with message 3, which step turns into UIOver.
	 */
	private void startGame(SongMessage sm){
		Bitmap tempBmp;
		if(sm.musicFrom==Tools.FROM_ASSETS){
			tempBmp=BitmapLoad.createFromAssets(sm.musicPath+"/l.png");
		}else{
			tempBmp=BitmapLoad.createFromSDCard(sm.musicPath+"/l.png");
		}	
		if(tempBmp!=null){
			int tempW=tempBmp.getWidth();
			if(tempW==512){
				loading.image=new AngleSprite(new AngleSpriteLayout(mActivity.mGLSurfaceView,
					tempBmp,320,tempBmp.getHeight()));
			}else if(tempW<=256){
				loading.image=new AngleSprite(new AngleSpriteLayout(mActivity.mGLSurfaceView,
					tempBmp,tempW,tempBmp.getHeight()));
			}				
		}	
		loading.setAction(1,300,3);
		isLoading=true;
		elementV.add(loading);	
	}
	
	/**
	 * Reads music/<songID>/song.xml and sets each difficulty flag by whether its savfiles name
	 * appears in that folder. Missing s_pname, s_oname, s_path, s_songer or s_time returns null.
	 * Optional numeric keys go through parseInt or parseLong, which throw on text that is not a
	 * number.
	 */
	public SongMessage getSongMessage(int songID,int from,JSONObject Jo){
		if(sax_parser==null)return null;
		SongMessage tempSM=null;
		Sax_Array handler=null;
		String[] tempS;
		// Only bundled songs (from assets) are read; for any other source handler stays null and an
		// empty SongMessage would come back, which is null only when sax_parser is null.
		if(from==Tools.FROM_ASSETS){
			tempSM=new SongMessage(Tools.FROM_ASSETS);
			tempSM.musicPath="music"+"/"+songID;

			handler=new Sax_Array();
			try {		
				InputStream stream=mActivity.getAssets().open(tempSM.musicPath+"/song.xml");
				sax_parser.parse(stream, handler);				
				stream.close();

				tempS=mActivity.getAssets().list(tempSM.musicPath);
				for(int i=0;i<tempSM.difficult.length;i++){
					tempSM.difficult[i]=Tools.isContain(tempS, SongMessage.savfiles[i]);					
				}
			} catch (SAXException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}		

		if(handler!=null){
			tempSM.id=songID;
			tempSM.projectName=(String)handler.getData("s_pname");
			if(tempSM.projectName==null)return null;
			tempSM.oName=(String)handler.getData("s_oname");
			if(tempSM.oName==null)return null;
			String tempStr=(String)handler.getData("s_path");
			if(tempStr==null)return null;
			// For song 3 with s_path "x", songPath becomes "music/3/x.m".
			if(tempSM.musicFrom==Tools.FROM_ASSETS){				
				tempSM.songPath=tempSM.musicPath+"/"+tempStr+".m";
			}			
			tempSM.singer=(String)handler.getData("s_songer");
			if(tempSM.singer==null)return null;

			tempStr=(String)handler.getData("s_theme");
			if(tempStr!=null)tempSM.themeType=Integer.parseInt(tempStr);			

			tempStr=(String)handler.getData("s_type");
			if(tempStr!=null)tempSM.musicType=Integer.parseInt(tempStr);

			tempSM.totalTime=(String)handler.getData("s_time");
			if(tempSM.totalTime==null)return null;
			tempStr=(String)handler.getData("Language");
			if(tempStr!=null)tempSM.language=Integer.parseInt(tempStr);
			tempStr=(String)handler.getData("s_downTime");
			if(tempStr!=null)tempSM.downTime=Long.parseLong(tempStr);

			// Theme 0 takes both data and pictures from the song folder; any other theme takes
			// pictures from the assets folder "theme" plus its number, so 2 gives "theme2".
			if(tempSM.themeType==0){
				tempSM.themeDataPath=tempSM.themePicPath=tempSM.musicPath;
				tempSM.themeDataFrom=tempSM.themePicFrom=tempSM.musicFrom;
			}else{
				tempSM.themeDataPath=tempSM.musicPath;
				tempSM.themeDataFrom=tempSM.musicFrom;
				tempSM.themePicPath="theme"+tempSM.themeType;
				tempSM.themePicFrom=Tools.FROM_ASSETS;
			}
		}

		return tempSM;
	}

	/**
	 * Reuses a finished effect from the id's dead pool if there is one; otherwise it triggers the
	 * first alive effect again. The pools for id must already exist from parseXML.
	 */
	private void TriggerHD(int id){
		if(deadHD[id].size()>0){
			deadHD[id].get(0).Trigger(curMediaTime);
			aliveHD[id].add(deadHD[id].remove(0));
		}else{
			aliveHD[id].get(0).Trigger(curMediaTime);	
		}		
	}
	/**
	 * Each folder name under music in the assets must parse as an integer. If CYActivity.isActive
	 * turns false the method returns early, without filling the list or calling stopLoading.
	 */
	public void getLocalList(){
		if(songScrollList==null)songScrollList=new ScrollList(this,2);		
		ArrayList<LabelWithIcon> songV=new ArrayList<LabelWithIcon>();		
		String[] tempS=null;
		try {
			tempS=mActivity.getAssets().list("music");
		} catch (IOException e) {			
			e.printStackTrace();
		}
		for(int i=0;i<tempS.length;i++){
			if(!CYActivity.isActive){
				return;
			}
			SongMessage tempSM=getSongMessage(Integer.parseInt(tempS[i]), Tools.FROM_ASSETS, null);
			if(tempSM!=null){
				SongLabel tempSL=new SongLabel(this,tempSM);
				songV.add(tempSL);
			}
		}
		// sort songs by id
		for(int i=0;i<songV.size();i++){
			for(int j=0;j<songV.size()-i-1;j++){
				SongLabel temp1=(SongLabel)songV.get(j);
				SongLabel temp2=(SongLabel)songV.get(j+1);
				if(temp1.mSM.id>temp2.mSM.id){
					SongLabel t=temp1;
					songV.set(j, temp2);
					songV.set(j+1, t);
				}
			}
		}
		// The sorted labels fill list page 0, the list is placed in the board at offset -144, 13,
		// and loading is hidden with no fade.
		songScrollList.setListPage(0, songV);
		songScrollList.updateList(2);
		songScrollList.setContainer((ListBoard)localListUI[0], -144, 13);
		stopLoading(0,0);
	}

	/**
	 * Releases the GL buffers of every parsed sprite, the loading sprite and the help dialog;
	 * Dlg_help is set to null, so the next help visit builds it again.
	 */
	public void releaseHardwareBuffers(GL10 gl) {
		if(mSpriteArray!=null){			
			for(int i=0;i<mSpriteArray.length;i++){
				if(mSpriteArray[i]!=null)mSpriteArray[i].releaseHardwareBuffers(gl);
			}
		}
		loading.mainSprite.releaseHardwareBuffers(gl);
		if(Dlg_help!=null){
			Dlg_help.releaseHardwareBuffers(gl);
			Dlg_help=null;
		}
	}
	
	
	
}
