package com.calretro.epvlib.view;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERTimer;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Vector3f;

/*
 * Hit testing and touch or wheel input for the tile view: works out what lies
 * under a point, turns drags and multi-touch gestures into pans, zooms, window
 * level changes, rotations and series scrolling.
 */
public class ERTileView extends ERWidget 
{
	
	public int seriesHeaderHeight = 55;
	
	public int dragstate=0;
	/**
	 * Returns a hot-spot code for a point in widget coordinates, 0 when nothing applies. Points
	 * exactly on the border count as outside, unlike pointOn, which includes the border.
	 */
	private int OnHotSpot(float x, float y)
	{
		if (!ValidViewport()) return 0;
		
		if ((x <= PosX()) || (x >= PosX() + Width()) || (y <= PosY()) || (y >= PosY() + Height()))
			return 0;
		x -= PosX();
		y -= PosY();
		
		switch (m_DisplayMode)
		{
		case DMSlice:
			//projection coords: the origin is in the middle
			Vector3f coordsProj = new Vector3f();
			float coordsP_y = (y - seriesHeaderHeight)*Height()/(Height()-seriesHeaderHeight);
			coordsProj.x = (x - Width() / 2) / (Width() / 2);
			coordsProj.y = (coordsP_y - Height() / 2) / (Height() / 2);
			coordsProj.z = 0.0f;
			
			// This overwrites the header-adjusted y from above, so the picture-in-picture test
			// uses the plain widget height.
			coordsProj.y = (y - Height() / 2) / (Height() / 2);
			
			
			// The y axis is flipped so that positive y points up in projection space.
			Vector3f pos = new Vector3f(coordsProj.x, -coordsProj.y, 0.0f);
			
			EPIPPosition PIPClick = CoordsInPIP(pos);
			if (ValidPIP() && (PIPClick != EPIPPosition.PIP_NONE))
			{
				// 55 means the click is on the picture-in-picture at its current corner, and 50
				// means it is on another corner.
				if (m_PIPPos == PIPClick)
				{
					return 55;
				}
				else
				{
					return 50;
				}
			}
			// Strip along the top: the header plus the scroll tolerance. Its left corner gives 60,
			// its right corner 65 and the rest 30.
			if (y < (fScrollTolerance*ERSettings.PPI + seriesHeaderHeight))
			{
				if (x < fScrollTolerance*ERSettings.PPI)
					return 60;
				else if ((Width() - x) < fScrollTolerance*ERSettings.PPI)
					return 65;
				else

						return 30;
			}
			else
			{
				// Below the top strip, the left edge gives 20, the right edge 25 and the bottom
				// edge 35. The interior gives 0.
				if (x < fScrollTolerance*ERSettings.PPI)
					return 20;
				else if ((Width() - x) < fScrollTolerance*ERSettings.PPI)
					return 25;
				else if ((Height() - y) < fScrollTolerance*ERSettings.PPI)
					return 35;
			}
			return 0;
			
		default:
			return 0;
		}		
		
	}
	
	enum EPIPPosition {PIP_BOTTOMLEFT, PIP_NONE, PIP_BOTTOMRIGHT};
	
	EPIPPosition m_PIPPos = EPIPPosition.PIP_BOTTOMLEFT;
	float m_fStartRow;
	
	ERTouch m_Touches[] = new ERTouch[MAXTOUCHES];	
	
	public ERMobileView.EDisplayMode m_DisplayMode;


	ERTimer lpresstimer;
	ERTimer scrolltimer;
	float m_fLastScrollPos;
	static float fClickTolerance = 0.12f;
	float m_fLastDistance;	
	static float fScrollStepSize = 0.18f;
	static float fZoomScaler = 0.1f; //1/10 of height
	
	static float fClickTime = 200.0f;
	static float fScrollTolerance = fScrollToleranceDefault;
	
	private Vector3f m_LastCenter;
	private int rulerPoint;
	
	private boolean m_bWheeling;
	
