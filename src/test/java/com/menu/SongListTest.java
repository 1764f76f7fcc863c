package com.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.zenvara.local.CYActivity;
import com.zenvara.local.Host;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** The song list and the song dialog, from the main menu's song button. */
@RunWith(RobolectricTestRunner.class)
public class SongListTest {

	/** Opens the list from the main menu and runs until it is loaded. */
	static MenuUI openList(CYActivity activity){
		MenuUI menu=activity.menu;
		MenuPagesTest.tapOn(activity,menu.mainMenuUI[0]);
		assertEquals(MenuUI.PAGE_LOCALLIST,menu.Page);
		assertEquals(1,menu.localListUI[0].action);
		// once the board is in, the loading shows until message 11 has built the list
		boolean sawLoading=false;
		// Up to 300 rounds of 17 ms. sawLoading records whether the loading showed at least once.
		for(int i=0;i<300&&(menu.songScrollList==null||menu.isLoading);i++){
			Host.frames(17);
			sawLoading|=menu.isLoading&&menu.elementV.contains(menu.loading);
		}
		assertTrue(sawLoading);
		// 300 ms more lets the loading leave.
		Host.frames(300);
		assertFalse(menu.isLoading);
		assertFalse(menu.elementV.contains(menu.loading));
		return menu;
	}

	/** The place of label i on the screen. */
	static float[] labelAt(MenuUI menu,int i){
		ScrollList l=menu.songScrollList;
		return new float[]{l.board.getX()+l.x+SongLabel.w/2,
				l.board.getY()+l.y+i*SongLabel.h+SongLabel.h/2-l.offset};
	}

	static SongDialog tapLabel(CYActivity activity,MenuUI menu,int i){
		float[] p=labelAt(menu,i);
		Host.tap(activity,p[0],p[1]);
		Host.frames(300);
		assertTrue(menu.elementV.contains(menu.Dlg_Song));
		assertEquals(1,menu.Dlg_Song.action);
		return menu.Dlg_Song;
	}

	static List<Integer> shownDifficulties(SongDialog dlg){
		List<Integer> ids=new ArrayList<>();
		// Only visible buttons count, by ID.
		for(UIButton b:dlg.diffBtn)if(b.isVisable)ids.add(b.ID);
		return ids;
	}

	@Test
	public void listShowsTheSongsInIdOrderAndTheDialogTheirDifficulties() {
		CYActivity activity=Host.launchToMenu();
		MenuUI menu=openList(activity);
		ArrayList<LabelWithIcon> items=menu.songScrollList.items;
		assertEquals(2,items.size());
		assertEquals(1,((SongLabel)items.get(0)).mSM.id);
		// Songs are listed in id order with their names.
		assertEquals("First Light",items.get(0).name);
		assertEquals(2,((SongLabel)items.get(1)).mSM.id);
		assertEquals("Four Winds",items.get(1).name);

		SongDialog dlg=tapLabel(activity,menu,1);
		assertSame(((SongLabel)items.get(1)).mSM,dlg.mSongMessage);
		assertEquals("Zenvara",dlg.mSongMessage.singer);
		// Song 2 shows only difficulty 91; song 1 shows 91 and 92.
		assertEquals(List.of(91),shownDifficulties(dlg));
		// a touch beside its buttons does nothing; close
		Host.tap(activity,0,480);
		assertEquals(1,dlg.action);
		MenuPagesTest.tapOn(activity,dlg.children.get(0));
		Host.frames(400);
		assertFalse(menu.elementV.contains(dlg));

		dlg=tapLabel(activity,menu,0);
		assertEquals(List.of(91,92),shownDifficulties(dlg));
		MenuPagesTest.tapOn(activity,dlg.diffBtn[1]);
		assertEquals(1,dlg.mSongMessage.selectedDiff);
		assertTrue(menu.isLoading);
		// Choosing a difficulty starts loading with message 3.
		assertEquals(3,menu.loading.messageID);
		assertEquals(1,menu.loading.action);
		assertTrue(menu.elementV.contains(menu.loading));
		activity.Music.close();
	}

	/** A finger put down at y0 that moves to y1 and to y2 (x 0, on the labels) and lifts there. */
	static void drag(CYActivity activity,float y0,float y1,float y2){
		Host.touch(activity,MotionEvent.ACTION_DOWN,0,y0);
		// A frame between events lets each move be handled on its own.
		Host.frames(17);
		Host.touch(activity,MotionEvent.ACTION_MOVE,0,y1);
		Host.frames(17);
		Host.touch(activity,MotionEvent.ACTION_MOVE,0,y2);
		Host.frames(17);
		Host.touch(activity,MotionEvent.ACTION_UP,0,y2);
	}

