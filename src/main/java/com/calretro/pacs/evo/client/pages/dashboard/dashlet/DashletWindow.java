/*
 * Builds a dashboard window as a GWT LayoutPanel: a caption strip, shadow labels framing a
 * background, a hidden counter box, optional close, configure and refresh buttons, and a
 * bottom-right corner, all around either one content widget or several contents that a
 * DashletMultiHeader switches between. arrangeWindowBits positions these pieces in pixels and is
 * rerun from onResize, which counter changes, padding changes and pointer resizing all trigger.
 * The window keeps a list of DashletBase descriptors, set through setDashletDesc, whose tab, tile
 * index and pixel position it updates together and sends to the server with
 * RPC.GENERAL_SERVICE.updateDashlet. makeDraggable routes caption and corner presses to a
 * DashboardPanelS, while the inner MouseDragger and MouseResizer classes move or size the window
 * from pointer coordinates.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.dashboard.DashboardPanel;
import com.calretro.pacs.evo.client.pages.dashboard.DashboardPanelS;
import com.calretro.pacs.evo.client.pages.dashboard.DashboardTab;
import com.calretro.pacs.evo.client.pages.dashboard.DashletSettingsContent;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBaseRefresh;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.ClientUtils;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.dom.client.Touch;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.dom.client.TouchEndEvent;
import com.google.gwt.event.dom.client.TouchEndHandler;
import com.google.gwt.event.dom.client.TouchMoveEvent;
import com.google.gwt.event.dom.client.TouchMoveHandler;
import com.google.gwt.event.dom.client.TouchStartEvent;
import com.google.gwt.event.dom.client.TouchStartHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * DashletWindow
 * 
 * Overlapping widgets (dashlets) placed on a dashboard
 *
 */
public class DashletWindow extends LayoutPanel {

    /**
     * Inner gaps in px between the 12 px shadow frame and the content widget; arrangeWindowBits
     * and stepMain add them to the frame offsets, and setPadding replaces all four and re-lays the
     * window.
     */
    protected int PADDING_TOP = 20;
    protected int PADDING_LEFT = 20;
    protected int PADDING_RIGHT = 20;
    protected int PADDING_BOTTOM = 20;
    
    // Labels to create all the parts containing the way dashlets look

    private final Label captionheader;
    private final Label corner;
    /**
     * Holds the bottom-right shadow when buttons is set and receives the resize press handlers in
     * makeDraggable; it is added after the content, so it comes later among the panel's children.
     */
    private final LayoutPanel bigCorner;
    private final Label tlshadow;
    private final Label lshadow;
    private final Label blshadow;
    /**
     * Shows the counter value; its inline display style, NONE or BLOCK, is what arrangeWindowBits
     * and stepMain read to decide whether to reserve room at the bottom.
     */
    private final Label counterBox;
    private final Label bshadow;
    /**
     * Created and placed only when the window is built with buttons; otherwise it stays null.
     */
    private Label brshadow;
    private final Label rshadow;
    private final Label bg;
    /**
     * The content widget currently added to the panel; stepMain swaps it for another entry of
     * mains, and the button handlers read it at click time.
     */
    private Widget main;
    /**
     * All content widgets of the window, sorted by group position in the multi-content
     * constructor; a single-content window holds just its one widget, which makes both stepMain
     * variants return at once.
     */
    private List<Widget> mains;
    
    // buttons for the top of the label
    private ImageButton close;
    private ImageButton config;
    private ImageButton refresh;
    
    /**
     * makeButtons adds refresh, configure and close here in that order, and arrangeWindowBits
     * sizes the container from how many it holds.
     */
    private final LayoutPanel buttoncontainer;
    /**
     * Tab strip for switching contents; null for a single-content window, and arrangeWindowBits
     * uses that to decide whether to reserve multiDashletHeaderHeight pixels above the content.
     */
    private final DashletMultiHeader header;
        
    /**
     * First entry of dashlets; it supplies getPosition, getSize and the size used by onResize, and
     * stays null until setDashletDesc is called.
     */
    private DashletBase dashletDesc;
    /**
     * Descriptors of every dashlet shown in this window; tab, tile and position changes are
     * applied to each and persisted per entry, so it must be set before the close, drag-end or
     * resize-end handlers run.
     */
    private List<DashletBase> dashlets;
    
    // initial text in the header
    private final String originalHeaderText;
    
    /**
     * Reload message recipients in the message contents of this window
     *
     */
    
    public void reloadMsgRecipients(){
    	// Forwards to each message content among mains, including ones not currently shown.
    	for (int i = 0; i < mains.size(); i++) {
			if(mains.get(i) instanceof DashletMessagesContent){
				((DashletMessagesContent) mains.get(i)).rerloadMsgRecipients();
			}
		}

    }
    
    public boolean findMessageThread(int threadID,int msgID){
    	// Asks each message content in turn; the first that finds the thread is brought to the
    	// front by its caption and the search stops, returning true. False means no content found
    	// it.
    	for (int i = 0; i < mains.size(); i++) {
			if(mains.get(i) instanceof DashletMessagesContent){
				if(((DashletMessagesContent) mains.get(i)).findMessageThread(threadID, msgID)) {
					stepMain(((DashletContent) mains.get(i)).getCaption());
					return true;
				}
			}
		}
    	return false;
    }
    
    
    
    /**
     * Toggle the edit mode style of the dashlet
     */
    public void setEditMode(boolean editMode) {
    		if (editMode) {
    			addStyleName("dashlet-window-edit");
    		} else {
    			removeStyleName("dashlet-window-edit");
    		}
    }
    
    /**
     * Appended to originalHeaderText each time fitCaption rebuilds the caption.
     */
    private String originalHeaderTextSufix = "";
    
    /**
     * Modify the caption text
     */
    
    public void modifyHeaderText(String suffix, boolean animate) {
    		// The suffix is stored first because fitCaption rebuilds the whole caption from
    		// originalHeaderText plus this suffix.
    		originalHeaderTextSufix = suffix;
    			fitCaption();
    			// The animation class is toggled on the caption, the button container and the
    			// corner together, so the whole header strip shares one style.
    			if (animate) {
    				captionheader.addStyleName("epserv-dashlet-window-header-animation");
    				buttoncontainer.addStyleName("epserv-dashlet-window-header-animation");
    				corner.addStyleName("epserv-dashlet-window-header-animation");
    				
    			} else {
    				captionheader.removeStyleName("epserv-dashlet-window-header-animation");
    				buttoncontainer.removeStyleName("epserv-dashlet-window-header-animation");
    				corner.removeStyleName("epserv-dashlet-window-header-animation");
    			}
    }
    
