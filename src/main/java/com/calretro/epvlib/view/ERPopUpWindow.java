package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERTimeStamp;

/**
 * Base of the small pop-up views drawn over the viewer in their own view rectangle: the
 * rectangle, the renderer that draws them, the full quad for their background and the time stamp
 * that their slide-in animation runs on.
 */
public abstract class ERPopUpWindow {
	protected ERRenderer renderer;
	protected int posX, posY, width, height;
	protected float[] rectangleCoords = ERRendererGlobals.fullCoords;
	protected ERTimeStamp m_AnimTimeStamp = new ERTimeStamp();

	public void SetTimeStamp(ERViewApp app) {
		m_AnimTimeStamp = app.getERTimeStamp();
	}

	public void SetSize(int w, int h) {
		width = w;
		height = h;
	}

	protected abstract void AnimateParameters();

	public abstract boolean isThisYours(int x, int y);

	public abstract void UpdateView();
}
