/*
 * Runs a browser image viewer: it builds the panel tree, loads studies given by the page URL,
 * draws them and forwards canvas input to the shared view m_ERView. onModuleLoad decides what to
 * load from URL parameters or the hash. LoadStudyHTTP and DocCallback parse study XML into
 * new_doc, which then replaces the studies in the static erdoc, each study getting a report iframe
 * kept in reports and parked off the right edge. A 50 ms timer started by start() services the
 * window manager and redraws while anything changes. The view calls back through the numeric
 * AppControl and ChannelControl dispatchers, which reach the window manager myWM (parent and child
 * windows) and the settings, layout and monitor RPC services.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.erbase.EPVUserSettingsData;
import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERImaLib;
import com.calretro.epvlib.erbase.ERLocalized;
import com.calretro.epvlib.erbase.ERRunnable;
import com.calretro.epvlib.erbase.ERSchedulerST;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERStudy;
import com.calretro.epvlib.erbase.ERTimeStamp;
import com.calretro.epvlib.erbase.ERTimer;
import com.calretro.epvlib.erbase.ERWebLayoutSetup;
import com.calretro.epvlib.hanging.CKeywordGlobals;
import com.calretro.epvlib.hanging.CKeywordListData;
import com.calretro.epvlib.math.ColorMath;
import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERMobileView;
import com.calretro.epvlib.view.ERTileView;
import com.calretro.epvlib.view.ERTouchEvent;
import com.calretro.epvlib.view.ERViewApp;
import com.calretro.epvweb.client.layoutspanel.EPVLayoutsPanel;
import com.calretro.epvweb.client.settingspanel.EPVSettingsPanel;
import com.calretro.epvweb.shared.EPVUserData;
import com.calretro.epvweb.shared.EPVUserSettingsService;
import com.calretro.epvweb.shared.EPVUserSettingsServiceAsync;
import com.calretro.epvweb.shared.EPVWebLayoutService;
import com.calretro.epvweb.shared.EPVWebLayoutServiceAsync;
import com.calretro.epvweb.shared.EPVWebLayoutSetup;
import com.calretro.epvweb.shared.EPVWebMonitorService;
import com.calretro.epvweb.shared.EPVWebMonitorServiceAsync;
import com.calretro.epvweb.shared.EPVWebMonitorSetup;
import com.calretro.epvweb.shared.MyMonitor;
import com.calretro.epvweb.shared.ima.ERIma;
import com.calretro.pacs.modules.gwt.datastructure.XhtmlSanitizer;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.core.client.Callback;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptException;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Touch;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DragEndEvent;
import com.google.gwt.event.dom.client.DragEndHandler;
import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragLeaveHandler;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DragOverHandler;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.event.dom.client.DropHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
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
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.event.dom.client.TouchCancelEvent;
import com.google.gwt.event.dom.client.TouchCancelHandler;
import com.google.gwt.event.dom.client.TouchEndEvent;
import com.google.gwt.event.dom.client.TouchEndHandler;
import com.google.gwt.event.dom.client.TouchMoveEvent;
import com.google.gwt.event.dom.client.TouchMoveHandler;
import com.google.gwt.event.dom.client.TouchStartEvent;
import com.google.gwt.event.dom.client.TouchStartHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.layout.client.Layout.AnimationCallback;
import com.google.gwt.layout.client.Layout.Layer;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.googlecode.gwtgl.array.ArrayBuffer;
import com.googlecode.gwtgl.binding.WebGLRenderingContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EPVWebViewer implements MouseMoveHandler,	MouseDownHandler,
			MouseUpHandler, ContextMenuHandler, MouseWheelHandler,
            TouchStartHandler,TouchMoveHandler,TouchEndHandler,TouchCancelHandler,
            DropHandler,DragOverHandler,DragEndHandler,DragLeaveHandler,
            MouseOutHandler,ERViewApp {

    private static float zoom;

    private String sessionId;

    /**
     * Query fragment put into every report view URL built here, in both DocCallback and
     * LoadStudyHTTP.
     */
    public static final String ISINIFRAMEPARAM = "isInIframe=true";

    /**
     * Delay before LoadStudyHTTP requests a study again after the server answered COOKING.
     */
    public static final int RETRY_SLEEP_MS = 2000;


    /**
     * When left null or set to the text "undefined", LoadStudyHTTP falls back to the
     * sessionid_secure cookie and then to the sessionid cookie.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Pins the viewport meta element to scale 1.0 with user scaling off, then 5 seconds later
     * rewrites it to device-width at initial scale 1.0. The page is thus forced back to unit zoom
     * first and only later given the plain viewport again. An element with id viewport_resize_hack
     * must exist in the page.
     */
    public static void resetZoomLevel()
    {
        jsConsoleLog("resetZoomLevel()");
    	Element e = Document.get().getElementById("viewport_resize_hack");
    	String s="initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no";
    	e.setAttribute("content", s);
    	Timer timer = new Timer() {
            @Override
            public void run() {
            	Element e = Document.get().getElementById("viewport_resize_hack");
            	e.setAttribute("content", "width=device-width, initial-scale=1.0");
            }
        };
        timer.schedule(5000);
    }

    /**
     * With true, fixes the scale at 1.0001 with user scaling off; with false, empties the content
     * attribute. The value before and after is logged to the console.
     */
    public static void addHandheldResizeHack(boolean b) {
    	Element e = Document.get().getElementById("viewport_resize_hack");
    	jsConsoleLog("old content:"+e.getAttribute("content"));
    	String s = b ? "initial-scale=1.0001, minimum-scale=1.0001, maximum-scale=1.0001, user-scalable=no" : "";
    	e.setAttribute("content",s);
    	jsConsoleLog("new content:"+e.getAttribute("content"));
    }

	/**
	 * Built by makeSettingsPanel and replaced whenever its width must change; while hidden it sits
	 * with its left edge at 100%, just outside mainPanel's right edge.
	 */
	private EPVSettingsPanel settings_panel=null;
	/**
	 * Width is REPORT_AREA_WIDTH percent of mainPanel's width, using integer math: a value of 25
	 * with 1203 px gives 1203*25/100 = 300 px. The left edge at 100% keeps the panel out of view
	 * until ShowSettingsPanel slides it in.
	 */
	protected void makeSettingsPanel() {
		int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
		settings_panel = new EPVSettingsPanel(this,rw);
		mainPanel.add(settings_panel);
		mainPanel.setWidgetLeftWidth(settings_panel,100,Style.Unit.PCT,rw,Style.Unit.PX);
		mainPanel.setWidgetTopBottom(settings_panel,0,Style.Unit.PX,0,Style.Unit.PX);
	}
	/**
	 * Whether the settings panel is slid in. ToggleSettingsPanel flips it, and ShowReport(int)
	 * clears it because a report takes the same strip.
	 */
	private boolean bShowSettings=false;
	/**
	 * While true, the start() timer draws only when the view animates or is not yet initially
	 * rendered. UpdateViewer, safe_wheel and resetStartupVariables set it back to false.
	 */
	public boolean bIdle = false;
	/**
	 * Reached through AppControl code 13.
	 */
	protected void ToggleSettingsPanel() {
		bShowSettings = !bShowSettings;
		if (bShowSettings) ShowSettingsPanel();
		else HideSettingsPanel();
	}
	/**
	 * Reached through AppControl code 15, for example from settingsLoaded when the report area
	 * width changes. Does nothing while the panel is hidden. EPVSettingsPanel.width holds the
	 * width of the panel last built, and the new target rw is compared with it.
	 */
	private void ResizeSettingsPanel() {
		if (!bShowSettings) return;
		int old = EPVSettingsPanel.width;
		int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
		// Growing: the rebuilt panel is first pinned at the old width and a zero-length animate
		// commits that. Only when that completes are the panel and hostPanel moved to the new
		// width with animation, so the panel widens rather than jumping.
		if (rw>old)
		{
			// grow: rebuild the panel at the new width, then slide the host panel over
			mainPanel.remove(settings_panel);
			settings_panel = new EPVSettingsPanel(this,rw);
			mainPanel.add(settings_panel);
			mainPanel.setWidgetRightWidth(settings_panel,0,Style.Unit.PX,old,Style.Unit.PX);
			mainPanel.setWidgetTopBottom(settings_panel, 0, Style.Unit.PX, 0, Style.Unit.PX);

			mainPanel.animate(0,new AnimationCallback(){
				@Override public void onLayout(Layer layer,double progress){}
				@Override public void onAnimationComplete(){
					mainPanel.forceLayout();
					// The width is recomputed from the layout as it stands when the first step has
					// completed, not reused from before it.
					int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
					settings_panel.setWidth(rw+"px");
					mainPanel.setWidgetRightWidth(settings_panel,0,Style.Unit.PX,rw,Style.Unit.PX);
					mainPanel.setWidgetLeftRight(hostPanel,0,Style.Unit.PX,rw,Style.Unit.PX);
					mainPanel.animate(ERSettings.POPUP_ANIMATION_SPEED,new AnimationCallback(){
						@Override public void onLayout(Layer layer,double progress){}
						@Override public void onAnimationComplete(){
							mainPanel.forceLayout();
							}
						});
					}
				});
			}
		else
		{
			// shrink: animate first, rebuild the panel afterwards
			mainPanel.setWidgetRightWidth(settings_panel,0,Style.Unit.PX,rw,Style.Unit.PX);
			mainPanel.setWidgetLeftRight(hostPanel,0,Style.Unit.PX,rw,Style.Unit.PX);
			mainPanel.animate(ERSettings.POPUP_ANIMATION_SPEED,new AnimationCallback(){
				@Override public void onLayout(Layer layer,double progress){}
				@Override public void onAnimationComplete(){
					// The panel is rebuilt only after the slide so its contents are laid out for
					// the narrower width; EPVWebViewer.this is needed because this means the
					// callback object here.
					mainPanel.remove(settings_panel);
					int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
					settings_panel = new EPVSettingsPanel(EPVWebViewer.this,rw);
					mainPanel.add(settings_panel);
					mainPanel.setWidgetRightWidth(settings_panel,0,Style.Unit.PX,rw,Style.Unit.PX);
					mainPanel.setWidgetLeftRight(hostPanel,0,Style.Unit.PX,rw,Style.Unit.PX);
					mainPanel.forceLayout();
					}
				});
			}
	}
	/**
	 * Always builds a fresh panel. An open report is parked off-screen first and report_open reset
	 * to -1, because settings and reports share the same right-hand strip. hostPanel is then
	 * narrowed by the same width so the viewer is not covered.
	 */
	public void ShowSettingsPanel() {
		mainPanel.remove(settings_panel);
		makeSettingsPanel();
		int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
		if (report_open!=-1)
		{
			mainPanel.setWidgetLeftWidth(reports.get(report_open),100,Style.Unit.PCT,rw,Style.Unit.PX);
			report_open=-1;
		}
		settings_panel.setWidth(rw+"px");
		mainPanel.setWidgetRightWidth(settings_panel,0,Style.Unit.PX,rw,Style.Unit.PX);
		mainPanel.setWidgetLeftRight(hostPanel,0,Style.Unit.PX,rw,Style.Unit.PX);

		mainPanel.animate(ERSettings.POPUP_ANIMATION_SPEED,new AnimationCallback(){
			@Override public void onLayout(Layer layer,double progress){}
			@Override public void onAnimationComplete(){
				mainPanel.forceLayout();
				}
			});
	}
	/**
	 * Parks the panel back at left 100% and lets hostPanel span the full width again.
	 * bShowSettings is not changed here; callers such as ToggleSettingsPanel keep it in step.
	 */
	public void HideSettingsPanel() {
		int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
		mainPanel.setWidgetLeftWidth(settings_panel,100,Style.Unit.PCT,rw,Style.Unit.PX);
		mainPanel.setWidgetLeftRight(hostPanel,0,Style.Unit.PX,0,Style.Unit.PX);
		mainPanel.animate(ERSettings.POPUP_ANIMATION_SPEED,new AnimationCallback(){
			@Override public void onLayout(Layer layer,double progress){}
			@Override public void onAnimationComplete(){
				mainPanel.forceLayout();
				}
			});
	}
	/**
	 * Writes only when the window has a console with a log function, so calls do nothing on
	 * browsers without one.
	 */
	public static native void jsConsoleLog(String message) /*-{
		if ($wnd.console && $wnd.console.log)
			$wnd.console.log(message);
	}-*/;

	public ERTimeStamp getERTimeStamp() {
		return new ERTimeStamp();
	}
	public boolean AnythingSelected() { return m_ERView.numSelected()>0; }
	public void Reset() { m_ERView.Reset(); }
	/**
	 * Background given to tile 0 while something is dragged over the canvas; onDrop, onDragEnd and
	 * onDragLeave restore ERSettings.BACKGROUND_COLOR.
	 */
	final Vector3f DRAGOVER_BGCOLOR=new Vector3f(0.8f, 1.0f, 1.0f);


	/**
	 * Static state used by the static methods too, such as closeViewer and AddWarning. m_ERView is
	 * assigned in onModuleLoad and many handlers dereference it.
	 */
	public static ERSchedulerST sch;
	public static WebGLRenderingContext glContext;
	public static Context2d context2d;
	static ERMobileView m_ERView;

	/**
	 * Sets an x-by-y tile grid. When the grid already has that size it returns at once, so the
	 * study is not reapplied and the selection stays.
	 */
	public void doGrid(int x, int y)
	{
		if(m_ERView.tileCols==x && m_ERView.tileRows==y)
		{
			return;
		}
		m_ERView.SetTiles(x,y);
		m_ERView.setStudy();
		m_ERView.unselectAll();
	}
	/**
	 * Makes one tile per selected item, e.g. three selected gives SetTiles(3). With nothing
	 * selected the grid is left alone.
	 */
	public void doGrid()
	{
		int ret=m_ERView.numSelected();
		if(ret==0)
		{
			return;
		}
		m_ERView.SetTiles(ret);
		m_ERView.setStudy();
		m_ERView.unselectAll();
	}

	public ERMobileView GetMobileView() { return m_ERView; }
	public void ResetInitialRender() { GetMobileView().bInitiallyRendered = false; }

	/**
	 * Clears the startup flags of the view and sets bIdle false, so the next start() tick draws
	 * again given a positive size and, in a child, studies.
	 */
	public void resetStartupVariables()
	{
	    m_ERView.bInitiallyRendered = false;
	    m_ERView.bHangPrefSet = false;
	    bIdle = false;
	}


	/**
	 * Document of loaded studies; static so closeViewer can reach it. A non-IE child replaces it
	 * with the parent's document in onModuleLoad, and DocCallback replaces it with new_doc.
	 */
	static ERDocClient erdoc = new ERDocClient();
	/**
	 * Canvas size last applied by resizeCanvas; the draw loop skips drawing until both are
	 * positive.
	 */
	int width = 0, height = 0;

	public final static EPVWebServiceAsync commsService = GWT.create(EPVWebService.class);

	@Deprecated
	private ImageResource getImageSource(int nID) {
		switch (nID) {
		}
		return null;
	}
	/**
	 * Builds a hidden Image for texture slot nID, attached to the root panel so its load event
	 * reaches the GWT handler, and pointing at the icon endpoint with one class name per slot.
	 * Slot 2 has no image and returns null; initTextures counts it as loaded at once.
	 */
	private Image getImage(int nID)
	{
		Image img = new Image();
		img.setVisible(false);
		RootPanel.get().add(img);
		String url = "/icons/png/image?class=";
		if(nID==0)
		{
			url=url+"wv_fonttexture";
			img.setUrl(url);
		}
		else if(nID==1)
		{
			url=url+"eradlogo&ver=1";
			img.setUrl(url);
		}
		else if(nID==2)
		{
			return null;
		}
		else if(nID==3)
		{
			url=url+"wv_erring1";
			img.setUrl(url);
		}
		else if(nID==4)
		{
			url=url+"wv_erring2";
			img.setUrl(url);
		}
		else if(nID==5)
		{
			url=url+"wv_erring3";
			img.setUrl(url);
		}
		else if(nID==6)
		{
			url=url+"eradlogo_banner&ver=1";
			img.setUrl(url);
		}
		else if(nID==7)
		{
			url=url+"wv_sh_tl";
			img.setUrl(url);
		}
		else if(nID==8)
		{
			url=url+"wv_sh_tc";
			img.setUrl(url);
		}
		else if(nID==9)
		{
			url=url+"wv_sh_tr";
			img.setUrl(url);
		}
		else if(nID==10)
		{
			url=url+"wv_sh_ml";
			img.setUrl(url);
		}
		else if(nID==11)
		{
			url=url+"wv_sh_mc";
			img.setUrl(url);
		}
		else if(nID==12)
		{
			url=url+"wv_sh_mr";
			img.setUrl(url);
		}
		else if(nID==13)
		{
			url=url+"wv_sh_bcorner";
			img.setUrl(url);
		}
		else if(nID==14)
		{
			url=url+"wv_sh_bc";
			img.setUrl(url);
		}
		else if(nID==15)
		{
			url=url+"wv_fh";
			img.setUrl(url);
		}
		else if(nID==16)
		{
			url=url+"button_close_off_128";
			img.setUrl(url);
		}
		else if(nID==17)
		{
			url=url+"button_help_off_128";
			img.setUrl(url);
		}
		else if(nID==18)
		{
			url=url+"button_grid_off_128";
			img.setUrl(url);
		}
		else if(nID==19)
		{
			url=url+"button_settings_off_128";
			img.setUrl(url);
		}
		else if(nID==20)
		{
			url=url+"button_layouts_off_128";
			img.setUrl(url);
		}
		else if(nID==21)
		{
			url=url+"button_warn_off_128";
			img.setUrl(url);
		}
		else if(nID==22)
		{
			url=url+"button_full_on_128";
			img.setUrl(url);
		}
		else if(nID==23)
		{
			url=url+"button_full_off_128";
			img.setUrl(url);
		}
		else if(nID==24)
		{
			url=url+"button_ok_off_128";
			img.setUrl(url);
		}
		else if(nID==25)
		{
			url=url+"button_window_128";
			img.setUrl(url);
		}
		else if(nID==26)
		{
			url=url+"button_delete_128";
			img.setUrl(url);
		}
		else if(nID==27)
		{
			url=url+"button_report_off_128";
			img.setUrl(url);
		}
		else if(nID==28)
		{
			url=url+"button_link_off_128";
			img.setUrl(url);
		}
		else if(nID==29)
		{
			url=url+"button_ann_toggle_128";
			img.setUrl(url);
		}
		else if(nID==30)
		{
			url=url+"button_ann_create_128";
			img.setUrl(url);
		}
		else if(nID==31)
		{
			url=url+"button_ann_coban_128";
			img.setUrl(url);
		}
		else if(nID==32)
		{
			url=url+"button_ann_ruler_128";
			img.setUrl(url);
		}
		else if(nID==33)
		{
			url=url+"button_ann_light_128";
			img.setUrl(url);
		}
		else if(nID==34)
		{
			url=url+"button_ann_oval_128";
			img.setUrl(url);
		}
		else if(nID==35)
		{
			url=url+"button_ann_free_128";
			img.setUrl(url);
		}
		else if(nID==36)
		{
			url=url+"button_ann_point_128";
			img.setUrl(url);
		}
		else if(nID==37)
		{
			url=url+"button_down_128";
			img.setUrl(url);
		}
		else if(nID==38)
		{
			url=url+"button_up_128";
			img.setUrl(url);
		}
		else if(nID==39)
		{
			url=url+"button_work_128";
			img.setUrl(url);
		}
		else if(nID==40)
		{
			url=url+"button_show_sidebar_off_128";
			img.setUrl(url);
		}
		return img;
	}
	/**
	 * When an image has loaded, turns it into renderer texture textureIndex, removes the helper
	 * image from the page and counts it in texcount. The boolean passed is true for texture 0 and
	 * for 15 and above.
	 */
	class ImageLoadHandler implements LoadHandler
	{
		final Image img;
		final int textureIndex;
		public ImageLoadHandler(Image _img, int _textureIndex)
		{
			img = _img;
			textureIndex = _textureIndex;
		}
		public void onLoad(LoadEvent event)
		{
			m_ERView.GetRenderer().CreateTexture(img,
					textureIndex == 0 || textureIndex >= 15,
					textureIndex);
			RootPanel.get().remove(img);
			texcount++;
		}
	}
	/**
	 * Incremented once per texture slot, on load or at once for a slot without an image; drawScene
	 * waits until it is 41, i.e. slots 0 to 40 all done.
	 */
	int texcount = 0;
	/**
	 * Images finish in whatever order the browser loads them, so texcount, not this loop, tells
	 * when every texture is ready.
	 */
	private void initTextures()
	{
		for (int i = 0; i < 41; i++) {
			Image img = getImage(i);
			if(img==null)
			{
				texcount++;
				continue;
			}
			img.addLoadHandler(new ImageLoadHandler(img,i));
		}
	}

	/**
	 * Set at the end of onModuleLoad in a child window; drawScene consumes it to run
	 * makeHangingPairing once, on the first full draw.
	 */
	private boolean m_bChildStartupHanging=false;
	private int IOSHackCount=0;
	/**
	 * Called from the start() timer and from resizeCanvas. After the texture check it updates the
	 * view from erdoc and refreshes the download status.
	 */
	void drawScene() {
		// nothing is drawn until all 41 textures are in
		if(texcount!=41)
		{
			jsConsoleLog("texcount:"+texcount);
			return;
		}
		m_ERView.UpdateView(erdoc);
		if (m_bChildStartupHanging) {
			m_ERView.makeHangingPairing();
			m_bChildStartupHanging=false;
		}
		m_ERView.UpdateDownloadStatus();
	}

	/**
	 * Returns whether the view is animating and, when it is, clears its header-animation and
	 * animation-trigger flags, so a set flag is consumed by the first call that finds the view
	 * animating.
	 */
	boolean IsAnimating(boolean bQuick) {
		if (m_ERView.IsAnimating(bQuick)) {
			if (m_ERView.m_bHeaderAnimating) {
				m_ERView.m_bHeaderAnimating=false;
			}
			if (m_ERView.m_bAnimationTrigger) {
				m_ERView.m_bAnimationTrigger=false;
			}
			return true;
		}
		return false;
	}
	boolean IsInitiallyRendered() {
		return m_ERView.IsInitiallyRendered();
	}


    /**
     * Called at the start of the mouse and touch handlers: marks the viewer busy so the draw loop
     * renders, and runs IsAnimating only for its flag-clearing side effect.
     */
    void UpdateViewer() {
     	bIdle = false;
    	IsAnimating(false);
    }

    /**
     * True while the whole root layout is hidden because a child window has no studies.
     */
    private boolean blue=false;
    private int bluecount=0;
    /**
     * Run only in child windows, from the start() timer. Hides the root layout panel while erdoc
     * has no studies and shows it again when studies arrive, logging each switch once. While
     * studies are present, an element with id HeadPopup is removed on any tick where it exists.
     */
    private void blueCheck(){
    	if (erdoc.NumStudies()==0) {
    		if (!blue) {
    	    	clientLog("blue switched ON");
    			blue = true;
    			RootLayoutPanel.get().getElement().getStyle().setDisplay(Style.Display.NONE);
    			hostPanel.forceLayout();
    			mainPanel.forceLayout();
    		}
    	}else{
    		if (blue) {
    	    	clientLog("blue switched OFF");
    			blue = false;
    			RootLayoutPanel.get().getElement().getStyle().setDisplay(Style.Display.BLOCK);
    			hostPanel.forceLayout();
    			mainPanel.forceLayout();
    			Element headPopup = DOM.getElementById("HeadPopup");
    			if (headPopup != null)
                {
    			    headPopup.removeFromParent();
                }
    		}
    		if (DOM.getElementById("HeadPopup")!=null){
    			DOM.getElementById("HeadPopup").removeFromParent();
    			hostPanel.forceLayout();
    			mainPanel.forceLayout();
    		}
    	}
    }
    /**
     * Starts the one 50 ms repeating loop that drives the viewer. A parent window first services
     * the window manager: closing all children when removal is flagged and, once monitors are
     * detected, a pending window request or a monitor setup request stored by getMonitorSetup. A
     * child runs blueCheck. Drawing then needs a positive canvas size, studies when in a child,
     * and either a non-idle viewer, an animation or a view not yet initially rendered.
     */
    private void start() {
	    Timer timer = new Timer() {
	        @Override
	        public void run() {
	        	if (!child)
	        	{
	        		if(EPVWindowManager.m_bRemoveNeeded) myWM.closeAll();
	        		if(EPVWindowManager.m_bMonitorsDetected && myWM.m_bRequestPending) {
                        jsConsoleLog("There is a Window Request pending");
	        			myWM.windowRequestPending();
	        		}
	        		if(EPVWindowManager.m_bMonitorsDetected && monitorSetupRequest!=null) {
                        jsConsoleLog("There is a Window Setup Request pending");
	        			// The stored callback is answered once and cleared, so later ticks do not
	        			// answer it again.
	        			monitorSetupRequest.onSuccess(myWM.makeMonitorSetup());
	        			monitorSetupRequest=null;
	        	    }
	        	}
	        	if (child)
	        	{
	        		blueCheck();
	        	}
	        	if (width>0 && height>0 &&
	        		(!child || erdoc.NumStudies()!=0) &&
	        		(!bIdle || IsAnimating(true) || !IsInitiallyRendered())) {
		        		drawScene();
	        		}
	        }
	    };
	    timer.scheduleRepeating(50);
	}
	/**
	 * Handles the RPC answer for a study descriptor requested by UID, from onModuleLoad's cStudy
	 * parameter or from dropped cStudy: text. Failures only alert the user.
	 */
	class DocCallback implements AsyncCallback<String> {
		void Failure(String msg){
			Window.alert(msg);
		}
		@Override public void onFailure(Throwable caught){
			Failure(ERStringResource.failed_to_download_study_info());
		}
		@Override public void onSuccess(String result){
			// Parses into new_doc, which must already exist; on success new_doc becomes erdoc and
			// a report iframe is built for its last study.
			if (AddStudyXML(result,"dud")){
				erdoc = new_doc;
				// When seriesToOpen is set, the series with that UID in the first study is opened
				// by pushing an imageview history token.
				if(seriesToOpen != null)	{
					int seriesIndex = erdoc.GetStudy(0).GetSeriesIndexFromUID(seriesToOpen);
					if(seriesIndex >= 0) ToImageView(seriesIndex);
					if(imageToOpen!=null && !imageToOpen.isEmpty()) {
						int nImg=-1;
						try {
							nImg=Integer.parseInt(imageToOpen);
						} catch(Exception e) {nImg=-1;}
					}
				}
				// The report URL carries the study's access key as cKey when setAccessKey
				// registered one, the study UID as cGr, and redirectParams; the whole URL is
				// HTML-escaped before it goes into the iframe's src attribute.
				String accessKey = accessKeys.get(erdoc.GetStudy(erdoc.NumStudies() - 1).GetStudyUID());
				String cKeyPart = (accessKey != null) ? ("&cKey=" + URL.encodeQueryString(accessKey)) : "";
				String reportUrl = serverUrl + "/cases/reportview.jsp?isWebViewer=true&"+ISINIFRAMEPARAM+cKeyPart+"&cGr="+erdoc.GetStudy(erdoc.NumStudies() - 1).GetStudyUID()+redirectParams;
				reportPanel = new HTML("<iframe style=\"width:100%; height:100%;\" src=\"" + SafeHtmlUtils.htmlEscape(reportUrl) + "\"></iframe>");
				mainPanel.add(reportPanel);
				reports.add(reportPanel);
				jsConsoleLog(child+"ADDREPORT onSuccess:"+mainPanel.getOffsetWidth()+"|"+ERSettings.REPORT_AREA_WIDTH+"|"+reports.size());
				// Left edge at 100% with width rw keeps the report just off the right edge until
				// ShowReport slides it in.
				int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
				mainPanel.setWidgetLeftWidth(reportPanel,100,Style.Unit.PCT,rw,Style.Unit.PX);
				mainPanel.setWidgetTopBottom(reportPanel,0,Style.Unit.PX,0,Style.Unit.PX);
				mainPanel.forceLayout();
				hostPanel.forceLayout();
			} else Failure(ERStringResource.failed_to_parse_study_info());
		}
	}
	/**
	 * Adds into new_doc rather than erdoc.
	 */
	public boolean AddStudyXML(String studyXML, String studyURL) {
		return AddStudyXML(studyXML,studyURL,new_doc);
	}
	/**
	 * Success means doc gained at least one study; the loading notice is removed only when doc was
	 * empty before, i.e. for the first study, and only when the notice exists. On failure an alert
	 * is shown here and false returned.
	 */
	public boolean AddStudyXML(String studyXML, String studyURL,ERDocClient doc) {
		int numstudiesbefore = doc.NumStudies();
		doc.AddDataFromXML(studyXML, studyURL);
		if (doc.NumStudies() > numstudiesbefore) {
			if (numstudiesbefore == 0)
			if (loadingPanel != null){
				hostPanel.remove(loadingPanel);
			}
			return true;
		}else{
			Window.alert(ERStringResource.failed_to_parse_study_info());
			return false;
		}
	}
	/**
	 * Flipped only by ToggleReport(); the indexed report methods track report_open instead.
	 */
	static boolean bShowReport = false;
	/**
	 * Slides reportPanel, the report widget handled last, in from the right at REPORT_AREA_WIDTH
	 * percent of mainPanel and narrows hostPanel by the same width.
	 */
	public void ShowReport() {
		int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
		mainPanel.setWidgetRightWidth(reportPanel,0,Style.Unit.PX,rw,Style.Unit.PX);
		mainPanel.setWidgetLeftRight(hostPanel,0,Style.Unit.PX,rw,Style.Unit.PX);
		mainPanel.animate(ERSettings.POPUP_ANIMATION_SPEED,new AnimationCallback(){
			@Override public void onLayout(Layer layer,double progress){}
			@Override public void onAnimationComplete(){
				mainPanel.forceLayout();
				}
			});
	}
	/**
	 * Shows reports.get(index). Settings and reports share one strip, so a visible settings panel
	 * is parked first and bShowSettings cleared. Callers keep report_open in step.
	 */
	public void ShowReport(int index) {
		int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
		if (bShowSettings){
			bShowSettings=false;
			mainPanel.setWidgetLeftWidth(settings_panel,100,Style.Unit.PCT,rw,Style.Unit.PX);
			}
		jsConsoleLog("showreport call index:"+index+" ro:"+report_open);
		jsConsoleLog("params:"+redirectParams);
		mainPanel.setWidgetRightWidth(reports.get(index),0,Style.Unit.PX,rw,Style.Unit.PX);
		mainPanel.setWidgetLeftRight(hostPanel,0,Style.Unit.PX,rw,Style.Unit.PX);
		mainPanel.animate(ERSettings.POPUP_ANIMATION_SPEED,new AnimationCallback(){
			@Override public void onLayout(Layer layer,double progress){}
			@Override public void onAnimationComplete(){
				mainPanel.forceLayout();
				}
			});
	}
	/**
	 * Reverse of ShowReport(): parks reportPanel at left 100% and gives hostPanel the full width
	 * again.
	 */
	public void HideReport()
	{
		int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
		mainPanel.setWidgetLeftWidth(reportPanel,100,Style.Unit.PCT,rw,Style.Unit.PX);
		mainPanel.setWidgetLeftRight(hostPanel,0,Style.Unit.PX,0,Style.Unit.PX);
		mainPanel.animate(ERSettings.POPUP_ANIMATION_SPEED,new AnimationCallback(){
			@Override public void onLayout(Layer layer,double progress){}
			@Override public void onAnimationComplete(){
				mainPanel.forceLayout();
				}
			});

	}
	public void HideReport(int index)
	{
		jsConsoleLog("hidereport call index:"+index+" ro:"+report_open);
		int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
		mainPanel.setWidgetLeftWidth(reports.get(index),100,Style.Unit.PCT,rw,Style.Unit.PX);
		mainPanel.setWidgetLeftRight(hostPanel,0,Style.Unit.PX,0,Style.Unit.PX);
		mainPanel.animate(ERSettings.POPUP_ANIMATION_SPEED,new AnimationCallback(){
			@Override public void onLayout(Layer layer,double progress){}
			@Override public void onAnimationComplete(){
				mainPanel.forceLayout();
				}
			});
	}
	/**
	 * Same move as HideReport(int) without animation, resetting report_open itself;
	 * loadStudiesHttp2 uses it so the layout is settled before the document changes.
	 */
	private void HideReportInstant(int index) {
		int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
		mainPanel.setWidgetLeftWidth(reports.get(index),100,Style.Unit.PCT,rw,Style.Unit.PX);
		mainPanel.setWidgetLeftRight(hostPanel,0,Style.Unit.PX,0,Style.Unit.PX);
		report_open=-1;
		mainPanel.forceLayout();
	}
	/**
	 * Slides report index out and, when the animation ends, removes the report at report_open from
	 * mainPanel and from reports. dropReport calls it only when index equals report_open.
	 */
	public void HideReportDelete(int index)
	{
		jsConsoleLog("hidereport call index:"+index+" ro:"+report_open);
		int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
		mainPanel.setWidgetLeftWidth(reports.get(index),100,Style.Unit.PCT,rw,Style.Unit.PX);
		mainPanel.setWidgetLeftRight(hostPanel,0,Style.Unit.PX,0,Style.Unit.PX);
		mainPanel.animate(ERSettings.POPUP_ANIMATION_SPEED,new AnimationCallback(){
			@Override public void onLayout(Layer layer,double progress){}
			@Override public void onAnimationComplete(){
				mainPanel.forceLayout();
				mainPanel.remove(reports.get(report_open));
				reports.remove(report_open);
				report_open=-1;
				}
			});
	}
	/**
	 * Unlike the indexed version, takes the open report out of reports at once and holds it in
	 * reportPanel until the slide-out ends. Does nothing when no report is open.
	 */
	public void HideReportDelete()
	{
		jsConsoleLog("hidereportdelete call ro:"+report_open);
		if(report_open==-1) return;
		reportPanel = reports.get(report_open);
		reports.remove(report_open);
		int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
		mainPanel.setWidgetLeftWidth(reportPanel,100,Style.Unit.PCT,rw,Style.Unit.PX);
		mainPanel.setWidgetLeftRight(hostPanel,0,Style.Unit.PX,0,Style.Unit.PX);
		mainPanel.animate(ERSettings.POPUP_ANIMATION_SPEED,new AnimationCallback(){
			@Override public void onLayout(Layer layer,double progress){}
			@Override public void onAnimationComplete(){
				mainPanel.forceLayout();
				reportPanel = null;
				report_open=-1;
				jsConsoleLog("hidereportdelete call animationcomplete");
				}
			});
	}
	/**
	 * Showing sets report_open to 0, matching the single report ShowReport() acts on.
	 */
	public void ToggleReport() {
		bShowReport = !bShowReport;
		if(bShowReport)
        {
		    report_open=0;
		    ShowReport();
        }
		else
        {
		    report_open=-1;
		    HideReport();
        }
	}
	/**
	 * Index in reports of the report now slid in, or -1 for none. Anything removing from reports
	 * has to keep it pointing at the same report, as dropReport does by decrementing it.
	 */
	int report_open=-1;
	/**
	 * Report widget created or handled last; the no-argument ShowReport and HideReport act on it.
	 */
	HTML reportPanel;
	/**
	 * AppControl code 11: when some report is open and it is not report i, switches to report i;
	 * with none open it does nothing.
	 */
	private void reportCheck(int i) {
		if (report_open==-1) return;
		if (report_open==i) return;
		else ToggleReport(i);
	}
	/**
	 * Index -1 is ignored. Example: with report 1 open, ToggleReport(3) hides 1, shows 3 and sets
	 * report_open to 3; calling ToggleReport(3) again hides it and sets -1.
	 */
	public void ToggleReport(int index){
		if (reports==null)
		    jsConsoleLog("togglereport call index:"+index+" ro:"+report_open+" size:NULL");
		else
		    jsConsoleLog("togglereport call index:"+index+" ro:"+report_open+" size:"+reports.size());
		if (index==-1) return;
		if (report_open==index) {
			HideReport(index);
			report_open=-1;
		}
		else{
			if (report_open!=-1) HideReport(report_open);
			ShowReport(index);
			report_open=index;
		}
	}

	/**
	 * Lays out hostPanel at once and calls webglPanel.onResize 200 ms later, after the new layout
	 * has been applied.
	 */
	public void resizeEvent()
    {
        hostPanel.forceLayout();
        Timer t = new Timer() {
            public void run() {
                webglPanel.onResize();
            }
        };
        t.schedule(200);
    }

	public void fullscreen(boolean state) {
		m_ERView.fullscreen(state);
		jsConsoleLog("fullscreen("+state+")");
	}

    /**
     * Report iframes in study order. loadStudiesHttp2 and LoadStudyHTTP look reports up by a
     * study's nOrdinal, and report_open indexes this list.
     */
    ArrayList<HTML> reports = new ArrayList<HTML>();
    /**
     * Study UID to access key; read when a report URL is built.
     */
    Map<String, String> accessKeys = new HashMap<String, String>();
	public static EPVWebHelp help;
	LayoutPanel mainPanel;
	LayoutPanel hostPanel;
	HTMLPanel loadingPanel = null;
	ERWebGLPanel webglPanel;
	static final String id = "contentholder";
	Canvas html5Canvas;
	Label testLabel;
	/**
	 * 0 with no warning, 1 when a new warning arrived, -1 once acknowledged; passed to the view's
	 * warn icon.
	 */
	private static int warnstate=0;
	private static String base_warn_msg = ERStringResource.web_viewer_running_degrade_mode();
	/**
	 * Starts equal to base_warn_msg and grows by one line per distinct warning, which lets
	 * GetWarnings tell whether anything was added.
	 */
	private static String warnstring = ERStringResource.web_viewer_running_degrade_mode();
	private static String base_warning = null;

    /**
     * A null UID is ignored; a null key is stored, and then no cKey part is added to the report
     * URL.
     */
    public void setAccessKey(String studyUid, String accessKey) {
        if (studyUid == null)
            return;
        accessKeys.put(studyUid, accessKey);
    }

    /**
     * Null clears the current map; otherwise the caller's map object itself is kept, so later
     * changes to it show here.
     */
    public void setAccessKeys(Map<String, String> accessKeys) {
        if (accessKeys == null)
            this.accessKeys.clear();
        else
            this.accessKeys = accessKeys;
    }

	/**
	 * Appends msg on a new line unless base_warning already contains it as a substring, then sets
	 * warnstate to 1 and updates the icon. A duplicate returns before the state is touched.
	 */
	public static void AddBaseWarning(String msg) {
		if (base_warning == null)
			base_warning = msg;
		else {
			if (base_warning.contains(msg)) return;
			base_warning += ("\n" + msg);
		}
		warnstate=1;
		m_ERView.UpdateWarnIcon(warnstate);
	}
	public static void AddMessage(String msg) {
		m_ERView.AddStatusMsg(msg);
	}
	/**
	 * Same substring duplicate test against warnstring; new messages are added as lines starting
	 * with "- ".
	 */
	public static void AddWarning(String msg) {
		if (warnstring.contains(msg)) return;
		warnstring += "\n- " + msg;
		warnstate=1;
		m_ERView.UpdateWarnIcon(warnstate);
	}
	/**
	 * Only a pending state 1 becomes -1; a state of 0 stays 0.
	 */
	public static void AcknowledgeWarnings() {
		if (warnstate>0) warnstate = -1;
	}
	/**
	 * Base warnings come first, then warnstring only when something was appended to its starting
	 * text. Example: after AddWarning("x") with no base warning the result is a newline, the
	 * starting text, a newline and "- x".
	 */
	public static String GetWarnings() {
		String ret = "";
		if (base_warning != null)
			ret += base_warning;
		if (!warnstring.equals(base_warn_msg))
			ret += ("\n" + warnstring);
		return ret;
	}
	public static int WarningState() { return warnstate; }

	/**
	 * Pixel density handed to ERSettings.PPI in resizeCanvas and to scaled dynamic help.
	 */
	float ppi;
	int tw,th;
	/**
	 * Starts from ERHostCaps.GetPPI; for the platform name tested below it uses 264 when the
	 * client width is exactly 980 and 132 otherwise.
	 */
	void determinePPI() {
		ppi = ERHostCaps.GetPPI();
		String platform = Window.Navigator.getPlatform();
		if (platform=="iPad")
		{
			if (Window.getClientWidth()==980)
			{
				ppi=264;
			}
			else ppi=132;
		}
	}

	public static native boolean isIE11() /*-{
		return /Trident\/7\./.test($wnd.navigator.userAgent);
	}-*/;

	public static native boolean isIE10() /*-{
		return $wnd.navigator.userAgent.indexOf("MSIE 10") >= 0;
	}-*/;

	public static native boolean isPointer() /*-{
		// the pointer event model of IE10/IE11; other browsers use the mouse and touch events
		return !!($wnd.navigator.pointerEnabled || $wnd.navigator.msPointerEnabled);
	}-*/;

	private native void exception()