    /**
     * Instance initializers run before any constructor body, so the counter box always starts with
     * the text 0.
     */
    private int counter = 0;
    /**
     * Whether the window has header buttons and the corner shadow; it decides what the
     * constructors create and what arrangeWindowBits lays out.
     */
    private boolean buttons = false;
    
    /**
     * Create buttons in the top corner of the window
     */
        
    private void makeButtons() {
    	
    	// Button for the close button of the window when the user wants to stop seeing the dashlet in the tab
    	// It will hide the windows, and rewrite the dashlet's position to the server
    	
    	close = new ImageButton(ImageButtonType.DASH_CLOSE, Messages.INSTANCE.BUTTON_CLOSE());
    	close.setEnabled(true);
    	
    	close.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {

				// The settings are cleared and the window is hidden and taken off the dashboard
				// before the descriptors are touched.
				DashletSettingsContent.clearDashletSettings();

				setVisible(false);
				DashboardPanel.removeWindowStatic(DashletWindow.this);
				
				
				// Each descriptor is marked invisible with position (-1,-1) and sent in its own
				// server call; successful replies are ignored and failures go to
				// NotificationManager.
				for(int i=0;i<dashlets.size();i++){
					dashlets.get(i).setVisible(false);
					dashlets.get(i).setPosition(new Coord(-1,-1));;
					
					RPC.GENERAL_SERVICE.updateDashlet(app.getBrowserInfo().getDeviceType(), dashlets.get(i), new AsyncCallback<Void>() {
		    			@Override
		    			public void onSuccess(Void result) {
		    			}
		    			
		    			@Override
		    			public void onFailure(Throwable caught) {
		    				NotificationManager.exception(caught);
		    			}
		    		});
				}
				
			}
		});

    	
    	// Button to Configure the Dashlet
    	
    	config = new ImageButton(ImageButtonType.EDIT_W, Messages.INSTANCE.BUTTON_CONFIGURE());
    	config.setEnabled(true);
    	config.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Reads main at click time, so after stepMain it configures whichever content is
				// currently shown.
				if (main instanceof DashletContent) {
					((DashletContent) main).configure();
				}
			}
		});
    	
    	//  Button to refresh the dashlet
		
    	if(main instanceof DashletContent && !(main instanceof DashletWorklistContent) && ((DashletContent) main).getDashletBase() instanceof DashletBaseRefresh) {
			// Created only when the initial content is a DashletContent other than
			// DashletWorklistContent whose descriptor is a DashletBaseRefresh; otherwise refresh
			// stays null, which arrangeWindowBits checks.
			refresh = new ImageButton(ImageButtonType.REFRESH_W, Messages.INSTANCE.BUTTON_REFRESH());
			refresh.setEnabled(true);
			refresh.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {
					if (main instanceof DashletContent) {
						((DashletContent)main).refresh();
					}
				}
			});
			buttoncontainer.add(refresh);
		} 
    	
    	// Configure is added only for configurable content, and close is always added, so the
    	// container holds one to three buttons.
    	if(main instanceof DashletContent && ((DashletContent) main).isConfigurable()) {
    		buttoncontainer.add(config);
    	}
    	
    	buttoncontainer.add(close);
    	
    	add(buttoncontainer);
    	
    }
    
 /**
  * Returns value unchanged; its only effect is storing withButtons in buttons, which decides
  * whether arrangeWindowBits lays out the button row and corner.
  */
 private String thisSucks(String value, boolean withButtons)
  {
 	 this.buttons = withButtons;
   return value;
 } 
 
 /**
  * Set by setTab and setPositionModified, cleared by updateDashlets, restorePosition and
  * restoreSize; updateDashlets sends nothing while it is false.
  */
 private boolean positionModified = false;
 
 public void setPositionModified(boolean modified) {
	positionModified = modified;
 }
 
 /**
  * Set the tab position of the window
  */
 
public void setTab(int idx) {
	 // Every descriptor gets the same tab index, and the window is flagged so the next
	 // updateDashlets sends them.
	 for (int i = 0; i < dashlets.size(); i++) {
		DashletBase dashlet = dashlets.get(i);
		dashlet.setTab(idx);
	}
	 positionModified = true;
}

 /**
 * Set the new position of the window
 */

public void setPosition(Coord pos) {
    // Applies the same coordinate to every descriptor without setting positionModified, so
    // updateDashlets only sends it if something else set the flag.
    for (int i = 0; i < dashlets.size(); i++) {
    	DashletBase dashlet = dashlets.get(i);
		dashlet.setPosition(pos);
	}
}

/**
 * Update the position of the window in the serverside
 */

public void updateDashlets() {
	if (!positionModified)
		return;
    // One server call per descriptor without waiting for replies; the flag is cleared right after
    // the calls are issued, and a failed call is only reported through NotificationManager.
    for (int i = 0; i < dashlets.size(); i++) {
    		DashletBase dashlet = dashlets.get(i);
    		RPC.GENERAL_SERVICE.updateDashlet(app.getBrowserInfo().getDeviceType(), dashlet, new AsyncCallback<Void>() {
    			@Override
    			public void onSuccess(Void result) {
    			}
    			
    			@Override
    			public void onFailure(Throwable caught) {
    				NotificationManager.exception(caught);
    			}
    		});
		}
    positionModified = false;
}

public void setTileIndex(int ind) {
    for (int i = 0; i < dashlets.size(); i++) {
    	dashlets.get(i).setTileIndex(ind);
    }
}

/**
 * Reads only the first descriptor; setTileIndex keeps them equal by writing the same value to all.
 */
public int getTileIndex() {
	return dashlets.get(0).getTileIndex();
}

private final App app;

/**
 * A Widget argument selects the single-content constructor, giving a window without header
 * buttons.
 */
