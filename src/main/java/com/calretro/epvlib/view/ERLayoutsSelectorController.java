package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERWidgetController;

public class ERLayoutsSelectorController extends ERWidgetController
{
	public ERLayoutsSelectorController(ERMobileView host, ERWidget view)
	{
		super(host, view);
	}

	// the layouts selector pops up from the 
	// layouts click on the header panel
	// the UI display is handled in ERLayoutsSelector
	// the control behavior handled here
	
	private int downLine = -1;
	/**
	 * This mirrors ERLayoutsSelector.getLine and has to stay in line with it. It writes lineOver
	 * on the view, so the highlight follows the pointer.
	 */
	private int getLine(int x, int y)
	{
		// see if we are within the frame of our ERLayoutsSelector's 90 percent inner
		// rect, if yes, divide by y-size to check for line		
		ERLayoutsSelector view = (ERLayoutsSelector) m_View;
		if(x>=view.innerPX&&x<=view.innerPX+view.innerSX
		 &&y>=view.innerPY&&y<=view.innerPY+view.innerSY)
		{
			// the first line is the title
			// so +1 here
			int lineNum = (ERSettings.LAYOUTS_LIST.size()+1);			
			y-=view.innerPY;
			// Each line takes an equal slice of innerSY. Example: innerSY 158 and 4 lines gives 39
			// px per line, so offset 120 becomes line 3.
			y/=(view.innerSY/lineNum);
			// the bottom edge belongs to the last line
			if(y>=lineNum)
				y=lineNum-1;
			view.lineOver = y;	
			return y;
		}

		view.lineOver = -1;	
		return -1;
	}
	
	@Override
	public boolean onMouseDown(int x, int y, int button)
	{
		if (!isThisMine(x, y))
			return false;
		
		// A press outside the inner rect but inside the widget stores -1, so the release that
		// follows cannot select anything.
		downLine = getLine(x,y);
		return true;
	}

	@Override
	public boolean onMouseUp(int x, int y, int button)
	{
		if (!isThisMine(x, y))
			return false;

		// if line up = line down: the title line closes, else set layout
		if(downLine!=-1 && downLine==getLine(x,y)) 
		{
			if(downLine==0) 
			{
				((ERLayoutsSelector) m_View).close();
			}
			else
			{
				// The title takes line 0, so downLine-1 is the LAYOUTS_LIST index.
				m_Host.MyApp().ChannelControl( 24, 1, ERSettings.LAYOUTS_LIST.get(downLine-1));
				((ERLayoutsSelector) m_View).close();
			}
		}
		
		return true;
	}

	@Override
	public boolean onMouseMove(int x, int y)
	{
		if (!isThisMine(x, y))
			return false;

		// check for line over as needed
		int line = getLine(x,y);
		if(line!=downLine)
			downLine=-1;

		return true;
	}

	@Override
	public boolean onMouseWheel(int nWheelNumber, int nDirection, int x, int y)
	{
		// The wheel is consumed over the selector so content underneath does not scroll.
		if (!isThisMine(x, y))
			return false;
			
		return true;
	}

	@Override
	public boolean onTouchBegin(ERTouchEvent te)
	{
		if (!isThisMine(te.x[0], te.y[0]))
			return false;

		// The bounds check is repeated here so touches outside return false. Only the first touch
		// point is used.
		this.onMouseDown(te.x[0], te.y[0],0);
		return true;
		
	}

	@Override
	public boolean onTouchEnd(ERTouchEvent te)
	{
		if (!isThisMine(te.x[0], te.y[0]))
			return false;

		this.onMouseUp(te.x[0], te.y[0],0);
		return true;
	}

	@Override
	public boolean onTouchMove(ERTouchEvent te, ERTouchEvent pte)
	{
		if (!isThisMine(te.x[0], te.y[0]))
			return false;

		this.onMouseMove(te.x[0], te.y[0]);
		return true;
	}

	@Override
	protected boolean isThisMineCheck(int x, int y)
	{
		if ((x >= m_View.PosX()) && (x <= m_View.PosX() + m_View.Width()) && (y >= m_View.PosY()) && (y <= m_View.PosY() + m_View.Height()))
			return true;
		else
			return false;
	}


}