	@Test
	public void dragScrollsTheListAndIsNotATap() {
		CYActivity activity=Host.launchToMenu();
		MenuUI menu=openList(activity);
		ScrollList list=menu.songScrollList;
		// two songs fit on the board; with twelve labels the list is longer than the board
		ArrayList<LabelWithIcon> more=new ArrayList<>();
		// Six copies of the two labels make twelve.
		for(int i=0;i<6;i++)more.addAll(list.items);
		list.items=more;
		// Moves of 40 and then 60 scroll the list by 100.
		drag(activity,300,260,200);
		assertEquals(100,list.offset,0.01);
		// the list runs on after the finger leaves and stops at its end
		Host.frames(600);
		assertEquals(-1,list.Count);
		// The end offset is the height of all labels less the visible height, board.h minus y.
		assertEquals(list.items.size()*SongLabel.h-(list.board.h-list.y),list.offset,0.01);
		assertFalse(menu.elementV.contains(menu.Dlg_Song));
		// a drag downwards stops at the top
		drag(activity,150,170,450);
		Host.frames(600);
		assertEquals(0,list.offset,0.01);
		assertFalse(menu.elementV.contains(menu.Dlg_Song));
		// after scrolling, a tap opens the label under the finger
		list.offset=SongLabel.h;
		SongDialog dlg=tapLabel(activity,menu,2);
		assertEquals(1,dlg.mSongMessage.id);
		activity.Music.close();
	}

	@Test
	public void backToTheMainMenuClearsTheList() {
		CYActivity activity=Host.launchToMenu();
		MenuUI menu=openList(activity);
		ScrollList list=menu.songScrollList;
		// aliveHD[1] gains one entry on leaving the list.
		assertTrue(menu.aliveHD[1].isEmpty());
		MenuPagesTest.tapOn(activity,menu.localListUI[1].children.get(0));
		assertEquals(MenuUI.PAGE_MAIN,menu.Page);
		assertEquals(1,menu.aliveHD[1].size());
		assertNull(menu.songScrollList);
		// The old list's items are emptied as well.
		assertTrue(list.items.isEmpty());
		Host.frames(600);
		assertFalse(menu.elementV.contains(menu.localListUI[0]));
		for(UIFloat f:menu.mainMenuUI)assertTrue(menu.elementV.contains(f));
		// the list comes back whole
		menu=openList(activity);
		// The reopened list has both songs again.
		assertEquals(2,menu.songScrollList.items.size());
		activity.Music.close();
	}

	/** Parses every song.xml as if the named field were missing from song 2's. */
	static class DropField extends SAXParser {
		final SAXParser real;
		final String field;
		DropField(SAXParser real,String field){
			this.real=real;
			this.field=field;
		}
		@Override
		public void parse(InputStream is,DefaultHandler dh) throws SAXException,IOException{
			// Reads the whole stream; only the file naming "Four Winds" loses the field.
			String xml=new String(is.readAllBytes(),StandardCharsets.UTF_8);
			// Removes only a self-closing <Array name="..."/> element with that name.
			if(xml.contains("Four Winds"))xml=xml.replaceAll("<Array name=\""+field+"\"[^>]*/>","");
			real.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),dh);
		}
		/**
		 * The other members pass straight to the wrapped parser.
		 */
		@Override
		public Parser getParser() throws SAXException{
			return real.getParser();
		}
		@Override
		public XMLReader getXMLReader() throws SAXException{
			return real.getXMLReader();
		}
		@Override
		public boolean isNamespaceAware(){
			return real.isNamespaceAware();
		}
		@Override
		public boolean isValidating(){
			return real.isValidating();
		}
		@Override
		public void setProperty(String n,Object v) throws SAXNotRecognizedException,SAXNotSupportedException{
			real.setProperty(n,v);
		}
		@Override
		public Object getProperty(String n) throws SAXNotRecognizedException,SAXNotSupportedException{
			return real.getProperty(n);
		}
	}

	@Test
	public void songsWithoutFolderOrRequiredFieldAreLeftOut() {
		CYActivity activity=Host.launchToMenu();
		MenuUI menu=activity.menu;
		// There is no folder for song 3, so the result is null.
		assertNull(menu.getSongMessage(3,1,null));
		SAXParser real=menu.sax_parser;
		// Each required field, when missing, leaves song 2 out while song 1 still loads.
		for(String f:new String[]{"s_pname","s_oname","s_path","s_songer","s_time"}){
			menu.sax_parser=new DropField(real,f);
			assertNull(f,menu.getSongMessage(2,1,null));
			assertNotNull(f,menu.getSongMessage(1,1,null));
		}
		// an optional field may be missing
		menu.sax_parser=new DropField(real,"s_theme");
		// A missing s_theme gives themeType 0.
		assertEquals(0,menu.getSongMessage(2,1,null).themeType);
		// Through the list, song 2 is left out and song 1 stands alone.
		menu.sax_parser=new DropField(real,"s_songer");
		openList(activity);
		assertEquals(1,menu.songScrollList.items.size());
		assertEquals(1,((SongLabel)menu.songScrollList.items.get(0)).mSM.id);
		// The real parser is put back for later calls.
		menu.sax_parser=real;
		activity.Music.close();
	}
}
