/*
 * Loads one song's note chart and its theme's XML, then runs the game frame by frame on that data.
 * The constructor must call loadNote before parseXML, because parseXML ends by building notes from
 * the chart, and parseXML fills TAG before the constructor loads the game UI sprites with it.
 * parseXML turns the theme's file list into draw nodes, click effects, track data and pools of
 * hot-zone effects indexed by id; the static pools and TAG are shared by every instance. step
 * advances media time, spawns due notes, resolves taps, slides and lifts, and runs effects, while
 * draw renders the same draw-node list in order under a scissor box. The first draw after
 * construction or restart loads textures, sets the music, triggers hot zone 0 and calls Play.
 */
package com.zenvara.local;

import com.angle.AngleAbstractSprite;
import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleUI;
import com.angle.AngleVector;
import com.menu.BitmapLoad;
import com.menu.Dialog;
import com.menu.ElementOfUI;
import com.menu.MenuUI;
import com.menu.SongMessage;
import com.menu.UIButton;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import xml.EP;
import xml.Effect;
import xml.FileNode;
import xml.LZ;
import xml.PS;
import xml.Sax_Array;
import xml.Sax_Effect;
import xml.Sax_Info;
import xml.Sax_Lz;
import xml.Sax_MultiEffect;
import xml.Sax_SpriteList;
import xml.Sprite;
import xml.VirtualTrack;

public class gameCanvas extends AngleUI {

	MenuUI menu;//主菜单界面

	static String[] TAG;

	/**
	 * Effect pools per hot-zone id. deadHD holds idle copies and aliveHD holds running ones; a
	 * trigger moves one from dead to alive, and step moves it back once its run returns false.
	 */
	private static ArrayList<EP>[] aliveHD, deadHD;// 热区

	/**
	 * Set per hot-zone id while the theme files are parsed; step and tapNote read it to choose
	 * TriggerHD_ps (value 2) or TriggerHD_ek.
	 */
	int[] HD_type;// 0=不存在，1=Effect，2=PS，3=按键数据
	/**
	 * Key data from parseWay 5 files; TriggerHD_ek acts on it only for ids that have no effect
	 * pool.
	 */
	private HD_KEYS[] keysHD;

	/**
	 * Indexed by the Sax_MultiEffect index of parseWay 6 (TL) and parseWay 3 (TB) files; step
	 * reads mTB[curTLID] for the current layout's per-track hot zones.
	 */
	TLData mTL[];// TLData数据
	TBData mTB[];

	/**
	 * Each row is read by getPreTime as [target speed, transition length in ms, segment start in
	 * ms]; start times are shifted by the CPU-dependent offset in loadNote.
	 */
	private int speed[][];
	/**
	 * Rows are padded to 6 columns in loadNote, and column 5 is a time shifted by the same offset
	 * as the speed starts.
	 */
	float acc[][];// 属性按规定顺序存储
	float acc_[][];
	float speedOri;
	/**
	 * Rows of acc followed by rows of acc_, built in the constructor; it is the same array as acc
	 * when there is no acc_.
	 */
	float accTotal[][];
	//#################NoteData数据
	private ArrayList<NoteData> noteDataV;
	/**
	 * Notes in chart order; noteLoop walks them with curNoteIndex and restart rebuilds them from
	 * noteDataV.
	 */
	private Note1[] notes;
	/**
	 * Notes currently in play. noteLoop inserts new ones at index 0, so iterating from the end
	 * visits the earliest-spawned note first.
	 */
	private ArrayList<Note1> aliveNoteL;
	//#################
	private ArrayList<Effect> aliveClickEL;
	/**
	 * One row per track with 5 slots, filled from the parseWay 4 file; TriggerCE chooses a slot
	 * per hit.
	 */
	private Effect[][] mClickEffect;
	/**
	 * Built in theme file order: draw walks it forward, so later files draw on top, and step runs
	 * it backwards. TriggerHD_ek uses the ids in key data as indexes into this list.
	 */
	private ArrayList<DrawNode> mDrawElementL;

	VirtualTrack[] VT;
	/**
	 * Index is a pointer id (0..2) and the value is the track whose hot-zone effect that pointer
	 * started; lifting the pointer stops that effect.
	 */
	private byte[] pointer_trackID = { -1, -1, -1 };// 鼠标id和tb位置对应
	/**
	 * Hot-zone effect currently attached to each track by a tap or slide; it is stopped before a
	 * new one replaces it.
	 */
	private EP[] trackEP = new EP[4];

	/**
	 * Start and end point of each track from info.xml. End point x drives touch edges, the
	 * horizontal tap fallback, miss text and click effect positions.
	 */
	AngleVector[] curTSPoint;// 关键点存储
	AngleVector[] curTEPoint;
	/**
	 * Count of end points; more than 3 switches the global viewport sizes in parseXML.
	 */
	byte trackNum;// 多少条轨道

	AngleVector OP;
	int nearDis;
	int curIndexOfSpeed;// 当前速度段
	int t0AnimType;
	int mType, lType, dType;
	int clipY;
	boolean isDLTail;
	boolean defaultSlideEffect;
	int seColor;
	/**
	 * Default in parseXML is 20 units outside the viewport on every side: {-20, VPH+20, -VPW/2-20,
	 * VPW/2+20}.
	 */
	int ScreenEdge[];// 判定是否在屏幕内，没有直接去掉这个音符

	boolean isLostScreen;// 是否到后台了
	//游戏总时间
	int TotalTime, saveMediaTime;

	/**
	 * Per track, a left and right offset from the track's end x, each half the gap to the
	 * neighbour plus 1, with ±200 at the outer sides. End x of -100, 0, 100 gives {-200,51},
	 * {-51,51}, {-51,200}.
	 */
	int[][] touchEdge;// 触碰区域
	byte curTLID;// 当前TL界面ID
	int curNoteIndex;// 当前音符序列

	/**
	 * Wall-clock ms at media time 0, so curMediaTime = now - startTime; Play and the resync in
	 * step back-date it.
	 */
	private long startTime;// 用来同步到媒体
	/**
	 * Accuracy at song end is HitCount / (HitCount + notHitCount), with comboAdd and comboClear
	 * counting each.
	 */
	private int HitCount;
	private int notHitCount;

	/**
	 * True after the constructor or restart. The next draw uses it to load textures, set the music
	 * and start playback, then clears it.
	 */
	boolean isOneAllDraw;// 首次绘制时加载资源

	AngleAbstractSprite[] UISpriteArray;

