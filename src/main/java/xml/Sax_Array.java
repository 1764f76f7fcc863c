package xml;

import java.lang.reflect.Array;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keyed values from &lt;Array name="KEY" type="TYPE" data="v,v,..."/&gt; at any depth. No type gives
 * the data as a String; int[] and float[] a list; int[][], float[][] and int[][][] start the data
 * with their sizes, then the values row by row.
 */
public class Sax_Array extends DefaultHandler {
	HashMap<String, Object> data = new HashMap<String, Object>();

	public Sax_Array() {}
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if(qName.equals("Array")) {
			// A later Array with the same name replaces the earlier one.
			data.put(attributes.getValue("name"), parse(attributes.getValue("type"), attributes.getValue("data")));
		}
	}
	/** The value of key, or null when the key is absent. */
	public Object getData(String key) {
		return data.get(key);
	}
	private static Object parse(String type, String value) {
		// Without a type the raw text is returned, null when there is no data attribute.
		if(type == null)return value;
		String[] tempS = value.split(",");
		// Counts the "[]" pairs: "int[][]" gives (7-3)/2 = 2.
		int dims = (type.length()-type.indexOf('['))/2;
		int[] size = new int[dims];
		// One-element array, so that the recursive fill shares the read position.
		int[] index = new int[1];
		if(dims == 1) {
			size[0] = tempS.length;
		}else {
			// Example: "2,3," followed by six values gives int[2][3]. The loop leaves index after
			// the sizes, so fill starts at the first value.
			for(;index[0]<dims;++index[0]) {
				size[index[0]] = Integer.parseInt(tempS[index[0]]);
			}
		}
		// Any type that does not start with "float" gives int.
		Object result = Array.newInstance(type.startsWith("float") ? float.class : int.class, size);
		fill(result, tempS, index);
		return result;
	}
	private static void fill(Object array, String[] values, int[] index) {
		int length = Array.getLength(array);
		for(int i=0;i<length;++i) {
			if(array instanceof int[]) {
				((int[])array)[i] = Integer.parseInt(values[index[0]++]);
			}else if(array instanceof float[]) {
				((float[])array)[i] = Float.parseFloat(values[index[0]++]);
			}else {
				fill(Array.get(array, i), values, index);
			}
		}
	}
}
