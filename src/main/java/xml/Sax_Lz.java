package xml;

import com.angle.AngleAbstractSprite;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A particle system file: &lt;PS [hdID hdCount] op lzDeadData posData&gt; holding, in this order,
 * &lt;VT/&gt; tracks, &lt;MoveRule/&gt;s (their vtID refer to the VTs before them), &lt;Effect&gt;s (the
 * particle styles), &lt;Port&gt;s (each with an optional &lt;Effect&gt; and &lt;AnimSG&gt;), and
 * &lt;Time start life [ports]/&gt; rows; without Time rows the PS is a hot-zone pool.
 */
public class Sax_Lz extends Sax_Effect {
	private PS ps;
	private Port port;
	private ArrayList<VirtualTrack> vts = new ArrayList<VirtualTrack>();
	private ArrayList<LzMoveRule> mrs = new ArrayList<LzMoveRule>();
	private ArrayList<Effect> styles = new ArrayList<Effect>();
	private ArrayList<Port> ports = new ArrayList<Port>();
	private ArrayList<int[]> times = new ArrayList<int[]>();
	private ArrayList<int[]> timePorts = new ArrayList<int[]>();

	public Sax_Lz(AngleAbstractSprite[] sprites) {
		super(sprites);
	}
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if(qName.equals("PS")) {
			ps = new PS(attributes);
		}else if(qName.equals("VT")) {
			vts.add(new VirtualTrack(attributes));
		}else if(qName.equals("MoveRule")) {
			// Takes a snapshot of the VTs read so far; VTs read later are not visible to this
			// rule.
			mrs.add(new LzMoveRule(attributes, vts.toArray(new VirtualTrack[vts.size()])));
		}else if(qName.equals("Port")) {
			// The PS element must come first. The live VT list is passed, so vtID must refer to a
			// VT that has already been read.
			port = new Port(attributes, ps, vts);
		}else if(qName.equals("Time")) {
			// start and life are required.
			times.add(new int[]{Integer.parseInt(attributes.getValue("start")), Integer.parseInt(attributes.getValue("life"))});
			String tempS = attributes.getValue("ports");
			int[] tempPorts = null;
			if(tempS != null) {
				String[] tempStr = tempS.split(",");
				tempPorts = new int[tempStr.length];
				for(int i=0;i<tempPorts.length;++i) {
					tempPorts[i] = Integer.parseInt(tempStr[i]);
				}
			}
			// A null entry is added when there are no ports, which keeps the rows aligned with
			// times.
			timePorts.add(tempPorts);
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if(qName.equals("Port")) {
			ports.add(port);
			port = null;
		}else if(qName.equals("PS")) {
			// createLz runs last, because each Port.createLz reads LzStyle by index.
			ps.setLzMR(mrs);
			ps.LzStyle = styles.toArray(new Effect[styles.size()]);
			ps.setPorts(ports);
			// Without Time rows, ps.time and the time ports stay as the PS set them.
			if(times.size() > 0) {
				ps.time = times.toArray(new int[times.size()][]);
				ps.setTPorts(timePorts.toArray(new int[timePorts.size()][]));
			}
			ps.genT();
			ps.createLz();
		}
	}
	@Override
	void effectDone(Effect e) {
		// An Effect inside a Port becomes that port's effect; every other Effect is a style, and
		// its index is its order in the file.
		if(port != null) {
			port.mEffect = e;
		}else {
			styles.add(e);
		}
	}
	@Override
	void groupOutsideEffect(SpriteGroup sg) {
		// An AnimSG outside any Port is dropped.
		if(port != null)port.animSG = sg;
	}
	public PS getPS() {
		return ps;
	}
}
