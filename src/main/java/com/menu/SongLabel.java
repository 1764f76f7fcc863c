package com.menu;

/**
 * A song in the list, showing its name (s_pname). w and h are the list's cell size, taken from the
 * label sprite in every MenuUI.Load.
 */
class SongLabel extends LabelWithIcon {
	/**
	 * These are static, so they must be set before any list is built or touched.
	 */
	static int w,h;
	SongMessage mSM;

	SongLabel(MenuUI ui,SongMessage sm) {
		super(ui.mActivity.mGLSurfaceView,ui.mSpriteArray[20],ui.defaultIcon,sm.projectName);
		mSM=sm;
	}
}
