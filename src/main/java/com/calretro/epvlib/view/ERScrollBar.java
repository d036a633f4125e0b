/*
 * Draws and drags a 20-pixel scroll bar in a strip at the parent tile view's far x or far y edge;
 * the parent's bVertScroll flag picks which. UpdateScrollbarLongSize sizes the thumb from the
 * share of series and studies that are visible. ScrollUpdate turns the parent's start row into a
 * pixel offset along the track, and GetScrollBarDimensions and GetScrollCoords turn the track and
 * thumb into normalized quads for the renderer. MouseDown starts a drag by setting the mobile
 * view's scrollbarActive flag, and MouseMove feeds pixel deltas back into the parent's scroll
 * position.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.JMathUtils;

public class ERScrollBar extends ERWidget {
	
    int m_nMaxLength = 0;
    int m_nCurrPos = 0;
    int m_nPrevPos = -1;
    int scrollbarShortSize = 20;
    int scrollbarLongSize = 0;
    int m_nCurrMousePos = 0;
    int m_nPrevMousePos = -1;
    
    ERTileView m_wParent;

    @Override
	protected void AnimateParameters() {
	
	}

	@Override
	protected void UpdateViewSelf(ERDoc doc) {
	
	}

	@Override
	protected void UpdateViewChildren(ERDoc doc) {
	
	}

	@Override
	protected void makeChildren() {
		
	}

	@Override
	protected void ResizeSelf() {
		if(m_wParent.bVertScroll) {
			// The vertical bar sits at x = parent width - 20, offset by the parent's x, and spans
			// the parent's height. The horizontal one sits at y = parent height - 20 and spans the
			// parent's width.
			Resize(((int)m_wParent.m_nWidth-20+(int)m_wParent.PosX()),(int)0,
				 20,(int)m_wParent.m_nHeight);
		} else {
			Resize((int)0,((int)m_wParent.m_nHeight-20+(int)m_wParent.PosY()),
			 (int)m_wParent.m_nWidth,20);
		}
		UpdateScrollbarLongSize();
	}

	@Override
	protected void ResizeChildren() {

	}

	ERScrollBar(ERTileView parent) {
		m_nMaxLength = 0;
		m_nCurrPos = 0;
		m_nPrevPos = -1;
		scrollbarShortSize = 20;
		scrollbarLongSize = 0;
		m_nCurrMousePos = 0;
		m_nPrevMousePos = -1;
		
		m_wParent = parent;
		m_nMaxLength = parent.Width();

		SetRenderer(parent.renderer);
		if (m_wParent.bVertScroll) {
			m_nWidth = scrollbarShortSize;
			m_nHeight = parent.Height();
		} else {
			m_nHeight = scrollbarShortSize;
			m_nWidth = parent.Width();
		}
	
		UpdateScrollbarLongSize();
	}
	
	public int GetShortSize() {
		return scrollbarShortSize;
	}

	public void RenderScrollBar() {
		// GetScrollBarDimensions must run first, because GetScrollCoords clamps the thumb against
		// the track corners it stores.
		if( m_nCurrPos != m_nPrevPos ) {
			GetScrollBarDimensions();
			GetScrollCoords();
		}
		
		renderer.RenderSolidRect(scrollbarDimensions, ERSettings.SCROLLBAR_OUTER_COLOR, 0.99f );
		renderer.RenderSolidRect(scrollPosition, ERSettings.SCROLLBAR_INNER_COLOR, 0.99f );
	}
	
	float[] scrollbarDimensions = { 0, 0, 0, 0, 0, 0, 0, 0 };
	float[] scrollPosition = { 0, 0, 0, 0, 0, 0, 0, 0 };
	
	float[] GetScrollBarDimensions() {
		float totalSizeX = m_wParent.Width();
		float totalSizeY = m_wParent.Height();
		float p1x = 0; float p1y = 0;
		float p2x = 0; float p2y = 0;
		float p3x = 0; float p3y = 0;
		float p4x = 0; float p4y = 0;
		// Pixels map to normalized coordinates as (p - half)/half, with y negated; e.g. parent
		// width 400 and a 20-wide bar at x 380 gives x from 0.9 to 1.0.
		float sizeX = totalSizeX/2.0f; float sizeY = totalSizeY/2.0f;
		
		if( m_wParent.bVertScroll ) {
			p1x = (-sizeX + PosX())/sizeX;				p1y = -(-sizeY + PosY())/sizeY;
			p2x = (-sizeX + PosX() + Width())/sizeX;	p2y = -(-sizeY + PosY())/sizeY;
			p3x = (-sizeX + PosX())/sizeX;				p3y = -(-sizeY + PosY() + Height())/sizeY;
			p4x = (-sizeX + PosX() + Width())/sizeX;	p4y = -(-sizeY + PosY() + Height())/sizeY;
			float[] tmp = { p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y };
			scrollbarDimensions = tmp;
		} else {
			// The horizontal track runs from its own height above the bottom down to -1; with
			// parent height 600 and bar height 20, the top is (-300+20)/300, about -0.933.
			p1x = (-sizeX + PosX())/sizeX;				p1y = (-sizeY + Height())/sizeY;
			p2x = (-sizeX + PosX() + Width())/sizeX;	p2y = (-sizeY + Height())/sizeY;
			p3x = (-sizeX + PosX())/sizeX;				p3y = -1.0f;
			p4x = (-sizeX + PosX() + Width())/sizeX;	p4y = -1.0f;
			
			float[] tmp = { p1x,p1y, p2x, p2y, p3x,p3y, p4x,p4y };
			scrollbarDimensions = tmp;
		}
		return scrollbarDimensions;
	}
	
	float[] GetScrollCoords() {
		ScrollUpdate();
		float totalSizeX = m_wParent.Width();
		float totalSizeY = m_wParent.Height();
		float p1x = 0; float p1y = 0;
		float p2x = 0; float p2y = 0;
		float p3x = 0; float p3y = 0;
		float p4x = 0; float p4y = 0;
		float sizeX = totalSizeX/2.0f; float sizeY = totalSizeY/2.0f;
		
		float scrollSizeX = scrollbarShortSize;
		float scrollSizeY = scrollbarLongSize;
		if( !m_wParent.bVertScroll ) {
			scrollSizeX = scrollbarLongSize;
			scrollSizeY = scrollbarShortSize;
		}
		
		if(m_wParent.bVertScroll) {
			p1y = -(-sizeY + m_nCurrPos - m_wParent.PosY())/sizeY;
			p2y = -(-sizeY + m_nCurrPos - m_wParent.PosY())/sizeY;
			p3y = -(-sizeY + m_nCurrPos - m_wParent.PosY() + scrollSizeY)/sizeY;
			p4y = -(-sizeY + m_nCurrPos - m_wParent.PosY() + scrollSizeY)/sizeY;
			
			p1x = (-sizeX + PosX())/sizeX;				p2x = (-sizeX + PosX() + Width())/sizeX;
			p3x = (-sizeX + PosX())/sizeX;				p4x = (-sizeX + PosX() + Width())/sizeX;
			// A thumb past the top of the track, or a negative start row, is pinned to the top.
			// One past the bottom is pinned to the bottom.
			if( p1y > scrollbarDimensions[1] || m_wParent.m_fStartRow < 0.0f) {
				p1y = scrollbarDimensions[1];			p2y = scrollbarDimensions[1];
				p3y = -(-sizeY + scrollSizeY)/sizeY;	p4y = -(-sizeY + scrollSizeY)/sizeY;
			} else if(p4y < scrollbarDimensions[7] ) {
				p1y = (-sizeY + scrollSizeY)/sizeY;		p2y = (-sizeY + scrollSizeY)/sizeY;
				p3y = scrollbarDimensions[7];			p4y = scrollbarDimensions[7];
			}
			float[] tmp = { p1x,p1y, p2x,p2y, p3x,p3y, p4x,p4y };
			scrollPosition = tmp;
		} else {
			p1y = (-sizeY + Height())/sizeY;				p2y = (-sizeY + Height())/sizeY;
			p3y = -1;										p4y = -1;
			
			p1x = (-sizeX + m_nCurrPos)/sizeX;				p2x = (-sizeX + m_nCurrPos + scrollSizeX)/sizeX;
			p3x = (-sizeX + m_nCurrPos)/sizeX;				p4x = (-sizeX + m_nCurrPos + scrollSizeX)/sizeX;
			// Same pinning along x: past the left end, or with a negative start row, the thumb
			// sits at the left; past the right end, it sits at the right.
			if( p1x < scrollbarDimensions[0] || m_wParent.m_fStartRow < 0.0f) {
				p1x = scrollbarDimensions[0];				p2x = (-sizeX + scrollSizeX)/sizeX;
				p3x = scrollbarDimensions[0];				p4x = (-sizeX + scrollSizeX)/sizeX;
			} else if(p4x > scrollbarDimensions[6] ) {
				p1x = (sizeX - scrollSizeX)/sizeX;		p2x = scrollbarDimensions[6];
				p3x = (sizeX - scrollSizeX)/sizeX; 		p4x = scrollbarDimensions[6];
			}
			float[] tmp = { p1x,p1y, p2x,p2y, p3x,p3y, p4x,p4y};
			scrollPosition = tmp;
		}
		return scrollPosition;
	}

	float scrollMax = 0.0f;
	void UpdateScrollbarLongSize() {
		// Without a document, the previous thumb length is kept.
		if(m_wParent.m_pDoc == null) {
			return;
		}
		
		int max = m_wParent.GetSeriesCount() + m_wParent.GetStudyCount();
		int nVisible;
		float hh;
		float hw;
		if (m_wParent.bVertScroll) {		  
			nVisible = m_wParent.getVirtRows();
			hh = ((float)m_wParent.studyHeaderHeight / (float)m_wParent.Height() * nVisible);
			// Scroll range in rows is the hidden series plus each study header converted to rows;
			// e.g. a 60 px header in a 600 px view with 4 visible rows counts as 0.4 rows.
			float deltaMax = (m_wParent.GetSeriesCount() - nVisible) + m_wParent.GetStudyCount()*hh;
			scrollMax = JMathUtils.JMax(0.0f, deltaMax);
		} else {
			// Horizontal counts each study twice in the total and allots a tenth of the visible
			// columns per header, plus one extra header.
			max += m_wParent.GetStudyCount();
			nVisible = (m_wParent.getVirtCols());
			hw = .10f * nVisible;
			float deltaMax = (m_wParent.GetSeriesCount() - nVisible) + (m_wParent.GetStudyCount() + 1)*hw;
			scrollMax = JMathUtils.JMax(0.0f, deltaMax);
		}
		
		// Thumb length is the visible share of the track: 4 visible of 12 items in a 600 px track
		// gives 200 px.
		float ratio = (float) nVisible / max;
	
		if (ratio < 1.0f) {
		  if (m_wParent.bVertScroll) {
		    scrollbarLongSize = (int) (ratio * m_wParent.Height());
		  } else {
		    scrollbarLongSize = (int) (ratio * m_wParent.Width());
		  }
		} else {
		  // everything is visible: the scroll thumb fills the whole track
		  if (m_wParent.bVertScroll) {
		    scrollbarLongSize = (int) m_wParent.Height();
		  } else {
		    scrollbarLongSize = (int) m_wParent.Width();
		  }
		}
	}

	public void ScrollUpdate() {
		float curr = m_wParent.m_fStartRow;
		// Start row as a fraction of scrollMax, scaled onto the free track (track minus thumb);
		// e.g. start row 2 of 8 with 400 px free gives 100 px.
		float ratio = curr / scrollMax;
	
		int currPx = 0;
		if (m_wParent.bVertScroll) {
		 currPx = (int) (ratio * (Height() - scrollbarLongSize));
		} else {
		 currPx = (int) (ratio * (Width() - scrollbarLongSize));
		}  
	
		m_nCurrPos = currPx;
	}

	void UpdateParentScrollPos(int delta) {
		int minMaxGap = 0;
		// Zero scrollMax means there is nothing to scroll, and it also guards the division by
		// scrollMax below.
		if (scrollMax == 0.0f) {
			return;
		}
	
		if (m_wParent.bVertScroll) {
			minMaxGap = Height() - scrollbarLongSize;
		} else {
		  	minMaxGap = Width() - scrollbarLongSize;
		}
		
		// The pixel delta becomes a fraction of the free track; e.g. 40 px over a 400 px gap adds
		// 0.1, moving start row 2 of 8 (0.25) to 0.35, which is row 2.8.
		float scrollRatio = (float) delta / minMaxGap;
	
		float curr = m_wParent.m_fStartRow;
		float ratio = curr / scrollMax;
	
		ratio += scrollRatio;
	
		// A move that would pass either end is dropped whole rather than clamped.
		if (ratio < 0.0f || ratio > 1.0f) {
		  return;
		}
	
		m_wParent.SetScrollPos(ratio * scrollMax);
		ScrollUpdate();
	}

	boolean MouseOnMe(int x, int y, int button) {
		// x is tested against the bar's offset plus the parent's x, and y against the bar alone.
		// The bounds are strict, so edge pixels miss.
		return  (x > m_nPosX + m_wParent.PosX()) && (x < m_nPosX + m_wParent.PosX() + m_nWidth)
		  && (y > m_nPosY) && (y < m_nPosY + m_nHeight);
	}
	
	@Override
	public boolean TouchMove(ERTouchEvent te, ERTouchEvent prevTE) {
		if(MouseMove(te.x[0], te.y[0], 0)) {
			return true;
		}
		return false;
	}
	
	@Override
	protected boolean MouseMove(int x, int y, int button) {
		ERMobileView mobileview = m_wParent.parent;
		// With no active drag, the event is not consumed and stays free for other widgets.
		if (!mobileview.scrollbarActive) return false;
		
		if (m_wParent.bVertScroll) {
		  m_nCurrMousePos = y;
		} else {
		  m_nCurrMousePos = x;
		}
		if( mobileview.scrollbarActive && (m_nPrevMousePos != m_nCurrMousePos) ) {
			int delta = m_nCurrMousePos - m_nPrevMousePos;
			UpdateParentScrollPos(delta);
		}
		
		m_nPrevMousePos = m_nCurrMousePos;
		
	    return true;
	}

	@Override
	public boolean TouchBegin(ERTouchEvent te) {
		if(MouseDown(te.x[0], te.y[0], 0)) {
			return true;
		}
		return false;
	}
	
	@Override
	protected boolean MouseDown(int x, int y, int button) {
		boolean bOnMe = MouseOnMe(x, y, button);
		if (bOnMe) { 
			if (m_wParent.bVertScroll) {
				m_nCurrMousePos = y;
			} else {
				m_nCurrMousePos = x;
			}
			// Previous equals current, so the first move after the press measures from the press
			// point.
			m_nPrevMousePos = m_nCurrMousePos;
			ERMobileView mobileview = m_wParent.parent;
			mobileview.scrollbarActive = true;
			return true;
		} else
		  return false;
	}
	
}