	private void SingleDrag(int nWhichButtons)
	{
		if (!ValidViewport()) return;
		
		// Once the drag has moved more than the click tolerance from where it started, it is no
		// longer a long press.
		float d=m_Touches[0].vCoords[1][0].sub(m_Touches[0].vCoords[0][0]).len();
		if (d>fClickTolerance * ERSettings.PPI)
			lpresstimer.Cancel();


		switch (m_DisplayMode)
		{
		case DMSlice:
		{			
				float x_pix = (float)(m_Touches[0].Down(2).x);
	
				float x_ogl = m_Touches[0].Down(3).x;
	
				float x_pixfromedge = (x_pix / x_ogl) - Math.abs(x_pix);
	
				float y_pix = (float)(m_Touches[0].Down(2).y);
				float y_ogl = m_Touches[0].Down(3).y;
	
				float y_pixfromedge = (y_pix / y_ogl) - Math.abs(y_pix);
				
				if (nWhichButtons == 4) {
					float scrollpos = m_Touches[0].Current(2).y;
					ScrollSeries(scrollpos);
				} else if (nWhichButtons == 3) { //both buttons down
					Vector3f delta = new Vector3f(0, 0, 0);
					Vector3f fixpoint = m_Touches[0].Down(1).cpy();
					// A negative m_fLastDistance marks the first move of a gesture. That move only
					// records the anchor and does nothing else.
					if (m_fLastDistance<0) {
						m_fLastDistance = 1;
						m_LastCenter = fixpoint.cpy();
						return;
					}

					
					float dy=m_Touches[0].Current(0).y-m_Touches[0].Previous(0).y;
					// Exponential zoom. Dragging down by 0.1 of the height (dy > 0) multiplies the
					// zoom by e^-1, about 0.37. Dragging up by the same amount multiplies it by
					// about 2.72.
					float factor=(float)Math.exp(-dy/(fZoomScaler*Height()));
					
					PanAndZoom(delta, m_LastCenter, factor);
					
				} else if (nWhichButtons == 2) { //dragged scroll button	
					Vector3f delta = m_Touches[0].Current(2).sub(m_Touches[0].Previous(2));
					delta.scl(1/(float)Width());
					ChangeWindowLevel(delta);
				} else if ((nWhichButtons == 1) || (nWhichButtons == -1)) { //dragged normal button	
			
					// A drag that starts near the edge scrolls through the series instead of
					// panning.
					if (x_pixfromedge < fScrollTolerance * ERSettings.PPI) {
						float scrollpos = m_Touches[0].Current(2).y;
						ScrollSeries(scrollpos);
						return;
					}					
					
					// Rotation applies only while no ruler point is held. It then sets rulerPoint
					// to -2 so later moves keep the same meaning.
					if ((rulerPoint < 0) && (y_pixfromedge < fScrollTolerance * ERSettings.PPI))
					{
						ChangeViewportRotation(m_Touches[0].Previous(1), m_Touches[0].Current(1));
						rulerPoint = -2;//rotate
						return;
					}

					Vector3f delta;
					Vector3f newCenter = m_Touches[0].Current(1);
					if (m_fLastDistance<0) {
						m_fLastDistance = 1;
						m_LastCenter = newCenter.cpy();
						return;
					}
										
					
					delta = newCenter.sub(m_LastCenter);
					m_LastCenter = newCenter.cpy();
					
					if (rulerPoint < 0) {
						// A negative button code is a one-button drag that changes window and
						// level instead of panning.
						if (nWhichButtons < 0)
						{
							delta = m_Touches[0].Current(2).sub(m_Touches[0].Previous(2));
							delta.scl(1/(float)(this.Width()));
							ChangeWindowLevel(delta);
						}
						else
						{
							float factor = 1.0f;
							PanAndZoom(delta, newCenter, factor);
						}
					}
				}
			break;			
		}
		case DMLocalizerSelect:
		case DMSeriesSelect:
		{
			Vector3f delta = m_Touches[0].Current(1).sub( m_Touches[0].Previous(1));
			ScrollSelector(delta);
			break;
		}
		default:		
			break;
		}
	}	

	private void DoubleDrag()
	{
		lpresstimer.Cancel();
		Vector3f newCenter = m_Touches[0].Current(1).add(m_Touches[1].Current(1)).mul(0.5f);
		float newDistance = (m_Touches[1].Current(1).sub(m_Touches[0].Current(1))).len();
		
		if (m_fLastDistance<0) {
			m_fLastDistance = newDistance;
			m_LastCenter = newCenter;
			return;
		}
		
		// The zoom factor is the ratio of finger spreads. For example, spreading from 100 to 150
		// pixels gives a factor of 1.5.
		float factor = newDistance / m_fLastDistance;
		
		Vector3f delta = newCenter.sub(m_LastCenter);

		switch (m_DisplayMode)
		{
		case DMSlice:
			PanAndZoom(delta, newCenter, factor);
			break;
		default:
			break;
		}
		m_LastCenter = newCenter;
		m_fLastDistance = newDistance;
	}

