/*
 * Visualizer for downloadable tasks that adds a localized download button to the inherited button
 * bar. A click reads the task's download URL and turns a relative URL into an absolute one using
 * the current page's protocol and host. It then loads the URL in a zero-sized, hidden frame inside
 * an auto-hiding popup, so the browser starts the download without leaving the page.
 */
package com.calretro.pacs.evo.client.list.gui.background;

import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.FrameBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.PopupPanel;

public class DownloaderBackgroundTaskVisualizer<T extends DownloaderBackgroundTask> extends BackgroundTaskVisualizer<T> {

//  ********************************************************  
//  gui elements
    protected Button downloadButton;
    
    public DownloaderBackgroundTaskVisualizer(T task) {
        super(task);

        downloadButton = new Button(Messages.INSTANCE.DOWNLOADER_WINDOW_DOWNLOAD_BUTTON());
        fpButtonBar.add(downloadButton);
        
        
        downloadButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
	    		String url = task.getDownloadUrl();
	    		if (!url.startsWith("http")) {
	    			url = Window.Location.getProtocol() + "//" + Window.Location.getHost() + task.getDownloadUrl();
	    		}
	    		// hidden zero-sized frame triggers the browser download
	    		Frame frame = ((FrameBuilder) ((FrameBuilder) Builder.Frame(url).height("0")).width("0")).build();
	    		frame.getElement().getStyle().setDisplay(Style.Display.NONE);
	    		// The true argument makes the popup auto-hide when the user clicks outside it.
	    		PopupPanel pp = new PopupPanel(true);
	    		pp.setWidget(frame);
	    		pp.show();
			}
		});
    }


}
