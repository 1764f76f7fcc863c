/*
 * Parses a table of effects: a stack of lists follows the open Group and List elements, each
 * finished Effect goes into the innermost open list, and closing a Group turns its lists into a
 * two- or three-level Effect array kept under the group's name.
 */
package xml;

import com.angle.AngleAbstractSprite;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A table of effects: &lt;MultiEffect index="i"&gt; with &lt;Group name&gt; of &lt;List&gt;s of Effects
 * (getEffect(name) gives Effect[][]) or of &lt;List&gt;s of &lt;List&gt;s (Effect[][][]), plus &lt;Array&gt;
 * values.
 */
public class Sax_MultiEffect extends Sax_Effect {
	/**
	 * Read from the MultiEffect element's index attribute; stays 0 when it is absent.
	 */
	public int index;
	private HashMap<String, Object> groups = new HashMap<String, Object>();
	private ArrayList<ArrayList<Object>> lists = new ArrayList<ArrayList<Object>>();
	private String groupName;

	public Sax_MultiEffect(AngleAbstractSprite[] sprites) {
		super(sprites);
	}
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if(qName.equals("MultiEffect")) {
			String tempS = attributes.getValue("index");
			if(tempS != null)index = Integer.parseInt(tempS);
		}else if(qName.equals("Group")) {
			groupName = attributes.getValue("name");
			// The group's root list is pushed first; each nested List is pushed above it, so the
			// top of lists is the innermost open one.
			lists.add(new ArrayList<Object>());
		}else if(qName.equals("List")) {
			ArrayList<Object> tempL = new ArrayList<Object>();
			lists.get(lists.size()-1).add(tempL);
			lists.add(tempL);
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if(qName.equals("List")) {
			lists.remove(lists.size()-1);
		}else if(qName.equals("Group")) {
			// With every inner List already popped, the top is this group's root list.
			groups.put(groupName, toArray(lists.remove(lists.size()-1)));
		}
	}
	@Override
	void effectDone(Effect e) {
		lists.get(lists.size()-1).add(e);
	}
	private static Object toArray(ArrayList<Object> group) {
		ArrayList<?> first = group.isEmpty() ? null : (ArrayList<?>)group.get(0);
		// Only the first list's first item picks the shape: one List holding one List of three
		// Effects gives Effect[1][1][3].
		if(first != null && !first.isEmpty() && first.get(0) instanceof ArrayList) {
			Effect[][][] result = new Effect[group.size()][][];
			for(int i=0;i<result.length;++i) {
				ArrayList<?> tempL = (ArrayList<?>)group.get(i);
				result[i] = new Effect[tempL.size()][];
				for(int k=0;k<result[i].length;++k) {
					result[i][k] = ((ArrayList<?>)tempL.get(k)).toArray(new Effect[0]);
				}
			}
			return result;
		}
		Effect[][] result = new Effect[group.size()][];
		for(int i=0;i<result.length;++i) {
			result[i] = ((ArrayList<?>)group.get(i)).toArray(new Effect[0]);
		}
		return result;
	}
	@Override
	public Object getEffect(String name) {
		return groups.get(name);
	}
}
