/*
 * Drives the viewer's page header by wrapping existing page elements (patient and procedure
 * panels, notifications, and the warn, report, help, close, layout and sidebar buttons) as widgets
 * and wiring their mouse and touch events to the owning EPVWebViewer. The layout button opens or
 * closes a layout selector grid, which is created lazily and shared through the ls and lsopened
 * fields by onClick, GridHandler's mouse-up path and its long-press timer. The Set...Data methods
 * store study and image values, then render them as escaped HTML into the info panels. The warn
 * and help buttons swap background images to reflect state read from the viewer.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.view.ERTileView;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.dom.client.TouchCancelEvent;
import com.google.gwt.event.dom.client.TouchCancelHandler;
import com.google.gwt.event.dom.client.TouchEndEvent;
import com.google.gwt.event.dom.client.TouchEndHandler;
import com.google.gwt.event.dom.client.TouchMoveEvent;
import com.google.gwt.event.dom.client.TouchMoveHandler;
import com.google.gwt.event.dom.client.TouchStartEvent;
import com.google.gwt.event.dom.client.TouchStartHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HTML;

public class ERHeader extends HTML implements ClickHandler
{
	// creates the layout selector and attaches it to the layout button and main panel
	void makeLs()
	{
		ls = new ERLayoutSelector("LayoutGrid", this);
		btnLayout.addMouseOutHandler(ls);
		parentApp.mainPanel.add(ls.grid);
	}

	/**
	 * Tells a short left press from a long one on the layout button: mouse-down starts a timer,
	 * any mouse move cancels it, and a mouse-up before it fires takes the short path. If the timer
	 * fires first, it toggles the selector itself and clears mouseDown, so the later mouse-up
	 * returns early instead of toggling again.
	 */
	public class GridHandler implements MouseDownHandler, MouseUpHandler, MouseMoveHandler
	{
		int TIME_LONG_PRESS = 1000; //1 second for long press
		/**
		 * Set on a left mouse-down and cleared only by the long-press timer; mouse-up does nothing
		 * while it is false.
		 */
		boolean mouseDown;
		final Timer longpress_g = new Timer()
		{
	        @Override
	        public void run()
	        {
	        	UpdateNotification("LOOOONNNG CLICK");
	        	mouseDown = false;
				if (!lsopened)
				{
					if (ls == null)
					{
						makeLs();
					}
					// Places the grid by its distance from the right edge of the Header element,
					// with x = header width minus the button's left and y = the button's bottom.
					// For example, a 1200-wide header with the button at left 1100 and bottom 40
					// gives (100, 40). rel_elem was recorded by onMouseDown before the timer was
					// scheduled.
					ls.drawGrid(DOM.getElementById("Header").getOffsetWidth()-rel_elem.getAbsoluteLeft(),rel_elem.getAbsoluteBottom());
					lsopened = true;
				}
				else
				{
					ls.hideGrid();
					lsopened = false;
				}
	        }
		};
		/**
		 * Element that the last left mouse-down was relative to; both drawGrid calls use it to
		 * place the grid below the button.
		 */
		com.google.gwt.dom.client.Element rel_elem;
		@Override
		public void onMouseMove(MouseMoveEvent event)
		{
			event.preventDefault();
			UpdateNotification("MouseMove");
			// Any movement over the button cancels a pending long press, so only a press held
			// still for the full delay opens the selector through the timer.
			longpress_g.cancel();
		}
		@Override
		public void onMouseUp(MouseUpEvent event)
		{
			event.preventDefault();
			if(event.getNativeButton() != NativeEvent.BUTTON_LEFT) 
			{
				return;
			}
			if (!mouseDown) {return;}// check for MouseDown happening on somewhere else.
			UpdateNotification("MouseUp");
			longpress_g.cancel();
			// With something selected in the viewer, a short click applies the grid through
			// doGrid, or just closes the selector if it is open. With nothing selected, the short
			// click toggles the selector, creating it first if needed.
			if (parentApp.AnythingSelected())
			{
				if (!lsopened)
				{
				parentApp.doGrid();
				}
				else
				{
					ls.hideGrid();
					lsopened = false;
				}
			}
			else
			{
				if (ls == null)
				{
					makeLs();
				}
				if (lsopened)
				{	
					ls.hideGrid();
					lsopened = false;
				}
				else 
				{
					ls.drawGrid(DOM.getElementById("Header").getOffsetWidth()-rel_elem.getAbsoluteLeft(),rel_elem.getAbsoluteBottom());
					lsopened = true;
				}
				
			}
		}
		@Override
		public void onMouseDown(MouseDownEvent event)
		{
			event.preventDefault();
			if (event.getNativeButton() != NativeEvent.BUTTON_LEFT)
			{
				return;
			}
			UpdateNotification("MouseDown");
			// set MouseDown is happening
			mouseDown = true;
			// get target element to pass to grid menu box eventually.
			rel_elem = event.getRelativeElement();
			// start timer for long click.
			longpress_g.schedule(TIME_LONG_PRESS);
		}
		
	}
	/**
	 * The given text is shown below two line breaks; null clears the panel. GridHandler passes its
	 * event labels here.
	 */
	public void UpdateNotification(String in)
	{
		if (in != null)
		{
			notifications.setHTML("<br><br>"+in);
		}
		else
		{
			notifications.setHTML("");
		}
				
	}
	/**
	 * Stays null until the layout button is first used; makeLs or onClick creates it.
	 */
	ERLayoutSelector ls = null;
	/**
	 * Tracks whether the grid is shown; every toggle path reads and flips it, so click, mouse-up
	 * and long press stay in step.
	 */
	boolean lsopened = false;
	EPVWebViewer parentApp;
	HTML demographics;
	HTML information;
	HTML notifications;
	HTML btnWarn;
	HTML btnReport;
	HTML btnHelp;
	HTML btnClose;
	HTML btnLayout;
	HTML btnSidebar;
	
 /**
  * Toggles the selector grid and positions it with the same header-width arithmetic as the
  * long-press timer, but measured from this event's relative element.
  */
 public void onClick(ClickEvent event) 
 {
	if (!lsopened)
	{
		if (ls == null)
		{
			ls = new ERLayoutSelector("LayoutGrid", this);
			btnLayout.addMouseOutHandler(ls);
			parentApp.mainPanel.add(ls.grid);
		}
		ls.drawGrid(DOM.getElementById("Header").getOffsetWidth()-event.getRelativeElement().getAbsoluteLeft(),event.getRelativeElement().getAbsoluteBottom());
		lsopened = true;
	}
	else
	{
		ls.hideGrid();
		lsopened = false;
	}
 }
	/**
	 * Cancels the browser's default action for touch start, move and cancel. One shared instance
	 * is registered on the header and on each button that has touch handlers.
	 */
	private class DefaultTouchy implements TouchStartHandler, TouchMoveHandler, TouchCancelHandler
	{
		@Override
		public void onTouchCancel(TouchCancelEvent event)
		{
			event.preventDefault();
		}

		@Override
		public void onTouchMove(TouchMoveEvent event)
		{
			event.preventDefault();
		}

		@Override
		public void onTouchStart(TouchStartEvent event)
		{
			event.preventDefault();
		}
	}
	private final DefaultTouchy defaultTouch = new DefaultTouchy();
	String patient;
	String studytime;
	String studydesc;
	String patientdob;
	String patientage;
	String patientsex;
	String accn;
	int numseries;
	String modality;
	String seriesdesc;
	int currentseries;
	int numimages;
	int m_seriesNumber;
		
	public GridHandler gridHandler;
	/**
	 * The element ids passed to DOM.getElementById must exist in the page before this runs. The
	 * layout button gets mouse handlers only, with no touch handlers.
	 */
	public ERHeader(String divid, EPVWebViewer app)
	{
		super(DOM.getElementById(divid));
		parentApp = app;
		demographics = HTML.wrap(DOM.getElementById("PatientInfo"));
		information = HTML.wrap(DOM.getElementById("ProcedureInfo"));
		notifications = HTML.wrap(DOM.getElementById("Notifications"));
		btnWarn = HTML.wrap(DOM.getElementById("btnWarn"));
		btnReport = HTML.wrap(DOM.getElementById("btnReport"));
		btnHelp = HTML.wrap(DOM.getElementById("btnHelp"));
		btnClose = HTML.wrap(DOM.getElementById("btnClose"));
		btnLayout = HTML.wrap(DOM.getElementById("btnLayout"));
		btnSidebar = HTML.wrap(DOM.getElementById("btnSidebar"));
		
		gridHandler = new GridHandler();
		btnLayout.addMouseDownHandler(gridHandler);
		btnLayout.addMouseMoveHandler(gridHandler);
		btnLayout.addMouseUpHandler(gridHandler);
	
		// prevent touches from bubbling up to document
		addTouchMoveHandler(defaultTouch);
		addTouchStartHandler(defaultTouch);
		addTouchCancelHandler(defaultTouch);
		addTouchEndHandler(new TouchEndHandler()
		{
			@Override
			public void onTouchEnd(TouchEndEvent event)
			{
				event.preventDefault();
			}
		});
		addMouseOverHandler(new MouseOverHandler()
		{
			@Override
			public void onMouseOver(MouseOverEvent event)
			{
				parentApp.help.HideDynamicHelp();// clear dynamic help when mouse is moving over the background.
			}
		});		
		
		btnReport.addTouchMoveHandler(defaultTouch);
		btnReport.addTouchStartHandler(defaultTouch);
		btnReport.addTouchCancelHandler(defaultTouch);
		// Each button's touch-end handler runs the action itself and calls preventDefault, so the
		// click the browser would otherwise synthesize does not repeat it.
		btnReport.addTouchEndHandler(new TouchEndHandler()
		{
			@Override
			public void onTouchEnd(TouchEndEvent event)
			{
				parentApp.ToggleReport();				
				event.preventDefault();	
			}
		});
		btnReport.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				parentApp.ToggleReport();				
			}
		});		
		
		btnHelp.addTouchMoveHandler(defaultTouch);
		btnHelp.addTouchStartHandler(defaultTouch);
		btnHelp.addTouchCancelHandler(defaultTouch);
		btnHelp.addTouchEndHandler(new TouchEndHandler()
		{
			@Override
			public void onTouchEnd(TouchEndEvent event)
			{
				// A single tap or click only schedules the help's singleClickTimer for the
				// double-click interval. A double click cancels that timer and toggles dynamic
				// help instead, so the two gestures never both act.
				parentApp.help.singleClickTimer.schedule((int) ERSettings.DOUBLE_CLICK_SPEED);
				event.preventDefault();	
			}
		});
		btnHelp.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				parentApp.help.singleClickTimer.schedule((int) ERSettings.DOUBLE_CLICK_SPEED);
			}
		});		
		btnHelp.addDoubleClickHandler(new DoubleClickHandler()
		{
			
			@Override
			public void onDoubleClick(DoubleClickEvent event)
			{
				parentApp.help.singleClickTimer.cancel();
				parentApp.help.ToggleDynamicHelp();
				UpdateHelpIcon();
			}
		});
		btnHelp.addMouseOutHandler(new MouseOutHandler()
		{
			@Override
			public void onMouseOut(MouseOutEvent event)
			{
				// Mouse-out restores the image through UpdateHelpIcon, which picks rollover or off
				// depending on whether dynamic help is enabled.
				UpdateHelpIcon();
			}
		});
		btnHelp.addMouseOverHandler(new MouseOverHandler()
		{
			@Override
			public void onMouseOver(MouseOverEvent event)
			{
				DOM.getElementById("btnHelp").getStyle().setBackgroundImage("url(\"images/button_help_rollover.png\")");
			}
		});
		
		btnClose.addTouchMoveHandler(defaultTouch);
		btnClose.addTouchStartHandler(defaultTouch);
		btnClose.addTouchCancelHandler(defaultTouch);
		btnClose.addTouchEndHandler(new TouchEndHandler()
		{
			@Override
			public void onTouchEnd(TouchEndEvent event)
			{
				event.preventDefault();
				EPVWebViewer.closeViewer();
			}
		});		
		btnClose.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				EPVWebViewer.closeViewer();
			}
		});		
		
		btnWarn.addTouchMoveHandler(defaultTouch);
		btnWarn.addTouchStartHandler(defaultTouch);
		btnWarn.addTouchCancelHandler(defaultTouch);
		btnWarn.addTouchEndHandler(new TouchEndHandler()
		{
			@Override
			public void onTouchEnd(TouchEndEvent event)
			{
				ShowWarnings();				
				event.preventDefault();					
			}
		});		
		btnWarn.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				ShowWarnings();				
			}
		});		
		btnWarn.addMouseOutHandler(new MouseOutHandler()
		{
			@Override
			public void onMouseOut(MouseOutEvent event)
			{
				UpdateWarnIcon();
			}
		});
		btnWarn.addMouseOverHandler(new MouseOverHandler()
		{
			@Override
			public void onMouseOver(MouseOverEvent event)
			{
				DOM.getElementById("btnWarn").getStyle().setBackgroundImage("url(\"images/button_warn_on.png\")");
			}
		});
		
		btnSidebar.addTouchMoveHandler(defaultTouch);
		btnSidebar.addTouchStartHandler(defaultTouch);
		btnSidebar.addTouchCancelHandler(defaultTouch);
		btnSidebar.addTouchEndHandler(new TouchEndHandler()
		{
			@Override
			public void onTouchEnd(TouchEndEvent event)
			{
				event.preventDefault();
			}
		});		
		
		btnSidebar.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
			}
		});
	}
	void UpdateHelpIcon()
	{
		// When parentApp.help is null, the icon shows as off.
		if (parentApp.help != null)
		{
			LightUpHelpIcon(parentApp.help.bDynamicHelpEnabled);
		}
		else
		{
			LightUpHelpIcon(false);
		}
	}
	public void LightUpHelpIcon(boolean bOn)
	{
		Element helpButton = DOM.getElementById("btnHelp");
		if (helpButton == null)
		{
			return;
		}
		if (bOn)
		{
			helpButton.getStyle().setBackgroundImage("url(\"images/button_help_rollover.png\")");
		}
		else
		{
			helpButton.getStyle().setBackgroundImage("url(\"images/button_help_off.png\")");
		}
	}
	
	void UpdateWarnIcon()
	{
		// A WarningState of zero hides the button and a positive value shows it lit. A negative
		// value keeps it visible but shows the off image.
		btnWarn.setVisible(EPVWebViewer.WarningState() != 0);
		if (EPVWebViewer.WarningState() > 0)
		{
			LightUpWarnIcon(true);
		}
		else
		{
			LightUpWarnIcon(false);
		}
	}
	public void LightUpWarnIcon(boolean bOn)
	{
		if (bOn)
		{
			DOM.getElementById("btnWarn").getStyle().setBackgroundImage("url(\"images/button_warn_on.png\")");
		}
		else
		{
			DOM.getElementById("btnWarn").getStyle().setBackgroundImage("url(\"images/button_warn_off.png\")");
		}
	}
	

	/**
	 * Shows the warnings in a blocking alert, then acknowledges them and refreshes the button so
	 * it reflects the new WarningState.
	 */
	public void ShowWarnings()
	{
		Window.alert(EPVWebViewer.GetWarnings());
		EPVWebViewer.AcknowledgeWarnings();
		UpdateWarnIcon();
	}
	public void SetStudyViewData(int serNum, String _patient, String _time, int num, String _desc, String _dob, String _accn, String _age, String _sex)
	{
		m_seriesNumber = serNum;
		patient = _patient;
		studytime = _time;
		numseries = num;
		studydesc = _desc;
		patientdob = _dob;
		patientage = _age;
		patientsex = _sex;
		accn = _accn;
		UpdateStudyView();
	}
	/**
	 * String.valueOf turns a null field into the text "null", so htmlEscape never receives null.
	 */
	private static String escapeText(String s)
	{
		return SafeHtmlUtils.htmlEscape(String.valueOf(s));
	}
	public void UpdateStudyView()
	{
		demographics.setHTML("<b>" + escapeText(patient) + "</b><br>" + escapeText(patientdob) + " " + escapeText(patientage) + " " + escapeText(patientsex) + "<br>" + escapeText(accn));
		// A numseries of 1 or less, including 0, takes the singular word; for example, 3 renders
		// as "3 " followed by the plural.
		information.setHTML("<b>" + escapeText(studydesc) + "</b><br>" + escapeText(studytime) + "<br>" + Integer.toString(numseries) + 	" " + ((numseries > 1) ? ERStringResource.series_plural():ERStringResource.series()));
	}
	public void SetImageViewData(int serNum, String _mod, String _desc, int _current, int _images)
	{
		m_seriesNumber = serNum;
		modality = _mod;
		seriesdesc = _desc;
		currentseries = _current;
		numimages = _images;
		
		UpdateImageView();
	}
	public void UpdateImageView()
	{
		// currentseries is zero-based and is shown one-based. For example, current 0 of 4 series
		// with 12 images renders "(1/4, 12 " plus the plural image word. studytime and numseries
		// come from the last SetStudyViewData; before that call they show as "null" and 0.
		information.setHTML("<b>"+escapeText(studytime)+"</b><br>" + ERStringResource.series() + ": #" +m_seriesNumber+ "("+ Integer.toString(currentseries+1)+"/"+Integer.toString(numseries)+", "+Integer.toString(numimages) + " "+ ((numimages > 1) ? ERStringResource.image_plural() : ERStringResource.image()) + ")" + "<br>"+"<b>"+escapeText(modality)+"</b> " +escapeText(seriesdesc));
	}
	public void UpdateNotification()
	{
	    // Shows ERTileView.dbg below two line breaks, or clears the panel when it is null.
	    if( ERTileView.dbg != null)
	   {
	       notifications.setHTML("<br><br>"+ERTileView.dbg);
	   }
	   else
	   {
	       notifications.setHTML("");
	   }
	}
}
