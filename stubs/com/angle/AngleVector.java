// Stand-in for the Angle engine (not the engine itself): a 2D vector with real maths.
package com.angle;

public class AngleVector {
	public float mX, mY;

	public AngleVector() {
	}

	public AngleVector(float x, float y) {
		mX = x;
		mY = y;
	}

	public void set(AngleVector v) {
		mX = v.mX;
		mY = v.mY;
	}

	public void set(float x, float y) {
		mX = x;
		mY = y;
	}

	/** Turns the vector by the given angle in radians. */
	public void rotate(float rad) {
		float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
		float x = mX * c - mY * s;
		mY = mX * s + mY * c;
		mX = x;
	}

	public float dot(float x, float y) {
		return mX * x + mY * y;
	}

	public float getLength() {
		return (float) Math.sqrt(mX * mX + mY * mY);
	}

	/** Divides by the given length, which the caller has measured with getLength(). */
	public void normalize(float length) {
		mX /= length;
		mY /= length;
	}

	public float dis(AngleVector v) {
		float dx = v.mX - mX, dy = v.mY - mY;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