	/**
	 * Sets up the chart, the theme and the game UI in a fixed order: chart data first, theme next
	 * (it needs the chart and sets TAG), then UI sprites taken from the game UI list.
	 */
	public gameCanvas(CYActivity activity, MenuUI m) {
		super(activity);
		menu = m;
		menu.maxCombo = 0;
		curIndexOfSpeed = 0;
		// One tap position per pointer id, matching the three-entry isUp arrays.
		ClickPos = new AngleVector[] { new AngleVector(), new AngleVector(),
				new AngleVector() };// 按点置空
		//设置UI
		loadNote(menu.Dlg_Song.mSongMessage);// 得到基本信息

		parseXML(menu.Dlg_Song.mSongMessage);

		// accTotal puts the rows of acc_ after the rows of acc. For example, 3 rows of acc and 2
		// of acc_ give 5 rows, with acc_ at indexes 3 and 4.
		if (acc_ != null) {// 合并
			int accL = acc.length;
			accTotal = new float[acc_.length + accL][];
			for (int i = 0; i < accL; i++) {
				accTotal[i] = acc[i];
			}
			for (int i = 0; i < acc_.length; i++) {
				accTotal[i + accL] = acc_[i];
			}
		} else {
			accTotal = acc;
		}

		// Loads the shared game UI sprite list from assets: TAG[18] is passed to the handler and
		// TAG[19] is the file opened.
		Sax_SpriteList slHandler = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();// 创建工程
			SAXParser sp = spf.newSAXParser();// 创建解析
			slHandler = new Sax_SpriteList(mActivity,TAG[18],Tools.FROM_ASSETS);// 创建处理实例
			InputStream is = mActivity.getResources().getAssets().open(TAG[19]);// 读取文件
			sp.parse(is, slHandler);// 开始解析
			is.close();// 关闭文件流
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Indexes used below: 0-2 boards, 3 timer, 4 score digits, 5 combo bar, 6 led, 7 factor
		// bar, 8 pause button, 9 dialog button frame, 10-12 and 17 button labels, 13 countdown, 14
		// miss text, 15 touch bar, 16 pause dialog.
		UISpriteArray = slHandler.getSprites();

		// Full-screen fade overlay built from a 16x16 image; action 5 is the state in which step
		// and draw skip it.
		black=new Black(this, new AngleSprite(new AngleSpriteLayout(mActivity.mGLSurfaceView,
		BitmapLoad.createFromAssets(TAG[20]),16,16)));
		black.setAction(5, 0);

		comboBar = new AngleSprite(UISpriteArray[5].roLayout);
		Btn_Pause = new UIButton();
		Btn_Pause.setSprite(UISpriteArray[8], 20);

		// The pause dialog uses the fade overlay sprite as its backdrop and stacks four buttons at
		// y offsets 1, 61, 121 and -95, each with a frame and a label child.
		Dlg_Pause = new Dialog(this);
		Dlg_Pause.setSprite(UISpriteArray[16], 1000);
		Dlg_Pause.setAction(5, 0);
		Dlg_Pause.Init(0, Tools.VPH / 2);
		Dlg_Pause.setBack(black.mainSprite);
		Btn_Dlg = new UIButton[4];
		Btn_Dlg[0] = new UIButton();
		Btn_Dlg[0].setSprite(UISpriteArray[9], 5);
		Btn_Dlg[0].setID(gameCanvas.ID_CONTINUE);
		Btn_Dlg[0].addChild(new ElementOfUI(), 0, 0);
		Btn_Dlg[0].children.get(0).setSprite(UISpriteArray[10], 0);
		Dlg_Pause.addChild(Btn_Dlg[0], 0, 1);
		
		Btn_Dlg[1] = new UIButton();
		Btn_Dlg[1].setSprite(UISpriteArray[9], 5);
		Btn_Dlg[1].setID(gameCanvas.ID_RESTART);
		Btn_Dlg[1].addChild(new ElementOfUI(), 0, 0);
		Btn_Dlg[1].children.get(0).setSprite(UISpriteArray[11], 0);
		Dlg_Pause.addChild(Btn_Dlg[1], 0, 61);
		
		Btn_Dlg[2] = new UIButton();
		Btn_Dlg[2].setSprite(UISpriteArray[9], 5);//设置精灵和索引
		Btn_Dlg[2].setID(gameCanvas.ID_BACKMENU);//设置id
		Btn_Dlg[2].addChild(new ElementOfUI(), 0, 0);//添加子元素
		Btn_Dlg[2].children.get(0).setSprite(UISpriteArray[12], 0);
		Dlg_Pause.addChild(Btn_Dlg[2], 0, 121);
		
		Btn_Dlg[3] = new UIButton();
		Btn_Dlg[3].setSprite(UISpriteArray[9], 5);//设置精灵和索引
		Btn_Dlg[3].setID(gameCanvas.ID_SCREEN);//设置id
		Btn_Dlg[3].addChild(new ElementOfUI(), 0, 0);//添加子元素
		Btn_Dlg[3].children.get(0).setSprite(UISpriteArray[17], 0);
		Dlg_Pause.addChild(Btn_Dlg[3], 0, -95);
		// Three tracks use all three boards, with score and led on the right board. Otherwise
		// there are two boards, and the score is not drawn.
		if (trackNum == 3) {
			UIBoard = new AngleSprite[3];
			UIBoard[0] = (AngleSprite) UISpriteArray[0];
			UIBoard[1] = (AngleSprite) UISpriteArray[1];
			UIBoard[2] = (AngleSprite) UISpriteArray[2];
			UIBoard[0].mPosition.set(0, 0);
			UIBoard[1].mPosition.set(-Tools.VPW / 2, Tools.VPH / 2);
			UIBoard[2].mPosition.set(Tools.VPW / 2, Tools.VPH / 2);

			mLed = new Led(UISpriteArray[6].roLayout, UIBoard[2]);
			stageBar = new ScoreFactor(UISpriteArray[7], UIBoard[1]);
			Btn_Pause.setPos(Tools.VPW / 2, 0);
			mTime = new Time(UISpriteArray[3].roLayout, -151);
		} else {
			UIBoard = new AngleSprite[2];
			UIBoard[0] = (AngleSprite) UISpriteArray[1];
			UIBoard[1] = (AngleSprite) UISpriteArray[2];
			// When SH reaches the viewport width VW, boards and pause button sit at the viewport
			// edges (±VPW/2); otherwise they are pulled in to ±SH/2.
			if (mActivity.SH >= Tools.VW) {
				UIBoard[0].mPosition.set(-Tools.VPW / 2, Tools.VPH / 2);
				UIBoard[1].mPosition.set(Tools.VPW / 2, Tools.VPH / 2);

				Btn_Pause.setPos(Tools.VPW / 2, 0);
				mTime = new Time(UISpriteArray[3].roLayout, -249);
			} else {
				UIBoard[0].mPosition.set(-mActivity.SH / 2, Tools.VPH / 2);
				UIBoard[1].mPosition.set(mActivity.SH / 2, Tools.VPH / 2);

				Btn_Pause.setPos(mActivity.SH / 2, 0);
				mTime = new Time(UISpriteArray[3].roLayout, -mActivity.SH / 2 + 7);
			}
			mLed = new Led(UISpriteArray[6].roLayout, UIBoard[1]);
			stageBar = new ScoreFactor(UISpriteArray[7], UIBoard[0]);
		}

		comboBar.mPosition.set(-Tools.VPW / 2, Tools.VPH / 2);

		// The score is only drawn when there are three tracks (see draw).
		mScore = new Number(0, 20, UISpriteArray[4].roLayout);
		mScore.setNum(0);

		// A fixed pool of 10 slide bars. A tap takes one only if the dead list is non-empty, so at
		// most 10 are active, and draw returns finished ones.
		SBarAliveV = new ArrayList<TouchBar>();// 内存中
		SBarDeadV = new ArrayList<TouchBar>();
		for (int i = 0; i < 10; i++) {
			SBarDeadV.add(new TouchBar(this, UISpriteArray[15].roLayout, seColor));
		}

		// Action 5 leaves the countdown idle, so step and draw skip it.
		mCD = new Countdown(this, UISpriteArray[13], 0, Tools.VPH / 2);//开始时的倒计时
		mCD.setAction(5, 0);//开始默认不启动

		// A ring of 10 reusable miss labels; addMiss cycles through them with textIndex.
		text_Miss = new Text[10];
		for (int i = 0; i < text_Miss.length; i++) {
			text_Miss[i] = new Text(UISpriteArray[14]);
		}
		textL = new ArrayList<Text>(text_Miss.length);// 声明textV

		isOneAllDraw = true;
	}

	/**
	 * 加载音符数据信息
	 * sm：歌曲信息
	 */
	public void loadNote(SongMessage sm) {
		// If parser creation fails, sp stays null and the parse below throws NullPointerException,
		// which no catch here handles.
		SAXParser sp = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();// 创建工程
			sp = spf.newSAXParser();// 创建解析
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		}
		
