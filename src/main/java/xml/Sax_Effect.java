package xml;

import com.angle.AngleAbstractSprite;
import com.zenvara.local.Tools;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An effect file:
 * &lt;Effect [hdID hdCount] ...&gt;&lt;SG ...&gt;&lt;Sprite id .../&gt;...&lt;/SG&gt;[&lt;AnimSG .../&gt;]&lt;/Effect&gt;.
 * SG and Sprite hold animations &lt;frame/&gt;, &lt;alpha/&gt;, &lt;move/&gt;, &lt;scale/&gt;;
 * SG may hold SG. Sprite ids index the sprites given. hdID and hdCount (default 1) are read from
 * the root element. Sax_MultiEffect and Sax_Lz read their effects the same way.
 */
public class Sax_Effect extends Sax_Array {
	private AngleAbstractSprite[] sprites;
	private Effect effect;
	private Effect curEffect;
	private ArrayList<SomeWithAnimation> stack = new ArrayList<SomeWithAnimation>();
	private int depth, hdID, hdCount = 1;

	public Sax_Effect(AngleAbstractSprite[] sprites) {
		this.sprites = sprites;
	}
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Runs first, so that Array elements are stored at any depth.
		super.startElement(uri, localName, qName, attributes);
		String tempS;
		// depth counts the open elements; only the root element (depth 0 before the increment)
		// supplies hdID and hdCount.
		if(depth++ == 0) {
			if((tempS = attributes.getValue("hdID")) != null)hdID = Integer.parseInt(tempS);
			if((tempS = attributes.getValue("hdCount")) != null)hdCount = Integer.parseInt(tempS);
		}
		if(qName.equals("Effect")) {
			curEffect = new Effect(attributes);
		}else if(qName.equals("SG") || qName.equals("AnimSG")) {
			SpriteGroup tempSG = new SpriteGroup(attributes);
			// A nested group joins the innermost open element, which must be a SpriteGroup; the
			// cast fails if it is a Sprite.
			if(!stack.isEmpty()) {
				((SpriteGroup)stack.get(stack.size()-1)).matterL.add(tempSG);
			}else if(curEffect == null) {
				// Only a group outside every Effect and every group reaches the subclass hook.
				groupOutsideEffect(tempSG);
			}else if(qName.equals("SG")) {
				// A second SG in one Effect replaces the first.
				curEffect.mSG = tempSG;
			}else {
				curEffect.otherSG = tempSG;
			}
			stack.add(tempSG);
		}else if(qName.equals("Sprite")) {
			Sprite tempSprite = new Sprite(attributes, sprites);
			((SpriteGroup)stack.get(stack.size()-1)).matterL.add(tempSprite);
			stack.add(tempSprite);
		}else if(!stack.isEmpty()) {
			Animation tempA = null;
			if(qName.equals("frame")) {
				tempA = new FrameAnim(attributes);
			}else if(qName.equals("alpha")) {
				tempA = new AlphaAnim(attributes);
			}else if(qName.equals("move")) {
				tempA = new MoveAnim(attributes);
			}else if(qName.equals("scale")) {
				tempA = new ScaleAnim(attributes);
			}
			if(tempA != null) {
				// T has to be set here, because the owner's genT reads it through getEnd when the
				// owner's element closes.
				tempA.genT();
				stack.get(stack.size()-1).animL.add(tempA);
			}
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		--depth;
		if(qName.equals("SG") || qName.equals("AnimSG") || qName.equals("Sprite")) {
			SomeWithAnimation tempSWA = stack.remove(stack.size()-1);
			tempSWA.genT();
			// A top group with no end of its own lives until it is stopped.
			if(stack.isEmpty() && tempSWA.T == 0)tempSWA.T = Tools.MAXTIME;
		}else if(qName.equals("Effect")) {
			// Trigger lists are built once the whole tree of the effect has been read.
			curEffect.genTrigerALs();
			effectDone(curEffect);
			curEffect = null;
		}
	}
	/** Called with each finished Effect. */
	void effectDone(Effect e) {
		// Only the last finished effect is kept.
		effect = e;
	}
	/** Called with an SG or AnimSG that is not inside an Effect. */
	void groupOutsideEffect(SpriteGroup sg) {}
	/**
	 * name is not used here; subclasses look it up.
	 */
	public Object getEffect(String name) {
		return effect;
	}
	public int getHDID() {
		return hdID;
	}
	public int getHDCount() {
		return hdCount;
	}
}