;

    boolean once=false;
    void resizeCanvas_test(int _width, int _height) {
        if (child && !once) {
		    tw=_width;
		    th=_height;
			Timer timer = new Timer() {
				@Override public void run() {
				}
			};
			timer.schedule(30000);
        }
    }

    private native boolean isiDevice()
;
    private boolean IOSHackCall=false;
	/**
	 * Returns early when the size is unchanged and positive, so repeated resize notifications cost
	 * nothing. The first call creates the canvas, asks for a WebGL context only when array buffers
	 * are supported, and with no context carries on after adding a warning; renderer, view
	 * initialization and texture loading are set up once there. Every call then sets both the CSS
	 * size and the drawing buffer size, since a canvas otherwise stretches its old buffer.
	 */
	void resizeCanvas(int _width, int _height) {
		if (width == _width && height == _height && width>0 && height>0)
			return;
		clientLog("resizeCanvas "+_width+" "+_height);
		width = _width; height = _height;
		determinePPI();
		if (html5Canvas == null) {
			html5Canvas = Canvas.createIfSupported();
			// Without canvas support nothing can be drawn, so the user is alerted and the viewer
			// closed.
			if (html5Canvas == null) {
				Window.alert(ERStringResource.couldnt_create_html5_canvas());
				closeViewer();
				return;
			}
			glContext = null;
			context2d = null;
			if (ERHostCaps.SupportArrayBuffer()) {
				// Context creation may throw; that is treated the same as getting no context.
				try { glContext = (WebGLRenderingContext)html5Canvas.getContext( "experimental-webgl" ); }
				catch(JavaScriptException e) { glContext = null; }
				if (glContext == null)
					AddWarning(ERStringResource.webgl_not_supported());
			}
			ERRendererGL glview = new ERRendererGL(this);
			if(isIE11())
			{
				glview.bIE11Mode = true;
				jsConsoleLog("IE11MODE SET");
			}
			glview.InitGL(glContext, ERMobileView.GEOMETRY_BUFFER_SIZE);
			m_ERView.SetRenderer(glview);
			m_ERView.Initialize();
			this.initTextures();
			webglPanel.clear();
			html5Canvas.setStyleName("mainCanvas");
			webglPanel.add(html5Canvas,"contentholder");
		}

        html5Canvas.setWidth(width + "px");
        html5Canvas.setCoordinateSpaceWidth(width);
        html5Canvas.setHeight(height + "px");
        html5Canvas.setCoordinateSpaceHeight(height);



		// glContext is null when WebGL was unavailable, and then no viewport is set.
		if (glContext != null)
        {
			glContext.viewport(0, 0, width, height);
		}
		ERSettings.DEVICE_TYPE = ERMobileView.EDeviceType.DT_WEB;
		ERSettings.PPI = ppi;
		m_ERView.Resize(0, 0, _width, _height);
		// With a positive size a leftover color picker popup is removed, and a non-IE child that
		// has no reports yet copies the parent's report panels by their HTML, each parked off the
		// right edge.
		if (width>0 && height>0){
            Element e = Document.get().getElementById("EPVColorPickerPopup");
            if(e!=null){
                jsConsoleLog("removing EPVColorPickerPopup");
                e.getParentNode().removeChild(e);
            }
			if (reports.size() == 0) {
                // a child window takes over the parent's report panels
                if(!EPVWindowManager.isIE() && child){
                    ArrayList<HTML> templist = (ArrayList<HTML>)myWM.getReportsJS();
					ChannelControl(1234,0,"got reports, size:"+templist.size());
                    if (templist != null)
                    {
                        for (int i=0; i<templist.size(); i++)
                        {
                            reportPanel = new HTML();
                            reportPanel.setHTML(templist.get(i).getHTML());
				            mainPanel.add(reportPanel);
				            reports.add(reportPanel);
							jsConsoleLog(child+"ADDREPORT resizeCanvas:"+mainPanel.getOffsetWidth()+"|"+ERSettings.REPORT_AREA_WIDTH+"|"+reports.size());
				            int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
				            mainPanel.setWidgetLeftWidth(reportPanel,100,Style.Unit.PCT,rw,Style.Unit.PX);
				            mainPanel.setWidgetTopBottom(reportPanel,0,Style.Unit.PX,0,Style.Unit.PX);
				            mainPanel.forceLayout();
				            hostPanel.forceLayout();
                        }
                    }
                }
            }
			// Draws at once rather than waiting for the next timer tick.
			drawScene();
		}
	}

	public static native int getDoubleClickSpeed()
