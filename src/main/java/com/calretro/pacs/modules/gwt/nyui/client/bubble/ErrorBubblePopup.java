/*
 * A bubble popup styled as an error that shows one message or a list of messages and hides itself
 * on a timer.
 */
package com.calretro.pacs.modules.gwt.nyui.client.bubble;

import com.calretro.pacs.modules.gwt.datastructure.XhtmlSanitizer;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

public class ErrorBubblePopup extends BubblePopup {

	public ErrorBubblePopup(String errorMessage) {
		setWidget(new Label(errorMessage));
		
		setUpPopup();
	}

	public ErrorBubblePopup(List<String> errorList) {
	    StringBuilder sb = new StringBuilder();
		for (int i = 0; i < errorList.size(); i++) {
		    // Entries are joined with <br/> between them, not after the last, and sanitized before
		    // being shown as HTML.
		    sb.append(errorList.get(i) + (i < errorList.size() - 1 ? "<br/>" : ""));
		}
		setWidget(new HTML(XhtmlSanitizer.toSanitizedHtml(sb.toString())));
		
		setUpPopup();		
	}

    private void setUpPopup() {
        setAutoHideByTimer(5000);
        
        addStyleName("Error");
    }
	
}