public DashletWindow(App app, final String text, final Widget main)
  {
	this(app, text,main,false);
  }
  protected void arrangeWindowBits() {
	//  arrange the shadows, to make a complete background of the dashlet window 
	  
	boolean counterVisible = counterBox.getElement().getStyle().getDisplay().equalsIgnoreCase(Style.Display.BLOCK.toString());
	
	  //corner right up
	  setWidgetRightWidth(corner, 0, Unit.PX, 46, Unit.PX);
	  setWidgetTopHeight(corner, 0, Unit.PX, 60, Unit.PX);
		//corner left up
	  setWidgetLeftWidth(tlshadow, 0, Unit.PX, 12, Unit.PX);
	  setWidgetTopHeight(tlshadow, 0, Unit.PX, 12, Unit.PX);
	  //left shadow
	  setWidgetTopBottom(lshadow, 12, Unit.PX, counterVisible?67-PADDING_BOTTOM/2:12, Unit.PX);
	  setWidgetLeftWidth(lshadow, 0, Unit.PX, 12, Unit.PX);
	  setWidgetLeftWidth(blshadow, 0, Unit.PX, 12, Unit.PX);	 
	  // The bottom shadows lift by 55 - PADDING_BOTTOM/2 - 12 px when the counter shows, 33 px
	  // with padding 20, and sit at 0 otherwise.
	  setWidgetBottomHeight(blshadow, counterVisible?55-PADDING_BOTTOM/2-12:0, Unit.PX, 12, Unit.PX);
	  //bottom shadow
	  setWidgetLeftRight(bshadow, 12, Unit.PX, 12, Unit.PX);	
	  setWidgetBottomHeight(bshadow, counterVisible?55-PADDING_BOTTOM/2-12:0, Unit.PX, 12, Unit.PX);
	  
	  // The corner is only sized when buttons exist, since only then was brshadow created; it
	  // takes the bottom-right 32 by 32 px.
	  if (buttons)
	  {
		  bigCorner.setWidgetRightWidth(brshadow, 0, Unit.PX, 12+20, Unit.PX);
		  bigCorner.setWidgetBottomHeight(brshadow, 0, Unit.PX, 12+20, Unit.PX);
		  setWidgetRightWidth(bigCorner, 0, Unit.PX, 12+20, Unit.PX);
		  setWidgetBottomHeight(bigCorner, 0, Unit.PX, 12+20, Unit.PX);
	  }
	  //right shadow
	  
	  setWidgetTopBottom(rshadow, 60, Unit.PX, counterVisible?67-PADDING_BOTTOM/2:12, Unit.PX);
	  setWidgetRightWidth(rshadow, 0, Unit.PX, 12, Unit.PX);
	  //background
	  setWidgetLeftRight(bg, 12, Unit.PX, 12, Unit.PX);	
	  setWidgetTopBottom(bg, 60, Unit.PX, counterVisible?55-PADDING_BOTTOM/2:12, Unit.PX);
	  // set counter box
	  setWidgetLeftWidth(counterBox, 12+PADDING_LEFT, Unit.PX, 50, Unit.PX);
	  setWidgetBottomHeight(counterBox, 0+PADDING_BOTTOM/2, Unit.PX, 55, Unit.PX);
	  
	 setWidgetLeftRight(main, 12+PADDING_LEFT, Unit.PX, 12+PADDING_RIGHT, Unit.PX);
	  if (header == null)
	  {
		  // Without a header the content starts 60 + PADDING_TOP px down; its bottom gap is 12 +
		  // PADDING_BOTTOM, or 12 + PADDING_BOTTOM + 55 - PADDING_BOTTOM/2 with the counter shown,
		  // that is 32 or 77 px with padding 20.
		  setWidgetTopBottom(main, 60+PADDING_TOP, Unit.PX, counterVisible?12+PADDING_BOTTOM+55-PADDING_BOTTOM/2:12+PADDING_BOTTOM, Unit.PX);
	  }
	  else
	  {	
		  setWidgetLeftRight(header, 12, Unit.PX, 12, Unit.PX);
		  // With a header, it takes multiDashletHeaderHeight px just below the 60 px caption strip
		  // and the content begins right under it, with no PADDING_TOP added.
		  setWidgetTopHeight(header, 60, Unit.PX, multiDashletHeaderHeight, Unit.PX);
		  
		  setWidgetTopBottom(main, 60+multiDashletHeaderHeight, Unit.PX, counterVisible?12+PADDING_BOTTOM+55-PADDING_BOTTOM/2:12+PADDING_BOTTOM, Unit.PX);

	  }
	  if (buttons)
	  {
		  int btncnt = buttoncontainer.getWidgetCount();
		  // The caption's right edge leaves room for the 46 px corner plus the buttons, 30 px each
		  // with 10 px gaps: with three buttons that is 46 + 90 + 20 = 156 px.
		  setWidgetLeftRight(captionheader, 12, Unit.PX, 46+(btncnt*30+((btncnt-1)*10)), Unit.PX);
		  setWidgetTopHeight(captionheader, 0, Unit.PX, 60, Unit.PX);
		  
		  // Buttons are 28 px squares 21 px from the top, at right offsets 0, 30 and 60 for close,
		  // configure and refresh; refresh is only placed when configure is in the container.
		  buttoncontainer.setWidgetTopHeight(close, 21	, Unit.PX, 28, Unit.PX);
		  buttoncontainer.setWidgetRightWidth(close, 0, Unit.PX, 28, Unit.PX);
		  
		  if (buttoncontainer.getWidgetIndex(config) != -1) {
			    buttoncontainer.setWidgetTopHeight(config, 21	, Unit.PX, 28, Unit.PX);
			    buttoncontainer.setWidgetRightWidth(config, 30, Unit.PX, 28, Unit.PX);
			    if(refresh != null) {
					buttoncontainer.setWidgetTopHeight(refresh, 21	, Unit.PX, 28, Unit.PX);
					buttoncontainer.setWidgetRightWidth(refresh, 60, Unit.PX, 28, Unit.PX);
			    }
		  }
		  
		  setWidgetTopHeight(buttoncontainer, 0, Unit.PX, 60, Unit.PX);
		  // The container width uses the same btncnt*30 + (btncnt-1)*10 formula, 30 px when only
		  // close is present.
		  setWidgetRightWidth(buttoncontainer, 46, Unit.PX, btncnt*30+((btncnt-1)*10), Unit.PX);
	  }
	  else
	  {
	  setWidgetLeftRight(captionheader, 12, Unit.PX, 46, Unit.PX);
	  setWidgetTopHeight(captionheader, 0, Unit.PX, 60, Unit.PX);
	  }
	  
	 
  }
  
  /**
   * Shows the first entry of mains whose caption equals the given one. The header selection is set
   * before the search, even when nothing matches or the match is already shown; on a switch the
   * old content is removed, the new one added and laid out with the same offsets as the header
   * branch of arrangeWindowBits.
   */
  public void stepMain(String caption)
  {	 
	  if (mains.size() <= 1) return;
		  header.setSelected(caption);
		  Widget found = null;
		  for (int i = 0; i < mains.size(); i++)
		  {	  
			  if (((DashletContent)mains.get(i)).getCaption().equals(caption))
			  {
				  found = mains.get(i); break;
			  }
		  }
		  if (found==null)
		  {
			  return;
		  }
		  
		  if(this.main.equals(found)) return;
		  
		  remove(main);
		  main = found;
		  add(main);
		  setWidgetLeftRight(main, 12+PADDING_LEFT, Unit.PX, 12+PADDING_RIGHT, Unit.PX);

		  // The counter check is repeated because only the swapped-in content is re-laid here, not
		  // the whole window.
		  boolean counterVisible = counterBox.getElement().getStyle().getDisplay().equalsIgnoreCase(Style.Display.BLOCK.toString());
		  setWidgetTopBottom(main, 60+multiDashletHeaderHeight, Unit.PX, counterVisible?12+PADDING_BOTTOM+55-PADDING_BOTTOM/2:12+PADDING_BOTTOM, Unit.PX);
  }
  
  
  /**
   * Moves to the next content in mains, wrapping round: with three contents and the third shown,
   * (2 + 1) % 3 gives index 0. The header selection is not changed here.
   */
  public void stepMain()
  {	 
	  if (mains.size() <= 1) return;
	  
	  int index = 0;
	  for (index = 0; index < mains.size(); index++)
	  {
		  if (main.equals(mains.get(index)))
		  { 
			  break;
		  }  
	  }
	  
	  index = (index + 1) % mains.size();
	  
	  remove(main);
	  main = mains.get(index);
	  add(main);
	  setWidgetLeftRight(main, 12+PADDING_LEFT, Unit.PX, 12+PADDING_RIGHT, Unit.PX);
	  

      boolean counterVisible = counterBox.getElement().getStyle().getDisplay().equalsIgnoreCase(Style.Display.BLOCK.toString());
	  setWidgetTopBottom(main, 60+multiDashletHeaderHeight, Unit.PX, counterVisible?12+PADDING_BOTTOM+55-PADDING_BOTTOM/2:12+PADDING_BOTTOM, Unit.PX);
  }
  
  
  /**
   * Bubble sort, in place on the caller's list, ascending by each content's descriptor group
   * position; entries swap only when strictly greater, so equal positions keep their order. Every
   * entry must be a DashletContent.
   */
  private void sortMains(List<Widget> mains)
  {
	  for (int i = 0; i < mains.size() - 1; i++)
	  {
		  for (int j = 0; j < mains.size() - 1 - i; j++)
		  {
			  if (((DashletContent)mains.get(j)).base.getGroupPos() > ((DashletContent)mains.get(j+1)).base.getGroupPos())
			  {
				  Widget tmp = mains.get(j);
				  mains.set(j, mains.get(j+1));
				  mains.set(j+1, tmp);
			  }
		  }
	  }
  }
