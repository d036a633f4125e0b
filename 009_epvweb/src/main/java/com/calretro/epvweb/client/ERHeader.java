/*
 * Drives the viewer's full-size header bar: it wraps existing page elements by id, wires mouse and
 * touch handlers for the layout, report, help, close and warning buttons, and renders patient,
 * study and series text into them. The layout button opens or hides a layout selector that is
 * built on first use, and holding the button for one second counts as a long press. The fields ls
 * and lsopened are shared by the GridHandler and onClick paths, so both must keep them in step.
 * Touch handlers suppress browser defaults and run each button's action on touch end.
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
	
	/**
	 * Builds the layout selector; callers check ls for null first, so it is built once. The
	 * selector also gets the layout button's mouse-out events, and its grid is added to the
	 * application's main panel so drawGrid has somewhere to render.
	 */
	void makeLs()
	{
		ls = new ERLayoutSelector("LayoutGrid", this);
		
		btnLayout.addMouseOutHandler(ls);
		
		parentApp.mainPanel.add(ls.grid);
	}
	/**
	 * Turns presses on the layout button into a short click or a long press. Mouse down starts a
	 * 1000 ms timer and moving the mouse cancels it. Releasing before the timer fires handles a
	 * click; letting it fire handles a long press.
	 */
	public class GridHandler implements MouseDownHandler,MouseUpHandler,MouseMoveHandler
	{
		/**
		 * Button element captured on mouse down; the long-press timer has no event of its own, so
		 * it positions the selector from this.
		 */
		com.google.gwt.dom.client.Element rel_elem;
		/**
		 * Cleared when the long press fires, so the mouse up that follows returns early instead of
		 * toggling the selector a second time.
		 */
		boolean mouseDown;
		int TIME_LONG_PRESS = 1000;

		/**
		 * A long press toggles the selector without checking the selection, unlike a short click.
		 */
		final Timer longpress_g = new Timer() {
			@Override
			public void run() {
				UpdateNotification("LOOOONNNG CLICK");

				mouseDown = false;
				if (!lsopened)
				{
					if (ls == null)
						makeLs();
					// The selector's x is the distance from the button's left edge to the header's
					// right edge and y is the button's bottom; a 1200-pixel header with the button
					// at left 1100 passes 100 and that bottom.
					ls.drawGrid(DOM.getElementById("Header").getOffsetWidth()
							- rel_elem.getAbsoluteLeft(), rel_elem
							.getAbsoluteBottom());
					lsopened = true;
				}
				else
				{
					ls.hideGrid();
					lsopened = false;
				}
			}
		};

		@Override
		public void onMouseMove(MouseMoveEvent event) {
			event.preventDefault();

			UpdateNotification("MouseMove");

			// Any movement while the button is held cancels a pending long press, so a hold only
			// counts when the pointer stays still for the full second.
			longpress_g.cancel();
		}

		@Override
		public void onMouseUp(MouseUpEvent event) {
			event.preventDefault();

			// Only do for left hand click!
			if (event.getNativeButton() != NativeEvent.BUTTON_LEFT)
				return;

			// Ignores releases whose press was already consumed by the long-press timer or never
			// reached this button.
			if (!mouseDown)
			{
				return;
			}

			UpdateNotification("MouseUp");

			longpress_g.cancel();

			// With something selected, a short click applies the grid layout through the
			// application instead of opening the selector, though a selector that is already open
			// is still closed here.
			if (parentApp.AnythingSelected())
			{
				if (!lsopened) {

					parentApp.doGrid();

				} else {
					ls.hideGrid();
					lsopened = false;
				}
				return;
			}

			if (ls == null)
				makeLs();

			if (lsopened)
			{
				ls.hideGrid();
				lsopened = false;
			}
			else
			{
				ls.drawGrid(DOM.getElementById("Header").getOffsetWidth()
						- rel_elem.getAbsoluteLeft(), rel_elem
						.getAbsoluteBottom());
				lsopened = true;
			}
		}

		@Override
		public void onMouseDown(MouseDownEvent event) {
			event.preventDefault();

			// Only do for left hand click!
			if (event.getNativeButton() != NativeEvent.BUTTON_LEFT)
				return;

			UpdateNotification("MouseDown");
			mouseDown = true;
			rel_elem = event.getRelativeElement();
			longpress_g.schedule(TIME_LONG_PRESS);
		}
	}

	/**
	 * Shows a status message below two line breaks in the notifications area; null clears it.
	 */
	public void UpdateNotification(String in) {

		if (in != null)
		{
			notifications.setHTML("<br><br>" + in);
		}
		else
			notifications.setHTML("");
	}

	/**
	 * Created on first use by makeLs or onClick and then reused.
	 */
	ERLayoutSelector ls = null;
	
	public GridHandler gridHandler;
	/**
	 * True while the selector grid is drawn; every open and hide path updates it so the next click
	 * toggles correctly.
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
	
	/**
	 * Same toggle as a short click on the layout button but with no selection check; it builds the
	 * selector inline and positions it from the clicked element.
	 */
	public void onClick(ClickEvent event)
	{
		if (!lsopened)
		{
			if (ls==null) {
				ls = new ERLayoutSelector("LayoutGrid", this);
				btnLayout.addMouseOutHandler(ls);
				
				parentApp.mainPanel.add(ls.grid);
			}
			ls.drawGrid(DOM.getElementById("Header").getOffsetWidth()-event.getRelativeElement().getAbsoluteLeft(), event.getRelativeElement().getAbsoluteBottom());
			lsopened = true;
		}
		else
		{
			ls.hideGrid();
			lsopened = false;
		}
	}


	/**
	 * Calls preventDefault on touch start, move and cancel so the browser's own touch handling,
	 * such as scrolling, does not act on the header and its buttons.
	 */
	private class DefaultTouchy implements TouchStartHandler,TouchMoveHandler,TouchCancelHandler
	{

		@Override
		public void onTouchCancel(TouchCancelEvent event) {
			event.preventDefault();
		}

		@Override
		public void onTouchMove(TouchMoveEvent event) {
			event.preventDefault();
		}

		@Override
		public void onTouchStart(TouchStartEvent event) {
			event.preventDefault();
		}

	}
	private final DefaultTouchy defaultTouch = new DefaultTouchy();

	// Study View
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

	public ERHeader(String divid, EPVWebViewer app) {

		// The element with id divid, and each id wrapped below, must already be in the page.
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

		gridHandler = new GridHandler();
		btnLayout.addMouseDownHandler(gridHandler);
		btnLayout.addMouseMoveHandler(gridHandler);
		btnLayout.addMouseUpHandler(gridHandler);

		// The header itself also suppresses touch defaults, and hovering over it hides any dynamic
		// help popup.
		this.addTouchMoveHandler(defaultTouch);
		this.addTouchStartHandler(defaultTouch);
		this.addTouchCancelHandler(defaultTouch);
		this.addTouchEndHandler(new TouchEndHandler() {
			@Override
			public void onTouchEnd(TouchEndEvent event) {
				event.preventDefault();
			}});
		this.addMouseOverHandler(new MouseOverHandler(){
			@Override
			public void onMouseOver(MouseOverEvent event) {
				EPVWebViewer.help.HideDynamicHelp();
			}});

		btnReport.addTouchMoveHandler(defaultTouch);
		btnReport.addTouchStartHandler(defaultTouch);
		btnReport.addTouchCancelHandler(defaultTouch);
		// The action runs on touch end, and preventDefault there keeps the browser from also
		// generating a click that would toggle the report a second time.
		btnReport.addTouchEndHandler(new TouchEndHandler() {
			@Override
			public void onTouchEnd(TouchEndEvent event) {
				parentApp.ToggleReport();
				event.preventDefault();
			}});
		btnReport.addClickHandler(new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				parentApp.ToggleReport();
			}

		});	

		btnHelp.addTouchMoveHandler(defaultTouch);
		btnHelp.addTouchStartHandler(defaultTouch);
		btnHelp.addTouchCancelHandler(defaultTouch);
		btnHelp.addTouchEndHandler(new TouchEndHandler() {
			@Override
			public void onTouchEnd(TouchEndEvent event) {
				// A single tap or click only schedules the help timer after the double-click
				// interval; a double click cancels it and toggles dynamic help instead, so the two
				// gestures do not both take effect.
				EPVWebViewer.help.singleClickTimer.schedule((int) ERSettings.DOUBLE_CLICK_SPEED);
				event.preventDefault();
			}});
		btnHelp.addClickHandler(new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				EPVWebViewer.help.singleClickTimer.schedule((int) ERSettings.DOUBLE_CLICK_SPEED);
			}
		});	
		btnHelp.addDoubleClickHandler(new DoubleClickHandler(){
			@Override
			public void onDoubleClick(DoubleClickEvent event) {
				EPVWebViewer.help.singleClickTimer.cancel();

				EPVWebViewer.help.ToggleDynamicHelp();
				UpdateHelpIcon();
			}
		});	

		// mouse-over-out for help button
		btnHelp.addMouseOutHandler(new MouseOutHandler() {
			@Override
			public void onMouseOut(MouseOutEvent event) {
				// Leaving the button restores the icon from the dynamic help state; the rollover
				// image also marks help as on, so it stays lit when help is enabled.
				UpdateHelpIcon();
			}});
		btnHelp.addMouseOverHandler(new MouseOverHandler() {
			@Override
			public void onMouseOver(MouseOverEvent event) {
				DOM.getElementById("btnHelp").getStyle().setBackgroundImage("url(\"images/button_help_rollover.png\")");
			}});	

		btnClose.addTouchMoveHandler(defaultTouch);
		btnClose.addTouchStartHandler(defaultTouch);
		btnClose.addTouchCancelHandler(defaultTouch);
		btnClose.addTouchEndHandler(new TouchEndHandler() {
			@Override
			public void onTouchEnd(TouchEndEvent event) {
				event.preventDefault();
				EPVWebViewer.closeViewer();
			}});
		btnClose.addClickHandler(new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				EPVWebViewer.closeViewer();
			}});

		///////////////////
		// WARNING BUTTON
		//////////////////
		btnWarn.addTouchMoveHandler(defaultTouch);
		btnWarn.addTouchStartHandler(defaultTouch);
		btnWarn.addTouchCancelHandler(defaultTouch);
		btnWarn.addTouchEndHandler(new TouchEndHandler() {
			@Override
			public void onTouchEnd(TouchEndEvent event) {
				// Same pattern as the report button: the warnings open on touch end or click, and
				// hovering lights the icon until the mouse leaves.
				ShowWarnings();					
				event.preventDefault();
			}});
		btnWarn.addClickHandler(new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				ShowWarnings();
			}});
		btnWarn.addMouseOutHandler(new MouseOutHandler() {
			@Override
			public void onMouseOut(MouseOutEvent event) {
				UpdateWarnIcon();
			}});
		btnWarn.addMouseOverHandler(new MouseOverHandler() {
			@Override
			public void onMouseOver(MouseOverEvent event) {
				DOM.getElementById("btnWarn").getStyle().setBackgroundImage("url(\"images/button_warn_on.png\")");
			}});	
	}

	/**
	 * The icon falls back to off when the help object doesn't exist yet; otherwise it follows the
	 * static bDynamicHelpEnabled flag.
	 */
	void UpdateHelpIcon()
	{
		if (EPVWebViewer.help != null)
		{
			LightUpHelpIcon(EPVWebHelp.bDynamicHelpEnabled);
		}
		else
		{
			LightUpHelpIcon(false);
		}
	}

	public void LightUpHelpIcon(boolean bOn)
	{
		Element helpButton = DOM.getElementById("btnHelp");
		// Returns quietly when the page has no help button.
		if (helpButton == null)
			return;

		if (bOn)
		{
			helpButton.getStyle().setBackgroundImage(
					"url(\"images/button_help_rollover.png\")");
		}
		else
		{
			helpButton.getStyle().setBackgroundImage(
					"url(\"images/button_help_off.png\")");
		}
	}

	void UpdateWarnIcon()
	{
		// A zero warning state hides the button and a positive one shows it lit; any other nonzero
		// value shows it unlit.
		btnWarn.setVisible(EPVWebViewer.WarningState() != 0);

		if (EPVWebViewer.WarningState() > 0)
		{	LightUpWarnIcon(true);
		}
		else
		{	LightUpWarnIcon(false);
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
	public void ShowWarnings()
	{
		// The alert blocks until it is dismissed, so warnings are acknowledged only after the user
		// has seen them, and the icon is then refreshed from the new state.
		Window.alert(EPVWebViewer.GetWarnings());
		EPVWebViewer.AcknowledgeWarnings();

		UpdateWarnIcon();
	}

	/**
	 * Stores the study fields and redraws both panels; SetImageViewData later reuses studytime and
	 * numseries from here.
	 */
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

	// escapes study data before it goes into HTML
	private static String esc(String s)
	{
		// String.valueOf turns a null field into the text "null" rather than throwing.
		return SafeHtmlUtils.htmlEscape(String.valueOf(s));
	}

	public void UpdateStudyView()
	{		
		demographics.setHTML(
				"<b>" + esc(patient) + "</b>" + "<br>" +
						esc(patientdob) + " " + esc(patientage) + " " + esc(patientsex) + "<br>" + esc(accn));

		// Uses the plural label only above one series, so 0 and 1 both take the singular; 3 series
		// renders "3 " followed by the plural string.
		information.setHTML(
				"<b>" + esc(studydesc) + "</b>" + "<br>" +
						esc(studytime) + "<br>" +
						Integer.toString(numseries) + " " + ((numseries>1)?ERStringResource.series_plural():ERStringResource.series()));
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
	/**
	 * Replaces the study text in the information panel with series details, while the demographics
	 * panel keeps its study text. The series index is zero-based and shown one higher, so serNum
	 * 5, current 1, 3 series and 120 images give "#5(2/3, 120 " and then the plural image label.
	 */
	public void UpdateImageView()
	{
		information.setHTML(
				"<b>" + esc(studytime) + "</b>" + "<br>" +
						ERStringResource.series() + ": #" + m_seriesNumber + "("+ Integer.toString(currentseries+1) + "/" + Integer.toString(numseries) + ", " + Integer.toString(numimages)+" " + ((numimages>1)?ERStringResource.image_plural():ERStringResource.image()) +")"+ "<br>" +
						"<b>"+esc(modality)+"</b>" + " " + esc(seriesdesc));
	}
	/**
	 * Shows the debug text that ERImageDownloadTask.Run writes into ERTileView.dbg, or clears the
	 * area when it is null.
	 */
	public void UpdateNotification()
	{
		if (ERTileView.dbg!=null)
			notifications.setHTML("<br><br>"+ERTileView.dbg);
		else
			notifications.setHTML("");
	}
}