;
	public static native String getEnableNonGl() /*-{
		// the page's enableNonGl query parameter, empty when absent
		var m = /[?&]enableNonGl=([^&]+)/.exec($wnd.location.search);
		return m ? m[1] : "";
	}-*/;
	public static native int getReportAreaSize()
;
    public static native int closeFromParent() /*-{
		// a viewer window opened by another window closes itself (-1); otherwise the length of the
		// history decides whether there is a page to go back to
		if ($wnd.opener && !$wnd.opener.closed) {
			$wnd.close();
			return -1;
		}
		return $wnd.history.length;
	}-*/;
	/**
	 * Series UID and image number that DocCallback looks at after a descriptor has loaded.
	 */
	static String seriesToOpen = null;
    static String imageToOpen = "0";
	/**
	 * Extra query text for report URLs: ParentSession and RefererHost from the page URL, or a
	 * ParentSession header from a study response, which replaces the whole string.
	 */
	static String redirectParams="";
	String docUID = null;
	/**
	 * 1 on the study view, 0 on the image view, as set by the history handler; closeViewer uses it
	 * to choose between going back and leaving the page.
	 */
	static int main_page = 1;
	/**
	 * Acts only when m_ERView.isChild(0) holds and the view is at its first level: FIRST set, no
	 * studies, or a single tile in series-select mode. Otherwise it only resets the view. Closing
	 * resets view flags and closes stream connections; then a child says goodbye through myWM, an
	 * embedded viewer calls the close handler, and a standalone page closes its window or
	 * navigates.
	 */
	public static void closeViewer()
	{
		if(m_ERView.isChild(0)){
            if((m_ERView.FIRST || erdoc.NumStudies()==0) || (m_ERView.NumActiveTiles()==1 && ((ERTileView)m_ERView.m_wTiles.Get(0)).m_DisplayMode==ERMobileView.EDisplayMode.DMSeriesSelect)){
				m_ERView.bHangPrefSet = false;
				m_ERView.bInitiallyRendered = false;
				m_ERView.ResetTileScrollPos();
				erdoc.CloseAllStreamServerConnections();
				if (child)
				{
					myWM.byebye();
					return;
				}
				else if (!BASE_EMBEDDED)
					myWM.byebyeParent();
				if (BASE_EMBEDDED)
				{
					onClose();
					return;
				}
				// closeFromParent returns -1 after closing an opened window, otherwise the history
				// length. Example: a length of 1, or 2 while on the study page, loads goBack.html;
				// longer histories go back one step.
				int n = closeFromParent();
				if (n<0) return;
				if (n < 2 || (n == 2 && main_page == 1))
				{
					Window.Location.assign(serverUrl+"/EPVWeb/goBack.html");
				}
				else
				{
					History.back();
				}
				return;
	        }
	        m_ERView.Reset();
		}
		else
		{
			m_ERView.Reset();
		}
	}

	public static native String getUserName() /*-{
		// the study key that the link to the viewer carries as cKey
		var m = /[?&]cKey=([^&]*)/.exec($wnd.location.search);
		return m ? decodeURIComponent(m[1].replace(/\+/g, " ")) : null;
	}-*/;
	/**
	 * Created in onModuleLoad; the pointer, mouse-up, wheel and touch-end handlers call its Tickle
	 * on each interaction.
	 */
	static ERActivity activity = null;
	static String serverUrl = null;
    /**
     * For embedding: places mainPanel so it fills the given panel edge to edge.
     */
    public void AddToLayoutPanel(LayoutPanel layoutPanel)
    {
    	layoutPanel.add(mainPanel);
        layoutPanel.setWidgetLeftRight(mainPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);
        layoutPanel.setWidgetTopBottom(mainPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);
    }
    private boolean loggedOut = false;
    /**
     * Runs once until loadStudiesHttp2 resets loggedOut. Loads the SYSTEM_DEFAULT settings through
     * ChannelControl code 13, clears the document and makes the window manager inactive.
     */
    public void onLogout() {
    	if (loggedOut) return;
    	clientLog("epservLogout "+loggedOut);
    	ChannelControl(13,0,"SYSTEM_DEFAULT");
    	clearDoc();
    	myWM.inactivateJS(true);
        loggedOut = true;
    }
    /**
     * An empty keep-list matches nothing, so every study is removed.
     */
    private void clearDocAll(){this.clearDocSelective(new ArrayList<String>());}
	/**
	 * Keeps each study whose UID appears as a substring of any given URL and removes the rest
	 * together with the report at the study's nOrdinal. Removal runs after the scan so study
	 * indices stay stable while iterating.
	 */
	private void clearDocSelective(List<String> urls) {
		ArrayList<ERStudy> del = new ArrayList<ERStudy>();
		for (int i=0;i<erdoc.NumStudies();i++)
		{
			String sid = erdoc.GetStudy(i).GetStudyUID();
			boolean found=false;
			String url=null;
			for (int j=0; j<urls.size(); j++)
			{
				url = urls.get(j);
				if (url.contains(sid)) {found=true;break;}
			}
			if (found)
			{
				jsConsoleLog("found a study already in doc");
				continue;
			}
			del.add(erdoc.GetStudy(i));
		}
		for (int i=0; i<del.size(); i++) {
			reports.remove(del.get(i).nOrdinal);
			erdoc.RemoveStudy(del.get(i));
		}
	}
	/**
	 * Position in list of the next study URL; each LoadStudyHTTP response advances it.
	 */
	private int study_index=0;
	/**
	 * Document built up during a load; erdoc's studies are replaced by its studies only after the
	 * last URL has been handled.
	 */
	private ERDocClient new_doc=null;
	private ArrayList<HTML> new_reports;
	/**
	 * Gate before loading. The acknowledge message is fetched once, tracked by m_ackRead; when
	 * there is one the user must confirm it in createAckPopup before loadStudiesHttp2 runs, and
	 * when it is null loading starts at once. If the fetch fails nothing is loaded.
	 */
	public void loadStudiesHttp(final List<String> studyURLs)
    {
	    jsConsoleLog("jdoe: loadStudiesHttp runs - ackRead:" + m_ackRead + " ackMess null?" + (m_ackmess == null ? "true" : "false"));
        if (!m_ackRead)
        {
            commsService.getAcknowledgeMessage(new AsyncCallback<String>() {
                @Override
                public void onSuccess(String mess) {
                    m_ackRead = true;
                    setAckmess(mess);
                    if (mess != null) {
                        jsConsoleLog("jdoe: ackmess received");
                        createAckPopup(mess, studyURLs);
                    } else {
                        jsConsoleLog("jdoe: ackmess is null");
                        loadStudiesHttp2(studyURLs);
                    }
                }

                @Override
                public void onFailure(Throwable caught) {
                    return;
                }
            });
        } else {
            // m_ackRead may already be true from the fetch in onModuleLoad, so the stored message
            // is used without another call.
            if (m_ackmess != null) {
                jsConsoleLog("jdoe: ackmess received");
                createAckPopup(m_ackmess, studyURLs);
            } else {
                loadStudiesHttp2(studyURLs);
            }
        }
    }

    /**
     * Modal popup that cannot auto-hide, holding the message and two 30x30 image buttons. OK runs
     * AppControl code 4 (fullscreen), reports the acknowledgement to the server and loads the
     * studies only when that call succeeds; m_ackRead is reset there so the next load fetches the
     * message again. Cancel closes the viewer.
     */
    private void createAckPopup(String mess, final List<String> studyURLs)
    {
        final PopupPanel glass = new PopupPanel();
        glass.setModal(true);
        glass.setVisible(true);
        glass.setAutoHideEnabled(false);
        final FlowPanel panel = new FlowPanel();
        panel.setStyleName("AcknowledgeQueryWidget");
        // The server's message is shown as HTML, so it is passed through XhtmlSanitizer first.
        final HTML text = new HTML(XhtmlSanitizer.toSanitizedHtml(mess));
        text.setStyleName("Text");
        panel.add(text);
        final FlowPanel buttonContainer = new FlowPanel();
        buttonContainer.setStyleName("ButtonContainer");
        final AbsolutePanel okpanel = new AbsolutePanel();
        okpanel.setPixelSize(30, 30);
        okpanel.getElement().getStyle().setFloat(Style.Float.LEFT);
        okpanel.getElement().getStyle().setBackgroundImage("url(/EPVWeb/images/button_ok_off.png)");
        okpanel.getElement().getStyle().setProperty("backgroundRepeat", "no-repeat");
        okpanel.getElement().getStyle().setProperty("backgroundPosition", "50%");
        okpanel.getElement().getStyle().setProperty("backgroundSize", "25px 21px");
        okpanel.addDomHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                glass.hide();
                AppControl(4, 0, null);
                EPVWebViewer.commsService.acknowledgeUser(new AsyncCallback<Void>(){
                    public void onSuccess(Void result)
                    {
                        jsConsoleLog("jdoe: user acknowledged");
                        m_ackRead = false;
                        loadStudiesHttp2(studyURLs);
                    }
                    public void onFailure(Throwable caught)
                    {
                        jsConsoleLog("acknowledgeUser FAILURE:"+caught);
                    }
                });
            }
        }, ClickEvent.getType());
        okpanel.addDomHandler(new MouseOverHandler(){
            public void onMouseOver(MouseOverEvent event){
                okpanel.getElement().getStyle().setBackgroundImage("url(/EPVWeb/images/button_ok_rollover.png)");
            }
        }, MouseOverEvent.getType());
        okpanel.addDomHandler(new MouseOutHandler(){
            public void onMouseOut(MouseOutEvent event){
                okpanel.getElement().getStyle().setBackgroundImage("url(/EPVWeb/images/button_ok_off.png)");
            }
        }, MouseOutEvent.getType());
        buttonContainer.add(okpanel);
        final AbsolutePanel cancelpanel = new AbsolutePanel();
        cancelpanel.setPixelSize(30, 30);
        cancelpanel.getElement().getStyle().setFloat(Style.Float.LEFT);
        cancelpanel.getElement().getStyle().setBackgroundImage("url(/EPVWeb/images/button_close_off.png)");
        cancelpanel.getElement().getStyle().setProperty("backgroundRepeat", "no-repeat");
        cancelpanel.getElement().getStyle().setProperty("backgroundPosition", "50%");
        cancelpanel.getElement().getStyle().setProperty("backgroundSize", "25px 21px");
        cancelpanel.addDomHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                glass.hide();
                closeViewer();
            }
        }, ClickEvent.getType());
        cancelpanel.addDomHandler(new MouseOverHandler(){
            public void onMouseOver(MouseOverEvent event){
                cancelpanel.getElement().getStyle().setBackgroundImage("url(/EPVWeb/images/button_close_rollover.png)");
            }
        }, MouseOverEvent.getType());
        cancelpanel.addDomHandler(new MouseOutHandler(){
            public void onMouseOut(MouseOutEvent event){
                cancelpanel.getElement().getStyle().setBackgroundImage("url(/EPVWeb/images/button_close_off.png)");
            }
        }, MouseOutEvent.getType());
        buttonContainer.add(cancelpanel);
        panel.add(buttonContainer);
        glass.setWidget(panel);
        glass.show();
    }

    /**
     * Starts loading studyURLs into a fresh new_doc and new_reports. Before that it resets the
     * login flag, hides an open report without animation, puts every window into series select,
     * and runs clearDocAll on erdoc. Leading URLs whose study erdoc still finds are moved to
     * new_doc with their reports; the first URL without one is fetched by LoadStudyHTTP, whose
     * response continues the walk.
     */
    public void loadStudiesHttp2(final List<String> studyURLs)
    {
        jsConsoleLog("jdoe: loadStudiesHttp2 runs");
		loggedOut=false;
		if (report_open!=-1) HideReportInstant(report_open);
		myWM.SeriesSelectorViewJS();
		m_ERView.SeriesSelectorView();
		clientLog("loadStudiesHttp(list) "+" "+ studyURLs.size());
		clearDocAll();
		jsConsoleLog("loadStudiesHttp(list) after clear "+ studyURLs.size());
		// An empty list stops here, with the document already cleared.
		if (studyURLs.size() == 0)
		{
			return;
		}
		EPVWindowManager.m_bParentClosing= false;
		// list and study_index form the shared cursor that LoadStudyHTTP's callback continues
		// from.
		list=studyURLs;
		study_index=0;
		new_doc = new ERDocClient();
		new_reports = new ArrayList<HTML>();
		String studyURL = studyURLs.get(study_index);
		// studies already loaded are carried over to the new doc together with their reports
		ERStudy study = erdoc.GetStudyUrl(studyURL);
		while (study != null)
		{
			if(study_index>list.size()) break;
			jsConsoleLog("found a study in the old doc, adding it to the new");
			int old_ord = study.nOrdinal;
			new_doc.AddStudy(study);
			jsConsoleLog("getting old report index:"+old_ord);
			new_reports.add(reports.get(old_ord));
			jsConsoleLog("added old report to index:"+(new_reports.size()-1));
			study_index++;
			if (study_index<list.size())
			{
				studyURL = studyURLs.get(study_index);
				study = erdoc.GetStudyUrl(studyURL);
			}else study=null;
		}
		// Every URL was matched: erdoc is emptied by reference only and refilled from new_doc, and
		// reports is replaced by new_reports, whose order matches new_doc.
		if (study_index >= list.size()) {
			erdoc.GetFingerprint();
			while (erdoc.NumStudies() > 0)
				erdoc.RemoveStudyRefOnly(erdoc.GetStudy(0));
			for (int i = 0;i<new_doc.NumStudies();i++)
				erdoc.AddStudy(new_doc.GetStudy(i));
			jsConsoleLog("replacing old reportlist with new: "+new_reports.size()+"->"+reports.size());
			reports=new_reports;
			m_ERView.Loading(false);
			// Only a non-child parent where isIE() is true and BASE_EMBEDDED is set passes the
			// batch on to its child windows.
			if (!child && EPVWindowManager.isIE() && BASE_EMBEDDED) myWM.loadDocChildren(getEPServBatchUrl());
		}else{
			jsConsoleLog("EPVWebViewer.loadStudiesHttp. Call LoadStudyHTTP("+studyURL+") child:"+child);
			LoadStudyHTTP(studyURL);
			jsConsoleLog("loadStudyHttpAFTER"+study_index);
		}
	}
	/**
	 * Splits a "|"-joined batch, the format getEPServBatchUrl produces, into list and loads it;
	 * ignored until onModuleLoad has finished. Example: "a|b|c" gives [a, b, c], and a string
	 * without "|" gives one entry.
	 */
	public void loadStudiesHttpChild (String batchStr)
	{
		if (!moduleLoaded) {
			clientLog("don't tell me what to load");
			return;
		}
		list = new ArrayList<String>();
		while (batchStr.indexOf("|") != -1)
		{
			list.add(batchStr.substring(0, batchStr.indexOf("|")));
			batchStr = batchStr.substring(batchStr.indexOf("|")+1);
		}
		list.add(batchStr);
		loadStudiesHttp(list);
	}
	/**
	 * Study URLs of the current load; getEPServBatchUrl, dropStudy, openSeries and openKeyImage
	 * read or rewrite it.
	 */
	List<String> list=null;
	/**
	 * ToggleReport(report_open) closes an open report and does nothing for -1. Studies are then
	 * removed from the front until erdoc is empty, reports are dropped and the view is reset into
	 * the loading state.
	 */
	public void clearDoc()
	{
		if (!child && EPVWindowManager.isIE()) myWM.clearDocChildren();
		jsConsoleLog("clearDoc()");
		ToggleReport(report_open);
		while (erdoc.NumStudies() > 0)
        {
			String id = erdoc.GetStudy(0).GetStudyUID();
		    erdoc.RemoveStudy(erdoc.GetStudy(0));
			jsConsoleLog("removed:"+id);
        }
		erdoc.Changed();
		reports.clear();
		m_ERView.Reset();
		m_ERView.Loading(true);
		System.gc();
	}
	public static native String 	getDynamicHelpEnabled() /*-{
		var m = /[?&]dynamicHelpEnabled=([^&]+)/.exec($wnd.location.search);
		return m ? m[1] : null;
	}-*/;
	/**
	 * When true the viewer runs inside a host page: no user data is fetched at startup, studies
	 * come from the URL hash or a batchUrl parameter instead of cStudyUrl, and closeViewer hands
	 * over to the close handler.
	 */
	public static boolean BASE_EMBEDDED = false;
	/**
	 * True when the browser exposes pointer events; the GWT mouse-move, mouse-button and touch
	 * handlers then return early and the native listeners from addPointerHandlers feed the view.
	 */
	public boolean pointer;
	/**
	 * One active touch pointer: its id, current position and the position before its last move.
	 */
	public class Pointerdata
	{
		int id;
		int x;
		int y;
		int px;
		int py;
	}
	/**
	 * Active touch pointers in the order they went down; pdown adds, pup removes by id.
	 */
	static ArrayList<Pointerdata> pointers = new ArrayList<Pointerdata>();
	/**
	 * Mouse press from the pointer listeners. A press while the layouts panel is open only closes
	 * it.
	 */
	public void pdownm(int button, int x, int y)
	{
		if (m_bLoggedOut) {
			return;
		}
		if (bShowLayouts){
			HideLayoutsPanel();
			return;
		}
		// swap buttons 1 and 2 to the viewer's numbering
		if (button==2) button=1;
		else if (button==1) button=2;
		m_ERView.onMouseDown(x,y,button);
	}
	/**
	 * Sends the view all active pointers, not just the new one. Example: one finger at (10,20) and
	 * then a second at (50,60) gives n=2 with x=[10,50] and y=[20,60].
	 */
	public void pdown(int id, int x, int y)
	{
		if (m_bLoggedOut) {
			return;
		}
		if (bShowLayouts){
			HideLayoutsPanel();
			return;
		}
		Pointerdata newp = new Pointerdata();
		newp.id=id;newp.x=x;newp.y=y;
		pointers.add(newp);
		ERTouchEvent te = m_ERView.getTouchEvent();
		te.n = pointers.size();
		for (int i = 0; i < te.n; ++i) {
			te.x[i] = pointers.get(i).x;
			te.y[i] = pointers.get(i).y;
		}
		m_ERView.onTouchBegin(te);
	}
	/**
	 * Pointer events report button -1 on moves without a button change; any other value sends an
	 * extra onMouseDown at the same point before the move.
	 */
	public void pmovem(int button, int x, int y)
	{
		if (m_bLoggedOut) {
			return;
		}
		if (button==2) button=1;
		else if (button==1) button=2;
		if (button!=-1) m_ERView.onMouseDown(x,y,button);
		m_ERView.onMouseMove(x,y,button);
	}
	/**
	 * Updates the moving pointer while keeping its previous position, then hands the view current
	 * and previous positions of all pointers. An unknown id changes no pointer, but the event is
	 * still sent.
	 */
	public void pmove(int id, int x, int y)
	{
		if (m_bLoggedOut) {
			return;
		}
		for (int i=0; i<pointers.size(); i++)
			if (pointers.get(i).id==id)
			{
				pointers.get(i).px = pointers.get(i).x;
				pointers.get(i).py = pointers.get(i).y;
				pointers.get(i).x = x;
				pointers.get(i).y = y;
				break;
			}
		ERTouchEvent te = m_ERView.getTouchEvent();
		te.n=pointers.size();
		for (int i = 0; i < te.n; ++i) {
			te.x[i] = pointers.get(i).x;
			te.y[i] = pointers.get(i).y;
		}
		ERTouchEvent pte = m_ERView.getTouchEvent();
		pte.n=pointers.size();
		for (int i = 0; i < pte.n; ++i) {
			pte.x[i] = pointers.get(i).px;
			pte.y[i] = pointers.get(i).py;
		}
		m_ERView.onTouchMove(te,pte);
	}
	/**
	 * Activity is recorded before the layouts check, so a click that only closes the panel still
	 * counts.
	 */
	public void pupm(int button, int x, int y)
	{
		if (m_bLoggedOut) {
			return;
		}
		activity.Tickle();
		if (bShowLayouts){
			HideLayoutsPanel();
			return;
		}
		if (button==2) button=1;
		else if (button==1) button=2;
		m_ERView.onMouseUp(x,y,button);
	}
	/**
	 * The ended pointer leaves pointers, and the view gets a one-point end event at the release
	 * position rather than the remaining set.
	 */
	public void pup(int id, int x, int y)
	{
		if (m_bLoggedOut) {
			return;
		}
		activity.Tickle();
		if (bShowLayouts)
		{
			HideLayoutsPanel();
			return;
		}
		for (int i=0; i<pointers.size(); i++)
			if (pointers.get(i).id==id)
			{
				pointers.remove(i);
				break;
			}
		ERTouchEvent te = m_ERView.getTouchEvent();
		te.n=1;
		te.x[0] = x;
		te.y[0] = y;
		m_ERView.onTouchEnd(te);
	}
	/**
	 * Turns wheelDelta into steps of 40 with the sign inverted: 120 gives -3 and -120 gives 3. An
	 * open layouts panel is closed, yet the wheel is still applied.
	 */
	public void ie_wheel(int delta, int x, int y) {
		if (m_bLoggedOut) {
			return;
		}
		jsConsoleLog("ie_wheel: delta:"+delta+" x:"+x+" y:"+y);
		activity.Tickle();
		if (bShowLayouts){
			HideLayoutsPanel();
		}
		int nDirection = -delta/40;
		if (m_ERView!=null) m_ERView.onMouseWheel(0,nDirection, x, y);
	}
	/**
	 * Smooth-scroll remainder below one full notch, carried between calls; static, so shared by
	 * all instances.
	 */
	private static int safe_wheel_acc_delta = 0;
	/**
	 * Exactly 120 scrolls -1 and exactly -120 scrolls 1. Other deltas add up: 50, 50 and 50 reach
	 * 150 on the third call, which gives one step of 1 and leaves 30.
	 */
	public void safe_wheel(int delta, int x, int y) {
		if (m_bLoggedOut) {
			return;
		}
		bIdle = false;
		activity.Tickle();
		if (bShowLayouts){
			HideLayoutsPanel();
		}
		int nWheelNumber = 0;
		if (delta==120) m_ERView.onMouseWheel(nWheelNumber, -1, x, y);
		else if (delta==-120) m_ERView.onMouseWheel(nWheelNumber, 1, x, y);
		else
		{
			// smooth scrolling devices: accumulate until a full notch is reached
			int smooth_delta_threshold = 120;
			safe_wheel_acc_delta += delta;
			while (safe_wheel_acc_delta >= smooth_delta_threshold)
			{
				m_ERView.onMouseWheel(nWheelNumber, 1, x, y);
				safe_wheel_acc_delta-=smooth_delta_threshold;
			}
			while (safe_wheel_acc_delta <= -1 * smooth_delta_threshold)
			{
				m_ERView.onMouseWheel(nWheelNumber, -1, x, y);
				safe_wheel_acc_delta+=smooth_delta_threshold;
			}
		}
	}
	/**
	 * Listens to both mousewheel and DOMMouseScroll on the element, turns the position into
	 * canvas-relative pixels and stops the page from scrolling.
	 */
	private static native void addSafeMouseWheel(EPVWebViewer viewer, Element ele) /*-{
		var handler = $entry(function(e) {
		var r = ele.getBoundingClientRect();
		var x = Math.round(e.clientX - r.left), y = Math.round(e.clientY - r.top);
		// wheelDelta is 120 per notch up; DOMMouseScroll gives 3 lines per notch down
		var delta = e.wheelDelta !== undefined ? e.wheelDelta : -40 * e.detail;
		viewer.@com.calretro.epvweb.client.EPVWebViewer::safe_wheel(III)(delta, x, y);
		if (e.preventDefault) e.preventDefault();
		return false;
	});
	ele.addEventListener("mousewheel", handler, false);
	ele.addEventListener("DOMMouseScroll", handler, false);
	}-*/;
	/**
	 * Passes the canvas-relative position and raw wheelDelta to ie_wheel and stops the page from
	 * scrolling.
	 */
	private static native void addIE11MouseWheel(EPVWebViewer viewer, Element ele) /*-{
		ele.addEventListener("mousewheel", $entry(function(e) {
		var r = ele.getBoundingClientRect();
		var x = Math.round(e.clientX - r.left), y = Math.round(e.clientY - r.top);
		viewer.@com.calretro.epvweb.client.EPVWebViewer::ie_wheel(III)(e.wheelDelta, x, y);
		e.preventDefault();
		return false;
	}), false);
	}-*/;
	/**
	 * Turns off browser touch gestures on the element so its pointer events come here, then routes
	 * mouse pointers to the button-based pdownm, pmovem and pupm and other pointers to the
	 * id-based pdown, pmove and pup. Uses MSPointer event names when the unprefixed model is
	 * absent.
	 */
	private static native void addPointerHandlers(EPVWebViewer ver, Element ele) /*-{
		ele.style.msTouchAction = "none";
	ele.style.touchAction = "none";
	var isMouse = function(e) { return e.pointerType == "mouse" || e.pointerType == 4; };
	var down = $entry(function(e) {
		var r = ele.getBoundingClientRect();
		var x = Math.round(e.clientX - r.left), y = Math.round(e.clientY - r.top);
		if (isMouse(e)) ver.@com.calretro.epvweb.client.EPVWebViewer::pdownm(III)(e.button, x, y);
		else ver.@com.calretro.epvweb.client.EPVWebViewer::pdown(III)(e.pointerId, x, y);
		e.preventDefault();
	});
	var move = $entry(function(e) {
		var r = ele.getBoundingClientRect();
		var x = Math.round(e.clientX - r.left), y = Math.round(e.clientY - r.top);
		if (isMouse(e)) ver.@com.calretro.epvweb.client.EPVWebViewer::pmovem(III)(e.button, x, y);
		else ver.@com.calretro.epvweb.client.EPVWebViewer::pmove(III)(e.pointerId, x, y);
		e.preventDefault();
	});
	var up = $entry(function(e) {
		var r = ele.getBoundingClientRect();
		var x = Math.round(e.clientX - r.left), y = Math.round(e.clientY - r.top);
		if (isMouse(e)) ver.@com.calretro.epvweb.client.EPVWebViewer::pupm(III)(e.button, x, y);
		else ver.@com.calretro.epvweb.client.EPVWebViewer::pup(III)(e.pointerId, x, y);
		e.preventDefault();
	});
	var p = $wnd.navigator.pointerEnabled ? "pointer" : "MSPointer";
	ele.addEventListener(p == "pointer" ? "pointerdown" : "MSPointerDown", down, false);
	ele.addEventListener(p == "pointer" ? "pointermove" : "MSPointerMove", move, false);
	ele.addEventListener(p == "pointer" ? "pointerup" : "MSPointerUp", up, false);
	}-*/;
	/**
	 * Set from the cChild URL parameter in onModuleLoad; a child gets its document, settings and
	 * reports from the parent through myWM.
	 */
	public static boolean child = false;
	public static EPVWindowManager myWM;
	public static Object array = null;
	public Object getArrayJava() {
		Window.alert("geting array:"+array+"|");
		return array;
	}

	private native String getArrayString(ArrayBuffer array)
