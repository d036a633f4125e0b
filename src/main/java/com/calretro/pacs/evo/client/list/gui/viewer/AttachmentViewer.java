/*
 * Shows a study's attachments: a left strip of thumbnails or "PDF" labels picks one, and its URL
 * is shown in the nested zoomable image panel when it ends in ".jpg", or in an iframe for anything
 * else. All views share one LayoutPanel. The mode flag decides which of the frame or the image
 * panel gets the full width while the other is squeezed to zero width. A wait panel covers the
 * area until the chosen content fires its load event. Clicking the image cycles its zoom mode, and
 * the chosen mode is sent to the server after a two-second pause.
 */
package com.calretro.pacs.evo.client.list.gui.viewer;

import static com.google.gwt.dom.client.Style.Unit.PX;

import com.calretro.epvweb.client.CloseHandler;
import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.prior.Attachment;
import com.calretro.pacs.modules.gwt.nyui.client.scroller.Scroller;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;

import java.util.ArrayList;
import java.util.List;

public class AttachmentViewer extends ViewerBase {
	private final boolean DEBUG = true;
	public static int attachmentDefault = -1;
	/**
	 * Image panel with three zoom modes (0 fit, 1 width, 2 full), applied as CSS class suffixes
	 * plus explicit pixel sizes; the start mode comes from the app settings and each click
	 * advances it.
	 */
	class JpgViewer extends FlowPanel {
		private int zoom = 0;
		private String style;
		private App app;
		private Timer saveTimer;
		/**
		 * Debounces saving: each call restarts a two-second countdown, so a burst of clicks sends
		 * only the last zoom value once clicking stops.
		 */
		private void save() {
			saveTimer.cancel();
			saveTimer.schedule(2000);
		}
		/**
		 * Recomputes the image size for the current zoom from the panel's current pixel size, so
		 * it must run again after the image loads or is attached; before any image is set it does
		 * nothing.
		 */
		void addStyle() {
			if (img == null)
				return;
			// Drops the classes of the previous mode so only one mode's classes sit on the image
			// and the panel.
			if (style != null) {
				img.removeStyleName("jpg" + style);
				removeStyleName("panel" + style);
			}
			switch (zoom) {
			case 0: // ZOOM_FIT
				style = "-zoom-fit";
				break;
			case 1: // ZOOM_WIDTH
				style = "-zoom-width";
				break;
			case 2: // ZOOM_FULL
				style = "-zoom-full";
				break;
			}
			Debug.console("Attachment Panel(" + getOffsetWidth() + "," + getOffsetHeight() + ") setting style: panel" +
				style, true);
			switch (zoom) {
			case 0: // ZOOM_FIT
				img.getElement().getStyle().clearWidth();
				img.getElement().getStyle().clearHeight();
				// Fit shrinks to the panel width only when the image is wider than the panel, then
				// switches to height-bound scaling if it is still too tall. E.g. panel 800x600 and
				// image 1000x2000: a width of 800 gives a height of 1600 > 600, so the width is
				// cleared and the height set to 600, giving about 300x600.
				if (img.getElement().getPropertyInt("naturalWidth") > getOffsetWidth()) 
					img.setWidth(getOffsetWidth() + "px");
				if (img.getOffsetHeight() > getOffsetHeight()) {
					
					img.getElement().getStyle().clearWidth();
					img.setHeight(getOffsetHeight() + "px");
				}
				break;
			
			case 1: // ZOOM_WIDTH
				img.getElement().getStyle().clearHeight();
				img.setWidth(getOffsetWidth() + "px");
				break;
			case 2: // ZOOM_FULL
				img.getElement().getStyle().clearWidth();
				img.getElement().getStyle().clearHeight();
				break;
				
			}
			img.addStyleName("jpg" + style);
			addStyleName("panel" + style);
			// Width mode is sized again after the classes are added, using clientWidth, so the
			// width reflects the panel's inner width once the new classes apply.
			switch (zoom) {
			case 1: // ZOOM_WIDTH
				img.setWidth(getElement().getClientWidth() + "px");
				break;
			}
		}
		
