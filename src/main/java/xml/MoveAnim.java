/*
 * Moves an element by an offset: getCurX and getCurY interpolate both axes by the same getRate,
 * and apply adds them into dX, dY during SomeWithAnimation.run; ScaleAnim reuses the fields
 * through copyValues.
 */
package xml;

import org.xml.sax.Attributes;

/** An offset moving from (x0,y0) to (x1,y1); data="x0,x1,y0,y1,ms", the order of set. */
public class MoveAnim extends Animation {
	float x0, x1, y0, y1;
	public MoveAnim() {
		type = "move";
	}
	MoveAnim(Attributes attributes) {
		super(attributes);
		type = "move";
		float[] v = getValues(attributes);
		set(v[0], v[1], v[2], v[3], (int)v[4]);
	}
	public void set(float x0, float x1, float y0, float y1, int duration) {
		this.x0 = x0;
		this.x1 = x1;
		this.y0 = y0;
		this.y1 = y1;
		this.duration = duration;
	}
	public float getCurX() {
		return x0+(x1-x0)*getRate();
	}
	public float getCurY() {
		return y0+(y1-y0)*getRate();
	}
	@Override
	public Animation Copy() {
		return copyTo(copyValues(new MoveAnim()));
	}
	MoveAnim copyValues(MoveAnim tempA) {
		tempA.x0 = x0;
		tempA.x1 = x1;
		tempA.y0 = y0;
		tempA.y1 = y1;
		return tempA;
	}
	@Override
	void apply(SomeWithAnimation o) {
		o.dX += getCurX();
		o.dY += getCurY();
	}
}