/**
 * Builds a window over several contents: the list is sorted in place and kept, its first entry
 * after sorting is shown first, and the captions reach the header in that order; an empty list
 * fails at mains.get(0).
 */
public DashletWindow(final App app, final String text, List<Widget> mains, boolean withButtons)
  {
	
	  setStyleName("dashlet-window");
	this.app = app;
	sortMains(mains);
	List<String> captions = new ArrayList<String>(); 
	for(int i =0 ; i < mains.size();i++) 
		captions.add(((DashletContent)mains.get(i)).getCaption());
		
	this.header = new DashletMultiHeader(this, captions);
	this.mains = mains;
	this.main = mains.get(0);
    this.buttons = withButtons;
	
    this.originalHeaderText = text;
    // 2. create all the labels and icons and layout schemes
    getElement().setId(Document.get().createUniqueId());
    
    captionheader = new Label(text);
    captionheader.setStyleName("epserv-dashlet-window-header");
    
    corner = new Label();
    corner.setStyleName("epserv-dashlet-window-corner");
    
    bigCorner = new LayoutPanel();
    bigCorner.setStyleName("epserv-dashlet-window-big-corner");
    
    tlshadow = new Label();
    tlshadow.setStyleName("epserv-dashlet-window-shadow-tl");
    
    lshadow = new Label();
    lshadow.setStyleName("epserv-dashlet-window-shadow-l");
    
    blshadow = new Label();
    blshadow.setStyleName("epserv-dashlet-window-shadow-bl");
    
    bshadow = new Label();
    bshadow.setStyleName("epserv-dashlet-window-shadow-b");
    
    if (buttons)
    {
    	brshadow = new Label();
        brshadow.setStyleName("epserv-dashlet-window-shadow-br");
    }
    
	rshadow = new Label();
    rshadow.setStyleName("epserv-dashlet-window-shadow-r");
    
    
    bg = new Label();
    try{
    bg.setStyleName("epserv-dashlet-window-bg");
    }catch(Exception e){
    	bg.setStyleName("epserv-dashlet-window-bg");
    }
	
    counterBox = new Label(String.valueOf(counter));
    counterBox.setStyleName("epserv-dashlet-counterbox");
    counterBox.getElement().getStyle().setDisplay(Style.Display.NONE);
    
    buttoncontainer = new LayoutPanel();
    buttoncontainer.setStyleName("epserv-dashlet-window-header");
    
    // 3. paste everything together     

    add(tlshadow);
    add(captionheader);
    add(corner);
    add(lshadow);
    add(blshadow);
    add(bshadow);
    if (buttons)
    {
		 bigCorner.add(brshadow);	    	
    }    
    add(rshadow);
    add(bg);
    add(counterBox);
    
    // Every content learns its parent window and gets the shared content style, but only main is
    // added to the panel now; stepMain adds the others when they are switched in.
    for (int i = 0; i < mains.size(); i++)
    {
    	((DashletContent)mains.get(i)).setParentWindow(this);
    	((Widget)mains.get(i)).addStyleName("epserv-dashlet-content-widget");
    }
    
    add(header);
    
    add(main);
    add(bigCorner);
      
    if (buttons)    
    {
    	// Buttons must exist before arrangeWindowBits, which counts and positions them.
    	makeButtons();
    }
       
    arrangeWindowBits();
    // Full size within the parent until onResize applies a descriptor size.
    setHeight("100%");
    setWidth("100%");
      
  }
  /**
   * Builds a window around one widget: no header, and mains holds just that widget. The widget's
   * class attribute is replaced with DWsingleContent before the shared content style is added on
   * top.
   */
  public DashletWindow(final App app, final String text, final Widget main, boolean withButtons)
  {
	  main.getElement().setClassName("DWsingleContent");		  
	  setStyleName("dashlet-window");
	  this.header = null;
	  this.mains = new ArrayList<Widget>();
	  this.mains.add(main);
	  this.app = app;
      this.buttons = withButtons;
	
      this.originalHeaderText = text;
      // 2. create all the labels and icons and layout schemes
      getElement().setId(Document.get().createUniqueId());
      
      captionheader = new Label(text);
      captionheader.setStyleName("epserv-dashlet-window-header");
      
      corner = new Label();
      corner.setStyleName("epserv-dashlet-window-corner");
      
      bigCorner = new LayoutPanel();
      bigCorner.setStyleName("epserv-dashlet-window-big-corner");
      
      tlshadow = new Label();
      tlshadow.setStyleName("epserv-dashlet-window-shadow-tl");
      
      lshadow = new Label();
      lshadow.setStyleName("epserv-dashlet-window-shadow-l");
      
      blshadow = new Label();
      blshadow.setStyleName("epserv-dashlet-window-shadow-bl");
      
      bshadow = new Label();
      bshadow.setStyleName("epserv-dashlet-window-shadow-b");
      
      if (buttons)
      {
      	brshadow = new Label();
          brshadow.setStyleName("epserv-dashlet-window-shadow-br");
      }
      
  	rshadow = new Label();
      rshadow.setStyleName("epserv-dashlet-window-shadow-r");
      
      
      bg = new Label();
      try{
      bg.setStyleName("epserv-dashlet-window-bg");
      }catch(Exception e){
      	bg.setStyleName("epserv-dashlet-window-bg");
      }
  	
      counterBox = new Label(String.valueOf(counter));
      counterBox.setStyleName("epserv-dashlet-counterbox");
      counterBox.getElement().getStyle().setDisplay(Style.Display.NONE);
      
      buttoncontainer = new LayoutPanel();
      buttoncontainer.setStyleName("epserv-dashlet-window-header");
      
      // 3. paste everything together     

      add(tlshadow);
      add(captionheader);
      add(corner);
      add(lshadow);
      add(blshadow);
      add(bshadow);
      if (buttons)
      {
 		 bigCorner.add(brshadow);	    	
      }    
      add(rshadow);
      add(bg);
      add(counterBox);
      
      this.main = main;
      
      // Only a DashletContent is told its parent window; any other widget is added as it is.
      if (main instanceof DashletContent) {
    	  ((DashletContent)main).setParentWindow(this);
      }
      
      add(this.main);
      main.addStyleName("epserv-dashlet-content-widget");
      
      add(bigCorner);
        
      if (buttons)    
      {
      	makeButtons();
      }
         
      arrangeWindowBits();
      setHeight("100%");
      setWidth("100%");
  }
  
  /**
   * Height of the DashletMultiHeader strip, used for the content's top offset in multi-content
   * layouts.
   */
  private int multiDashletHeaderHeight = 30;
  /**
   * Smallest width and height in px that onResize, resize and the resizer handlers give the
   * window.
   */
  public static final int min_x = 140;
  public static final int min_y = 130;
  
  
  @Override
  public void onLoad() {
      super.onLoad();
      // scheduleFinally runs fitCaption after the current event's code finishes, once the newly
      // attached window has been laid out.
      Scheduler.get().scheduleFinally(new ScheduledCommand() {
        
        @Override
        public void execute() {
          fitCaption();
        }
      });
    }

  

  /**
	 * @return the position
	 */
	public Coord getPosition() {
		// Null until a descriptor has been set.
		if(dashletDesc == null)
			return null;
		return dashletDesc.getPosition();
	}

	/**
	 * @return the size
	 */
	public Coord getSize() {
		if(dashletDesc == null)
				return null;
		return dashletDesc.getSize();
	}

  /**
   * Reads the shown content's rendered size and hands it to every content, hidden ones included,
   * so a content switched in by stepMain already has current dimensions. Every entry of mains must
   * be a DashletContent.
   */
  public void Resize() {
    Debug.console("DashletWindow Resize()");
    
    Debug.console("window " + getElement().getOffsetWidth() + " " + getElement().getOffsetHeight());
    int w = this.main.getOffsetWidth();
    int h = this.main.getOffsetHeight();
    Debug.console("main " + w + " " + h);
	for (int i = 0; i < mains.size(); i++)
	{
	    ((DashletContent)mains.get(i)).setSize(w, h);
	}
  }  
  
  /**
   * Runs only the LayoutPanel's own resize, without re-laying the frame, refitting the caption or
   * resizing the contents.
   */
  public void weakResize() {
    super.onResize();
  }
  
  @Override
  public void onResize() {
	
    // Order: lay out children, reposition the frame pieces, refit the caption, then apply the
    // descriptor size and pass the content size on.
    super.onResize();
    arrangeWindowBits();
    Debug.console("DashletWindow onResize()");
    fitCaption();
    
    
    if(dashletDesc != null)
    {
    	// The x component is cast to int and multiplied by the parent's pixel width, then raised
    	// to min_x if smaller: a component of 2 with a 400 px parent gives 800 px, and any product
    	// under 140 becomes 140. Height is done the same way against min_y.
    	int x = (int) dashletDesc.getSize().getX() * getParent().getOffsetWidth();
    	if (x < min_x) x = min_x; 
     	int y = (int) dashletDesc.getSize().getY() * getParent().getOffsetHeight();
     	if (y < min_y) y = min_y;
     	setWidth((x) + "px");
    	setHeight((y) + "px");
    }
    // Contents are resized only when the shown one has a non-zero rendered size and is a
    // DashletContent, so a hidden or detached window leaves their sizes alone.
    if (main.getOffsetHeight() > 0 && main.getOffsetWidth() > 0) {
    		if (main instanceof DashletContent) {
    			for (int i = 0; i < mains.size(); i++)
    			{
    			    ((DashletContent)mains.get(i)).setSize(main.getOffsetWidth(), main.getOffsetHeight());
    			}	    
    		}
    	}
    
  }

  
  public void setCounter(int value)
  {
    // Zero hides the box and any other value, negatives included, shows it; both paths call
    // onResize, which moves the shadows and content to match.
    counter = value;
	counterBox.setText(String.valueOf(counter));
	if (value == 0)
	{
		hideCounterBox();
	}	
	else
	{
		showCounterBox();
	}	
  }

  
  public int getCounter()
  {
    return counter;
  
  }
  
  /**
   * Sets the label directly; the next fitCaption, from onLoad, onResize or modifyHeaderText,
   * replaces it with originalHeaderText plus the suffix.
   */
  public void setCaption(String caption)
  {
    captionheader.setText(caption);
  }


  public void hideCounterBox() {
    counterBox.getElement().getStyle().setDisplay(Style.Display.NONE);
    onResize();
  }


  public void showCounterBox() {
    counterBox.getElement().getStyle().setDisplay(Style.Display.BLOCK);
    onResize();
  }

  /**
   * Pointer position inside the window at press time, set by makeDraggable's handlers and read by
   * drag.
   */
  private Coord offset = new Coord();
  /**
   * Saved left and top, then width and height, for the backup and restore methods.
   */
  private Coord position = new Coord();
  private Coord size = new Coord();
  public MouseResizer mrs;
  public MouseDragger mdr;
  // registrations of the drag and resize handlers,
  // kept so they can be removed again
  private HandlerRegistration ddown, dts, rdown, rts;
  
  public void backupPosition() {
	  // Expects inline left and top in px: the last two characters are cut off and the rest
	  // parsed, so '120px' gives 120; any other form makes parseInt throw.
	  String value = getElement().getStyle().getLeft();
	  position.setX(Integer.parseInt(value.substring(0,value.length() - 2)));
	  value = getElement().getStyle().getTop();
	  position.setY(Integer.parseInt(value.substring(0,value.length() - 2)));
  }
  
  public void restorePosition() {
	  // Restoring discards a pending move, so positionModified is cleared and updateDashlets will
	  // not send it.
	  positionModified = false;
	  getElement().getStyle().setLeft((Integer) position.getX(), Unit.PX);
	  getElement().getStyle().setTop((Integer) position.getY(), Unit.PX);
  }
  
  public void backupSize() {
	  String value = getElement().getStyle().getWidth();
	  // Same parsing as backupPosition, applied to the inline width and height.
	  size.setX(Integer.parseInt(value.substring(0,value.length() - 2)));
	  value = getElement().getStyle().getHeight();
	  size.setY(Integer.parseInt(value.substring(0,value.length() - 2)));
  }
  
  public void restoreSize() {
	  // Restoring the size also clears positionModified.
	  positionModified = false;
	  getElement().getStyle().setWidth((Integer) size.getX(), Unit.PX);
	  getElement().getStyle().setHeight((Integer) size.getY(), Unit.PX);
  }
  
  /**
   * Turns a pointer position into a left and top: the stored press offset is subtracted, negatives
   * become 0, and a window that would pass its grandparent's right edge is pulled back to one
   * pixel inside it, so grandparent 1000 px, window 300 px and a result of 750 give 699. The
   * vertical value is only clamped at 0. Returns the applied position.
   */
  public Coord drag(int clientx, int clienty) {
	  Debug.console("TAMAS DASHLETWINDOW DRAG");
      int x = clientx;
      int y = clienty;
      int px = x - (Integer) offset.getX();
      int py = y - (Integer) offset.getY();
      if (px < 0) px = 0;
      if (py < 0) py = 0;
      if (px + (this.getOffsetWidth()) > (this.getParent().getParent().getOffsetWidth()))
      {
        px = (this.getParent().getParent().getOffsetWidth()) - (this.getOffsetWidth()) - 1;
      }
      getElement().getStyle().setLeft(px, Unit.PX);
      getElement().getStyle().setTop(py, Unit.PX);
      return new Coord(px, py);
 }
  
  /**
   * Uses the given values as width and height, raised to at least 140 by 130 px, and returns the
   * applied size.
   */
  public Coord resize(int clientx, int clienty) {
	  int px = clientx;
      int py = clienty;
      if (px < min_x) px = min_x;
      if (py < min_y) py = min_y;
      
      getElement().getStyle().setWidth(px, Unit.PX);
      getElement().getStyle().setHeight(py, Unit.PX);
      return new Coord(px, py);
	  
  }
  
  /* Mouse resizer class */
  
  public class MouseResizer implements MouseDownHandler, MouseMoveHandler, MouseUpHandler, TouchStartHandler, TouchMoveHandler, TouchEndHandler
  {
	  /**
	   * Transparent panel laid over the area below the caption during a resize; created on each
	   * press and removed on release.
	   */
	  private FlowPanel block;
	  /**
	   * Ends the resize and sends every descriptor to the server, one call each, with failures
	   * reported through NotificationManager.
	   */
	  public void onMouseUp(MouseUpEvent event) {
	      remove(block);
	      event.preventDefault();
	      event.stopPropagation();
 	      resize = false;
 	     for(int i=0;i<dashlets.size();i++){
				RPC.GENERAL_SERVICE.updateDashlet(app.getBrowserInfo().getDeviceType(), dashlets.get(i), new AsyncCallback<Void>() {
	    			@Override
	    			public void onSuccess(Void result) {
	    			}
	    			
	    			@Override
	    			public void onFailure(Throwable caught) {
	    				NotificationManager.exception(caught);
	    			}
	    		});
 	     }
      }

      public void onMouseMove(MouseMoveEvent event) {
    	  event.preventDefault();
          event.stopPropagation(); 
          if (resize)
          {
	          // The new size is the pointer's distance from the window's top-left corner, so
	          // pointer x 500 with the window at 200 gives width 300; a dimension below its
	          // minimum is left unchanged rather than clamped, and onResize then re-lays the frame
	          // and contents.
	          int x = event.getClientX();
	          int y = event.getClientY();
	          int ox = DashletWindow.this.getAbsoluteLeft(); int oy = DashletWindow.this.getAbsoluteTop();
	          int sx = x - ox;
	          int sy = y - oy;
	          if (sx >= min_x) DashletWindow.this.setWidth((sx+"px"));
	          if (sy >= min_y) DashletWindow.this.setHeight(sy+"px");
	          DashletWindow.this.onResize();
          }
      }
      
      /**
       * True from a press on a window inside a DashboardTab until release; moves are ignored
       * otherwise.
       */
      public boolean resize = false;
      public void onMouseDown(MouseDownEvent event) {
    	  // The block uses the background's offsets, 12 px at the sides, 60 at the top and 12 at
    	  // the bottom, and being added last it lies over the content for the whole gesture.
    	  this.block = new FlowPanel();
    	  block.getElement().getStyle().setOpacity(0.0);
    	  add(this.block);
    	  setWidgetLeftRight(block, 12, Unit.PX, 12, Unit.PX);
    	  setWidgetTopBottom(block, 60, Unit.PX, 12, Unit.PX);
	      event.preventDefault();
	      event.stopPropagation();
	      // Only a window whose parent is a DashboardTab is raised with makeMeTop and starts
	      // resizing; elsewhere the press still adds the block and stops the event.
	      if (DashletWindow.this.getParent() instanceof DashboardTab)
	      {
	        ((DashboardTab)DashletWindow.this.getParent()).makeMeTop(DashletWindow.this);
	        resize = true;
	      }
	      else
	      return;
      }

	/**
	 * Same as the mouse release: remove the block, stop resizing and persist each descriptor.
	 */
	public void onTouchEnd(TouchEndEvent event) {
        remove(block);
	      event.preventDefault();
	      event.stopPropagation();
	      resize = false;
	      for(int i=0;i<dashlets.size();i++){
				RPC.GENERAL_SERVICE.updateDashlet(app.getBrowserInfo().getDeviceType(), dashlets.get(i), new AsyncCallback<Void>() {
	    			@Override
	    			public void onSuccess(Void result) {
	    			}
	    			
	    			@Override
	    			public void onFailure(Throwable caught) {
	    				NotificationManager.exception(caught);
	    			}
	    		});
	      }
	}
	
	public void onTouchMove(TouchMoveEvent event) {
		        event.preventDefault();
	            event.stopPropagation(); 
	            if (resize)
	            {
		          // Only the first touch point is used.
		          int x = event.getTouches().get(0).getClientX();
		          int y = event.getTouches().get(0).getClientY();
		          int ox = DashletWindow.this.getAbsoluteLeft(); int oy = DashletWindow.this.getAbsoluteTop();
		          int sx = x - ox;
		          int sy = y - oy;
		          if (sx >= min_x) DashletWindow.this.setWidth((sx+"px"));
		          if (sy >= min_y) DashletWindow.this.setHeight(sy+"px");
		          DashletWindow.this.onResize();
	            }
	}
	
	/**
	 * Touch press mirrors the mouse press, including the transparent block and the DashboardTab
	 * check.
	 */
	public void onTouchStart(TouchStartEvent event) {
		  this.block = new FlowPanel();
    	  block.getElement().getStyle().setOpacity(0.0);
    	  add(this.block);
    	  setWidgetLeftRight(block, 12, Unit.PX, 12, Unit.PX);
    	  setWidgetTopBottom(block, 60, Unit.PX, 12, Unit.PX);
	      event.preventDefault();
	      event.stopPropagation();
	      if (DashletWindow.this.getParent() instanceof DashboardTab)
	      {
	        ((DashboardTab)DashletWindow.this.getParent()).makeMeTop(DashletWindow.this);
	        resize = true;
	      }
	      else
	      return;
		
	}
      
  }
  
  /* Mouse dragger class */

  public class MouseDragger implements MouseDownHandler, MouseMoveHandler, MouseUpHandler, TouchStartHandler, TouchMoveHandler, TouchEndHandler
  {
      /**
       * Set on press and cleared on release; moves reposition the window only while it is true.
       */
      public boolean drag = false;
      /**
       * Supplies the device type for the server calls in onTouchEnd.
       */
      private final App app;
      private FlowPanel block;
      
      public MouseDragger(App app)
      {
        this.app = app; 
      }

      /**
       * Removes the block and ends the drag; the positions stored in the descriptors during the
       * moves stay there, and no server call is made here.
       */
      public void onMouseUp(MouseUpEvent event) {
    	Debug.console("TAMAS DASHLETWINDOW up");
        remove(block);
      	event.preventDefault();
      	drag = false;
      	dashletDesc.getPixelPosition();
      }

      public void onMouseMove(MouseMoveEvent event) {
    	  event.preventDefault();
    	  event.stopPropagation(); 
    	  if (drag)
          {
        	Debug.console("TAMAS DASHLETWINDOW DRAG");
            int x = event.getClientX();
            int y = event.getClientY();
            // Same arithmetic as drag plus a bottom clamp: both axes stay at least 0 and one pixel
            // inside the grandparent's width and height. Each descriptor gets the clamped pixel
            // position on every move.
            int px = x - (Integer) offset.getX();
            int py = y - (Integer) offset.getY();
            if (px < 0) px = 0;
            if (py < 0) py = 0;
            if (px + (DashletWindow.this.getOffsetWidth()) > (DashletWindow.this.getParent().getParent().getOffsetWidth()))
            {
              px = (DashletWindow.this.getParent().getParent().getOffsetWidth()) - (DashletWindow.this.getOffsetWidth()) - 1;
            }
            if (py + (DashletWindow.this.getOffsetHeight()) > (DashletWindow.this.getParent().getParent().getOffsetHeight()))
            {
              py = (DashletWindow.this.getParent().getParent().getOffsetHeight()) - (DashletWindow.this.getOffsetHeight()) - 1;            
            }
            DashletWindow.this.getElement().getStyle().setLeft(px, Unit.PX);
            DashletWindow.this.getElement().getStyle().setTop(py, Unit.PX);
            
            
            for(int i=0;i<dashlets.size();i++){
            	dashlets.get(i).setPixelPosition(new Coord(px, py));
            }
          }
      }
      
      /**
       * This field shadows the window's own offset, so the dragger's moves read only what its own
       * press handlers stored, not what makeDraggable's handlers store.
       */
      Coord offset = new Coord();
      
      public void onMouseDown(MouseDownEvent event) {
    	  this.block = new FlowPanel();
    	  block.getElement().getStyle().setOpacity(0.0);
    	  add(this.block);
    	  setWidgetLeftRight(block, 12, Unit.PX, 12, Unit.PX);
    	  setWidgetTopBottom(block, 60, Unit.PX, 12, Unit.PX);

    	  event.preventDefault();
          event.stopPropagation();
    	  drag = true;
          // X is the pointer position relative to the grandparent element minus the window's
          // absolute left; Y is the client Y plus 48 plus DashboardPanel.getTabsHeight() minus the
          // window's absolute top.
          offset.setX(event.getRelativeX(DashletWindow.this.getParent().getParent().getElement()) - DashletWindow.this.getAbsoluteLeft());
          offset.setY(event.getClientY() + 48 + DashboardPanel.getTabsHeight() - DashletWindow.this.getAbsoluteTop());
          Debug.console("drag start:" + event.getClientX() + "|" + event.getClientY() +"|"+offset.getX()+"-"+offset.getY());
      }

	/**
	 * Unlike the mouse release, the touch release also sends every descriptor to the server.
	 */
	public void onTouchEnd(TouchEndEvent event) {
        remove(block);
		event.preventDefault();
      	drag = false;
      	dashletDesc.getPixelPosition();
      	for(int i=0;i<dashlets.size();i++){
			RPC.GENERAL_SERVICE.updateDashlet(app.getBrowserInfo().getDeviceType(), dashlets.get(i), new AsyncCallback<Void>() {
    			@Override
    			public void onSuccess(Void result) {
    			}
    			
    			@Override
    			public void onFailure(Throwable caught) {
    				NotificationManager.exception(caught);
    			}
    		});
      	}
	}

	public void onTouchMove(TouchMoveEvent event) {
		event.stopPropagation();
		event.preventDefault();
		if (drag) {
			int x = event.getTouches().get(0).getClientX();
			int y = event.getTouches().get(0).getClientY();
			// Touch moves clamp against the direct parent's size with no one-pixel margin: a
			// parent 800 px wide and a window 300 px wide cap the left at 500.
			int px = x - (Integer) offset.getX();
			int py = y - (Integer) offset.getY();
			if (px < 0)
				px = 0;
			if (py < 0)
				py = 0;
			if (px + (DashletWindow.this.getOffsetWidth()) > (DashletWindow.this
					.getParent().getOffsetWidth())) {
				px = (DashletWindow.this.getParent().getOffsetWidth())
						- (DashletWindow.this.getOffsetWidth());
			}
			if (py + (DashletWindow.this.getOffsetHeight()) > (DashletWindow.this
					.getParent().getOffsetHeight())) {
				py = (DashletWindow.this.getParent().getOffsetHeight())
						- (DashletWindow.this.getOffsetHeight());
			}
			DashletWindow.this.getElement().getStyle().setLeft(px, Unit.PX);
			DashletWindow.this.getElement().getStyle().setTop(py, Unit.PX);

			for (int i = 0; i < dashlets.size(); i++) {
				dashlets.get(i).setPixelPosition(new Coord(px, py));
			}
		}
	}

	/**
	 * A touch press starts a drag only inside a DashboardTab, after raising the window; the offset
	 * uses the first touch's client coordinates, with Y plus 48 and no tab height.
	 */
	public void onTouchStart(TouchStartEvent event) {
		this.block = new FlowPanel();
		block.getElement().getStyle().setOpacity(0.0);
		add(this.block);
		setWidgetLeftRight(block, 12, Unit.PX, 12, Unit.PX);
		setWidgetTopBottom(block, 60, Unit.PX, 12, Unit.PX);
		event.stopPropagation();
		event.preventDefault();
		if (DashletWindow.this.getParent() instanceof DashboardTab) {
			((DashboardTab) DashletWindow.this.getParent())
					.makeMeTop(DashletWindow.this);
			drag = true;
			offset.setX(event.getTouches().get(0).getClientX()
					- DashletWindow.this.getAbsoluteLeft());
			offset.setY(event.getTouches().get(0).getClientY() + 48
					- DashletWindow.this.getAbsoluteTop());
		} else
			return;
	}
  }
  
  /**
   * Remove all drag and resize event handlers from this window
   */
  
  public void removeEvents() {
	  // Requires makeDraggable to have run, since it fills all four registrations.
	  ddown.removeHandler();
	  dts.removeHandler();
	  rdown.removeHandler();
	  rts.removeHandler();
  }
  
  /**
   * Set cursor to dragging status
   */
  
  public void draggingCursor(boolean dragging) {
	  if(dragging)
		  captionheader.addStyleName("dragged-window");
	  else
		  captionheader.removeStyleName("dragged-window");
  }
  
  /**
   * Turn the dashlet window to drag and resize
   */
  
  public void makeDraggable(final DashboardPanelS panel)
  {
      // Only a left-button press, native button 1, on the caption counts; it records the offset
      // the same way MouseDragger does and hands the window to the panel, which runs the rest of
      // the drag.
      ddown = captionheader.addMouseDownHandler(new MouseDownHandler()
      {
        public void onMouseDown(MouseDownEvent event)
        {
        	if (event.getNativeButton()!=1) return;
        	Debug.console("DashletWindow drag mousedown");
            offset.setX(event.getRelativeX(DashletWindow.this.getParent().getParent().getElement()) - DashletWindow.this.getAbsoluteLeft());
            offset.setY(event.getClientY() + 48 + DashboardPanel.getTabsHeight() - DashletWindow.this.getAbsoluteTop());
            panel.WindowMouseDownDrag(DashletWindow.this);
        }
      });
      
      // A caption touch uses the first touch point relative to the grandparent and cancels the
      // browser's own handling of the touch.
      dts = captionheader.addTouchStartHandler(new TouchStartHandler() {
	
	        public void onTouchStart(TouchStartEvent event) {
		           event.preventDefault();
		           event.stopPropagation();
		           Debug.console("DashletWindow drag touchstart");
		           offset.setX(event.getTouches().get(0).getRelativeX(DashletWindow.this.getParent().getParent().getElement()) - DashletWindow.this.getAbsoluteLeft());
		           offset.setY(event.getTouches().get(0).getClientY() + 48 + DashboardPanel.getTabsHeight() - DashletWindow.this.getAbsoluteTop());
		           panel.WindowMouseDownDrag(DashletWindow.this);
		           
	        }
	      });
      
      // bigCorner is a LayoutPanel, so its press handlers are attached with addDomHandler; a press
      // there asks the panel to start a resize.
      rts = bigCorner.addDomHandler(new TouchStartHandler() {
	
	        public void onTouchStart(TouchStartEvent event) {
		           event.preventDefault();
		           event.stopPropagation();
			       Debug.console("DashletWindow resize mousedown");
			       panel.WindowMouseDownResize(DashletWindow.this);
	        }
	      }, TouchStartEvent.getType());
      
      rdown = bigCorner.addDomHandler(new MouseDownHandler() {
 	
	        public void onMouseDown(MouseDownEvent event) {
	        	if (event.getNativeButton()!=1) return;
			    Debug.console("DashletWindow resize mousedown");
			    panel.WindowMouseDownResize(DashletWindow.this);
	        }
	      }, MouseDownEvent.getType());

  }
  
  /**
   * JSNI method: when the native event carries a dataTransfer object it stores a text payload in
   * it, otherwise it does nothing.
   */
  private native void IE9DnDHandler(NativeEvent event) /*-{
	var rbd = event.dataTransfer;
    if (rbd)
    	rbd.setData('text', 'capture mouse');
  }-*/;
 
