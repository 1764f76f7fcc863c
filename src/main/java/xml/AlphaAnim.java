/*
 * Fades an element's alpha: getCurAlpha interpolates between from and to by getRate, and apply
 * multiplies that into kA during SomeWithAnimation.run.
 */
package xml;

import org.xml.sax.Attributes;

/** Alpha from one value to another; data="from,to,ms". */
public class AlphaAnim extends Animation {
	float from, to;
	public AlphaAnim() {
		type = "alpha";
	}
	AlphaAnim(Attributes attributes) {
		super(attributes);
		type = "alpha";
		float[] v = getValues(attributes);
		set(v[0], v[1], (int)v[2]);
	}
	public void set(float from, float to, int duration) {
		this.from = from;
		this.to = to;
		this.duration = duration;
	}
	public float getCurAlpha() {
		// E.g. from 1, to 0 at rate 0.25 gives 1+(0-1)*0.25 = 0.75.
		return from+(to-from)*getRate();
	}
	@Override
	public Animation Copy() {
		AlphaAnim tempA = new AlphaAnim();
		tempA.from = from;
		tempA.to = to;
		return copyTo(tempA);
	}
	@Override
	void apply(SomeWithAnimation o) {
		o.kA *= getCurAlpha();
	}
}