;
	private native Object createTestArray(EPVWebViewer viewer)
;
	private native void logArray(ArrayBuffer array)
;
	private native void alertArray(ArrayBuffer array)
;
	private native Object getArray()
;
	private native void createChild(String url)
;
	/**
	 * Page URL at load time; dropStudy cuts study parameters out of it.
	 */
	private String myUrl = null;
	public String getUrl() {
		return myUrl;
	}
	/**
	 * Joins list with "|", so [a, b] gives "a|b"; a missing or empty list gives "NONE", which
	 * onModuleLoad's batchUrl branch checks for.
	 */
	public String getEPServBatchUrl() {
		if (list == null || list.isEmpty())
		{
			return "NONE";
		}
		String ret = "";
		for (int i = 0; i < list.size(); i++)
		{
			ret = ret + list.get(i);
			if (i != (list.size()-1)) ret += "|";
		}
		return ret;
	}
	/**
	 * A failed call is ignored, leaving settings, layouts and monitors as they are.
	 */
	private void getUserData()
	{
		commsService.getUserData(EPVWindowManager.m_sBrowser,new AsyncCallback<EPVUserData>(){
			public void onFailure(Throwable caught) {}
			@Override public void onSuccess(EPVUserData result){userDataRecieved(result);}});
	}
	/**
	 * Applies the user's settings, layout list and monitor setup, stores the hanging layouts under
	 * COMPUTER_DEFAULT and asks the window manager to use that setup.
	 */
	private void userDataRecieved(EPVUserData result)
	{
		settingsLoaded(result.settings);
		jsConsoleLog("jdoe: userDataRecieved");
		ERSettings.LAYOUTS_LIST = new ERArray(result.list);
		myWM.setupLoaded(result.monitors);
		ERWebLayoutSetup setup=new ERWebLayoutSetup();
		setup.setLayouts(result.hanging.layouts);
		setup.setLayoutsDescs(result.hanging.layoutsDescs);
		ERSettings.LAYOUTS.put("COMPUTER_DEFAULT",setup);
		myWM.layoutRequest(setup);

	}
	public boolean m_bKeyImageViewMode = false;
	public void onLogin() {
		myWM.getLayoutRequest();
		getUserData();
	}
	/**
	 * Fills the library's ERLocalized table with translated texts; onModuleLoad runs it before the
	 * view is created.
	 */
	private void getLibLocalization() {
		ERLocalized.addResource(ERLocalized.layout_panel_title, Messages.INSTANCE.EPVLIB_LAYOUT_PANEL_TITLE());
		ERLocalized.addResource(ERLocalized.toggle_layout_panel, Messages.INSTANCE.EPVLIB_TOGGLE_LAYOUT_PANEL());
		ERLocalized.addResource(ERLocalized.back_close, Messages.INSTANCE.EPVLIB_BACK_CLOSE());
		ERLocalized.addResource(ERLocalized.toggle_help, Messages.INSTANCE.EPVLIB_TOGGLE_HELP());
		ERLocalized.addResource(ERLocalized.change_window_layout, Messages.INSTANCE.EPVLIB_CHANGE_WINDOW_LAYOUT());
		ERLocalized.addResource(ERLocalized.toggle_settings_panel, Messages.INSTANCE.EPVLIB_TOGGLE_SETTINGS_PANEL());
		ERLocalized.addResource(ERLocalized.toggle_fullscreen, Messages.INSTANCE.EPVLIB_TOGGLE_FULLSCREEN());
		ERLocalized.addResource(ERLocalized.show_warning_messages, Messages.INSTANCE.EPVLIB_SHOW_WARNING_MESSAGES());
		ERLocalized.addResource(ERLocalized.toggle_report_panel, Messages.INSTANCE.EPVLIB_TOGGLE_REPORT_PANEL());
		ERLocalized.addResource(ERLocalized.create_annotations, Messages.INSTANCE.EPVLIB_CREATE_ANNOTATIONS());
		ERLocalized.addResource(ERLocalized.toggle_series_linking, Messages.INSTANCE.EPVLIB_TOGGLE_SERIES_LINKING());
		ERLocalized.addResource(ERLocalized.open_image, Messages.INSTANCE.EPVLIB_OPEN_IMAGE());
		ERLocalized.addResource(ERLocalized.toggle_annotations, Messages.INSTANCE.EPVLIB_TOGGLE_ANNOTATIONS());
		ERLocalized.addResource(ERLocalized.remove_study, Messages.INSTANCE.EPVLIB_REMOVE_STUDY());
		ERLocalized.addResource(ERLocalized.open_study, Messages.INSTANCE.EPVLIB_OPEN_STUDY());
		ERLocalized.addResource(ERLocalized.open_series, Messages.INSTANCE.EPVLIB_OPEN_SERIES());
		ERLocalized.addResource(ERLocalized.remove_annotation, Messages.INSTANCE.EPVLIB_REMOVE_ANNOTATION());
		ERLocalized.addResource(ERLocalized.clear, Messages.INSTANCE.EPVLIB_CLEAR());
		ERLocalized.addResource(ERLocalized.back, Messages.INSTANCE.EPVLIB_BACK());
		ERLocalized.addResource(ERLocalized.create_layout, Messages.INSTANCE.EPVLIB_CREATE_LAYOUT());
		ERLocalized.addResource(ERLocalized.toggle_status_bar, Messages.INSTANCE.EPVLIB_TOGGLE_STATUS_BAR());
		ERLocalized.addResource(ERLocalized.toggle_sidebar, Messages.INSTANCE.EPVWEB_SETTINGS_THUMBNAIL_PANEL());
		ERLocalized.addResource(ERLocalized.autopopulate, Messages.INSTANCE.EPVWEB_SETTINGS_AUTOPOPULATE());
		ERLocalized.addResource(ERLocalized.default_panel_count, Messages.INSTANCE.EPVWEB_SETTINGS_DEFAULT_PANEL_COUNT());
		ERLocalized.addResource(ERLocalized.panel_series, Messages.INSTANCE.EPVWEB_SETTINGS_PANEL_SERIES());
		ERLocalized.addResource(ERLocalized.panel_single, Messages.INSTANCE.EPVWEB_SETTINGS_PANEL_SINGLE());
		ERLocalized.addResource(ERLocalized.panel_double, Messages.INSTANCE.EPVWEB_SETTINGS_PANEL_DOUBLE());
		ERLocalized.addResource(ERLocalized.previous_message, Messages.INSTANCE.EPVLIB_PREVIOUS_MESSAGE());
		ERLocalized.addResource(ERLocalized.next_message, Messages.INSTANCE.EPVLIB_NEXT_MESSAGE());
		ERLocalized.addResource(ERLocalized.remove_message, Messages.INSTANCE.EPVLIB_REMOVE_MESSAGE());
		ERLocalized.addResource(ERLocalized.pointer, Messages.INSTANCE.EPVLIB_POINTER());
		ERLocalized.addResource(ERLocalized.free_region, Messages.INSTANCE.EPVLIB_FREE_REGION());
		ERLocalized.addResource(ERLocalized.region_of_interest, Messages.INSTANCE.EPVLIB_REGION_OF_INTEREST());
		ERLocalized.addResource(ERLocalized.hounsfield_value, Messages.INSTANCE.EPVLIB_HOUNSFIELD_VALUE());
		ERLocalized.addResource(ERLocalized.measure_distance, Messages.INSTANCE.EPVLIB_MEASURE_DISTANCE());
		ERLocalized.addResource(ERLocalized.measure_angle, Messages.INSTANCE.EPVLIB_MEASURE_ANGLE());
		ERLocalized.addResource(ERLocalized.key_image, Messages.INSTANCE.EPVLIB_OVERLAY_KEYIMAGE());
		ERLocalized.addResource(ERLocalized.custom, Messages.INSTANCE.EPVLIB_OVERLAY_CUSTOM());
	}

	private native void addFullscreenMethods(EPVWebViewer viewer) /*-{
		// lets the window that opened this one toggle full screen, and follows the browser's own
		// full screen changes
		$wnd.toggleFullscreenForChildJS = $entry(function() {
			viewer.@com.calretro.epvweb.client.EPVWebViewer::toggleFullscreenForChild()();
		});
		var changed = $entry(function() {
			viewer.@com.calretro.epvweb.client.EPVWebViewer::setFullScreenStateEPV_JS(Lcom/calretro/epvweb/client/EPVWebViewer;)(viewer);
		});
		$doc.addEventListener("fullscreenchange", changed, false);
		$doc.addEventListener("webkitfullscreenchange", changed, false);
		$doc.addEventListener("mozfullscreenchange", changed, false);
		$doc.addEventListener("MSFullscreenChange", changed, false);
	}-*/;

    public boolean debug = false;

    /**
     * Only the exact cookie value "true" turns debug on; nothing here turns it off.
     */
    private void checkDebug() {
        String d = Cookies.getCookie("debug");
        if ("true".equals(d))
            debug = true;
    }

	/**
	 * Entry point. Localization, the acknowledge prefetch, the child flag and CSS come first; then
	 * the view, the window manager and the panel tree; then studies are loaded according to the
	 * URL; finally the draw loop starts and input handlers are attached to the canvas.
	 */
	public void onModuleLoad() {
        checkDebug();
		jsConsoleLog("EPVWebViewer.onModuleLoad. Web viewer starting up");
		getLibLocalization();
		jsConsoleLog("jdoe: webviewer onModuleLoad runs");
		// Prefetches the acknowledge message so loadStudiesHttp can show it without another round
		// trip.
		commsService.getAcknowledgeMessage(new AsyncCallback<String>() {
            public void onSuccess(String mess) {
                m_ackRead=true;
                setAckmess(mess);
                if (mess != null) {
                    jsConsoleLog("jdoe: onModuleLoad ackmess received");
                }
            }

            public void onFailure(Throwable caught) {
            }
        });
		String sChild = Window.Location.getParameter("cChild");
		if (sChild!=null) {
			jsConsoleLog("adding fullscreen methods");
			addFullscreenMethods(this);
			child = true;
		}
		String keyimage = Window.Location.getParameter("cKeyImage");
		if (keyimage!=null) m_bKeyImageViewMode=true;
		if (keyimage!=null && child && EPVWindowManager.isIE()){
		}
		if (isIE11()) {
		}
		Resources.INSTANCE.epvwebCss().ensureInjected();
		Resources.INSTANCE.mainCss().ensureInjected();

	   	pointer = isPointer();
		serverUrl = Window.Location.getProtocol() + "//" + Window.Location.getHost();
		myUrl = Window.Location.getHref();
		m_ERView = new ERMobileView(this, BASE_EMBEDDED, EPVWindowManager.isHandheld());
		// A failed capability test closes the viewer before any panel exists.
		if (!ERHostCaps.TestCaps()) {
			closeViewer();
			return;
		}
		EPVWebViewer.myWM = new EPVWindowManager(this,child);
		ChannelControl(1234,0,"myWM created");
		m_ERView.child = myWM.getID();
		if (EPVWindowManager.isHandheld()) {
			AddBaseWarning(ERStringResource.not_intended_for_diagnostic_use());
		}
		m_ERView.setDynHelp(ERSettings.DYNAMIC_HELP);
		// Panel tree: mainPanel holds hostPanel, which holds the GL panel, a label and the loading
		// notice; report, settings and layouts panels are later added to mainPanel beside
		// hostPanel.
		webglPanel = new ERWebGLPanel("<div class=\"content\" id=\"contentholder\"></div>",this);
		webglPanel.setStyleName("contentHolder");
		mainPanel = new LayoutPanel();
		mainPanel.getElement().setId("mainPanel");
		mainPanel.setStyleName("contentHolder");
		hostPanel = new LayoutPanel();
		hostPanel.getElement().setId("hostPanel");
		hostPanel.setStyleName("contentHolder");
		hostPanel.add(webglPanel);
		hostPanel.setWidgetLeftRight(webglPanel,0,Style.Unit.PX,0,Style.Unit.PX);
		hostPanel.setWidgetTopBottom(webglPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);
		mainPanel.add(hostPanel);
		mainPanel.setWidgetLeftRight(hostPanel, 0,Style.Unit.PX,0,Style.Unit.PX);
		mainPanel.setWidgetTopBottom(hostPanel, 0,Style.Unit.PX,0,Style.Unit.PX);
		testLabel = new Label();
		testLabel.setText("");
		testLabel.setStyleName("overlay");
		hostPanel.add(testLabel);
		hostPanel.setWidgetLeftWidth(testLabel,10,Style.Unit.PX,200,Style.Unit.PX);
		hostPanel.setWidgetBottomHeight(testLabel,10,Style.Unit.PX,60,Style.Unit.PX);
		help = new EPVWebHelp(this);
		// A child takes its settings from the window manager through ChannelControl 16; a
		// standalone parent fetches its user data from the server.
		if (child)
			ChannelControl(16,0,null);
		else if (!BASE_EMBEDDED)	getUserData();
		// The loading notice is shown except in non-IE child windows, which use the parent's
		// already loaded document.
		if (!child || EPVWindowManager.isIE()) {
			loadingPanel = new HTMLPanel("<span class=\"white\"><b>Loading study data...</b></span>");
			hostPanel.add(loadingPanel);
			hostPanel.setWidgetLeftWidth(loadingPanel,20,Style.Unit.PX,300,Style.Unit.PX);
			hostPanel.setWidgetTopHeight(loadingPanel,20,Style.Unit.PX,50,Style.Unit.PX);
		}
		hostPanel.forceLayout();
		mainPanel.forceLayout();
		makeSettingsPanel();
		// non-IE child windows share the parent's document
		if (child && !EPVWindowManager.isIE())
			{
				// A non-IE child uses the parent's document object, then opens either the layout
				// given in cLayout and cDescs or the study, series and image position given in the
				// URL.
				erdoc = (ERDocClient)myWM.getDocJS();
				erdoc.createHashMap(myWM.getID());
				m_ERView.Loading(false);
				String layout = Window.Location.getParameter("cLayout");
				String descs = Window.Location.getParameter("cDescs");
				if (layout!=null) {
					descs = URL.decodePathSegment(descs);
					m_ERView.makeLayout(layout,descs);
				}else{
					String studyPOS = Window.Location.getParameter("cStudyPOS");
					String seriesID = Window.Location.getParameter("cSeriesID");
					String imageID = Window.Location.getParameter("cImageID");
					m_ERView.GoTo(studyPOS, seriesID, imageID);
				}
			} else {
				sch = new ERSchedulerST(10);
				docUID = Window.Location.getParameter("cStudy");
				// Standalone: a cStudy UID goes through the descriptor RPC and DocCallback;
				// otherwise the cStudyUrl parameters, or a list set earlier, are loaded over HTTP,
				// and with neither the user is told and sent back.
				if (!BASE_EMBEDDED) {
					if (docUID != null && !docUID.isEmpty()) {
						new_doc = new ERDocClient();
						commsService.getStudyDescriptor(docUID, getUserName(), new DocCallback());
					} else {
						List<String> studyURLs;
						if(list!=null) studyURLs=list;
						else studyURLs = Window.Location.getParameterMap().get("cStudyUrl");
						if (studyURLs == null || studyURLs.isEmpty()) {
							Window.alert("No studies have been specified.");
							History.back();
							return;
						}
						reports.clear();
						loadStudiesHttp(studyURLs);
			    	}
				} else {
					// A child where isIE() is true gets the batch in the batchUrl parameter and
					// splits it as loadStudiesHttpChild does; "NONE" means nothing to load.
					if (child && EPVWindowManager.isIE())
					{
						String batchStr = Window.Location.getParameter("batchUrl");
						list = new ArrayList<String>();
						if(!batchStr.equals("NONE"))
						{
							while (batchStr.indexOf("|") != -1)
							{
								list.add(batchStr.substring(0, batchStr.indexOf("|")));
								batchStr = batchStr.substring(batchStr.indexOf("|")+1);
							}
							list.add(batchStr);
							loadStudiesHttp(list);
						}
					}
					else
					{
					    // Embedded without cKI: study URLs come from the hash after its first 11
					    // characters. Only a hash starting with IFACE is handled, and every
					    // cStudyUrl= value up to the next & is collected.
					    if (Window.Location.getParameter("cKI") == null) {
						    String url = Window.Location.getHash().substring(11);
                            if (url.startsWith("IFACE")) {
                                jsConsoleLog("handling request from IFACE");
                                List<String> studyURLs = new ArrayList<String>();
                                int s;
                                while (url.contains("cStudyUrl=")) {
                                    s = url.indexOf("cStudyUrl=");
                                    int e = url.substring(s).indexOf("&");
                                    String tmp;
                                    if (e == -1) {
                                        tmp = url.substring(s + 10);
                                    } else {
                                        tmp = url.substring(s + 10, s + e);
                                    }
                                    // the study url arrives encoded several times over
                                    tmp = URL.decode(tmp);
                                    tmp = URL.decode(tmp);
                                    tmp = URL.decode(tmp);
                                    // Encoded separators still left after the decoding passes are
                                    // turned back into characters.
                                    tmp = tmp.replaceAll("%3A", ":");
                                    tmp = tmp.replaceAll("%2F", "/");
                                    tmp = tmp.replaceAll("%3F", "?");
                                    tmp = tmp.replaceAll("%26", "&");
                                    tmp = tmp.replaceAll("%3D", "=");

                                    studyURLs.add(tmp);
                                    // Cut just past the matched key so the next pass finds the
                                    // following cStudyUrl.
                                    url = url.substring(s + 10);
                                }
                                // With no cStudyUrl, the rest of the hash after 5 more characters
                                // is used as one URL, provided it contains cStudy=.
                                if (studyURLs == null || studyURLs.isEmpty()) {
                                    url = url.substring(5);
                                    if (!url.contains("cStudy=")) {
                                        Window.alert("No studies have been specified.");
                                        History.back();
                                        return;
                                    }
                                    studyURLs.add(url);
                                }
                                reports.clear();
                                loadStudiesHttp(studyURLs);
                            }
                        }
                    }
				}
				if (child && EPVWindowManager.isIE())
				{
					String layout = Window.Location.getParameter("cLayout");
					String descs = Window.Location.getParameter("cDescs");
					if (layout!=null) {
						descs = URL.decodePathSegment(descs);
						m_ERView.makeLayout(layout,descs);
					}else{
						String studyPOS = Window.Location.getParameter("cStudyPOS");
						String seriesID = Window.Location.getParameter("cSeriesID");
						String imageID = Window.Location.getParameter("cImageID");
						m_ERView.GoTo(studyPOS, seriesID, imageID);
					}
				}
			}
        // Series and image come from cSeriesID and cImageID or, failing that, from cSeries and
        // cImageNumber in the hash, each value ending at the next & or the end. Example: a hash
        // tail "&cSeries=7&cImageNumber=3" gives seriesID 7 and imageID 3.
        String seriesID = Window.Location.getParameter("cSeriesID");
        String imageID = Window.Location.getParameter("cImageID");
        if (seriesID == null)
        {
            String url = Window.Location.getHash().substring(11);
            if (url.contains("cSeries="))
            {
                int tmp= url.indexOf("&",url.indexOf("cSeries="));
                seriesID = url.substring(url.indexOf("cSeries=") + "cSeries=".length(),
                        tmp == -1 ?
                        url.length()
                        : tmp);
                if (url.contains("cImageNumber="))
                {
                    tmp = url.indexOf("&",url.indexOf("cImageNumber="));
                    imageID = url.substring(url.indexOf("cImageNumber=") + "cImageNumber=".length(),
                            tmp == -1 ? url.length() : tmp);
                }
            }
        }
        m_ERView.GoTo(seriesID, imageID);
		String parentSession = Window.Location.getParameter("ParentSession");
		if ( parentSession != null ) {
			redirectParams += "&ParentSession="; redirectParams += parentSession;
		}
		String refererHost = Window.Location.getParameter("RefererHost");
		if ( refererHost != null ) {
			redirectParams += "&RefererHost="; redirectParams += refererHost;
		}
		if(m_bKeyImageViewMode) m_ERView.GoToKeyImage(keyimage);
		// The activity tracker and draw loop start only after the document load has been started.
		activity = new ERActivity(serverUrl,this);
		start();
		html5Canvas.addMouseMoveHandler(this);
		html5Canvas.addMouseDownHandler(this);
		html5Canvas.addMouseUpHandler(this);
		html5Canvas.addMouseWheelHandler(this);
		html5Canvas.addTouchCancelHandler(this);
		html5Canvas.addTouchStartHandler(this);
		html5Canvas.addTouchEndHandler(this);
		html5Canvas.addTouchMoveHandler(this);
		html5Canvas.addDragOverHandler(this);
		html5Canvas.addDropHandler(this);
		html5Canvas.addDragEndHandler(this);
		html5Canvas.addDragLeaveHandler(this);
		html5Canvas.addMouseOutHandler(this);
		// Native pointer listeners are added next to the GWT ones; the GWT mouse-move,
		// mouse-button and touch handlers return when pointer is true.
		if (pointer) addPointerHandlers(this,html5Canvas.getElement());
		if (isIE11())
			addIE11MouseWheel(this,html5Canvas.getElement());
    	else
    		addSafeMouseWheel(this,html5Canvas.getElement());
		// Suppresses the browser context menu on the canvas so right-button input reaches the
		// view.
		html5Canvas.addDomHandler(this, ContextMenuEvent.getType());
   		// A token starting with studyview marks the study page (main_page 1); imageview followed
   		// by a number marks the image page (main_page 0). Tokens shorter than the prefix throw
   		// IndexOutOfBoundsException, which is swallowed.
   		History.addValueChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				String historyToken = event.getValue();
				try {
					if (historyToken.substring(0, "studyview".length()).equals("studyview")) {
						SetStudyHeaderInfo();
						main_page = 1;
					}
				    if (historyToken.substring(0, "imageview".length()).equals("imageview")) {
				        String seriesToken = historyToken.substring("imageview".length());
				        Integer.parseInt(seriesToken);
                        main_page = 0;
				    }
				} catch (IndexOutOfBoundsException e) {}
			}
		});
		if (child) {
			clientLog("Hey, i'm child"+myWM.getID()+" and setting up hanging pairing");
			m_bChildStartupHanging = true;
		}
		// From here loadStudiesHttpChild accepts requests.
		moduleLoaded = true;
	}
	native void resizeHack()
