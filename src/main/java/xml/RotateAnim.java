package xml;

import org.xml.sax.Attributes;

/** A rotation in degrees added to the owner's; data="from,to,ms". */
class RotateAnim extends Animation {
	float from, to;
	RotateAnim() {
		type = "rotate";
	}
	RotateAnim(Attributes attributes) {
		super(attributes);
		type = "rotate";
		float[] v = getValues(attributes);
		from = v[0];
		to = v[1];
		duration = (int)v[2];
	}
	@Override
	public Animation Copy() {
		RotateAnim tempA = new RotateAnim();
		tempA.from = from;
		tempA.to = to;
		return copyTo(tempA);
	}
	@Override
	void apply(SomeWithAnimation o) {
		o.dR += from+(to-from)*getRate();
	}
}
