/*
 * Turns pointer and touch input on the monitor-selection pop-up into picks of one of its windows.
 * Pixel positions become coordinates from -1 to 1 around the view centre, and these are hit-tested
 * against view.usedwindows to get a window index plus the fractional spot inside it. Presses fill
 * clicked and moves fill view.mouseover. A button-0 release arms l_doubleclick; a second release
 * before it fires sends AppControl 8 with just the URL, while expiry sends the fractions too.
 * Button 1 works the same way through r_doubleclick and ProcessMessage, and touch is routed
 * through button 0.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERRunnable;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERTimer;
import com.calretro.epvlib.erbase.ERWidgetController;
import com.calretro.epvlib.math.Vector3f;

public class ERMonitorSelectController extends ERWidgetController {
	ERMonitorSelectPopUp view;

	public ERMonitorSelectController(final ERMobileView host, ERWidget _view) {
		super(host, _view);
		view = (ERMonitorSelectPopUp) _view;
		// touch.x of -1 blocks both selection paths until a press has set it.
		touch.x=-1;

		l_doubleclick=m_Host.myApp.getERTimer(new ERRunnable(){
			@Override
			public void Run()
			{
				l_doublec = false;
				if ((touch.x!=-1)
						&& (view.mouseover.x==clicked.x)
						&& (view.mouseover.y==clicked.y)
						&& (view.mouseover.z==clicked.z)
						&& (clicked.x!=-1)
					)
				{
					// The window index goes as an int, and the string carries the pointer
					// fractions ahead of the URL, e.g. "|0.25|0.5|" plus Url().
					m_Host.myApp.AppControl(8, (int)clicked.x,(clicked.x!=-1)?"|"+view.mouseover.y+"|"+view.mouseover.z+"|"+view.Url():view.Url());
					view.mouseover=new Vector3f(-1,0,0);
					m_Host.monitorSelectionOff();
				}
			}
		});
		r_doubleclick=m_Host.myApp.getERTimer(new ERRunnable(){
			@Override
			public void Run()
			{
				// Expiry without a second button-1 release sends message 0, but only while the
				// pointer is over a window. start is shifted back to absolute coordinates first.
				if (view.mouseover.x>=0)
				{
					r_doublec = false;
					start.x+=m_View.PosX();
					start.y+=m_View.PosY();
					m_View.ProcessMessage(0, start, "target"+ (int) clicked.x);
				}
			}
		});
	}


	@Override
	public boolean onMouseDown(int x, int y, int button) {
		if (!isThisMine(x, y)) return false;
		MouseDown(x,y,button);
		return true;
	}

	@Override
	public boolean onMouseUp(int x, int y, int button) {
		if (!isThisMine(x, y)) return false;
		MouseUp(x,y,button);
		return true;
	}

	@Override
	public boolean onMouseMove(int x, int y) {
		if (!isThisMine(x, y)) return false;
		MouseMove(x,y);
		return true;
	}

	@Override
	public boolean onMouseWheel(int nWheelNumber, int nDirection, int x, int y) {
		// Wheel events inside the bounds are consumed but do nothing.
		if (!isThisMine(x,y)) return false;

		return true;
	}

	@Override
	public boolean onTouchBegin(ERTouchEvent te) {
		// Only the first touch point is used, and it acts as button 0.
		return onMouseDown(te.x[0], te.y[0], 0);
	}

	@Override
	public boolean onTouchEnd(ERTouchEvent te) {
		return onMouseUp(te.x[0], te.y[0], 0);
	}

	@Override
	public boolean onTouchMove(ERTouchEvent te, ERTouchEvent pte) {
		return onMouseMove(te.x[0], te.y[0]);
	}

	@Override
	public boolean isThisMineCheck(int x, int y) {
		if ((x>=m_View.PosX()) && (y>=m_View.PosY())
			&& (x<=(m_View.PosX()+m_View.Width()))
			&& (y<=(m_View.PosY()+m_View.Height())))
				return true;
		return false;
	}

	private boolean	l_doublec = false;
	private boolean	r_doublec = false;

	private Vector3f touch=new Vector3f();
	private Vector3f start=new Vector3f();

	private Vector3f clicked=new Vector3f(-1,0,0);
	private ERTimer l_doubleclick;
	private ERTimer r_doubleclick;


		private void MouseDown(int x, int y, int button)
		{
			x=x-m_View.PosX();
			y=y-m_View.PosY();

			clicked.x=-1;
			// While a button-1 double-click is pending, start keeps the first press, so the second
			// release is compared against that press.
			if (!r_doublec)
			{
				start.x=x;
				start.y=y;
			}

			// Width 200 and x 150 give (150-100)/100 = 0.5. y is flipped, so y 50 with height 200
			// gives 0.5, pointing upward.
			touch.x=(((float)x-(m_View.Width()/2))/(m_View.Width()/2));
			touch.y=-(((float)y-(m_View.Height()/2))/(m_View.Height()/2))	;
			for(int i=0; i<view.usedwindows.size(); i++)
			{
				// Each window is a rectangle centred on posX,posY. posX 0.5 with sizeX 0.4 spans
				// 0.3 to 0.7.
				if (touch.x>=view.usedwindows.get(i).posX-(view.usedwindows.get(i).sizeX)/2){    // click inside this window on x?
					if (touch.x<=view.usedwindows.get(i).posX+view.usedwindows.get(i).sizeX-(view.usedwindows.get(i).sizeX)/2) {  // click inside this window on x?
						if (touch.y>=view.usedwindows.get(i).posY-(view.usedwindows.get(i).sizeY)/2) {       // click inside this window on y?
							if (touch.y<=view.usedwindows.get(i).posY+view.usedwindows.get(i).sizeY-(view.usedwindows.get(i).sizeY)/2) {
								clicked.x= view.usedwindows.get(i).index;
								// This is the fraction across the window: touch.x 0.4 in that
								// window gives (0.4-0.3)/0.4 = 0.25. clicked.z counts from the
								// lower edge.
								clicked.y=(touch.x-(view.usedwindows.get(i).posX-(view.usedwindows.get(i).sizeX)/2))/view.usedwindows.get(i).sizeX;
								clicked.z=(touch.y-(view.usedwindows.get(i).posY-(view.usedwindows.get(i).sizeY)/2))/view.usedwindows.get(i).sizeY;
								m_Host.myApp.clientLog("mdown: "+clicked.toString());
								// The first matching window in list order wins.
								break;
						}}}
				}}
		}

		private void MouseMove(int x, int y)
		{
			x=x-m_View.PosX();
			y=y-m_View.PosY();
			// The reset means a move outside every window leaves mouseover.x at -1.
			view.mouseover=new Vector3f(-1,0,0);

			touch.x=(((float)x-(m_View.Width()/2))/(m_View.Width()/2));
			touch.y=-(((float)y-(m_View.Height()/2))/(m_View.Height()/2))	;

			for(int i=0; i<view.usedwindows.size(); i++)
			{
				if (touch.x>=view.usedwindows.get(i).posX-(view.usedwindows.get(i).sizeX)/2){    // click inside this window on x?
					if (touch.x<=view.usedwindows.get(i).posX+view.usedwindows.get(i).sizeX-(view.usedwindows.get(i).sizeX)/2) {  // click inside this window on x?
						if (touch.y>=view.usedwindows.get(i).posY-(view.usedwindows.get(i).sizeY)/2) {       // click inside this window on y?
							if (touch.y<=view.usedwindows.get(i).posY+view.usedwindows.get(i).sizeY-(view.usedwindows.get(i).sizeY)/2) {
								view.mouseover.x= view.usedwindows.get(i).index;
								view.mouseover.y=(touch.x-(view.usedwindows.get(i).posX-(view.usedwindows.get(i).sizeX)/2))/view.usedwindows.get(i).sizeX;
								view.mouseover.z=(touch.y-(view.usedwindows.get(i).posY-(view.usedwindows.get(i).sizeY)/2))/view.usedwindows.get(i).sizeY;
								break;
							}}}
				}}
		}

		private void MouseUp(int x, int y, int button)
		{
			x=x-m_View.PosX();
			y=y-m_View.PosY();
			if (button==1)
			{
				if (r_doublec)
				{
					r_doubleclick.Cancel();
					r_doublec=false;
					// The second release must land on the exact pixel of the first press to count
					// as a double-click.
					if ((start.x==x)&&(start.y==y))
					{
						if (view.mouseover.x>=0)
						{
							m_Host.myApp.clientLog("double click on "+(int)clicked.x);
							start.x+=m_View.PosX();
							start.y+=m_View.PosY();
							m_View.ProcessMessage(1, start, "target"+ (int) clicked.x);
					}}
					start.x=-1;
					view.mouseover=new Vector3f(-1,0,0);
				}
				else
				{
					r_doublec=true;
					r_doubleclick.Schedule((int) ERSettings.DOUBLE_CLICK_SPEED);
				}
				return;
			}
			if (button!=0) return;
			if (l_doublec)
			{
				l_doubleclick.Cancel();
				l_doublec=false;
				// mouseover must equal clicked exactly, so any move after the press, even within
				// the same window, cancels the pick.
				if ((touch.x!=-1)
						&& (view.mouseover.x==clicked.x)
						&& (view.mouseover.y==clicked.y)
						&& (view.mouseover.z==clicked.z)
						&& (clicked.x!=-1)
					)
				{
					m_Host.myApp.AppControl(8, (int)clicked.x,view.Url());
					view.mouseover=new Vector3f(-1,0,0);
					m_Host.monitorSelectionOff();
				}
			}
			else
			{
				l_doublec=true;
				l_doubleclick.Schedule((int) ERSettings.DOUBLE_CLICK_SPEED);
			}

		}



		/**
		 * Gives the window index from the last press, or -1 if it hit no window.
		 */
		public int getTargetChild(){
			return (int) clicked.x;
		}
	}
