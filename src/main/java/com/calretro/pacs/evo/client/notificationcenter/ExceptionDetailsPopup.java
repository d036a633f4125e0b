/*
 * Shows a throwable's details in a popup: its class, the cause's class when there is a cause, its
 * message, and its stack trace with one line per frame in the form file:line in method. Frames
 * whose file name appears in GWT_NAMES are set in italics. showCenter places the popup in the
 * middle of the browser window.
 */
package com.calretro.pacs.evo.client.notificationcenter;

import com.calretro.pacs.modules.gwt.nyui.client.image.CssImage;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;

import java.util.Arrays;
import java.util.List;

public class ExceptionDetailsPopup extends PopupPanel {

    private FlowPanel base;
    /**
     * These names are matched exactly against StackTraceElement.getFileName, and frames that match
     * are italicized in the trace.
     */
    private static final List<String> GWT_NAMES = Arrays.asList("Throwable.java",
	    "Exception.java", "RuntimeException.java", "ClassCastException.java", "InternalPreconditions.java",
	    "Cast.java", "ClickEvent.java", "Impl.java", "DOMImplStandard.java",
	    "DOM.java", "DomEvent.java", "HandlerManager.java", "SimpleEventBus.java",
	    "EventBus.java", "GwtEvent.java");

    public ExceptionDetailsPopup(Throwable throwable) {
	setStyleName("ExceptionPopup");
	base = new FlowPanel();
	base.setStyleName("Base");

	CssImage icon = new CssImage("Icon Error");
	icon.addStyleName("Icon");
	base.add(icon);

	FlowPanel classLine = new FlowPanel();

	Label classNameLabel = new Label("Exception class :");
	classNameLabel.setStyleName("Label");

	// Class.toString adds a kind prefix, for example "class java.lang.IllegalStateException".
	Label classNameValue = new Label(throwable.getClass().toString());
	classNameValue.setStyleName("Value");

	classLine.add(classNameLabel);
	classLine.add(classNameValue);
	base.add(classLine);

	if (throwable.getCause() != null) {
	    FlowPanel causeLine = new FlowPanel();

	    Label causeNameLabel = new Label("Cause : ");
	    causeNameLabel.setStyleName("Label");

	    Label causeNameValue = new Label(throwable.getCause().getClass().toString());
	    causeNameValue.setStyleName("Value");

	    causeLine.add(causeNameLabel);
	    causeLine.add(causeNameValue);
	    base.add(causeLine);
	}


	FlowPanel messageLine = new FlowPanel();

	Label messageLabel = new Label("Message :");
	messageLabel.setStyleName("Label");

	Label messageValue = new Label(throwable.getMessage());
	messageValue.setStyleName("Value");

	messageLine.add(messageLabel);
	messageLine.add(messageValue);
	base.add(messageLine);



	HTML stackTrace = new HTML();
	stackTrace.setStyleName("StackTrace");

	String stackTraceString = "";
	for (StackTraceElement ste : throwable.getStackTrace()) {
	    // A null file name matches nothing here and is printed as null.
	    boolean gwtInternal = GWT_NAMES.indexOf(ste.getFileName()) != -1;
	    stackTraceString += (gwtInternal ? "<i>" : "") + ste.getFileName() + ":" + ste.getLineNumber() + " in " + ste.getMethodName() + (gwtInternal ? "</i>" : "") + "\n";
	}

	stackTrace.setHTML(stackTraceString);
	base.add(stackTrace);


	setWidget(base);
    }

    public void showCenter() {
	super.setPopupPositionAndShow(new PopupPanel.PositionCallback() {

	    @Override
	    public void setPosition(int offsetWidth, int offsetHeight) {
		// Centers the popup using its measured size: in a 1000 by 800 window, a 400 by 200 popup
		// goes to left 300, top 300.
		setPopupPosition(Window.getClientWidth() / 2 - offsetWidth / 2, Window.getClientHeight() / 2 - offsetHeight / 2);
	    }
	});
    }
}