;
	private boolean moduleLoaded = false;
	/**
	 * Study and key image key joined by "/", stored by openKeyImage; imaRecieved reads the image
	 * part from it.
	 */
	private String m_sGetImaCall = null;
	/**
	 * Set by openSeries and openKeyImage; a following ChannelControl 24 load that finds no cached
	 * layout then skips the server request once and clears it.
	 */
	private boolean m_bTechViewCall = false;
    public void closeChildren() {
    	myWM.closeChildren();
    }
    /**
     * Cancels a pending layout fetch and makes url the only entry of list. The study UID lies
     * between cStudy= and &authtoken and the series runs from cSeries= to the end:
     * "...cStudy=S1&authtoken=T&cSeries=X" gives S1 and X. A study already in erdoc just opens the
     * series; otherwise the document is cleared and the study fetched.
     */
    public void openSeries(String url){
    	if (myGetLayoutRequest!=null) {
            myGetLayoutRequest.cancel();
        	myGetLayoutRequest = null;
    	}
    	m_bTechViewCall = true;
    	if (list!=null) list.clear();
    	else list = new ArrayList<String>();
    	list.add(url);
    	clientLog("openSeries call: "+url);
    	String studyID = url.substring(url.indexOf("cStudy=")+"cStudy=".length(), url.indexOf("&authtoken"));
    	String seriesID = url.substring(url.indexOf("cSeries=")+"cSeries=".length());
    	clientLog("studyID:"+studyID);
    	clientLog("imageID:"+seriesID);
    	if(erdoc.GetStudy(studyID)!=null)
    	{
    		clientLog("we already have the study");
    		myWM.openSeriesJS(seriesID);
    	}else{
    		clearDoc();
    		new_doc = new ERDocClient();
    		new_reports = new ArrayList<HTML>();
    		LoadStudyHTTP(url);
    		myWM.openSeriesJS(seriesID);
    	}
    }
	/**
	 * Like openSeries, but the study UID ends at the first & and the key is everything after cKI=.
	 * m_sGetImaCall keeps study/key, and the image id passed on is the key after its first dot:
	 * cKI=1.2.3 gives 2.3.
	 */
	public void openKeyImage (String url) {
    	if (myGetLayoutRequest!=null) {
            myGetLayoutRequest.cancel();
        	myGetLayoutRequest = null;
    	}
    	m_bTechViewCall = true;
    	if (list!=null) list.clear();
    	else list = new ArrayList<String>();
    	list.add(url);
    	clientLog("KeyImage call: "+url);
    	String studyID = url.substring(url.indexOf("cStudy=")+"cStudy=".length(), url.indexOf("&"));
    	String imageID = url.substring(url.indexOf("cKI=")+"cKI=".length());
    	m_sGetImaCall = studyID+"/"+imageID;
    	imageID = imageID.substring(imageID.indexOf(".")+1);
    	clientLog("studyID:"+studyID);
    	clientLog("imageID:"+imageID);
    	if(erdoc.GetStudy(studyID)!=null)
    	{
    		// In key image mode a study already loaded is fetched again with cKC=true.
    		if(m_bKeyImageViewMode) {
				new_doc = new ERDocClient();
				new_reports = new ArrayList<HTML>();
				LoadStudyHTTP(url+"&cKC=true");
    		}
			myWM.openKeyImageJS(imageID, m_bKeyImageViewMode);
    	}else{
    		m_bKeyImageViewMode = true;
    		clearDoc();
    		new_doc = new ERDocClient();
    		new_reports = new ArrayList<HTML>();
    		LoadStudyHTTP(url);
			myWM.openKeyImageJS(imageID, m_bKeyImageViewMode);
    	}
    }
	/**
	 * URL-decodes each ERIma in place, copies only its annotations into library ERImaLib objects
	 * and hands the list to the tile that asked for it.
	 */
	private void imaRecieved2(ERTileView imaCaller,ArrayList<ERIma> result)
	{
		for (int i = 0; i<result.size(); i++)
		{
			result.get(i).urlDecode();
		}
		clientLog("EPVWebViewer:imaRecieved size:"+result.size());
		ERArray<ERImaLib> ima = new ERArray<ERImaLib>();
		for (int i = 0; i<result.size(); i++)
		{
			ERImaLib tima = new ERImaLib();
			tima.annotations = new ERArray(result.get(i).annotations);
			ima.add(tima);
		}
		clientLog("converted size:"+ima.size());
		imaCaller.parseImaList(ima);
	}
	/**
	 * Same conversion, but an empty result does nothing. The image is taken from m_sGetImaCall as
	 * in openKeyImage, so openKeyImage must have set it; the view then receives the list and jumps
	 * to that image.
	 */
	private void imaRecieved(ArrayList<ERIma> result)
	{
		for (int i = 0; i<result.size(); i++)
		{
			result.get(i).urlDecode();
		}
		clientLog("EPVWebViewer:imaRecieved size:"+result.size());
		if (result.size()<1) return;
		ERArray<ERImaLib> ima = new ERArray<ERImaLib>();
		for (int i = 0; i<result.size(); i++)
		{
			ERImaLib tima = new ERImaLib();
			tima.annotations = new ERArray(result.get(i).annotations);
			ima.add(tima);
		}
		clientLog("converted size:"+ima.size());
		String image = m_sGetImaCall.substring(m_sGetImaCall.indexOf("/")+1);
		image = image.substring(image.indexOf(".")+1);
		m_ERView.imaRecieved(image,ima);
		m_ERView.GoToKeyImage(image);
	}
	private native String fuckgwtagain(Response response)