		int decoderOffset = 10;
		int mediaOffset = 80;
		Sax_Note handler;
		// Fast devices (more than one core or above 1000 MHz) get a 10 ms offset and others get 80
		// ms. The same offset is passed to the handler and added to the speed and acc times below.
		if (mActivity.CPU_COUNT > 1 || mActivity.CPU_MAXHZ > 1000) {
			handler = new Sax_Note(decoderOffset);
		} else {
			handler = new Sax_Note(mediaOffset);
		}
		// Reads music/<id>/<selectedDiff>.xml from assets; charts from other sources are not
		// parsed here.
		if (sm.musicFrom == Tools.FROM_ASSETS) {// 用assets路径
			InputStream is;
			try {
				is = mActivity.getAssets().open("music" + "/" + sm.id + "/" +
						sm.selectedDiff + ".xml");// 读取文件
				sp.parse(is, handler);// 开始解析
				is.close();// 关闭文件流
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		speed = (int[][]) handler.getData("speed");
		acc = (float[][]) handler.getData("acc");

		// Only row 0's length is checked. Short rows [a,b,c,t] become [a,b,c,0,0,t], so the time
		// always sits in column 5 for the offset loop below.
		if (acc[0].length < 6) {// 必须6个才有效
			float[][] accT = new float[acc.length][6];
			for (int i = 0; i < acc.length; i++) {
				accT[i] = new float[] { acc[i][0], acc[i][1], acc[i][2], 0, 0,
						acc[i][3] };
			}
			acc = accT;
		}
		if (mActivity.CPU_COUNT > 1 || mActivity.CPU_MAXHZ > 1000) {
			for (int i = 0; i < speed.length; i++) {
				speed[i][2] += decoderOffset;
			}
			for (int i = 0; i < acc.length; i++) {
				acc[i][5] += decoderOffset;
			}
		} else {
			for (int i = 0; i < speed.length; i++) {
				speed[i][2] += mediaOffset;
			}
			for (int i = 0; i < acc.length; i++) {
				acc[i][5] += mediaOffset;
			}
		}
		// Pins the first speed segment back to time 0 after the offset was added, so the chart
		// starts at a defined speed.
		speed[0][2] = 0;// 速度基础
		// Factor that getPreTime multiplies every chart speed by to get a lead time in ms.
		speedOri = 6.3636365F;// 这点很特殊

		// noteDataV is kept so that parseXML and restart can build fresh notes from it.
		noteDataV = handler.getNoteDataV();
		// acc_ is read after the padding and offset steps, so its rows are neither padded nor
		// shifted.
		acc_ = (float[][]) handler.getData("acc_");
	}

	/**
	 * 根据音符数据创建音符们
	 */
	public void createNotes(ArrayList<NoteData> noteDataV) {
		// Two passes: every Note1 must exist before setHeadEnd links notes against the whole
		// array.
		notes = new Note1[noteDataV.size()];
		for (int i = 0; i < notes.length; i++) {
			notes[i] = new Note1(this, noteDataV.get(i));
		}
		for (int i = 0; i < notes.length; i++) {
			notes[i].setHeadEnd(notes);
		}
	}

	public void parseXML(SongMessage sm) {
		// TAG is static and filled once. Entries 0-1 are theme file names, 2-17 are keys looked up
		// in info.xml, and 18-20 are game UI assets used by the constructor.
		if (TAG == null) {
			TAG = new String[] { 
					"/spriteList.xml", "/info.xml", "trackS", "trackE",
					"op", "vTrack", "s_dType", "s_mType", "s_lType",
					"s_t0Anim","s_isDLTail","s_clip", "edge", "LHP",
					"LHP2", "s_defaultSE", "s_SEcolor", "files","game","game/UIsL.xml","black.png"
					};
		}
		SAXParser sp = null;
		InputStream is;
		/**精灵们的**/
		Sax_SpriteList slHandler = null;
		// The theme's sprite list comes from assets or the file system, depending on
		// themeDataFrom. An IOException returns before anything else in the theme is built.
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();// 创建工程
			sp = spf.newSAXParser();// 创建解析
			slHandler = new Sax_SpriteList(mActivity,sm);// 创建处理实例
			if(sm.themeDataFrom==Tools.FROM_ASSETS){
				is = mActivity.getResources().getAssets().open(
					sm.themeDataPath + TAG[0]);// 读取文件
			}else{
				is=new FileInputStream(sm.themeDataPath + TAG[0]);
			}
			sp.parse(is, slHandler);// 开始解析
			is.close();// 关闭文件流
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		mSpriteArray = slHandler.getSprites();// 读取精灵列表
		
		// One sync Sprite per theme sprite slot, left null where the sprite is null; restart
		// repeats this.
		Sprite.mSpriteSynArray = null;// 先清空
		Sprite.mSpriteSynArray = new Sprite[mSpriteArray.length];// 先创建
		for (int i = 0; i < Sprite.mSpriteSynArray.length; i++) {
			if (mSpriteArray[i] != null) {
				Sprite.mSpriteSynArray[i] = new Sprite();
			}
		}
		
		/**信息的**/
		Sax_Info infoHandler = new Sax_Info();// 自定义接口
		try {
			if(sm.themeDataFrom==Tools.FROM_ASSETS){
				is = mActivity.getResources().getAssets().open(
					sm.themeDataPath + TAG[1]);// 读取文件
			}else{
				is=new FileInputStream(sm.themeDataPath + TAG[1]);
			}
			sp.parse(is, infoHandler);// 开始解析
			is.close();// 关闭文件流
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// without its info the theme cannot play: draw takes the resource-error way
			mSpriteArray = null;
			return;
		}
		
		// Only the first entry of each track's point list is used, with [1] and [2] as x and y.
		int[][][] TSPoints = (int[][][]) infoHandler.getData(TAG[2]);
		int[][][] TEPoints = (int[][][]) infoHandler.getData(TAG[3]);
		
		// The optional op entry holds origin x, y and nearDis in that order.
		int[] tempIArr = (int[]) infoHandler.getData(TAG[4]);
		if (tempIArr != null) {
			OP = new AngleVector(tempIArr[0], tempIArr[1]);
			nearDis = tempIArr[2];
		}

		curTSPoint = new AngleVector[TSPoints.length];// 点初始化
		curTEPoint = new AngleVector[TEPoints.length];
		for (int i = 0; i < curTSPoint.length; i++) {
			curTSPoint[i] = new AngleVector(TSPoints[i][0][1],
					TSPoints[i][0][2]);// 点本身
			curTEPoint[i] = new AngleVector(TEPoints[i][0][1],
					TEPoints[i][0][2]);// 点本身
		}
		trackNum = (byte) curTEPoint.length;

		// More than 3 tracks switches the global Tools sizes: the viewport becomes 512x320 and VH
		// and VW are swapped, which affects all later layout code.
		if (trackNum > 3) {
			Tools.VPH= 320;
			Tools.VPW = 512;
			int temp=Tools.VH;
			Tools.VH=Tools.VW;
			Tools.VW=temp;

		}
		// Edges for one track are relative to its own end x; the outermost sides get a wide fixed
		// reach instead of a midpoint.
		touchEdge = new int[trackNum][2];
		for (int i = 0; i < trackNum; i++) {
			if (i == 0) {// 第一条路
				touchEdge[i][0] = -200;// 特殊区域，左滑

				touchEdge[i][1] = (int) ((curTEPoint[i + 1].mX - curTEPoint[i].mX) / 2f) + 1;
			} else if (i == trackNum - 1) {// 最后一条路
				touchEdge[i][0] = -(int) ((curTEPoint[i].mX - curTEPoint[i - 1].mX) / 2f) - 1;// 中间点

				touchEdge[i][ 1] = 200;// 特殊区域，右滑
			} else {
				touchEdge[i][0] = -(int) ((curTEPoint[i].mX - curTEPoint[i - 1].mX) / 2f) - 1;
				touchEdge[i][1] = (int) ((curTEPoint[i + 1].mX - curTEPoint[i].mX) / 2f) + 1;
			}
		}// 必然为最左右路编两侧

		// The static glPoints share these same vector arrays, so moving a point here also moves it
		// there.
		VirtualTrack.glPoints[0] = curTSPoint;
		VirtualTrack.glPoints[1] = curTEPoint;
		VirtualTrack[] tempVT = (VirtualTrack[]) infoHandler.getVT(TAG[5]);
		// A single virtual track is shared as the same instance by every track.
		if (tempVT.length == 1) {// 复制转场
			VT = new VirtualTrack[curTEPoint.length];
			for (int i = 0; i < VT.length; i++) {
				VT[i] = tempVT[0];
			}
		} else {
			VT = tempVT;
		}

		// Each optional integer setting defaults to 0 when absent; a present value goes through
		// Integer.parseInt.
		String tempStr = (String) infoHandler.getData(TAG[6]);
		if (tempStr == null) {
			dType = 0;
		} else {
			dType = Integer.parseInt(tempStr);
		}

		tempStr = (String) infoHandler.getData(TAG[7]);
		if (tempStr == null) {
			mType = 0;
		} else {
			mType = Integer.parseInt(tempStr);
		}

		tempStr = (String) infoHandler.getData(TAG[8]);
		if (tempStr == null) {
			lType = 0;
		} else {
			lType = Integer.parseInt(tempStr);
		}

		tempStr = (String) infoHandler.getData(TAG[9]);
		if (tempStr == null) {
			t0AnimType = 0;
		} else {
			t0AnimType = Integer.parseInt(tempStr);
		}
		
		tempStr = (String) infoHandler.getData(TAG[10]);
		if (tempStr == null) {
			isDLTail = false;
		} else {
			isDLTail = Boolean.parseBoolean(tempStr);
		}

		// -1000 means "no clip"; draw checks for it before narrowing the scissor around notes.
		tempStr = (String) infoHandler.getData(TAG[11]);
		if (tempStr == null) {
			clipY = -1000;
		} else {
			clipY = Integer.parseInt(tempStr);
		}

		ScreenEdge = (int[]) infoHandler.getData(TAG[12]);
		if (ScreenEdge == null) {
			ScreenEdge = new int[] { -20, Tools.VPH + 20, ((-Tools.VPW / 2) - 20), 
					Tools.VPW / 2 + 20 };
		}


		// LHP is read as [origin x, origin y, cell size, enable flag]. When enabled, the light
		// grid is VPH/cell rows by VPW/cell+1 columns; with 320x512 and cell 32 that is 10 by 17.
		int[] lhParam = (int[]) infoHandler.getData(TAG[13]);
		Effect.lhParam = lhParam;

		if (lhParam != null&&lhParam[3]!=0) {
			Effect.eLight = new Effect[Tools.VPH / lhParam[2]][Tools.VPW
					/ lhParam[2] + 1];
		}
		Effect.lhParam2 = (int[][][]) infoHandler.getData(TAG[14]);
		int[][][] tempP2 = Effect.lhParam2;
		// This step uses lhParam for the origin, so it expects LHP whenever LHP2 is present.
		// Four-element points fold [3] into the bits above 8 of [2]: [2]=5 and [3]=2 give 517.
		if (tempP2 != null) {
			int ox = lhParam[0];
			int oy = lhParam[1];

			for (int i = 0; i < tempP2.length; i++) {
				for (int k = 0; k < tempP2[i].length; k++) {
					int[] tempPoint = tempP2[i][k];
					tempPoint[0] += ox;
					tempPoint[1] += oy;
					if (tempPoint.length == 4) {
						tempPoint[2] = (tempPoint[3] << 8) | tempPoint[2];
					}
				}
			}
		}

		// The slide colour is only read when the default slide effect is on; Integer.decode
		// accepts prefixes such as 0x or #, and the colour defaults to opaque white.
		tempStr = (String) infoHandler.getData(TAG[15]);
		if (tempStr == null) {
			defaultSlideEffect = true;
		} else {
			defaultSlideEffect = Boolean.parseBoolean(tempStr);
		}
		if (defaultSlideEffect == true) {
			tempStr = (String) infoHandler.getData(TAG[16]);
			if (tempStr == null) {
				seColor = 0xffffffff;
			} else {
				seColor = Integer.decode(tempStr);
			}
		}

		ArrayList<FileNode> fileV = (ArrayList<FileNode>) infoHandler.getData(TAG[17]);

		// The pools are static, so they are allocated once and again only after UIclear nulls
		// them. Hot-zone ids must be 0..39 and TL/TB indexes 0..9.
		if (deadHD == null) {// 防止不存在->没有new，所以要加判断
			deadHD = new ArrayList[40];
			aliveHD = new ArrayList[40];
			HD_type = new int[40];
		}

		if (keysHD == null) {
			keysHD = new HD_KEYS[40];
		}
		if (mTL == null) {
			mTL = new TLData[10];
		}
		if (mTB == null) {
			mTB = new TBData[10];
		}

		mDrawElementL = new ArrayList<DrawNode>();
		DefaultHandler dh = null;
		for (int i = 0; i < fileV.size(); i++) {// 开始读取了
			FileNode tempFN = fileV.get(i);

			// parseWay selects the handler: 1 single effect, 2 particle system, 3 track data (TB),
			// 4 click effects, 5 hot-zone key data, 6 layout data (TL).
			if (tempFN.parseWay == 1) {// 普通效果
				dh = new Sax_Effect(mSpriteArray);
			} else if (tempFN.parseWay == 4
					|| tempFN.parseWay == 3
					|| tempFN.parseWay == 6) {// 多效果处理
				dh = new Sax_MultiEffect(mSpriteArray);
			} else if (tempFN.parseWay == 2) {// 粒子
				dh = new Sax_Lz(mSpriteArray);
			} else if (tempFN.parseWay == 5) {
				dh = new Sax_Array();
			}
			try {
				if(sm.themeDataFrom==Tools.FROM_ASSETS){
					is = mActivity.getResources().getAssets().open(
						sm.themeDataPath + "/" + tempFN.path);// 读取文件
				}else{
					is=new FileInputStream(sm.themeDataPath + "/" + tempFN.path);
				}
				// The finally closes the stream even when parsing throws; that error is then only
				// printed, and the code below reads whatever the handler holds.
				try {
					sp.parse(is, dh);// 开始解析
				} finally {
					is.close();// 关闭文件流
				}
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Key data type 0 stores particle controls (draw-list index, stop flag, speed
			// factors), type 1 a layout id and type 2 animation ids; TriggerHD_ek interprets them.
			if (tempFN.parseWay == 5) {// 热区按键数据
				Sax_Array tempSax = (Sax_Array) dh;// 获取类型

				int hdID = Integer.parseInt((String) tempSax.getData("s_hdId"));
				HD_type[hdID] = 3;

				keysHD[hdID] = new HD_KEYS();
				int type = Integer.parseInt((String) tempSax.getData("s_type"));
				keysHD[hdID].type = type;

				if (type == 0) {
					keysHD[hdID].data = (int[]) tempSax.getData("data");
					keysHD[hdID].dataF = (float[]) tempSax.getData("dataF");
				} else if (type == 1) {
					keysHD[hdID].data = new int[1];
					keysHD[hdID].data[0] = Integer.parseInt((String) tempSax
							.getData("s_tlId"));// 取整一个数
				} else if (type == 2) {
					keysHD[hdID].data = (int[]) tempSax.getData("data");
					keysHD[hdID].data2 = (int[][][]) tempSax.getData("data2");
				}

			} else if (tempFN.parseWay == 1) {

				Sax_Effect tempSax = (Sax_Effect) dh;// 获取类型
				Effect tempE = (Effect) tempSax.getEffect(null);// 解析出
				// An effect without a time list becomes hot zone hdID: hd_count idle copies are
				// made up front and one T_HD node draws them all. An effect with a time list is
				// drawn directly.
				if (tempE.time == null) {// 热区
					int hdID = tempSax.getHDID();
					HD_type[hdID] = 1;
					int hd_count = tempSax.getHDCount();
					deadHD[hdID] = new ArrayList<EP>(hd_count);
					aliveHD[hdID] = new ArrayList<EP>(hd_count);
					for (int k = 0; k < hd_count; k++) {
						deadHD[hdID].add(tempE.copySelf());
					}
					DrawNode dn = new DrawNode(DrawNode.T_HD, hdID);
					mDrawElementL.add(dn);
				} else {
					DrawNode dn = new DrawNode(DrawNode.T_EFFECT, tempE);
					mDrawElementL.add(dn);
				}
			} else if (tempFN.parseWay == 2) {

				Sax_Lz tempSax = (Sax_Lz) dh;// 获取类型
				PS tempL = tempSax.getPS();
				// Same split as for effects: a particle system without a time list becomes a
				// pooled hot zone of type 2.
				if (tempL.time == null) {
					int hdID = tempSax.getHDID();
					int hd_count = tempSax.getHDCount();
					HD_type[hdID] = 2;
					deadHD[hdID] = new ArrayList<EP>(hd_count);
					aliveHD[hdID] = new ArrayList<EP>(hd_count);
					for (int k = 0; k < hd_count; k++) {
						deadHD[hdID].add(tempL.copySelf());
					}
					DrawNode dn = new DrawNode(DrawNode.T_HD, hdID);
					mDrawElementL.add(dn);
				} else {
					DrawNode dn = new DrawNode(DrawNode.T_LZ, tempL);
					mDrawElementL.add(dn);
				}
			} else if (tempFN.parseWay == 6) {
				Sax_MultiEffect tempSax = (Sax_MultiEffect) dh;// 获取类型
				mTL[tempSax.index] = new TLData(tempSax, trackNum);
			} else if (tempFN.parseWay == 3) {

				Sax_MultiEffect tempSax = (Sax_MultiEffect) dh;// 获取类型
				// The notes' draw node is added where the index-0 track file appears in the list,
				// which fixes the depth at which notes are drawn.
				if (tempSax.index == 0) {
					aliveNoteL = new ArrayList<Note1>(20);
					DrawNode dn = new DrawNode(DrawNode.T_QIU, aliveNoteL);
					mDrawElementL.add(dn);
				}
				mTB[tempSax.index] = new TBData(tempSax, trackNum);
			} else if (tempFN.parseWay == 4) {
				Effect[][] tempEs = (Effect[][]) ((Sax_MultiEffect) dh).getEffect("click");

				// Click effects are one row per track by 5 slots. Slot 0 is shared by the note type.
				// With 1-2 entries, the last entry fills slots 1-4. With 3 entries, slots 1-3 take
				// entry 1 and slot 4 takes entry 2. With 5 entries, they map one to one. One row
				// is shared by all tracks.
				mClickEffect = new Effect[trackNum][5];// 每个轨道五个

				for (int k = 0; k < mClickEffect.length; k++) {// 初始化共享轨道属性
					// With a single row in the file, every track copies row 0; otherwise track k
					// copies row k.
					int t = (tempEs.length == 1) ? 0 : k;
					mClickEffect[k][0] = (Effect) tempEs[t][0].copySelf();
				}
				// Entry counts of 4 or more than 5 match no branch and leave slots 1-4 null.
				int tempLength = tempEs[0].length;
				if (tempLength <= 2) {// 共享所有
					for (int k = 0; k < mClickEffect.length; k++) {
						int t = (tempEs.length == 1) ? 0 : k;
						for (int z = 1; z < mClickEffect[k].length; z++) {
							mClickEffect[k][z] = (Effect) tempEs[t][tempLength - 1].copySelf();
						}
					}
				} else if (tempLength == 3) {// 小大共享
					for (int k = 0; k < mClickEffect.length; k++) {
						int t = (tempEs.length == 1) ? 0 : k;
						mClickEffect[k][1] = (Effect) tempEs[t][1].copySelf();
						mClickEffect[k][2] = (Effect) tempEs[t][1].copySelf();
						mClickEffect[k][3] = (Effect) tempEs[t][1].copySelf();
						mClickEffect[k][4] = (Effect) tempEs[t][2].copySelf();
					}
				} else if (tempLength == 5) {
					for (int k = 0; k < mClickEffect.length; k++) {
						int t = (tempEs.length == 1) ? 0 : k;
						for (int z = 1; z < mClickEffect[k].length; z++) {
							mClickEffect[k][z] = (Effect) tempEs[t][z].copySelf();
						}
					}
				}
				// All click effects live in one shared list that is drawn at this node's position.
				aliveClickEL = new ArrayList<Effect>(6);
				DrawNode dn = new DrawNode(DrawNode.T_CLICKEFFECT, aliveClickEL);
				mDrawElementL.add(dn);
			}
		}
		// Uses noteDataV from loadNote, so loadNote must already have run.
		createNotes(noteDataV);
	}

	public void Play() {
		// While the app is in the background nothing starts. startTime is back-dated by
		// curMediaTime so that the clock resumes where it stopped, and checkTime sets a resync
		// with the player after 500 ms.
		if (isLostScreen == false) {
			mActivity.Music.play();
			checkTime = 500;// 延迟后与播放器同步
			startTime = System.currentTimeMillis() - curMediaTime;
			isPlay = true;
		}
	}

	public void Pause() {
		// During play this stops the clock and shows the dialog at once when in the background, or
		// with a 100 delay otherwise. Music is paused only before the song end. When not playing,
		// it cancels a running countdown and shows the dialog.
		if (isPlay == true) {
			isPlay = false;
			if (isLostScreen) {
				Dlg_Pause.setAction(1, 0);
			} else {
				Dlg_Pause.setAction(1, 100);
			}
			if (curMediaTime < TotalTime) {
				mActivity.Music.pause();
			}

		} else {
			if(mCD.action!=5){
				mCD.setAction(5,0);
			}
			if (Dlg_Pause.action != 1) {
				Dlg_Pause.setAction(1, 0);
			}
		}
	}

	@Override
	public void step() throws InterruptedException {
		if (isPlay == true) {

			saveMediaTime = curMediaTime;
			// Media time comes from the wall clock. If less than 17 ms passed, the thread sleeps
			// the rest: a 5 ms step sleeps 12, adds 12 to the time and counts as 17.
			curMediaTime = (int) (System.currentTimeMillis() - startTime);

			step = curMediaTime - saveMediaTime;

			if (step < 17) {// 每帧至少17毫秒
				Thread.sleep(17 - step);
				curMediaTime += 17 - step;
				step = 17;
			}

			// Once the 500 ms countdown from Play runs out, time is taken from the player,
			// startTime is rebased on it and step is recomputed against the previous frame.
			if (checkTime > 0) {
				checkTime -= step;
				if (checkTime <= 0) {
					curMediaTime = mActivity.Music.getCurPlayTime();// 与播放器时间同步


					startTime = System.currentTimeMillis() - curMediaTime;
					step = curMediaTime - saveMediaTime;
				}
			}
			// curPreTime is how far ahead a note is spawned; noteLoop adds notes due within it.
			curPreTime = getPreTime(curMediaTime);

			Note.tailDisTime = curPreTime / 44;
			if (curMediaTime < TotalTime) {
				noteLoop();

				// Step results are: 4 a miss that keeps the note, -2 a miss that removes it, -1 a
				// silent removal. A miss shows a label and breaks the combo.
				for (int k = aliveNoteL.size() - 1; k >= 0; k--) {
					Note1 tempN = aliveNoteL.get(k);
					int result = tempN.Step();

					if (result == 4 || result == -2) {
						addMiss(tempN.trackID);
						comboClear();

						if (result == -2) {
							aliveNoteL.remove(k);
						}
					} else if (result == -1) {

						aliveNoteL.remove(k);
					}
				}

				// Link geometry is built only after every note has stepped, so both ends use this
				// frame's positions.
				for (int k = aliveNoteL.size() - 1; k >= 0; k--) {
					Note1 tempN = aliveNoteL.get(k);
					if (tempN.endLink != null) {
						tempN.genP1P2();
					}
				}

				TBData tbd = mTB[curTLID];
				// isClicked[k] holds the pointer id that tapped track k this frame, or -1; it is
				// reset after handling.
				for (byte k = 0; k < isClicked.length; k++) {// 各轨道的点击
					int tempP = isClicked[k];
					if (tempP != -1) {
						// On tracks with hot zones, a tap first stops the track's running effect
						// and unmaps pointers tied to it. It then maps this pointer to the track
						// and starts the track's hot zone, a particle system linked to the track
						// or an Effect.
						if (tbd.trackHDID != null) {
							if (trackEP[k] != null) {
								for (int zz = pointer_trackID.length - 1; zz >= 0; zz--) {
									if (pointer_trackID[zz] == k) {
										pointer_trackID[zz] = -1;
									}
								}
								trackEP[k].stop();
							}
							pointer_trackID[tempP] = k;
							int tHDID = tbd.trackHDID[k];
							if (HD_type[tHDID] == 2) {
								PS tempPS = TriggerHD_ps(tHDID,
										tbd.trackHDPorts[k]);
								tempPS.linkTrack(k);
								trackEP[k] = tempPS;
							} else {
								trackEP[k] = TriggerHD_ek(tHDID);
							}
						}
						boolean isYou = false;

						// Looks for the earliest-spawned tappable note on this track: not type 3,
						// head of its chain, in its hit window and not yet left. At most one note
						// is hit per tap.
						for (int z = aliveNoteL.size() - 1; z >= 0; z--) {
							Note1 tempN = aliveNoteL.get(z);

							if (tempN.type != 3
									&& k == tempN.trackID
									&& tempN.headLink == null
									&& tempN.isHappen()
									&& tempN.leaveType == 0) {
								tapNote(tempN, false);
								int tempSize = SBarDeadV.size();
								if (tempSize > 0) {
									TouchBar tempTB = SBarDeadV.remove(tempSize
											- 1);
									tempTB.Clicked(tempP, tempN);
									SBarAliveV.add(tempTB);
								}
								isYou = true;
								break;
							}
						}

						// Fallback when no note matched on the tapped track: any tappable note
						// whose track end lies within 80 units horizontally of the tap position.
						if (isYou == false) { // 容错机制,判定横向
							for (int z = aliveNoteL.size() - 1; z >= 0; z--) {
								Note1 tempN = aliveNoteL.get(z);

								if (Math.abs(curTEPoint[tempN.trackID].mX
										- ClickPos[tempP].mX) < 80
										&& tempN.type != 3
										&& tempN.headLink == null
										&& tempN.isHappen()
										&& tempN.leaveType == 0) {
									tapNote(tempN, false);
									int tempSize = SBarDeadV.size();
									if (tempSize > 0) {
										TouchBar tempTB = SBarDeadV
												.remove(tempSize - 1);
										tempTB.Clicked(tempP, tempN);
										SBarAliveV.add(tempTB);
									}
									break;
								}
							}
						}
						isClicked[k] = -1;// 这个位置点到了
					}
				}

				// The rest of the frame works on a copy of the lift flags; a flag in isUp_UI is
				// cleared only after its lift has been handled below.
				for (int i = isUp.length - 1; i >= 0; i--) {// 第一次拷贝
					isUp[i] = isUp_UI[i];
				}
				// Active slide bars report: 1 the link broke, 2 the slide reached the next linked
				// note, 3 the slide finished, 4 vibration should stop. Case 2 hits the next note
				// as a slide and moves the hot-zone effect to its track.
				for (int k = SBarAliveV.size() - 1; k >= 0; k--) {
					TouchBar tempTB = SBarAliveV.get(k);
					if (tempTB.Action > 0) {
						int result = tempTB.check();
						if (result == 1) {
							tempTB.sNote.LinkBreak();

							mActivity.zhenDong.Stop();
						} else if (result == 2) {
							tempTB.sNote.LinkOver();
							Note1 tempN = tempTB.eNote;

							tapNote(tempN, true);

							if (tbd.trackHDID != null) {
								// Stops the effect of the track the slide started on if this
								// pointer still owns one, then rebinds the pointer to the new
								// track's hot zone.
								if (pointer_trackID[tempTB.PointerID] != -1) {
									byte tempTID = tempTB.sNote.trackID;
									if (trackEP[tempTID] != null) {
										trackEP[tempTID].stop();
										trackEP[tempTID] = null;
									}
								}
								byte tempTID = tempN.trackID;
								if (trackEP[tempTID] != null) {
									for (int zz = pointer_trackID.length - 1; zz >= 0; zz--) {
										if (pointer_trackID[zz] == tempTID) {
											pointer_trackID[zz] = -1;
										}
									}
									trackEP[tempTID].stop();
								}
								pointer_trackID[tempTB.PointerID] = tempTID;
								int tHDID = tbd.trackHDID[tempTID];
								if (HD_type[tHDID] == 2) {
									PS tempPS = TriggerHD_ps(tHDID,
											tbd.trackHDPorts[tempTID]);
									tempPS.linkTrack(tempTID);
									trackEP[tempTID] = tempPS;
								} else {
									trackEP[tempTID] = TriggerHD_ek(tHDID);
								}
							}
							tempTB.changeTrack();
						} else if (result == 3) {
							Note1 tempN = tempTB.eNote;
							tempN.Clicked_Slide();
							tempTB.sNote.LinkOver();

							comboAdd();
							TriggerCE(tempN, 4);

							tempN.LinkBreak();
						} else if (result == 4) {
							mActivity.zhenDong.Stop();
						}
					}
				}
				// A lift stops and clears the hot-zone effect owned by that pointer, when the
				// layout has per-track hot zones.
				if (tbd.trackHDID != null) {
					for (int i = isUp.length - 1; i >= 0; i--) {
						if (isUp[i]) {
							isUp_UI[i] = false;
							byte pt = pointer_trackID[i];
							if (pt != -1 && trackEP[pt] != null) {
								trackEP[pt].stop();
								trackEP[pt] = null;
								pointer_trackID[i] = -1;
							}
						}
					}
				} else {
					for (int i = isUp.length - 1; i >= 0; i--) {
						if (isUp[i]) {
							isUp_UI[i] = false;
						}
					}
				}

				// Finished click effects leave the shared list, and finished hot-zone copies
				// return to the idle pool for reuse.
				for (int i = mDrawElementL.size() - 1; i >= 0; i--) {
					DrawNode tempDN = mDrawElementL.get(i);
					if (tempDN.type == DrawNode.T_EFFECT) {
						((Effect) tempDN.obj).run(curMediaTime);
					} else if (tempDN.type == DrawNode.T_LZ) {
						((PS) tempDN.obj).run(curMediaTime);
					} else if (tempDN.type == DrawNode.T_CLICKEFFECT) {
						for (int k = aliveClickEL.size() - 1; k >= 0; k--) {
							Effect tempE = aliveClickEL.get(k);
							if (tempE.run(curMediaTime) == false) {
								aliveClickEL.remove(k);
							}
						}
					} else if (tempDN.type == DrawNode.T_HD) {
						int hdID = tempDN.ID;
						ArrayList<EP> tempAliveHD = aliveHD[hdID];
						ArrayList<EP> tempDeadHD = deadHD[hdID];
						for (int k = tempAliveHD.size() - 1; k >= 0; k--) {
							EP tempSWA = tempAliveHD.get(k);
							if (tempSWA.run(curMediaTime) == false) {
								tempDeadHD.add(tempAliveHD.remove(k));
							}
						}
					}
				}
				stageBar.step();
				if(black.action!=5){
					black.step();
				}
				for (int i = textL.size() - 1; i >= 0; i--) {
					Text tempT = textL.get(i);
					tempT.step();
					if (tempT.action == 5) {
						textL.remove(i);
					}
				}
			} else {
				// At the song end the time is clamped, play stops, the fade starts, and score,
				// accuracy and best combo are written to the menu.
				curMediaTime=TotalTime;
				isPlay = false;

				black.setAction(1, 300,3);//开始淡出，之后进入成绩显示
				menu.Score = mScore.zhi;
				menu.Accuracy = (float) HitCount / (HitCount + notHitCount);
				if (comboCount > menu.maxCombo) {
					menu.maxCombo = comboCount;
				}
			}

		} else {
			
			// While paused or before play, only the countdown, pause dialog and fade advance.
			if(mCD.action!=5){
				mCD.step();
			}
			
			if(Dlg_Pause.action!=5){
				Dlg_Pause.step();
			}
			if(black.action!=5){
				black.step();
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		// The first frame draws every theme sprite once inside a zero-size scissor box, so nothing
		// reaches the screen. It then sets the music, which also gives the total time, resets the
		// time, triggers hot zone 0 and starts play.
		if (isOneAllDraw) {
			mActivity.mGLSurfaceView.mTextureEngine.loadTextures(gl);
			if (mSpriteArray != null) {

				gl.glEnable(GL10.GL_SCISSOR_TEST);
				gl.glScissor(0, 0, 0, 0);
				for (int i = 0; i < mSpriteArray.length; i++) {
					if (mSpriteArray[i] != null) {
						mSpriteArray[i].draw(gl);
					}
				}
				gl.glDisable(GL10.GL_SCISSOR_TEST);

				SongMessage tempSM = menu.Dlg_Song.mSongMessage;
				TotalTime = mActivity.Music.setMusic(
						mActivity, tempSM.songPath, tempSM.musicFrom);
				curMediaTime = 0;
				TriggerHD_ek(0);
				Play();

				isOneAllDraw = false;
			} else {// 资源错误，返回列表界面

				isOneAllDraw = false;
				black.gameIsOver = true;
				black.messageID = 3;
				mActivity.mGLSurfaceView.mTextureEngine.clearResourceTextures();
				black.mainSprite.roLayout.onDestroy();
				
				mActivity.mHD.sendEmptyMessage(22);
			}

		} else {
			if (black.gameIsOver == false) {
				gl.glEnable(GL10.GL_SCISSOR_TEST);
				// Every normal frame clips to the virtual screen, which is VW wide and centred on
				// OX.
				int startX = OX - Tools.VW / 2;
				gl.glScissor(startX, OY, Tools.VW, Tools.VH);// reset

				if (mDrawElementL != null) {

					for (int i = 0; i < mDrawElementL.size(); i++) {
						DrawNode tempDN = mDrawElementL.get(i);

						if (tempDN.type == DrawNode.T_EFFECT) {
							((Effect) tempDN.obj).draw(gl);

						} else if (tempDN.type == DrawNode.T_LZ) {
							((PS) tempDN.obj).draw(gl);
						} else if (tempDN.type == DrawNode.T_CLICKEFFECT) {
							for (int k = aliveClickEL.size() - 1; k >= 0; k--) {
								aliveClickEL.get(k).draw(gl);
							}
						} else if (tempDN.type == DrawNode.T_HD) {
							ArrayList<EP> tempAliveHD = aliveHD[tempDN.ID];
							for (int k = 0; k < tempAliveHD.size(); k++) {
								tempAliveHD.get(k).draw(gl);
							}
						} else if (tempDN.type == DrawNode.T_QIU) {
							int tempSize = aliveNoteL.size();

							// lType 0 draws note links under the notes, and lType 1 draws them
							// above.
							if (lType == 0) {
								for (int k = 0; k < tempSize; k++) {
									aliveNoteL.get(k).drawLink(gl);
								}
							}
							// Raises the scissor's lower edge to OY + VH - tempH, where tempH is
							// the track end's y plus clipY in screen units, so notes below that
							// line are clipped.
							if (clipY != -1000) {
								int tempH = (int) ((curTEPoint[0].mY + clipY) * Tools.SCREENBI);
								gl.glScissor(startX, OY + Tools.VH - tempH, Tools.VW, Tools.VH);
							}

							for (int k = 0; k < tempSize; k++) {
								aliveNoteL.get(k).draw(gl);
							}
							if (clipY != -1000) {
								gl.glScissor(startX, OY, Tools.VW, Tools.VH);// reset
							}

							if (lType == 1) {
								for (int k = 0; k < tempSize; k++) {
									aliveNoteL.get(k).drawLink(gl);
								}
							}
							// Slide bars are returned to the idle pool here in draw once their
							// Action becomes -1.
							for (int k = SBarAliveV.size() - 1; k >= 0; k--) {
								TouchBar tempTB = SBarAliveV.get(k);
								tempTB.Draw(gl);
								if (tempTB.Action == -1) {
									SBarDeadV.add(SBarAliveV.remove(k));
								}
							}
						}
					}
				}

				for (int i = textL.size() - 1; i >= 0; i--) {
					textL.get(i).draw(gl);
				}

				for (int i = 0; i < UIBoard.length; i++) {
					UIBoard[i].draw(gl);
				}

				Btn_Pause.draw(gl);

				// The timer shows whole seconds left.
				mTime.Paint(gl, (TotalTime - curMediaTime) / 1000);
				if (trackNum == 3) {
					mScore.Draw(gl);
				}

				int tempH = comboBar.roLayout.roHeight;

				// The combo bar fills in steps of 31 combos: the scissor shows comboCount % 31 /
				// 31 of its height. With a bar 62 high, combo 40 shows 18 units. From 124 combos
				// on, the whole bar is shown.
				if (comboCount < 31 * 4) {
					gl.glScissor(startX, OY, Tools.VW, (int) ((comboCount % 31
							* tempH / 31 + Tools.VPH - comboBar.mPosition.mY
							- tempH / 2) * Tools.SCREENBI));

				}
				comboBar.draw(gl);

				gl.glScissor(OX - Tools.VW / 2, OY, Tools.VW, Tools.VH);// reset

				mLed.Draw(gl);

				stageBar.draw(gl);

				if (Dlg_Pause.action != 5) {
					Dlg_Pause.draw(gl);
				}
				if (mCD.action != 5) {
					mCD.draw(gl);
				}
				if(black.action!=5){
					black.draw(gl);
				}
				
				gl.glDisable(GL10.GL_SCISSOR_TEST);
			} else {
				// After the fade ends the game, message 3 sends handler message 20 and message 2
				// sends message 2, both after releasing buffers. messageID is then reset to -1 so
				// each is sent once.
				if (black.messageID == 3) {
					releaseHardwareBuffers(gl);
					mActivity.mHD.sendEmptyMessage(20);
					black.messageID = -1;
				} else if (black.messageID == 2) {
					releaseHardwareBuffers(gl);
					mActivity.mHD.sendEmptyMessage(2);
					black.messageID = -1;
				}
				

			}
		}
	}

	int textIndex;
	ArrayList<Text> textL;
	Text[] text_Miss;

	Black black;
	
	AngleSprite comboBar;

	/**
	 * One slot per track, holding the id of the pointer that tapped it, or -1.
	 */
	int[] isClicked = { -1, -1, -1, -1 };// 各轨道点击的指针id，没有就-1

	/**
	 * Lift flags per pointer id.
	 */
	boolean[] isUp_UI = new boolean[3];// 鼠标抬起数组;
	boolean[] isUp = new boolean[3];// 鼠标抬起数组;

	Led mLed;
	Number mScore;
	ScoreFactor stageBar;

	AngleSprite[] UIBoard;
	Dialog Dlg_Pause;
	Time mTime;

	/**
	 * checkTime counts down in ms to the next sync with the player.
	 */
	private int comboCount, checkTime;
	private ArrayList<TouchBar> SBarAliveV, SBarDeadV;

	AngleVector[] ClickPos;

	final int UpLimited = 150, DownLimited = -210;// 以后再使用吧

	Countdown mCD;

	/**
	 * Button ids; the pause dialog's buttons carry continue, restart, back-to-menu and screen.
	 */
	static final int ID_PAUSE = 1, ID_CONTINUE = 2, ID_BACKMENU = 3,
			ID_RESTART = 4,ID_SCREEN=5;

	UIButton Btn_Pause;
	UIButton[] Btn_Dlg;

	/**
	 * Returns the game to its start: layout 0, empty lists, zero score and combo, effects rewound
	 * and hot-zone copies back in their pools. Setting isOneAllDraw makes the next draw set the
	 * music again and call Play.
	 */
	public void restart() {// 恢复原点
		curTLID = 0;
		menu.maxCombo = 0;// 设置最大combo为0；
		Sprite.mSpriteSynArray = null;// 先清空
		Sprite.mSpriteSynArray = new Sprite[mSpriteArray.length];// 先创建
		for (int i = 0; i < Sprite.mSpriteSynArray.length; i++) {
			if (mSpriteArray[i] != null) {
				Sprite.mSpriteSynArray[i] = new Sprite();
			}
		}
		if (aliveClickEL != null) {
			aliveClickEL.clear();
		}
		// Rewinds timed effects and particle systems to time index -1; particles are cleared and
		// effects get life state 1.
		for (int i = 0; i < mDrawElementL.size(); i++) {
			DrawNode tempDN = mDrawElementL.get(i);
			if (tempDN.type == DrawNode.T_LZ) {
				PS tempP = (PS) tempDN.obj;
				tempP.timeIndex = -1;
				tempP.clearLz();
			} else if (tempDN.type == DrawNode.T_EFFECT) {
				Effect tempE = (Effect) tempDN.obj;
				tempE.timeIndex = -1;
				tempE.mSG.lifeState = 1;
			}
		}
		Dlg_Pause.setAction(2, 0);
		aliveNoteL.clear();
		textL.clear();

		curNoteIndex = 0;
		mLed.setLevel(0);
		mScore.setNum(0);

		stageBar.clear();

		notHitCount = 0;
		HitCount = 0;
		comboCount = 0;

		for (int i = SBarAliveV.size() - 1; i >= 0; i--) {
			SBarDeadV.add(SBarAliveV.remove(i));// 移动到dead中
		}
		// Moves every running hot-zone copy back to its idle pool, clearing particle systems'
		// particles first.
		if (aliveHD != null) {// 有数组就有热区
			for (int i = 0; i < aliveHD.length; i++) {
				if (aliveHD[i] != null) {

					if (HD_type[i] == 2) {// PS
						for (int k = aliveHD[i].size() - 1; k >= 0; k--) {
							PS tempPS = (PS) aliveHD[i].remove(k);
							tempPS.clearLz();
							deadHD[i].add(tempPS);
						}
					} else {
						for (int k = aliveHD[i].size() - 1; k >= 0; k--) {
							deadHD[i].add(aliveHD[i].remove(k));
						}
					}
				}
			}
		}
		// Empties the light grid and resets each stored effect's row and column to -1.
		if (Effect.eLight != null) {
			Effect tempArray[][] = Effect.eLight;
			for (int i = 0; i < tempArray.length; i++) {
				for (int k = 0; k < tempArray[i].length; k++) {
					Effect tempE = tempArray[i][k];
					if (tempE != null) {
						tempE.row_l = -1;
						tempE.col_l = -1;
						tempArray[i][k] = null;
					}
				}
			}
		}

		// Builds fresh notes from the kept chart data, since the old ones carry hit state.
		notes=null;
		createNotes(noteDataV);
		
		isOneAllDraw = true;
	}

	//常用机制
	private void comboAdd() {
		// The multiplier goes up each time the combo crosses a multiple of 31, up to 16. The score
		// gains factor times 100 times clickLevel, truncated, so factor 2 at clickLevel 0.8 adds
		// 160.
		int temp = comboCount / 31;// 倍率
		comboCount++;

		if (comboCount / 31 > temp) {

			if (stageBar.factor < 16) {// 不可多于16
				stageBar.factorUp();
			} 
		}

		mScore.addNum(stageBar.factor*(int)(100*(Led.clickLevel)));
		HitCount++;

	}

	/**
	 * 断连击，扣分
	 */
	public void comboClear() {
		// Records the best combo before clearing it and subtracts 50 per multiplier step; factor 3
		// costs 150.
		if (comboCount > menu.maxCombo) {
			menu.maxCombo = comboCount;
		}

		mScore.addNum(-stageBar.factor * 50);

		comboCount = 0;
		stageBar.clear();
		notHitCount++;
	}

	/**
	 * 加载音符到virtualTrack中
	 * curNoteIndex：音符下标
	 */
	private void noteLoop() {
		// Stops at the first note that is not yet due, so notes must be ordered by MediaTime or
		// later ones are delayed. Notes with negative time are skipped. Notes not bound to a
		// layout take the current one when it is not 0.
		while (curNoteIndex < notes.length) {
			Note1 tempN = notes[curNoteIndex];
			if (tempN.MediaTime < 0) {
				curNoteIndex++;// 屏蔽
			} else if (tempN.MediaTime - curMediaTime <= curPreTime) {
				//添加到指定位置，首位

				aliveNoteL.add(0, tempN);
				if (curTLID != 0) {
					if (tempN.isYouTLID == false) {
						tempN.setTLID(curTLID);
						tempN.setTBID(curTLID);
					}
				}
				curNoteIndex++;
			} else
				break;
		}
	}

	public int getPreTime(int time) {

		// The segment index moves from its last position in either direction, so a steadily
		// advancing time costs little.
		while (curIndexOfSpeed > 0
				&& time < speed[curIndexOfSpeed][2]) {
			curIndexOfSpeed--;
		}
		while (curIndexOfSpeed + 1 < speed.length
				&& time > speed[curIndexOfSpeed + 1][2]) {
			curIndexOfSpeed++;
		}
		int curSpeed[] = speed[curIndexOfSpeed];

		// After a segment's transition the speed is constant. During the transition it blends from
		// the previous speed with integer division: rows [10,0,0] and [20,500,1000] at time 1250
		// give 10 + 10*250/500 = 15, times speedOri.
		if (time >= curSpeed[2] + curSpeed[1]) {
			return (int) (curSpeed[0]* speedOri);

		} else {// 变速过渡期间线性插值
			return (int) (speedOri * (speed[curIndexOfSpeed - 1][0] + (curSpeed[0] - speed[curIndexOfSpeed - 1][0]) 
					* (time - curSpeed[2]) / curSpeed[1]));
		}
	}

	private void addMiss(int trackId) {

		// Shows the next label of the ring at the track end and puts it at the front of textL;
		// step removes it when it finishes.
		textL.add(0, text_Miss[textIndex]);
		text_Miss[textIndex].show(curTEPoint[trackId].mX,
				curTEPoint[trackId].mY);
		textIndex++;
		if (textIndex == text_Miss.length) {
			textIndex = 0;
		}
	}

	@Override
	public void UIclear() {
		// Drops chart data, the static light settings and both hot-zone pools, so the next
		// parseXML allocates the pools again.
		speed = null;
		acc = null;
		acc_ = null;
		accTotal = null;

		if (noteDataV != null) {
			noteDataV.clear();
		}
		Effect.lhParam = null;
		Effect.lhParam2 = null;
		Effect.eLight = null;

		if (deadHD != null) {
			for (int i = 0; i < deadHD.length; i++) {
				if (deadHD[i] != null) {
					deadHD[i].clear();
				}
			}
			deadHD = null;
		}

		if (aliveHD != null) {
			for (int i = 0; i < aliveHD.length; i++) {
				if (aliveHD[i] != null) {
					aliveHD[i].clear();
				}
			}
			aliveHD = null;
		}
	}

	/**
	 * 热区光效
	 */
	public static Effect TriggerHD_Light(int id, float s) {
		// Same pool rule as TriggerHD_ek, with the extra value s passed to Trigger: take the last
		// idle copy, or restart the oldest running one and move it to the tail. Returns null only
		// when the pool is empty.
		int tempSize = deadHD[id].size();// 有就用
		if (tempSize > 0) {
			Effect effect = (Effect) deadHD[id].remove(tempSize - 1);

			effect.Trigger(curMediaTime, s);
			aliveHD[id].add(effect);
			return effect;
		} else {// 没有空闲的就复用最早的
			ArrayList<EP> tempAliveHD = aliveHD[id];

			if (tempAliveHD.size() > 0) {
				Effect effect = (Effect) tempAliveHD.remove(0);

				effect.Trigger(curMediaTime, s);
				tempAliveHD.add(effect);// 添加尾部
				return effect;
			}
		}
		return null;
	}

	/**
	 * Key data for a hot zone without an effect pool; TriggerHD_ek interprets data, dataF and
	 * data2 by type.
	 */
	class HD_KEYS {// 热区按键数据
		int type;// 0=粒子，1=TL，2=动画
		int data[];
		float dataF[];
		int data2[][][];
	}

	/**
	 * Ids without an effect pool run key data and return null: type 0 scales port 0 particle
	 * speeds and may stop the system, type 1 switches layout and retargets live notes, type 2
	 * triggers animations. Ids with a pool use the idle-or-oldest rule.
	 */
	public Effect TriggerHD_ek(int id) {
		if (deadHD[id] == null) {
			HD_KEYS tempKH = keysHD[id];
			if (tempKH != null) {
				int tempType = tempKH.type;
				if (tempType == 0) {
					int psId = tempKH.data[0];

					PS tempPS = (PS) mDrawElementL.get(psId).obj;
					if (tempKH.dataF != null) {
						float speedX = tempKH.dataF[0];
						float speedY = tempKH.dataF[1];
						ArrayList<LZ> lzL = tempPS.mPorts[0].aliveL;
						for (int i = lzL.size() - 1; i >= 0; i--) {
							AngleVector tempAV = lzL.get(i).speed;
							tempAV.mX *= speedX;
							tempAV.mY *= speedY;
						}
					}
					if (tempKH.data[1] == 1) {
						tempPS.stop();
					}
				} else if (tempType == 1) {
					// Moves live notes that are not layout-bound and have not left to the new
					// layout's TL and TB.
					curTLID = (byte) tempKH.data[0];
					for (int i = aliveNoteL.size() - 1; i >= 0; i--) {
						Note1 tempN = aliveNoteL.get(i);
						if (tempN.isYouTLID == false && tempN.leaveType == 0) {
							tempN.setTLID(curTLID);
							tempN.setTBID(curTLID);
						}
					}
				} else if (tempType == 2) {
					int epType = tempKH.data[0];
					int epID = tempKH.data[1];
					if (epType == 0) {
						Effect tempE = (Effect) mDrawElementL.get(epID).obj;
						int dataLength = tempKH.data.length;
						// data[2] onward are candidate animation ids; with more than one, one is
						// picked at random.
						if (dataLength == 3) { // 只有一个动画id
							tempE.triggerAnim(tempKH.data[2]);
						} else if (dataLength > 3) { 
							int tempIndex = Tools.GetRandom(2, dataLength - 1);// 多个动画id时随机
							tempE.triggerAnim(tempKH.data[tempIndex]);
						}
					} else if (epType == 1) {
						PS tempPS = (PS) mDrawElementL.get(epID).obj;

						// Each data2 entry is [port id], [port effect animation ids], [particle
						// animation ids]; a null list skips that part, and a longer list is picked
						// from at random.
						for (int i = tempKH.data2.length - 1; i >= 0; i--) {
							int[][] portData = tempKH.data2[i];
							int portID = portData[0][0];
							if (portData[1] != null) {
								int tIDOfPort;
								if (portData[1].length == 1) {
									tIDOfPort = portData[1][0];
								} else {
									tIDOfPort = portData[1][Tools
											.GetRandom(0, portData[1].length - 1)];
								}
								tempPS.mPorts[portID].mEffect
										.triggerAnim(tIDOfPort);
							}

							if (portData[2] != null) {
								int tIDOfLz;
								if (portData[2].length == 1) {
									tIDOfLz = portData[2][0];
								} else {
									tIDOfLz = portData[2][Tools
											.GetRandom(0, portData[2].length - 1)];
								}
								ArrayList<LZ> lzL = tempPS.mPorts[portID].aliveL;
								for (int k = lzL.size() - 1; k >= 0; k--) {
									lzL.get(k).mEffect.triggerAnim(tIDOfLz);
								}
							}
						}
					}
				}
			}

		} else {
			int tempSize = deadHD[id].size();// 有就用
			if (tempSize > 0) {
				Effect tempE = (Effect) deadHD[id].remove(tempSize - 1);

				tempE.Trigger(curMediaTime);
				aliveHD[id].add(tempE);
				return tempE;
			} else {// 没有空闲的就复用最早的
				ArrayList<EP> tempAliveHD = aliveHD[id];

				if (tempAliveHD.size() > 0) {
					Effect tempE = (Effect) tempAliveHD.remove(0);

					tempE.Trigger(curMediaTime);
					tempAliveHD.add(tempE);// 添加尾部
					return tempE;
				}
			}
		}
		return null;
	}

	/**
	 * 热区PS
	 */
	public PS TriggerHD_ps(int id, int[] ports) {
		// Same pool rule as TriggerHD_ek, with the ports passed to Trigger; returns null only when
		// the pool is empty.
		int tempSize = deadHD[id].size();// 有就用
		if (tempSize > 0) {
			PS ps = (PS) deadHD[id].remove(tempSize - 1);

			ps.Trigger(curMediaTime, ports);
			aliveHD[id].add(ps);
			return ps;
		} else {
			ArrayList<EP> tempAliveHD = aliveHD[id];

			if (tempAliveHD.size() > 0) {
				PS ps = (PS) tempAliveHD.remove(0);
				ps.Trigger(curMediaTime, ports);
				tempAliveHD.add(ps);// 添加尾部
				return ps;
			}
		}
		return null;
	}

	/**
	 * 触发点击效果
	 * @param note
	 * @param level
	 */
	public void TriggerCE(Note1 note, float level) {
		if (mClickEffect != null) {
			int trackID = note.trackID;

			Effect tempE;
			// Normal notes (other == 0) use slot 4 for slide hits and slots 1-3 for taps by
			// clickLevel: below 0.33, below 0.66, otherwise. Other notes use slot 0 and keep it on
			// the note.
			if (note.other == 0) {
				if (level == 4) {
					tempE = mClickEffect[trackID][4];
				} else {// 根据clickLevel选择特效
					if (Led.clickLevel < 0.33f) {
						tempE = mClickEffect[trackID][1];
					} else if (Led.clickLevel < 0.66f) {
						tempE = mClickEffect[trackID][2];
					} else {
						tempE = mClickEffect[trackID][3];
					}
				}
			} else {
				tempE = mClickEffect[trackID][0];
				note.clickEffect = tempE;// 绑定notes
			}
			// Slots hold one reused instance, so the contains check keeps it in the list once; the
			// trigger restarts it at the track end.
			if (aliveClickEL.contains(tempE) == false) {
				aliveClickEL.add(tempE);// 添加
			}
			tempE.Trigger(curMediaTime);
			tempE.mSG.mPosition.set(curTEPoint[trackID].mX,
					curTEPoint[trackID].mY);
		}
	}

	boolean isPlay;

	/**
	 * 击中音符
	 */
	private void tapNote(Note1 tempN, boolean isSlide) {
		int tempID = tempN.effID;
		// Starts the note's own hot zone once. A particle system is linked to the note, and an
		// Effect is kept only if it can be stopped.
		if (tempID != 0 && tempN.hdSWA == null) {// 音符绑定的热区效果
			if (HD_type[tempID] == 2) {
				PS tempPS = TriggerHD_ps(tempID, tempN.hdPorts);
				tempPS.linkNote(tempN);
				tempN.hdSWA = tempPS;
			} else {
				Effect tempE = TriggerHD_ek(tempID);
				if (tempE != null && tempE.canStop()) {
					tempN.hdSWA = tempE;
				}
			}
		}
		// After the note reacts and its click effect fires, the hit counts toward the combo, and
		// vibrates when the note has a vibration length.
		tempN.TouchLater();
		if (isSlide) {
			tempN.Clicked_Slide();
			TriggerCE(tempN, 4);
		} else {
			tempN.Clicked();
			TriggerCE(tempN, 0);
		}
		comboAdd();
		if (tempN.zhenLength > 0) {
			mActivity.zhenDong.playVibrate(tempN.zhenLength);
		}
	}

	public void releaseHardwareBuffers(GL10 gl) {
		// Frees buffers of every theme sprite; called before the game-over messages in draw.
		if (mSpriteArray != null) {
			for (int i = 0; i < mSpriteArray.length; i++) {
				if (mSpriteArray[i] != null) {
					mSpriteArray[i].releaseHardwareBuffers(gl);
				}
			}
		}
	}

}
