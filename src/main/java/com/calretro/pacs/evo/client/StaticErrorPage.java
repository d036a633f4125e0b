/*
 * Full-screen error panel: the constructor builds a heading, a caller-supplied text and a
 * stack-trace listing from the given throwable, and showFull clears the root layout panel and
 * stretches this panel to all four edges.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.evo.client.resources.Resources;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootLayoutPanel;

public class StaticErrorPage extends FlowPanel{

	public StaticErrorPage(String preText, Throwable caught){
		// Injects the common CSS so the style names set below take effect.
		Resources.INSTANCE.cssCommon().ensureInjected();
		Label lblErrTxt = new Label("Error occurred");
		Label txtPreText = new Label(preText);
		Label txtStackTrace = new Label();
		setStyleName("ErrorPage");
		txtStackTrace.setStyleName("StackTrace");
		lblErrTxt.setStyleName("Heading");
		txtPreText.setStyleName("PreText");
		
		// One line per stack frame, formatted as file:line in method; an empty trace leaves the
		// label empty.
		String s = "";
		for(StackTraceElement ste : caught.getStackTrace()){
			s += ste.getFileName() + ":" + ste.getLineNumber() + " in " + ste.getMethodName() + "\n";
		}
		txtStackTrace.setText(s);
		add(lblErrTxt);
		add(txtPreText);
		add(new Label("Stack trace :"));
		add(txtStackTrace);
	}
	
	public void showFull(){
		RootLayoutPanel rootPanel = RootLayoutPanel.get();
		
		// Clearing first leaves the error page as the only widget on screen.
		rootPanel.clear();
		rootPanel.add(this);
		rootPanel.setWidgetTopBottom(this, 0, Style.Unit.PX, 0, Style.Unit.PX);
		rootPanel.setWidgetLeftRight(this, 0, Style.Unit.PX, 0, Style.Unit.PX);
	}
}