;
	void LoadStudyHTTP(String studyURL)
    {
		LoadStudyHTTP(studyURL,true);
	}
	/**
	 * Fetches one study's XML. With addParams the session id and, unless already present, a
	 * RefererHost are appended and the whole URL encoded; redirects and COOKING retries request
	 * again with addParams false, so parameters are added only once. A successful response adds
	 * the study to new_doc, builds its report iframe and advances study_index through list.
	 */
	void LoadStudyHTTP(final String studyURL, boolean addParams)
	{


		try
		{

	        // Example: sessionId "abc" leads to "&sessionid=abc" being appended.
	        if (sessionId == null || "undefined".equals(sessionId)) {
	            sessionId = Cookies.getCookie("sessionid_secure");
	            if (sessionId == null)
	                sessionId = Cookies.getCookie("sessionid");
	        }

	        String suAppend = "";
	        if (addParams) {
	            suAppend = (sessionId != null) ? ("&sessionid=" + sessionId) : "";
	        	if(studyURL.lastIndexOf("&RefererHost=") < 0 && studyURL.lastIndexOf("?RefererHost=") < 0 ) {
	        		String refer = Window.Location.getProtocol() + "//" + Window.Location.getHostName();
	            	suAppend += "&RefererHost=" + URL.encode(refer);
	            }
			}

	        RequestBuilder builder = new RequestBuilder(RequestBuilder.GET, addParams ? URL.encode(studyURL + suAppend) : studyURL);
			builder.sendRequest(null, new RequestCallback() {
				@Override
				public void onError(Request req, Throwable exception) {
					Window.alert(ERStringResource.webviewer_network_error()+" 102\n"+studyURL);
					m_ERView.Loading(false);
				}
				@Override
				public void onResponseReceived(Request req, Response response) {
					// A TargetURL header naming a different URL means the server redirected; that
					// URL is fetched as it stands and this response is dropped.
					if (200 == response.getStatusCode()) {
						String redirUrl = response.getHeader("TargetURL");
						if (redirUrl!=null && redirUrl.length() > 0 && !redirUrl.equals(studyURL)) {
							LoadStudyHTTP(redirUrl,false);
							return;
						}
						// A No-Session header of "true" starts a new login and abandons this load.
						if ("true".equals(response.getHeader("No-Session"))) {
                                activity.newLogin();
                            return;
						}
						// ThisUrl, when present, is stored with the study in place of the
						// requested URL.
						String newURL = response.getHeader("ThisUrl");
						String parentSession = response.getHeader("ParentSession");
						if (parentSession != null) {
							redirectParams = "&ParentSession=" + parentSession;
						}
						String studyURL2 = (newURL!=null) ? newURL : studyURL;
						String studyXML = response.getText();
						if(studyXML==null || studyXML.isEmpty()){
							Window.alert(ERStringResource.webviewer_network_error()+" 103\n"+studyURL);
						}else if(studyXML.equals("keyimagemodeoff")){
							return;
						}else if (studyXML.equals("COOKING")) {
                            // the server is still preparing the study; ask again later
                            clientLog("COOKING received from "+studyURL);
                            try {
                                erdoc.setCooking(true);
                                clientLog("setCooking called");
                            } catch (Throwable e) {
                                clientLog(e.toString());
                            }

                            // Requests again after RETRY_SLEEP_MS for as long as the server
                            // answers COOKING; erdoc's cooking flag is set meanwhile and cleared
                            // when real data arrives.
                            Timer timer = new Timer() {
                                @Override public void run() {
                                    LoadStudyHTTP(studyURL, false);
                                }
                            };
                            clientLog("Scheduling next call...");
                            timer.schedule(RETRY_SLEEP_MS);
                            clientLog("Scheduled call to "+studyURL);
						} else {
	                        try {
	                            erdoc.setCooking(false);
	                            clientLog("setCooking called");
	                        } catch (Throwable e) {
	                            clientLog(e.toString());
	                        }
	                        AddStudyXML(studyXML,studyURL2,new_doc);
	                        clientLog("Added study fromXML");
	                        String reportUrl = "";
	                        jsConsoleLog("studyUrl:"+studyURL);
	                        String accessKey = accessKeys.get(new_doc.GetStudy(new_doc.NumStudies() - 1).GetStudyUID());
	                        String cKeyPart = (accessKey != null) ? ("&cKey=" + URL.encodeQueryString(accessKey)) : "";
	                        if(studyURL=="dud")
	                        {
	                            reportUrl = serverUrl + "/cases/reportview.jsp?isWebViewer=true&"+ISINIFRAMEPARAM+cKeyPart+"&cGr="+new_doc.GetStudy(new_doc.NumStudies() - 1).GetStudyUID()+redirectParams;
	                        }
	                        else
	                        {
	                            // report comes from the same host as the study
	                            reportUrl = studyURL2.startsWith("https") ? studyURL2.substring(0, studyURL2.indexOf('/', 8)) : studyURL2.substring(0, studyURL2.indexOf('/', 7));
	                            reportUrl += "/cases/reportview.jsp?isWebViewer=true&"+ISINIFRAMEPARAM+cKeyPart+"&cGr="+new_doc.GetStudy(new_doc.NumStudies() - 1).GetStudyUID()+redirectParams;
	                        }
	                        jsConsoleLog("getting report: "+reportUrl+" new_doc:"+new_doc+" studycount:"+new_doc.NumStudies());
	                        for(int xxx=0; xxx<new_doc.NumStudies(); xxx++){
	                            jsConsoleLog("study"+xxx+" id:"+new_doc.GetStudy(xxx).GetStudyUID());
	                        }
	                        reportPanel = new HTML("<iframe style=\"width:100%; height:100%;\" src=\"" + SafeHtmlUtils.htmlEscape(reportUrl) + "\"></iframe>");
	                        if (EPVWindowManager.isIDevice()) reportPanel.setStyleName("reportPanel");
	                        mainPanel.add(reportPanel);
	                        new_reports.add(reportPanel);
	                        jsConsoleLog("added new report to new_reports index: "+(new_reports.size()-1));
	                        // Unless isIE() is true, the report is also handed to the window
	                        // manager so other windows can copy it.
	                        if (!EPVWindowManager.isIE()) myWM.addReportJS(reportPanel);
	                        jsConsoleLog(child+"ADDREPORT onResponseReceived:"+mainPanel.getOffsetWidth()+"|"+ERSettings.REPORT_AREA_WIDTH+"|"+reports.size());
	                        int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
	                        mainPanel.setWidgetLeftWidth(reportPanel,100,Style.Unit.PCT,rw,Style.Unit.PX);
	                        mainPanel.setWidgetTopBottom(reportPanel,0,Style.Unit.PX,0,Style.Unit.PX);
	                        mainPanel.forceLayout();
	                        hostPanel.forceLayout();
								// The chain continues here: following URLs whose studies erdoc
								// still finds are moved over without a request; then either all
								// are done and new_doc replaces erdoc's studies and reports, or
								// the next missing URL is fetched.
								study_index++;
								if (study_index>=list.size())
								{
									erdoc.GetFingerprint();
							        while (erdoc.NumStudies() > 0)
							            erdoc.RemoveStudyRefOnly(erdoc.GetStudy(0));
									for (int i = 0;i<new_doc.NumStudies();i++)
										erdoc.AddStudy(new_doc.GetStudy(i));
									jsConsoleLog("replacing old reportlist with new: "+new_reports.size()+"->"+reports.size());
									reports=new_reports;
									m_ERView.Loading(false);
									if (!child && EPVWindowManager.isIE() && BASE_EMBEDDED) myWM.loadDocChildren(getEPServBatchUrl());
								}
								else
								{
									String studyURL = list.get(study_index);
									ERStudy study = erdoc.GetStudyUrl(studyURL);
									if (study==null)
									jsConsoleLog("didn't find study in old doc "+study_index);
									while (study != null)
									{
										if(study_index>list.size()) break;
										jsConsoleLog("found a study in the old doc, adding it to the new "+study_index);
										int old_ord = study.nOrdinal;
										new_doc.AddStudy(study);
										jsConsoleLog("getting old report index:"+old_ord);
										new_reports.add(reports.get(old_ord));
										jsConsoleLog("added old report to index:"+(new_reports.size()-1));
										study_index++;
										if (study_index<list.size())
										{
											studyURL = list.get(study_index);
											study = erdoc.GetStudyUrl(studyURL);
										}else study=null;
										if (study==null)
										jsConsoleLog("didn't find study in old doc "+study_index);
									}
									if (study_index>=list.size()) {
										while (erdoc.NumStudies() > 0)
											erdoc.RemoveStudyRefOnly(erdoc.GetStudy(0));
										for (int i = 0;i<new_doc.NumStudies();i++)
											erdoc.AddStudy(new_doc.GetStudy(i));
										jsConsoleLog("replacing old reportlist with new: "+new_reports.size()+"->"+reports.size());
										reports=new_reports;
										m_ERView.Loading(false);
										if (!child && EPVWindowManager.isIE() && BASE_EMBEDDED) myWM.loadDocChildren(getEPServBatchUrl());
									}else{
										jsConsoleLog("loadStudyHttp"+studyURL);
										LoadStudyHTTP(studyURL);
										jsConsoleLog("loadStudyHttpAFTER"+study_index);
									}
								}
						}
					}else{
						// Any status other than 200 alerts with the status code and ends the
						// loading state.
						Window.alert(ERStringResource.webviewer_network_error()+" 104 ("+response.getStatusCode()+")\n"+studyURL);
						m_ERView.Loading(false);
					}
				}
			});
		}
		catch (RequestException e)
		{
			// Thrown when the request cannot be sent at all.
			Window.alert(ERStringResource.webviewer_network_error()+" 101\n"+studyURL);
		}
	}

	void SetStudyHeaderInfo(){
	}
	/**
	 * Pushes the history token imageview<n>, which the history handler maps to main_page 0.
	 */
	static void ToImageView(int nSelection) {
		History.newItem("imageview"+nSelection);
    }
	static void ToStudyView() {
	    History.back();
	}


	static int dragstate = 0;
	static int []prevx = { -1,-1 };
	static int []prevy = { -1,-1 };
	private static CloseHandler m_closeHandler;
    private static SessionExpiredHandler m_sessionExpiredHandler;
	private static FullScreenHandler m_fullScreenHandler;
	private static HelpHandler m_helpHandler;
	private static String[] buildInfo = new String[8];
	/**
	 * onClose, onFullScreen and onSessionExpired do nothing while their handler is unset; the
	 * handlers are set through the static setters below.
	 */
	public static void onClose() {
		if (m_closeHandler != null) m_closeHandler.onClose();
	}
	public static void onFullScreen() {
		if (m_fullScreenHandler != null) m_fullScreenHandler.onFullScreenStateChange();
	}
	/**
	 * Calls the first of the standard or prefixed request methods the element has, and returns
	 * false when it has none.
	 */
	public native boolean requestFullScreen(Node e) /*-{
		var f = e.requestFullscreen || e.webkitRequestFullscreen || e.mozRequestFullScreen || e.msRequestFullscreen;
		if (!f)
			return false;
		f.call(e);
		return true;
	}-*/;
	/**
	 * Same lookup on the document for the exit method.
	 */
	public native boolean cancelFullScreen(Node e) /*-{
		var f = $doc.exitFullscreen || $doc.webkitExitFullscreen || $doc.mozCancelFullScreen || $doc.msExitFullscreen;
		if (!f)
			return false;
		f.call($doc);
		return true;
	}-*/;
	public native boolean isFullScreenSupportEnabled() /*-{
		return !!($doc.fullscreenEnabled || $doc.webkitFullscreenEnabled || $doc.mozFullScreenEnabled || $doc.msFullscreenEnabled);
	}-*/;
    public static native boolean isFullScreenEPV() /*-{
		return !!($doc.fullscreenElement || $doc.webkitFullscreenElement || $doc.mozFullScreenElement || $doc.msFullscreenElement);
	}-*/;
    /**
     * Called by the fullscreenchange listeners from addFullscreenMethods: sets the view's
     * fullscreen flag to the opposite of the browser's current state, then schedules a resize.
     */
    public void setFullScreenStateEPV_JS(EPVWebViewer me)
    {
        jsConsoleLog("setFullScreenState()");
        me.fullscreen(! isFullScreenEPV());
        me.fireResizeEvent();
    }
    public void setFullScreenStateEPV()
    {
        jsConsoleLog("setFullScreenState()");
        boolean mefs = ! isFullScreenEPV();
        fullscreen(mefs);
        fireResizeEvent();
    }
    /**
     * scheduleFinally runs resizeEvent after the current event handling has finished.
     */
    public void fireResizeEvent()
    {
        com.google.gwt.core.client.Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {
            public void execute() {
                resizeEvent();
            }
        });
    }
    public void toggleFullscreenForChildJS()
	{
		jsConsoleLog("toggleFullscreenForChildJS()");
    }
    /**
     * Tries the browser's fullscreen call on hostPanel; when the call is unavailable or fullscreen
     * is disabled, the view's own fullscreen flag is set instead.
     */
    public void toggleFullscreenForChild()
	{
	    jsConsoleLog("toggleFullsreenForCHild()" +isFullScreenEPV());
	    // fall back to the viewer's own fullscreen mode when the browser one is unavailable
	    if (isFullScreenEPV()) {
	        if (! cancelFullScreen(hostPanel.getElement()) || ! isFullScreenSupportEnabled())
	            setFullScreenStateEPV();
	    } else {
	        if (! requestFullScreen(hostPanel.getElement()) || ! isFullScreenSupportEnabled())
	            setFullScreenStateEPV();
	    }
        fireResizeEvent();
    }
	public static void onSessionExpired() {
		if (m_sessionExpiredHandler != null)
            m_sessionExpiredHandler.onSessionExpired();
	}
	public static void onHelpCall() {
		m_helpHandler.onHelpCall();
	}
	public static void setOnCloseHandler(CloseHandler closeHandler) {
		m_closeHandler = closeHandler;
    }
	public static void setOnSessionExpiredHandler(SessionExpiredHandler sessionExpiredHandler) {
		m_sessionExpiredHandler = sessionExpiredHandler;
	}
	public static void setOnFullScreenHandler(FullScreenHandler fsHandler) {
		m_fullScreenHandler = fsHandler;
	}
	public static void setHelpHandler(HelpHandler hHanlder){
		m_helpHandler = hHanlder;
	}

	boolean bLeftMouseDown = false;
	boolean bRightMouseDown = false;
	boolean bMiddleMouseDown = false;
	ERTileView pInteractedTile;
	/**
	 * Passes the raw native button, unlike onMouseDown and onMouseUp, which subtract 1.
	 */
	@Override public void onMouseMove(MouseMoveEvent event) {
		if (m_bLoggedOut) {
			return;
		}
		if (pointer) return;
		event.preventDefault();
		int x = event.getX();
		int y = event.getY();
		if (m_ERView != null)
			m_ERView.onMouseMove(x, y, event.getNativeButton());
	}
	@Override public void onMouseOut(MouseOutEvent event) {
		if (m_ERView != null)
			m_ERView.MouseLeft();
	}
	  @Override public void onContextMenu(ContextMenuEvent event) { event.preventDefault(); }
	public void onDoubleClick(DoubleClickEvent event) { event.preventDefault(); }
	/**
	 * UpdateViewer runs before the logout and pointer checks, so even ignored presses wake the
	 * draw loop. GWT's native button values become left 1 to 0, right 2 to 1 and middle 4 to 3.
	 */
	@Override
	public void onMouseDown(MouseDownEvent event) {
		UpdateViewer();
		if (m_bLoggedOut) {
			return;
		}
		if (pointer) return;
		if (bShowLayouts){
			HideLayoutsPanel();
			return;
		}
		event.preventDefault();
		int x = event.getX();
		int y = event.getY();
		int button = event.getNativeButton()-1;
		if (m_ERView != null)
			m_ERView.onMouseDown(x, y, button);
	}

	@Override
	public void onMouseUp(MouseUpEvent event) {
		UpdateViewer();
		if (m_bLoggedOut) {
			return;
		}
        if (pointer) return;
		activity.Tickle();
		event.preventDefault();
		int x = event.getX();
		int y = event.getY();
		int button = event.getNativeButton()-1;
		if (m_ERView != null)
			m_ERView.onMouseUp(x,y,button);
	}

	@Override
	public void onMouseWheel(MouseWheelEvent event) {
		if (m_bLoggedOut) {
			return;
		}
		if (isIE11()) return;
		activity.Tickle();
		if (bShowLayouts){
			HideLayoutsPanel();
		}
		event.preventDefault();
		int nWheelNumber = 0;
		int x = event.getX();
		int y = event.getY();
		int nDirection = event.getDeltaY();
		if (m_ERView!=null) m_ERView.onMouseWheel(nWheelNumber, nDirection, x, y);
	}
	/**
	 * Default handling and propagation stop before any check, so touches on the canvas never
	 * scroll or zoom the page. te gets all current touches and pte the changed ones, both relative
	 * to the canvas.
	 */
	@Override public void onTouchMove(TouchMoveEvent event) {
		UpdateViewer();
		event.stopPropagation();
		event.preventDefault();
		if (m_bLoggedOut) {
			return;
		}
		if (pointer) return;
		ERTouchEvent te = m_ERView.getTouchEvent();
		te.n = event.getTouches().length();
		for (int i = 0; i < te.n; ++i) {
			Touch t = event.getTouches().get(i);
			int x = t.getRelativeX(html5Canvas.getElement());
			int y = t.getRelativeY(html5Canvas.getElement());
			te.x[i] = x;
			te.y[i] = y;
		}
		ERTouchEvent pte = m_ERView.getTouchEvent();
		pte.n = event.getChangedTouches().length();
		for (int i = 0; i < pte.n; ++i) {
			Touch t = event.getChangedTouches().get(i);
			int x = t.getRelativeX(html5Canvas.getElement());
			int y = t.getRelativeY(html5Canvas.getElement());
			pte.x[i] = x;
			pte.y[i] = y;
		}
		m_ERView.onTouchMove(te,pte);
	}

	/**
	 * A cancelled touch is not reported to the view.
	 */
	@Override public void onTouchCancel(TouchCancelEvent event) {
		return;
	}
	/**
	 * Uses the remaining touches when any are left, otherwise the touches that just ended, so with
	 * the last finger lifted the view still gets its position.
	 */
	@Override public void onTouchEnd(TouchEndEvent event) {
		UpdateViewer();
		event.stopPropagation();
		event.preventDefault();
		if (m_bLoggedOut) {
			return;
		}
		if (pointer) return;
		jsConsoleLog("touch End");
		activity.Tickle();
		JsArray<Touch> ts;
		if (event.getTouches().length()>=1) ts = event.getTouches();
		else ts = event.getChangedTouches();
		ERTouchEvent te = m_ERView.getTouchEvent();
		te.n = ts.length();
		for (int i = 0; i < te.n; ++i) {
			Touch t = ts.get(i);
			int x = t.getRelativeX(html5Canvas.getElement());
			int y = t.getRelativeY(html5Canvas.getElement());
			te.x[i] = x;
			te.y[i] = y;
		}
		m_ERView.onTouchEnd(te);
	}
	@Override public void onTouchStart(TouchStartEvent event) {
		UpdateViewer();
		event.stopPropagation();
		event.preventDefault();
		if (m_bLoggedOut) {
			return;
		}
		event.preventDefault();
        if (pointer) return;
		if (bShowLayouts){
			HideLayoutsPanel();
			return;
		}
		jsConsoleLog("touch Start");
		ERTouchEvent te = m_ERView.getTouchEvent();
		te.n = event.getTouches().length();
		for (int i = 0; i < te.n; ++i) {
			Touch t = event.getTouches().get(i);
			int x = t.getRelativeX(html5Canvas.getElement());
			int y = t.getRelativeY(html5Canvas.getElement());
			te.x[i] = x;
			te.y[i] = y;
		}
		m_ERView.onTouchBegin(te);
	}

	/**
	 * Dropped text containing cStudy: is taken as a study UID for the descriptor RPC; other text
	 * as a study URL fetched over HTTP, and where isIE() is true other windows are told through
	 * ChannelControl 6. Tile 0's background is reset first, and empty text stops there.
	 */
	@Override public void onDrop(DropEvent event) {
		if (m_bLoggedOut) {
			return;
		}
        event.preventDefault();
        m_ERView.tiles[0].setBackground(ERSettings.BACKGROUND_COLOR);
        String draggedTxt = event.getData("Text");
        if (draggedTxt==null || draggedTxt.isEmpty() || "".equals(draggedTxt)) return;
        if (draggedTxt.contains("cStudy:")) {
        	commsService.getStudyDescriptor(draggedTxt.replace("cStudy:", ""), getUserName(), new DocCallback());
        }else{
        	m_ERView.Loading(true);
        	jsConsoleLog("DragDroptxt:"+draggedTxt);
        	LoadStudyHTTP(draggedTxt);
        	if (EPVWindowManager.isIE())ChannelControl(6,0,draggedTxt);
        }
	}
	@Override public void onDragOver(DragOverEvent event) {
		if (m_bLoggedOut) {
			return;
		}
		m_ERView.tiles[0].setBackground(DRAGOVER_BGCOLOR);
        event.preventDefault();
	}
	@Override public void onDragEnd(DragEndEvent event) {
		if (m_bLoggedOut) {
			return;
		}
		m_ERView.tiles[0].setBackground(ERSettings.BACKGROUND_COLOR);
        event.preventDefault();
	}
	@Override public void onDragLeave(DragLeaveEvent event) {
		if (m_bLoggedOut) {
			return;
		}
		m_ERView.tiles[0].setBackground(ERSettings.BACKGROUND_COLOR);
        event.preventDefault();
	}

	/**
	 * Adapts a GWT Timer to the library's ERTimer: Schedule runs the runnable once after the
	 * delay, Run calls it at once, Cancel stops a pending run.
	 */
	class JSTimer extends ERTimer {
		ERRunnable m_Runnable;
		Timer timer;
		public JSTimer(ERRunnable _runnable) {
			m_Runnable = _runnable;
			timer = new Timer() {
				@Override
				public void run() {
					m_Runnable.Run();
				}
			};
		}
		public void Run() { m_Runnable.Run(); }
		public void Cancel() { timer.cancel(); }
		public void Schedule(int msDelay) { timer.schedule(msDelay); }
	}
	public ERTimer getERTimer(ERRunnable _runnable) {
		return new JSTimer(_runnable);
	}
	/**
	 * Dispatcher the view library calls with a numeric code. Every code returns 0 except 9, which
	 * returns the child window count; unknown codes do nothing. Codes from 12345 up clear the
	 * document or show diagnostic alerts.
	 */
	public int AppControl(int nCode, int nParam, String strParam) {
		switch (nCode) {
			case 0: back(); break;
			case 1: report(nParam); break;
			case 2: dyn_help(); break;
			case 3: help(); break;
			case 4:	if (!child) onFullScreen();
							else toggleFullscreenForChild();
                                        break;
			case 5: jsConsoleLog("appcontrol call index:"+nParam+" ro:"+report_open);
					// With strParam "local" the report is only dropped here; otherwise dropReport
					// also sends the drop to other windows through ChannelControl 3.
					if(strParam=="local") dropReport(nParam,true);
					else dropReport(nParam,false);
							break;
			case 6: warning(); break;
			case 7: dyn_help_set(nParam,strParam); break;
			case 8:myWM.windowRequest(nParam,strParam);
					ChannelControl(26, 0, null);
					break;
			case 9: return myWM.getChildCount();
			case 10: myWM.redetect(); break;
			case 11: reportCheck(nParam); break;
			case 12: SetDrawingCursor(); break;
			case 13: clientLog("Toggle Settings Panel");
					 ToggleSettingsPanel();
					 break;
			case 14: clientLog("Releasing Headers");
					if (m_ERView!=null) m_ERView.ReleaseHeaders();
					break;
			case 15: clientLog("resizing settings area width");
					ResizeSettingsPanel();
					break;
			case 16: tooltip(strParam);
					break;
			case 17: jsConsoleLog("layout panel");
					ToggleLayoutsPanel();
					break;
			case 18: refreshLayoutsPanel();
					break;
			case 19: settings_panel.layoutLoaded(strParam);
					break;
			case 20: jsConsoleLog("layout panel");
					HideLayoutsPanel();
					break;
			case 21: m_ERView.windowOpenChange();
					break;
			case 22: onHelpCall();
					break;
			case 69: fckGWT();break;
			case 12345: clearDoc(); break;
			case 12346: Window.alert(strParam); break;
			// Diagnostic dump of the layouts from ChannelControl 18: an entry whose first array
			// starts with 1 is listed as rows of four numbers under V2, any other as columns and
			// rows under V1.
			case 12347: ArrayList<ArrayList<int[]>> ret = (ArrayList<ArrayList<int[]>>)ChannelControl(18,0,null);
					String s = "";
					for (int j = 0; j<ret.size(); j++){
						ArrayList<int[]> list = ret.get(j);
						s+="COUNT:"+(j+1)+"\n";
						if (list.get(0)[0]==1)
						{
							s+="V2:\n";
							for (int i = 1; i<list.size(); i++)
							{
								s+=(list.get(i)[0]+"|"+list.get(i)[1]+" "+list.get(i)[2]+"|"+list.get(i)[3]+"\n");
							}
						}else{
							s+="V1:\n";
							s+=("Cols:"+list.get(1)[0]+"\n");
							s+=("Rows:"+list.get(1)[1]+"\n");
						}
					}
					Window.alert(s);
					break;
	        case 12348:
				Window.alert(""+ERSettings.PPI);
		}
		return 0;
	}
	/**
	 * With help off (HELP_STATE 0) only the CLEAR message gets through, so a notification on
	 * screen can still be cleared.
	 */
	private void tooltip(String s){
		if (ERSettings.HELP_STATE==0 && !"CLEAR".equals(s)) return;
		m_ERView.UpdateNotification(s);
	}
	private Request myImageLightDataRequest = null;
	private Request myGetLayoutRequest = null;
	/**
	 * Second dispatcher, for messages between windows and for settings and layout server calls.
	 * Returns data for codes 0, 18, 19 and 20 and null for the rest; code 0 answers with the
	 * strings "true" or "false".
	 */
	public Object ChannelControl(int nCode, int nParam, Object oParam) {
		switch (nCode) {
			case 0: boolean b = myWM.isOtherLocalizerJS(oParam);
					if (b) return "true";
					return "false";
			case 1: myWM.CheckForLocalizerJS(oParam); break;
			case 2: myWM.preformLinkJS(nParam,oParam); break;
			case 3: myWM.dropReportJS(nParam); break;
			case 4: myWM.toggleWindowNumberJS(nParam); break;
			// Where isIE() is true the drop goes to the window manager and the report is dropped
			// here; otherwise AppControl 5 runs with no strParam, which also forwards the drop
			// through ChannelControl 3.
			case 5: jsConsoleLog("dropStudy:"+(String)oParam);
					if (EPVWindowManager.isIE()){
						myWM.dropStudyIEJS(oParam);
						dropReport(nParam,true);
					}else AppControl(5,nParam,null);
					break;
			case 6: jsConsoleLog("addStudy:"+(String)oParam);
					if (EPVWindowManager.isIE()) myWM.addStudyIEJS(oParam);
					break;
			case 12:
					// Saves the current settings on the server under the name in oParam; the
					// result is only logged.
					EPVUserSettingsData data = new EPVUserSettingsData(ERSettings.settings);
					epvUserSettingsService.saveSettings((String)oParam,data,new AsyncCallback<Void>(){
						public void onSuccess(Void e)
						{
							jsConsoleLog("save settings Callback SUCCESS");
						}

						public void onFailure(Throwable caught)
						{
							caught.printStackTrace();
							jsConsoleLog("save settings Callback FAILURE:"+caught);
						}
					});
					break;
			case 13:
					// After loading, the settings are pushed to the other windows through code 17.
					epvUserSettingsService.loadSettings((String)oParam,new AsyncCallback<EPVUserSettingsData>(){
						public void onSuccess(EPVUserSettingsData result)
						{
							jsConsoleLog("load settings Callback SUCCESS");
							settingsLoaded(result);
							ChannelControl(17,0,null);
						}
						public void onFailure(Throwable caught)
						{
							caught.printStackTrace();
							jsConsoleLog("load settings Callback FAILURE:"+caught);
						}
					});
					break;
			case 14: epvUserSettingsService.deleteSettings((String)oParam,new AsyncCallback<Void>(){
						public void onSuccess(Void e)
						{
							jsConsoleLog("delete settings Callback SUCCESS");
						}
						public void onFailure(Throwable caught)
						{
							caught.printStackTrace();
							jsConsoleLog("delete settings Callback FAILURE:"+caught);
						}}); break;
			case 15: epvUserSettingsService.getSavedSettingsList(new AsyncCallback<ArrayList<String>>(){
						public void onSuccess(ArrayList<String> result)
						{
							jsConsoleLog("LIST settings Callback SUCCESS");
							ERSettings.CUSTOMS_LIST = new ERArray<String>(result);
						}
						public void onFailure(Throwable caught)
						{
							caught.printStackTrace();
							jsConsoleLog("LIST settings Callback FAILURE:"+caught);
						}}); break;
			// A child reads its settings and both name lists from the parent through the window
			// manager.
			case 16: clientLog("child asking for settings");
					EPVUserSettingsData ret = (EPVUserSettingsData)myWM.getSettingsJS();
					settingsLoaded(ret);
					ERSettings.CUSTOMS_LIST = new ERArray<String>(ret.CUSTOMS_LIST);
					ERSettings.LAYOUTS_LIST = new ERArray<String>(ret.LAYOUTS_LIST);
					break;
			case 17: EPVUserSettingsData send = new EPVUserSettingsData(ERSettings.settings);
					send.addLists();
					myWM.updateSettingsJS(send); break;
			case 18: return myWM.getLayoutsJS();
			case 19: return myWM.getMyWindowsJS();
			case 20: return myWM.getCurrentWindowJS();
			case 21: myWM.shareAnnotationIEJS(oParam);
					break;
			case 22: epvLayoutsService.getLayoutsList(new AsyncCallback<List<String>>(){
						public void onFailure(Throwable caught){clientLog("getLayoutsList Failure:"+caught.getMessage());}
						@Override public void onSuccess(List<String> result)
						{
							clientLog("Recieved LayoutsList");
							ERSettings.LAYOUTS_LIST = new ERArray<String>(result);
						}
				 	});
				 	break;
			// A child forwards the save to the parent. The parent caches the current layouts under
			// the name in ERSettings.LAYOUTS and saves a copy on the server; failures are only
			// logged.
			case 23: if (child) {
						myWM.saveLayoutJS(oParam);
						break;
					 }
					 String layout = (String)oParam;
					 EPVWebLayoutSetup setup = new EPVWebLayoutSetup(myWM.getLayoutsJS_copy(),myWM.getLayoutsDescsJS_copy());
					 ERWebLayoutSetup save = new ERWebLayoutSetup(myWM.getLayoutsJS_copy(),myWM.getLayoutsDescsJS_copy());
					 ERSettings.LAYOUTS.put(layout,save);
					 epvLayoutsService.saveLayout(layout,setup,new AsyncCallback<Void>(){
						 public void onFailure(Throwable caught){clientLog("SaveLayout FAILED:"+caught.getMessage());}
						 @Override public void onSuccess(Void result){clientLog("SaveLayout SUCCESS");}
					 });
				 	 break;
			case 24: if (child) {
						myWM.loadLayoutJS(oParam);
						break;
					 }
					 // Loads a layout by name. A cached one is applied at once; otherwise, unless
					 // openSeries or openKeyImage just set m_bTechViewCall, it is fetched, cached
					 // and applied. m_bApplyHanging makes applyHanging act only for a load started
					 // here.
					 layout_being_loaded = (String)oParam;
					 ERWebLayoutSetup setup2 = ERSettings.LAYOUTS.get(layout_being_loaded);
					 m_bApplyHanging = true;
					 if (setup2!=null){
						 jsConsoleLog("setup found in loaded map");
						 clientLog("GetLayout SUCCESS");
						 myWM.layoutRequest(setup2);
						 applyHanging();
						 break;
					 }else if(m_bTechViewCall){
						 m_bTechViewCall=false;break;
					 }
					 clientLog("epvLayoutsService.getLayout("+layout_being_loaded+")");
					// The request handle is kept so openSeries and openKeyImage can cancel it;
					// both callbacks clear it.
					myGetLayoutRequest = epvLayoutsService.getLayout(layout_being_loaded,new AsyncCallback<EPVWebLayoutSetup>(){
						public void onFailure(Throwable caught){
							myGetLayoutRequest = null;
							clientLog("LoadLayout FAILED:" + caught.getMessage());
						}
						@Override
						public void onSuccess(EPVWebLayoutSetup result)
						{
							myGetLayoutRequest = null;
							ERWebLayoutSetup setup = new ERWebLayoutSetup();
							setup.setLayouts(result.layouts);
							setup.setLayoutsDescs(result.layoutsDescs);
							ERSettings.LAYOUTS.put(layout_being_loaded,setup);
							clientLog("GetLayout SUCCESS");
							myWM.layoutRequest(setup);
							applyHanging();
						}
					});
					 break;
			case 25: String layout2 = (String)oParam;
					 ERSettings.LAYOUTS.remove(layout2);
					 epvLayoutsService.deleteLayout(layout2,new AsyncCallback<Void>(){
						 public void onFailure(Throwable caught){clientLog("DeleteLayout FAILED:"+caught.getMessage());}
						 @Override public void onSuccess(Void result){clientLog("DeleteLayout SUCCESS");}
					 });
				 	 break;
			// Leaving key image mode: other windows are told unless isIE() is true, nParam 1
			// restores the layout, and an embedded viewer reloads with cKC=true.
			case 26: if (m_bKeyImageViewMode)	{
					   	clientLog("switching of keyimagemode");
					   	if (!EPVWindowManager.isIE()) myWM.keyImageOffJS();
						m_bKeyImageViewMode = false;
						if (nParam == 1) m_ERView.restoreLayout();
						if (BASE_EMBEDDED) LoadStudyHTTP(serverUrl + "/" + "EPVWeb/epvweb/epv?" + "cKC=true");
					 }
					 break;
			case 27: myWM.makeLayoutTargetedJS(oParam,nParam); break;
			// A parent logs locally; a child sends the message to the parent, or to the console
			// when the window manager does not exist yet.
			case 1234:
					if (!child)clientLog((String)oParam);
					else{
					    if (myWM != null)
					        myWM.parentLogJS(oParam);
					    else
                            jsConsoleLog("Parent logging of child is not possible, EPVWindowManager is NULL. Called before onModuleLoad? Original message:'"+oParam+"'");
					}
					break;
		}
		return null;
	}
	private boolean m_bApplyHanging=false;
	/**
	 * Acts only when a ChannelControl 24 load armed it, and disarms it afterwards.
	 */
	private void applyHanging(){
		if (!m_bApplyHanging) return;
		if(erdoc==null) jsConsoleLog("can't apply hanging :(\n erdoc is NULL");
		jsConsoleLog("Applying Hanging YAAAAY!");
		myWM.applyHangingJS();
		m_bApplyHanging=false;
	}
	private String layout_being_loaded = null;
	/**
	 * Copies the settings into ERSettings and applies those the view needs at once. Values are
	 * parsed from strings; one that fails stops the remaining assignments, but the error is only
	 * logged and the panel refresh and header release still run. A changed report area width
	 * resizes the settings panel (AppControl 15), and a changed window-open flag notifies the
	 * view. Null input is logged and ignored.
	 */
	public void settingsLoaded(EPVUserSettingsData data)
	{
		if (data == null){
			clientLog("loaded settings file is NULL!");
			return;
		}
		ERSettings.settings = data;
		try{
			ERSettings.DOUBLE_CLICK_SPEED = Float.parseFloat(data.wvDoubleclickSpeed.getEffectiveValue());
			ERSettings.LONG_CLICK_SPEED = Float.parseFloat(data.wvLongClickSpeed.getEffectiveValue());
			ERSettings.POPUP_ANIMATION_SPEED = Integer.parseInt(data.wvPopupAnimationSpeed.getEffectiveValue());
			int reportAreaWidth = Integer.parseInt(data.wvReportAreaSize.getEffectiveValue());
			if (ERSettings.REPORT_AREA_WIDTH != reportAreaWidth){
				ERSettings.REPORT_AREA_WIDTH = reportAreaWidth;
				AppControl(15,0,null);
			}
			ERSettings.HELP_STATE = Integer.parseInt(data.wvDynamicHelp.getEffectiveValue()); m_ERView.setDynHelp(ERSettings.DYNAMIC_HELP);
			ERSettings.SHOW_SCANNED_DOCUMENTS = Boolean.parseBoolean(data.wvShowScanned.getEffectiveValue());
			ERSettings.SHOW_ANNOTATIONS = Boolean.parseBoolean(data.wvShowAnnotations.getEffectiveValue()); m_ERView.showAnnotations();
			ERSettings.DEFAULT_LINKING = Boolean.parseBoolean(data.wvDefaultLinking.getEffectiveValue()); m_ERView.SetLinking(ERSettings.DEFAULT_LINKING);
			ERSettings.THUMBNAIL_PANEL = Boolean.parseBoolean(data.wvThumbnailPanel.getEffectiveValue()); m_ERView.SetSidebarOrientation(ERSettings.THUMBNAIL_PANEL);
			ERSettings.AUTO_POPULATE = Boolean.parseBoolean(data.wvAutoPopulate.getEffectiveValue());
			ERSettings.DEFAULT_PANEL_COUNT = Integer.parseInt(data.wvDefaultPanelCount.getEffectiveValue());
			m_ERView.HangingProtocolUserPreferenceLoaded();
			boolean enableWindowOpen = Boolean.parseBoolean(data.wvEnableWindowOpen.getEffectiveValue());
			boolean change = (ERSettings.ENABLE_WINDOW_OPEN!=enableWindowOpen);
			ERSettings.ENABLE_WINDOW_OPEN=enableWindowOpen;
			if (change) m_ERView.windowOpenChange();
			ERSettings.BACKGROUND_COLOR.RGB(ColorMath.getRGB(data.wvBgColor.getEffectiveValue()));
			ERSettings.MENU_COLOR.RGB(ColorMath.getRGB(data.wvMenuColor.getEffectiveValue()));
			ERSettings.TEXT_COLOR.RGB(ColorMath.getRGB(data.wvTextColor.getEffectiveValue()));
			ERSettings.ANNOTATION_DEFAULT_COLOR.RGB(ColorMath.getRGB(data.wvAnnDefColor.getEffectiveValue()));
			ERSettings.ANNOTATION_DEFAULT_SELECTED_COLOR.RGB(ColorMath.getRGB(data.wvAnnDefSelectedColor.getEffectiveValue()));
			ERSettings.IMAGE_OVERLAYS_COLOR.RGB(ColorMath.getRGB(data.wvImageOvelaysColor.getEffectiveValue()));
			ERSettings.LAYOUT_GRID_BACKGROUND.RGB(ColorMath.getRGB(data.wvLayoutGridBg.getEffectiveValue()));
			ERSettings.LAYOUT_GRID_MOVEMENT.RGB(ColorMath.getRGB(data.wvLayoutGridMovement.getEffectiveValue()));
		} catch(Throwable t) {
			clientLog("EPVWebViewer.settingsLoaded ERROR:"+t.getMessage());
		}
		if (bShowSettings) settings_panel.remake();
		AppControl(14,0,null);
	}

	int retcount=0;
	/**
	 * CSS cursor list: the custom image, with pointer when it cannot be used.
	 */
	void SetDrawingCursor() {
        SetGLPanelCursor("url(/EPVWeb/images/annsel.gif),pointer");
	}
    void SetGLPanelCursor( String in ) {
	   DOM.setStyleAttribute(webglPanel.getElement(),"cursor", in);
	}
	/**
	 * nParam 0 hides dynamic help; 1 sets a pointer cursor, parses the fields and shows scaled
	 * help only when HELP_STATE is 2. Example: "10/20/3/0/0/50/40" gives x 10, y 20, hotspot 3 and
	 * ret {0, 0, 50, 40}.
	 */
	void dyn_help_set(int nParam, String strParam) {
		if (nParam==0) {
			SetGLPanelCursor("default");
	       	help.HideDynamicHelp();
		} else if (nParam==1) {
			SetGLPanelCursor("pointer");
			// strParam is "x/y/hotspot/r0/r1/r2/r3"
			int x = Integer.parseInt(strParam.substring(0, strParam.indexOf("/")));
			strParam = strParam.substring(strParam.indexOf("/")+1);
			int y = Integer.parseInt(strParam.substring(0, strParam.indexOf("/")));
			strParam = strParam.substring(strParam.indexOf("/")+1);
			int nHotSpot = Integer.parseInt(strParam.substring(0, strParam.indexOf("/")));
			strParam = strParam.substring(strParam.indexOf("/")+1);
			int ret[] = new int[4];
			ret[0] = Integer.parseInt(strParam.substring(0, strParam.indexOf("/")));
			strParam = strParam.substring(strParam.indexOf("/")+1);
			ret[1] = Integer.parseInt(strParam.substring(0, strParam.indexOf("/")));
			strParam = strParam.substring(strParam.indexOf("/")+1);
			ret[2] = Integer.parseInt(strParam.substring(0, strParam.indexOf("/")));
			strParam = strParam.substring(strParam.indexOf("/")+1);
			ret[3] = Integer.parseInt(strParam);
       		if (ERSettings.HELP_STATE==2)
       			help.ShowDynamicHelpScaled(x,y,nHotSpot,ret,ppi);
		}
	}
	public void dyn_help_override() {
		dyn_help_set(0,"");
	}
	/**
	 * A child clears its document; a parent closes the viewer.
	 */
	void back(){
		if(child) clearDoc();
		else closeViewer();
	}
	/**
	 * -1 comes from the report button: with exactly one study it toggles report 0; otherwise it
	 * toggles report_open, which closes an open report and does nothing when none is open.
	 */
	void report(int i) {
		if(i==-1){
			if(erdoc.NumStudies()==1) ToggleReport(0);
			else ToggleReport(report_open);
		}else ToggleReport(i);
	}
	void dyn_help(){
		clientLog("toggle dynamic help "+ERSettings.HELP_STATE);
		help.ToggleDynamicHelp(ERSettings.HELP_STATE==2);
	}
	void help(){
	}

	/**
	 * If report i is open it slides out and is deleted after the animation; otherwise it is
	 * removed at once and report_open shifts down when it was after i, e.g. open 3, drop 1 gives
	 * open 2. Unless remote, other windows are told through ChannelControl 3.
	 */
	void dropReport(int i, boolean remote){
        jsConsoleLog("dropReport call "+(m_ERView.child==0?"PARENT":"CHILD")+" index:"+i+" remote:"+remote+" ro:"+report_open);
        if (report_open==i) HideReportDelete(i);
		else{
            mainPanel.remove(reports.get(i));
			reports.remove(i);
			if(report_open>i) report_open--;
		}
		if (!remote) ChannelControl(3,i,"");
	}

    /**
     * Adds a copy built from another window's report HTML, parked off the right edge like the
     * others.
     */
    public void addReport(Object report,boolean remote)
    {
        HTML newrp = (HTML)report;
        reportPanel = new HTML();
        reportPanel.setHTML(newrp.getHTML());
        mainPanel.add(reportPanel);
        reports.add(reportPanel);
        jsConsoleLog(child+"|"+remote+"ADDREPORT addReport:"+mainPanel.getOffsetWidth()+"|"+ERSettings.REPORT_AREA_WIDTH+"|"+reports.size());
        int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
        mainPanel.setWidgetLeftWidth(reportPanel,100,Style.Unit.PCT,rw,Style.Unit.PX);
        mainPanel.setWidgetTopBottom(reportPanel,0,Style.Unit.PX,0,Style.Unit.PX);
        mainPanel.forceLayout();
    }

	/**
	 * Shows every warning, acknowledges them and updates the icon to the acknowledged state.
	 */
	void warning(){
		Window.alert(GetWarnings());
		AcknowledgeWarnings();
		m_ERView.UpdateWarnIcon(warnstate);
	}

	private static final EPVWebMonitorServiceAsync epvMonitorService = GWT.create(EPVWebMonitorService.class);
	private static final EPVUserSettingsServiceAsync epvUserSettingsService = GWT.create(EPVUserSettingsService.class);
	private static final EPVWebLayoutServiceAsync epvLayoutsService = GWT.create(EPVWebLayoutService.class);

	public static EPVWebMonitorServiceAsync getMonitorService(){return epvMonitorService;}
	public static EPVWebLayoutServiceAsync getLayoutsService(){return epvLayoutsService;}
	/**
	 * Without remote the change goes to the window manager; with remote it is applied to the
	 * activity tracker.
	 */
	public void toggleLogin(boolean loggedIn, boolean remote){
		if (!remote)
		myWM.toggleLoginJS(loggedIn);
		else activity.toggleLogin(loggedIn);
	}
	public void tickle(boolean remote){
		if (remote) activity.TickleRemote();
		else myWM.tickleJS();
	}
	/**
	 * Standalone: cuts the study's cStudyUrl part out of myUrl, from the &cStudyUrl before the UID
	 * up to the next &cStudyUrl or else the #. Example: "p?x&cStudyUrl=A&cStudyUrl=B#h" with A
	 * gives "p?x&cStudyUrl=B#h". Embedded: removes the first list entry containing sid.
	 */
	void dropStudy(String sid){
		if (!BASE_EMBEDDED){
			// cut the dropped study's cStudyUrl parameter out of the page url
			jsConsoleLog("urlBEFORE: "+myUrl);
			int idindex = myUrl.indexOf(sid);
			int pbindex = myUrl.substring(0,idindex).lastIndexOf("&cStudyUrl");
			int paindex = myUrl.substring(idindex).indexOf("&cStudyUrl");
			if (paindex==-1) paindex = myUrl.substring(idindex).indexOf("#");
			paindex += idindex;
			jsConsoleLog("urlINDEXES: "+pbindex+"|"+idindex+"|"+paindex);
			myUrl = myUrl.substring(0,pbindex).concat(myUrl.substring(paindex));
			jsConsoleLog("urlAFTER: "+myUrl);
			return;
		}
		if (list==null) return;
		if (list.size()==0) return;
		for (int i=0; i<list.size(); i++)
		{
			if (list.get(i).indexOf(sid)!=-1)
			{
				list.remove(i);
				break;
			}
		}
	}
	/**
	 * Logs to the console and, in a child, also to the parent through ChannelControl 1234.
	 */
	@Override
	public void clientLog(String s) {
		jsConsoleLog(s);
		if (child){
			ChannelControl(1234,0,s);
		}
	}
    public void alert(String s) {
	    Window.alert(s);
    }
    public static void testAlert(String s) {
	    Window.alert(s);
    }
    /**
     * Callback waiting for monitor detection to finish; the start() timer answers it once the
     * monitors are detected.
     */
    private Callback<EPVWebMonitorSetup, Void> monitorSetupRequest = null;
	public void addMonitor(){
		myWM.addMonitor();
	}
	public void removeMonitor(MyMonitor m){
	}
	/**
	 * Answers at once when monitors are already detected; otherwise stores the callback and starts
	 * detection.
	 */
	public void getMonitorSetup(Callback<EPVWebMonitorSetup, Void> obj){
		clientLog("getMonitorSetup call from EPSERV");
		if (EPVWindowManager.m_bMonitorsDetected)
		{
			clientLog("monitors detected, sending setup");
			obj.onSuccess(myWM.makeMonitorSetup());
		}else{
			clientLog("monitors not detected, starting detection");
			monitorSetupRequest = obj;
			myWM.getSetupEPSERV();
		}
	}
	/**
	 * Enables or disables the monitor at the given position in the view and saves the setup.
	 */
	public void disableMonitor(MyMonitor m, boolean b) {
		clientLog("monitor useage for "+m.left+"|"+m.top+" set to:"+b);
		m_ERView.disableMonitor(m.left,m.top,b);
		myWM.saveSetup();
	}
	/**
	 * While true, the pointer, mouse, wheel, touch and drag handlers return without reaching the
	 * view.
	 */
	public boolean m_bLoggedOut = false;
	public boolean isHandheld()	{return EPVWindowManager.isHandheld();}
	public boolean GetKeywordLists(String xmlpIn, CKeywordGlobals globals, Map<String, CKeywordListData> kwdata) { return CSeriesDescriptorXmlReader.GetKeywordLists(xmlpIn, globals, kwdata); }
	public boolean HasLocalXml() { return CSeriesDescriptorXmlReader.HasLocalXml(); }
	public String GetDefault() { return CSeriesDescriptorXmlReader.GetDefault(); }
	private EPVLayoutsPanel layoutsPanel=null;
	private boolean bShowLayouts=false;
	/**
	 * Only opens the panel; it closes through HideLayoutsPanel, which a press, touch or wheel on
	 * the canvas triggers while it is open.
	 */
	void ToggleLayoutsPanel() {
		if (!bShowLayouts) {
			jsConsoleLog("show layouts");
			ShowLayoutsPanel();
		}
	}
	/**
	 * Always builds the panel anew, then slides it from above the top edge down to top 0.
	 */
	void ShowLayoutsPanel() {
		bShowLayouts = true;
		makeLayoutsPanel();
		mainPanel.setWidgetTopHeight(layoutsPanel,0,Style.Unit.PX,layoutsPanel.getOffsetHeight(),Style.Unit.PX);
		mainPanel.animate(ERSettings.POPUP_ANIMATION_SPEED,new AnimationCallback(){
			@Override public void onLayout(Layer layer,double progress){}
			@Override public void onAnimationComplete(){
				mainPanel.forceLayout();
				}
			});
	}
	/**
	 * Slides the panel back above the top edge by its own height.
	 */
	void HideLayoutsPanel() {
		bShowLayouts = false;
		mainPanel.setWidgetTopHeight(layoutsPanel,-layoutsPanel.getOffsetHeight(),Style.Unit.PX,layoutsPanel.getOffsetHeight(),Style.Unit.PX);
		mainPanel.animate(ERSettings.POPUP_ANIMATION_SPEED,new AnimationCallback(){
			@Override public void onLayout(Layer layer,double progress){}
			@Override public void onAnimationComplete(){
				mainPanel.forceLayout();
				}
			});
	}
	/**
	 * Added and laid out before calculateSize and getOffsetHeight so they see real sizes;
	 * right-aligned with the report area's width.
	 */
	void makeLayoutsPanel(){
		if(layoutsPanel!=null) mainPanel.remove(layoutsPanel);
		layoutsPanel = new EPVLayoutsPanel(this);
		mainPanel.add(layoutsPanel);
		mainPanel.forceLayout();
		layoutsPanel.calculateSize();
		int rw = mainPanel.getOffsetWidth() * ERSettings.REPORT_AREA_WIDTH / 100;
		mainPanel.setWidgetRightWidth(layoutsPanel,0,Style.Unit.PX,rw,Style.Unit.PX);
		// parked just above the top edge until shown
		mainPanel.setWidgetTopHeight(layoutsPanel,-layoutsPanel.getOffsetHeight(),Style.Unit.PX,layoutsPanel.getOffsetHeight(),Style.Unit.PX);
		mainPanel.forceLayout();
	}
	void refreshLayoutsPanel(){
		jsConsoleLog("refreshLayoutsPanel");
	}
	/**
	 * AppControl code 69: opens the layouts panel if it is closed, then builds it anew with
	 * makeLayoutsPanel.
	 */
	public void fckGWT(){
		ToggleLayoutsPanel();
		makeLayoutsPanel();
	}
	public static void setBuildInfo(String[] info)
	{
		buildInfo = info;
	}
	public String[] GetBuildInfo()
	{
		return buildInfo;
	}

    /**
     * Acknowledge text from the server; null means no confirmation is needed before loading.
     */
    private String m_ackmess = null;

    public String getAckmess()
    {
        return m_ackmess;
    }

    public void setAckmess(String ackmess)
    {
        this.m_ackmess = ackmess;
    }

    /**
     * True once the message has been fetched; reset after the user confirms, so the next load
     * fetches it again.
     */
    private boolean m_ackRead = false;
}
