package xml;

import org.xml.sax.Attributes;

/** A scale from (x0,y0) to (x1,y1); data="x0,x1,y0,y1,ms", the order of set. */
public class ScaleAnim extends MoveAnim {
	public ScaleAnim() {
		type = "scale";
	}
	ScaleAnim(Attributes attributes) {
		// The data is parsed exactly as for move, in the order x0,x1,y0,y1,ms.
		super(attributes);
		type = "scale";
	}
	@Override
	public Animation Copy() {
		return copyTo(copyValues(new ScaleAnim()));
	}
	@Override
	void apply(SomeWithAnimation o) {
		// Factors multiply, so two scales on one element combine as a product.
		o.kSX *= getCurX();
		o.kSY *= getCurY();
	}
}