	private void ScrollSeries(float scrollpos) {
		// One series step for each threshold of travel. Moving up gives positive steps. The last
		// position only resets after at least one step, so smaller movements add up.
		float threshold = fScrollStepSize*ERSettings.PPI;
		float delta = (scrollpos - m_fLastScrollPos);
		if (JMathUtils.JAbs(delta) > threshold) {
			int signum = ((delta < 0) ? 1 : -1);
			int steps = signum*(int)JMathUtils.JFloor(JMathUtils.JAbs(delta)/threshold);
			StepSeries(steps);

			m_fLastScrollPos = scrollpos;
		}
	}
	
	public void ResetScrollPos()
	{
		m_fStartRow = 0;		
	}

	private void ScrollWheelHandler(int fixX, int fixY, int diff)
	{
    	if (!ValidViewport()) return;
    	
    	TriggerAnimation();
    	
    	switch (m_DisplayMode)
    	{
    	case DMSlice:
    		// Wheel deltas are clamped so that each event moves at most one slice.
    		if (diff>0) diff=1;
    		if (diff<0) diff=-1;

    	StepSeries(diff);
    		break;
    	case DMSeriesSelect:
    	case DMLocalizerSelect:
    	{
    	m_bWheeling = true;
    	    Vector3f delta;
    	    if (!bVertScroll)
    	    	delta = new Vector3f(0.05f*diff, 0.0f, 0.0f);
    	    else
    	    	delta = new Vector3f(0.0f, 0.05f*diff, 0.0f);
    		
    		ScrollSelector(delta);
    		// The wheeling state stays active for twice the click time after the last wheel event.
    		scrolltimer.Schedule(2* (int)fClickTime);
    		break;
    	}
    	default:
    		break;
    	}
    	
		
	}

	
	protected boolean bVertScroll=true;//else horizontal
	

	protected void SetScrollType(boolean type)
	{
		bVertScroll=type;
	}

	private boolean IsActive() {
    	return (m_Touches[0].bDragging || m_bWheeling);
    }
	
	@Override
	public boolean pointOn(int x, int y) {
		// While a drag is in progress, the widget claims every point so the drag is not lost
		// outside its bounds.
		if (dragstate>0){return true;}
		if ((x >= PosX()) && (y >= PosY()) && (x <= PosX()+Width()) && (y <= PosY() + Height()))
		{
			return true;
		}
		return false;
	}	

	private void TrippleDrag()
	{
		lpresstimer.Cancel();
		
		Vector3f newCenter = m_Touches[0].Current(1).add(m_Touches[1].Current(1)).add(m_Touches[2].Current(1));
		newCenter.scl(0.33333334f);
		// The distance is measured only between the first two touches. It is kept just so the
		// first-move check works.
		float newDistance = (m_Touches[1].Current(1).sub(m_Touches[0].Current(1))).len();
		
		if (m_fLastDistance<0) {
			m_fLastDistance = newDistance;
			m_LastCenter = newCenter;
			return;
		}

		Vector3f[] v = new Vector3f[3];
		Vector3f[] vp = new Vector3f[3];
		v[0] = m_Touches[0].Current(1).sub(newCenter);
		v[1] = m_Touches[1].Current(1).sub(newCenter);
		v[2] = m_Touches[2].Current(1).sub(newCenter);
		vp[0] = m_Touches[0].Previous(1).sub(m_LastCenter);
		vp[1] = m_Touches[1].Previous(1).sub(m_LastCenter);
		vp[2] = m_Touches[2].Previous(1).sub(m_LastCenter);
		
		// The touch that moved most relative to the centroid sets the rotation. Its previous and
		// current offsets from the centroid define the angle.
		float lmax = -1;
		int imax = -1;
		for (int i=0; i<3;i++) {
			float l = v[i].sub(vp[i]).len();
			if (l>lmax) {
				lmax = l;
				imax = i;
			}
		}
		ChangeViewportRotation(vp[imax], v[imax]);
		
		m_LastCenter = newCenter;
		m_fLastDistance = newDistance;
	}
	


}