/**
 * Arguments come in the order top, bottom, left, right; onResize then re-lays the frame and
 * content with the new gaps.
 */
public void setPadding(int topValue, int bottomValue, int leftValue, int rightValue) {
	PADDING_BOTTOM = bottomValue;
	PADDING_TOP = topValue;
	PADDING_LEFT = leftValue;
	PADDING_RIGHT = rightValue;
	onResize();
}
  
  public void fitCaption()
  {
	// The caption is rebuilt from the original text and current suffix and its tooltip cleared
	// before the label goes to ClientUtils.fitText.
	captionheader.setText(this.originalHeaderText + originalHeaderTextSufix);
	captionheader.setTitle("");
    ClientUtils.fitText(captionheader);	  
  }

  
/**
 * @return the dashletDesc
 */
public DashletBase getDashletDesc() {
	return dashletDesc;
}

/**
 * @param dashlets the dashlets of this window, the first one becomes the dashletDesc
 */
public void setDashletDesc(List<DashletBase> dashlets) {
	// Keeps the caller's list itself, and its first entry becomes dashletDesc; an empty list fails
	// at get(0).
	this.dashlets = dashlets;
	this.dashletDesc = dashlets.get(0);
}

public void setDashletDesc(DashletBase dashletDesc) {
	// The one descriptor is wrapped in a new list so the per-dashlet loops work the same for
	// single windows.
	this.dashlets = new ArrayList<DashletBase>();
	this.dashlets.add(dashletDesc);
	this.dashletDesc = dashletDesc;
}

}