		private void stepZoom() {
			// Cycles 0, 1, 2, 0: from 2, (2 + 1) % 3 = 0 returns to fit.
			zoom = (zoom + 1) % 3;
			addStyle();
		}
		JpgViewer(App app) {
			zoom = app.getSettings().getAttachmentZoom(); 
			this.app = app;
			saveTimer = new Timer() {
				@Override
				public void run() {
					// Sends the zoom value current when the timer fires; the local settings copy
					// is updated only on success, and a failure is ignored.
					RPC.GENERAL_SERVICE.setAttachmentDefault(zoom, new AsyncCallback<Void>() {
						@Override
						public void onFailure(Throwable caught) {
						}
						
						@Override
						public void onSuccess(Void result) {
							JpgViewer.this.app.getSettings().setAttachmentZoom(zoom);
							Debug.console("Saving attachment default zoom as " + zoom + " successful");
						}
					});
				}
			};
			getElement().setId("Jpg-Viewer");
			addDomHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					stepZoom();
					Debug.console("onClick: change zoom to " + zoom + " and save");
					save();
				}
			}, ClickEvent.getType());
		}
		private Image img;
		/**
		 * Replaces any shown image; the attach handler reapplies sizing once the new image is in
		 * the DOM, since sizing reads live offsets.
		 */
		void setImage(Image i) {
			if (img != null)
				remove(img);
			img = i;
			i.addAttachHandler(new AttachEvent.Handler() {
				
				@Override
				public void onAttachOrDetach(AttachEvent event) {
					if (event.isAttached())
						addStyle();
				}
			});
			
			add(i);
		}
	}
	/**
	 * True while the image panel, not the iframe, holds the content area; it is changed only in
	 * loadAttachment.
	 */
	private boolean jpg_mode = false;
	private JpgViewer jpgv;
	private LayoutPanel panel;
	private FlowPanel chooser;
	private Scroller scroll;
	private Frame frame;
	private WaitPanel waitPanel;
	private List<FlowPanel> items;
	// for not showing chooser
	private int chooserWidth;

	private int numberOfAttachments = 0;
	private List<Attachment> list;
	private String study;

	/**
	 * The attachment list must be non-null; its size fixes the count used for titles, chooser
	 * visibility and load guards.
	 */
	public AttachmentViewer(final String study, List<Attachment> atts, final App app) {
		setStudy(study);
		setAttachments(atts);
		setNumAttachments(list.size());
		panel = new LayoutPanel();
		chooser = new FlowPanel();
		items = new ArrayList<FlowPanel>();
		int i = 0;
		// Each attachment adds exactly one container to both chooser and items, even an unknown
		// type that stays empty, so item indexes match list indexes for setActual.
		for (final Attachment att : list) {
			FlowPanel attachmentContainer = new FlowPanel();
			final int currentIndex = i;
			ClickHandler ch = new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					loadAttachment(att.getUrl());
					setActual(currentIndex);
				}
			};
			// The position shown is one-based, e.g. the third of five reads "Open attachment 3/5".
			attachmentContainer.setTitle("Open attachment " + (i + 1) + "/" + numberOfAttachments);
			Debug.console(att.getThumbnailUrl(), true);
			String lblString = "";
			switch (att.getAttachmentType())
			{
				case PDF :
					lblString = "PDF";
					Label label = new Label(lblString);
					label.setStyleName("epserv-attachmentview-itemlabel");
					label.addClickHandler(ch);
					attachmentContainer.add(label);
					attachmentContainer.setStyleName("epserv-attachmentviewer-chooseritem");
					break;
				case IMAGE :
					lblString = "JPG";
					Image image = new Image(att.getThumbnailUrl());
					image.setStyleName("epserv-attachmentview-itemimage");
					image.addClickHandler(ch);
					attachmentContainer.add(image);
					attachmentContainer.setStyleName("epserv-attachmentviewer-chooseritem-jpg");
					break;
				default:
					break;
			}
			
			
			
			chooser.add(attachmentContainer);
			items.add(attachmentContainer);
			i++;
		}
		scroll = new Scroller();
		scroll.setWidget(chooser);
		scroll.addStyleName("epserv-attachmentviewer-chooser");
		
		frame = new Frame();
		frame.getElement().setId("Attachment-iframe");
		jpgv = new JpgViewer(app);
		jpgv.getElement().setId("Attachment-panel");
		
		frame.addLoadHandler(new LoadHandler() {
			
			@Override
			public void onLoad(LoadEvent event) {
				hideLoading();
			}
	    });		
		// Runs on both attach and detach of the image panel.
		jpgv.addAttachHandler(new AttachEvent.Handler() {
			
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				jpgv.addStyle();
			}
		});
		
		
		frame.addStyleName("epserv-attachmentviewer");
		panel.addStyleName("epserv-attachmentviewer");
		
		waitPanel = new WaitPanel();
		
		panel.add(waitPanel);
		panel.add(scroll);
		panel.add(frame);
		panel.add(jpgv);
		
		panel.setWidgetLeftWidth(scroll, 0, PX, 48, PX);
		panel.setWidgetTopBottom(scroll, 0, PX, 0, PX);
		
		//for non-showing chooser
		
		if (numberOfAttachments > 1) {
			chooserWidth = 48;
			scroll.setVisible(true);
		}
		else {
			chooserWidth = 0;
			scroll.setVisible(false);
		}
		
		// The image panel starts with zero width and the iframe takes the full area, matching
		// jpg_mode being false.
		panel.setWidgetLeftWidth(jpgv, chooserWidth, PX, 0, PX);
		panel.setWidgetTopBottom(jpgv, 0, PX, 0, PX);
		
		panel.setWidgetLeftRight(frame, chooserWidth, PX, 0, PX);
		panel.setWidgetTopBottom(frame, 0, PX, 0, PX);
		
		panel.setWidgetLeftRight(waitPanel, chooserWidth, PX, 0, PX);
		panel.setWidgetTopBottom(waitPanel, 0, PX, 0, PX);
	}
	
	@Override
	public void onResize() {
	}
	
	@Override
	public void setCloseHandler(CloseHandler closeHandler) {
	}

	@Override
	public boolean isEditing() {
		return false;
	}

	@Override
	public void setActual(int act) {
		// Leaves exactly one chooser item marked; act must be a valid index into items.
		for (FlowPanel item : items) {
			item.removeStyleName("actual");
		}
		items.get(act).addStyleName("actual");
	}
	
	@Override
	public LayoutPanel getViewerPanel() {
		if (panel == null) {
			return null;
		}
		return panel;
	}
	
	@Override
	public void setStudy(String study) {
		this.study = study;
	}
	@Override
	public String getStudy() {
		return this.study;
	}

	public void setAttachments(List<Attachment> atts) {
		list = atts;
	}
	
	public void setNumAttachments(int noAtts) {
		numberOfAttachments = noAtts;
	}
	
	private void showLoading() {
    frame.setVisible(false);
    jpgv.setVisible(false);
    waitPanel.setVisible(true);	
	}

	/**
	 * Shows whichever view jpg_mode selects; called from the iframe's or the image's load event.
	 */
	private void hideLoading() {
    if (!jpg_mode)
      frame.setVisible(true);
    else
      jpgv.setVisible(true);
    waitPanel.setVisible(false);	
	}
	@Override
	public void loadFirst() {
		// With no attachments, nothing is loaded or marked.
		if (numberOfAttachments == 0) return;
		loadAttachment(list.get(0).getUrl());
		setActual(0);
	}

	private void loadAttachment(String url) {
		if (frame == null)
			return;
		if (numberOfAttachments == 0) return;
		// Hides both views until the new content's load event calls hideLoading.
		showLoading();
		if (url.endsWith(".jpg")) {
			// The layout changes only when the mode switches: the image panel spans the area and
			// the iframe collapses to zero width.
			if (!jpg_mode) {
				panel.setWidgetLeftRight(jpgv, chooserWidth, PX, 0, PX);
				jpgv.addStyle();
				panel.setWidgetLeftWidth(frame, chooserWidth, PX, 0, PX);
				jpg_mode = true;
			}
			// A new Image is created on every load, and each one gets its own load handler that
			// ends the wait state and resizes it.
			Image image = new Image(url);
			image.addLoadHandler(new LoadHandler() {
				@Override
				public void onLoad(LoadEvent event) {
					hideLoading();
					jpgv.addStyle();
				}
			});
			jpgv.setImage(image);
		} else {
			// Switching back collapses the image panel and restores the iframe; the iframe's load
			// handler from the constructor ends the wait state.
			if (jpg_mode) {
				panel.setWidgetLeftRight(frame, chooserWidth, PX, 0, PX);
				panel.setWidgetLeftWidth(jpgv, chooserWidth, PX, 0, PX);
				jpg_mode = false;
			}
			frame.setUrl(url);
		}
	}

}
