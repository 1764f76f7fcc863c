package xml;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An info file: &lt;Array&gt; values, &lt;File parseWay path/&gt; in order (getData("files"), an
 * ArrayList&lt;FileNode&gt;, empty when there are none) and &lt;VT name .../&gt; tracks
 * (getVT(name), a VirtualTrack[] in order, or null).
 */
public class Sax_Info extends Sax_Array {
	private ArrayList<FileNode> files = new ArrayList<FileNode>();
	private HashMap<String, ArrayList<VirtualTrack>> vts = new HashMap<String, ArrayList<VirtualTrack>>();

	public Sax_Info() {
		// The same list object is stored, so Files read later still show up in getData("files");
		// an Array named "files" would replace it.
		data.put("files", files);
	}
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if(qName.equals("File")) {
			// parseWay is required; without it Integer.parseInt throws NumberFormatException.
			files.add(new FileNode(Integer.parseInt(attributes.getValue("parseWay")), attributes.getValue("path")));
		}else if(qName.equals("VT")) {
			String name = attributes.getValue("name");
			// VTs with the same name are gathered in document order.
			ArrayList<VirtualTrack> tempL = vts.get(name);
			if(tempL == null) {
				tempL = new ArrayList<VirtualTrack>();
				vts.put(name, tempL);
			}
			tempL.add(new VirtualTrack(attributes));
		}
	}
	public Object getVT(String name) {
		ArrayList<VirtualTrack> tempL = vts.get(name);
		// A new array is made on each call.
		return tempL == null ? null : tempL.toArray(new VirtualTrack[tempL.size()]);
	}
}
