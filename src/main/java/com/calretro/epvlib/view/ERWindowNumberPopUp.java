/*
 * Pop-up window that shows one integer as text over a translucent background and slides in from
 * the left as it appears. SetNumber stores the number and restarts the animation. Each UpdateView
 * advances the coefficient by elapsed time, offsets the viewport by the remaining fraction of the
 * width, draws the background and the number, then flips.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERWindowNumberPopUp extends ERPopUpWindow 
{
	private int number = -1;
	public void SetNumber(int n)
	{
		number = n;
		m_fStartupAnimatonCoef = 0;
		// Resetting the timestamp makes the first elapsed reading measure from this call rather
		// than from an earlier frame.
		m_AnimTimeStamp.Update();
	}
	
	private float m_fStartupAnimatonCoef = 0.0f;
	
	private ERMobileView parent;
	
	public ERWindowNumberPopUp(ERMobileView p)
	{
		parent = p;
	}

	@Override
	protected void AnimateParameters() 
	{
		// The exact comparison is reliable because the clamp below stores exactly 1.0f once the
		// slide finishes.
		if (m_fStartupAnimatonCoef == 1.0f) return;
		
		float passed_ms = (float)m_AnimTimeStamp.Elapsed();
		
		m_fStartupAnimatonCoef += passed_ms/ERSettings.POPUP_ANIMATION_SPEED;
		
		if (m_fStartupAnimatonCoef > 1.0f)
		{
			m_fStartupAnimatonCoef = 1.0f;
		}

		m_AnimTimeStamp.Update();
	}
	
	@Override
	public boolean isThisYours(int x, int y) 
	{
		// Always returns false, so this pop-up never claims a point.
		return false;
	}

	@Override
	public void UpdateView() 
	{
		if (renderer==null || width==0 | height==0) return;
		
		AnimateParameters();
		
		// At coefficient 0 the window sits one full width left of posX; at 1 it sits at posX.
		int mPosX = (int)(posX-(1.0f-m_fStartupAnimatonCoef)*width);
		int mPosY = (int)(posX-(1.0f-m_fStartupAnimatonCoef)*width);
		
		renderer.setView(mPosX, mPosY, width, height);
		
		drawBackground();
		
		Matrix4x4f mOrient = new Matrix4x4f();
		mOrient.r1(1.0f,0,0);
		mOrient.r2(0,1.0f,0);
		mOrient.r3(0,0,1.0f);
		
		Vector3f pos = new Vector3f(0,0,-100);
		ERCamera full = new ERCamera(posX, posY, width, height, pos, mOrient, false, (float)height/(float)width, 512);
		renderer.RenderText(String.valueOf(number), Anchor.MC, 0.4f, -2.0f, new Vector3f(0,0,0), full, new Matrix4x4f(), ERSettings.TEXT_COLOR, 0.9f);
		renderer.Flip();
	}

	void drawBackground()
	{
		renderer.PostProj().SetLinScaler(1.0f, 1.0f, 1.0f);
		renderer.PostProj().SetLinTranslate(0.0f, 0.0f, 0.0f);
		renderer.RenderSolidRect(rectangleCoords, ERSettings.BACKGROUND_COLOR, 0.8f);
	}
}
