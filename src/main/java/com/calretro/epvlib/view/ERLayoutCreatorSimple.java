/*
 * Picks a uniform grid size by pointer position: moving highlights every cell from the top-left to
 * the one under the pointer, and a release passes the hovered column and row counts to the host
 * and leaves layout creation. The pointer maps to a cell index row*4+column on a 4x4 grid, kept in
 * mouseongrid between the move and draw paths.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.Vector3f;

public class ERLayoutCreatorSimple extends ERWidget {
	
	@Override
	protected void SetRendererChildren() {
	}

	/**
	 * Starts at cell 0, so only the top-left cell is highlighted before the first move.
	 */
	private int mouseongrid = 0;
	
	public ERLayoutCreatorSimple(ERMobileView host, ERWidget parent,
			boolean active, boolean visible) {
		super(host, parent, active, visible);
		m_Host.m_bHeaderAnimating = true;
	}
	
	public ERLayoutCreatorSimple(ERMobileView host, ERWidget parent,
			boolean active, boolean visible, int startx,
			int starty) {
		super(host, parent, active, visible);
		m_nStartupAnimationX = startx;
		m_nStartupAnimationY = starty;
	}

	@Override
	public void onButtonEvent(int id, ERClickEvent event, Vector3f pos) {
		
	}

	@Override
	protected void ResizeSelf() {
		// The startup point follows the widget position, so after a resize the opening animation
		// only grows the widget in place.
		m_nStartupAnimationX = m_nPosX;
		m_nStartupAnimationY = m_nPosY;
	}

	@Override
	protected void ResizeChildren() {
		
	}

	@Override
	protected void AnimateParameters() {
		if (m_fStartupAnimationCoef == 1.0f) return;
		
		float passed_ms = (float)m_AnimTimeStamp.Elapsed();

		m_fStartupAnimationCoef += passed_ms/ERSettings.POPUP_ANIMATION_SPEED;

		if (m_fStartupAnimationCoef > 1.0f)
			m_fStartupAnimationCoef = 1.0f;

		m_AnimTimeStamp.Update();
	}

	@Override
	protected void UpdateViewSelf(ERDoc doc) {

		int x = (int)(m_nPosX*m_fStartupAnimationCoef + m_nStartupAnimationX*(1.0f - m_fStartupAnimationCoef));
		int y = (int)(m_nPosY*m_fStartupAnimationCoef + m_nStartupAnimationY*(1.0f - m_fStartupAnimationCoef));
		
		renderer.setView(x, y, 
				(int)(m_nWidth*m_fStartupAnimationCoef), (int)(m_nHeight*m_fStartupAnimationCoef));		

		renderer.PostProj().SetLinScaler(1, 1, 1);
		renderer.PostProj().SetLinTranslate(0, 0, 0);
		
		renderer.RenderSolidRect(ERSettings.LAYOUT_GRID_BACKGROUND, 0.99f);

		renderer.PostProj().SetLinScaler(0.25f, 0.25f, 1);
		for(int i=0; i<16; i++) {
			// Transforms are set absolutely per cell, so nothing has to be undone between cells.
			renderer.PostProj().SetLinTranslate(-0.75f+(i%4)*0.5f, 0.75f-(i/4)*0.5f, 0);
			// Highlights a cell when both its column and row are at most the hovered cell's;
			// hovering cell 6 (column 2, row 1) fills columns 0-2 of rows 0-1.
			if(i%4<=mouseongrid%4&&i/4<=mouseongrid/4)
				renderer.RenderSolidRect(ERSettings.LAYOUT_GRID_MOVEMENT, 0.99f);
			renderer.RenderLine(ERRendererGlobals.borderCoords, 4, ERSettings.BACKGROUND_COLOR, 1);
		}
		
	}

	@Override
	protected void UpdateViewChildren(ERDoc doc) {
	}

	@Override
	protected void makeChildren() {
	}

	public void MouseMove(int x, int y) {
		x = x - m_nPosX;
		y = y - m_nPosY;
		mouseongrid = (4*(y/(m_nHeight/4)))+(x/(m_nWidth/4));
	}

	public void MouseDown(int x, int y) {

	}

	public void MouseUp(int x, int y) {
		x = x - m_nPosX;
		y = y - m_nPosY;
		// Passes the number of columns and rows up to the released cell, each 1 to 4; a release in
		// column 2, row 1 gives doGrid(3, 2).
		m_Host.doGrid(1+x/(m_nWidth/4),1+y/(m_nHeight/4));
		m_Host.layoutCreationOff();
	}
	
	@Override
	protected boolean MouseDown(int x, int y, int button) {
		MouseDown(x, y);
		return true;
	}
	
	@Override
	protected boolean MouseUp(int x, int y, int button) {
		MouseUp(x, y);
		return true;
	}
	
	@Override
	protected boolean MouseMove(int x, int y, int button) {
		MouseMove(x, y);
		// Sets the host's header animation flag on every move.
		m_Host.m_bHeaderAnimating = true;
		return true;
	}

	@Override
	protected boolean TouchBegin(ERTouchEvent te) {
		return MouseDown(te.x[0], te.y[0], 0);
	}

	@Override
	protected boolean TouchEnd(ERTouchEvent te) {
		return MouseUp(te.x[0], te.y[0], 0);
	}

	@Override
	protected boolean TouchMove(ERTouchEvent te, ERTouchEvent pte) {
		return MouseMove(te.x[0], te.y[0], 0);
	}

}
