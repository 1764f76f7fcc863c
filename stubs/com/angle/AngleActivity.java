// Stand-in for the Angle engine (not the engine itself): an activity holding the view that runs the current UI.
package com.angle;

import android.app.Activity;
import android.os.Bundle;

public class AngleActivity extends Activity {
	public AngleSurfaceView mGLSurfaceView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLSurfaceView = new AngleSurfaceView(this);
	}

	protected void setUI(AngleUI ui) {
		mGLSurfaceView.setUI(ui);
	}
}
