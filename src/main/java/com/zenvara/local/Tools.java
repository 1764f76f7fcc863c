/*
 * Static helpers used across the game: bounded random numbers from one shared Random, string-array
 * lookup, URL-encoding of a path's last segment, rendering text into a pivoted sprite, and a
 * point-to-line distance. The public static screen fields hold values that other classes read,
 * such as SCREENBI.
 */
package com.zenvara.local;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.menu.MyFont;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

public class Tools
{
	private Tools(){}
	public static final byte FROM_ASSETS = 1;
	public static final String LANGUAGEID = "1st_en";
	public static int VW,VH;
	public static int VPW,VPH;
	/**
	 * gameUI subtracts its offset from raw touch coordinates and then divides by this value to get
	 * game coordinates.
	 */
	public static float SCREENBI;
	public static Random ran1 = new Random();	
	public static final float PI = 3.1415925f;
	public static final String dstName = "game-server.example";
	public static final int PRETIME = 1000+18;
	public static final int MAXTIME = 2146483647;
	/**
	 * The result lies in [lowerBoundary, higherBoundary]. nextInt can be negative, so the
	 * remainder lies strictly between minus and plus the span, and a negative remainder is
	 * negated. Example: bounds 3 and 5 give a span of 3, and nextInt -7 gives mod -1, which
	 * returns 4.
	 */
	public static final int GetRandom(int  lowerBoundary,int  higherBoundary)
	{  
		int mod = ran1.nextInt() % (higherBoundary - lowerBoundary + 1);
		return mod >= 0 ? (lowerBoundary + mod) :(lowerBoundary - mod);
	}  
	/**
	 * Uses the same scheme at a resolution of 0.0001: both bounds are scaled by 10000 and
	 * truncated to int. Bounds 0.5 and 1.0 give a span of 5001 and results from 0.5 to 1.0.
	 */
	public static final float GetRandom(float  lowerBoundary,float  higherBoundary)
	{  
		int mod = ran1.nextInt() % ((int)(higherBoundary*10000) - (int)(lowerBoundary*10000) + 1);
		return mod >= 0 ? (lowerBoundary + mod/10000.0f) :(lowerBoundary - mod/10000.0f);
	}  
	/**
	 * Every element must be non-null, because each one is the receiver of equals. A null array
	 * gives false.
	 */
	public static boolean isContain(String[] scr,String d)
	{
		if(scr!=null){
			for(int i=0;i<scr.length;i++)if(scr[i].equals(d))return true;
		}
		return false;
	}
	public static String getURLEncoder(String url)
	{
		if(url!=null){
			// Only the text after the last slash is encoded. With no slash, num is -1, so the
			// whole string is encoded. URLEncoder writes spaces as plus signs, and the replace
			// turns them into %20, so "a/b c" becomes "a/b%20c".
			int num = url.lastIndexOf("/");
			String fromN = url.substring(num+1);
			String unURL = url.substring(0,num+1);
			try{
				fromN = URLEncoder.encode(fromN,"utf-8");
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			url = unURL.concat(fromN);
			url = url.replace("+", "%20");
		}
		return url;
	}
	public static AngleSprite createText(AngleSurfaceView view,String str,MyFont font,int other)
	{
		if(str==null||str.length()==0)str="???";
		Paint lPaint = new Paint();
		lPaint.setTextSize(font.size);
		lPaint.setAntiAlias(true);
		lPaint.setColor(font.color);
		Paint.FontMetrics fm = lPaint.getFontMetrics();
		int height = (int) Math.ceil(fm.bottom-fm.top);
		if(font.isStrong){
			lPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}else{
			lPaint.setTypeface(Typeface.DEFAULT);
		}
		int width = 0;
		// When other is positive it fixes the width; otherwise the width is the widest measured
		// line. The layout keeps this exact size while the bitmap is rounded up, so a width of 100
		// gives a 128-pixel bitmap.
		if(other>0)width = other;
		float other2 = 0.0f;
		String[] vStr = str.split("\n");
		int vHeight = height*vStr.length;
		for(int i=0;i<vStr.length;i++){
			if(vStr[i].length()!=0)other2 = lPaint.measureText(vStr[i]);
			if(other==0&&other2>width)width = (int)Math.ceil(other2);
		}
		// texture size is rounded up to powers of two
		Bitmap bitmap = Bitmap.createBitmap((int)Math.pow(2,Math.ceil(Math.log(width)/Math.log(2))), 
				(int)Math.pow(2,Math.ceil(Math.log(vHeight)/Math.log(2))), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for(int i=0;i<vStr.length;i++)
		{
			// fm.top is negative, so subtracting it puts the top of line i at i*height.
			canvas.drawText(vStr[i],0,i*height-fm.top, lPaint);
		}
		AngleSprite sprite = new AngleSprite(new AngleSpriteLayout(view,bitmap,width,vHeight));
		// The low nibble of align sets the pivot's x: 1 gives 0, 2 gives the full width, and
		// anything else gives half. The high nibble sets y: 0x10 gives 0, 0x20 gives the full
		// height, and anything else gives half. So align 0x21 gives a pivot of (0, roHeight).
		int s = font.align%0x10;
		if(s==1)s=0;
		else if(s==2)s=sprite.roLayout.roWidth;
		else s=sprite.roLayout.roWidth/2;
		int s2 = (font.align/0x10)*0x10;
		if(s2==0x10)s2=0;
		else if(s2==0x20)s2=sprite.roLayout.roHeight;
		else s2=sprite.roLayout.roHeight/2;
		sprite.roLayout.setPivot(s, s2);
		return sprite;
	}
	/**
	 * Returns the distance from (x, y) to the infinite line through both points, not clamped to
	 * the segment. A vertical line uses the horizontal gap. Example: points (0,0) and (2,2) give k
	 * 1 and b 0, so (0,2) is 2/sqrt(2), about 1.41, away.
	 */
	public static float PointToSegDist(float x, float y, AngleVector sPoint, AngleVector ePoint)
	{
	      float k,b;
	      float dis;
	      float x1 = sPoint.mX;
	      float y1 = sPoint.mY;
	      float x2 = ePoint.mX;
	      float y2 = ePoint.mY;
	      if(x1==x2){
	    	  dis = Math.abs(x-x1);
	      }else{
	    	  k = (y1-y2)/(x1-x2);
	    	  b = y1-k*x1;
	    	  dis = Math.abs(k*x-y+b)/(float)Math.sqrt(k*k+1);
	      }
		  return dis;
	}
}
