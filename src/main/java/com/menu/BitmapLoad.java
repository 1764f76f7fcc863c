package com.menu;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads bitmaps unscaled (sizes are used as exact texels), from the assets handed over by MenuUI
 * or from a file; null when the picture cannot be read.
 */
public class BitmapLoad {
	public static AssetManager assets;

	public static Bitmap createFromAssets(String path){
		try {
			// assets must be set before the first call.
			InputStream in=assets.open(path);
			Bitmap b=BitmapFactory.decodeStream(in,null,options());
			in.close();
			return b;
		} catch (IOException e) {
			return null;
		}
	}
	public static Bitmap createFromSDCard(String path){
		return BitmapFactory.decodeFile(path,options());
	}
	private static BitmapFactory.Options options(){
		BitmapFactory.Options o=new BitmapFactory.Options();
		// Without this, the bitmap is scaled to the screen density and loses its exact file size.
		o.inScaled=false;
		return o;
	}
}
