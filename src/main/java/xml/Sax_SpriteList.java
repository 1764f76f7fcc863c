package xml;

import android.graphics.Bitmap;

import com.angle.AngleAbstractSprite;
import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.menu.BitmapLoad;
import com.menu.SongMessage;
import com.zenvara.local.CYActivity;
import com.zenvara.local.Tools;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A sprite list: &lt;Sprite id src w h [px py]/&gt; makes sprite id from the picture folder/src
 * (from 1 = assets, otherwise the SD card), cut in frames of w x h, with the pivot px,py if given.
 * getSprites() has length maxId+1, null where no id was given.
 */
public class Sax_SpriteList extends DefaultHandler {
	private CYActivity ctx;
	private String folder;
	private byte from;
	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private HashMap<Integer, AngleAbstractSprite> sprites = new HashMap<Integer, AngleAbstractSprite>();
	private int maxId = -1;

	public Sax_SpriteList(CYActivity ctx, String folder, byte from) {
		this.ctx = ctx;
		this.folder = folder;
		this.from = from;
	}
	public Sax_SpriteList(CYActivity ctx, SongMessage sm) {
		// themePicFrom is narrowed to a byte.
		this(ctx, sm.themePicPath, (byte)sm.themePicFrom);
	}
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if(qName.equals("Sprite")) {
			int id = Integer.parseInt(attributes.getValue("id"));
			String src = attributes.getValue("src");
			// Bitmaps are cached by src, so sprites cut from the same picture share one load.
			Bitmap bmp = bitmaps.get(src);
			if(bmp == null) {
				String path = folder+"/"+src;
				// Only Tools.FROM_ASSETS reads assets; any other value reads the SD card.
				bmp = from == Tools.FROM_ASSETS ? BitmapLoad.createFromAssets(path) : BitmapLoad.createFromSDCard(path);
				bitmaps.put(src, bmp);
			}
			AngleSpriteLayout layout = new AngleSpriteLayout(ctx.mGLSurfaceView, bmp,
					Integer.parseInt(attributes.getValue("w")), Integer.parseInt(attributes.getValue("h")));
			String px = attributes.getValue("px"), py = attributes.getValue("py");
			// The pivot is set only when both px and py are given.
			if(px != null && py != null)layout.setPivot(Float.parseFloat(px), Float.parseFloat(py));
			// A repeated id replaces the earlier sprite.
			sprites.put(id, new AngleSprite(layout));
			if(id > maxId)maxId = id;
		}
	}
	public AngleAbstractSprite[] getSprites() {
		// With no sprites the result is empty; a negative id is stored but never returned.
		AngleAbstractSprite[] result = new AngleAbstractSprite[maxId+1];
		for(int i=0;i<result.length;++i) {
			result[i] = sprites.get(i);
		}
		return result;
	}
}
