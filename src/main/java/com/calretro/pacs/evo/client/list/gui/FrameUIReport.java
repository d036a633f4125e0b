/*
 * A report tile. Its image is an SVG icon from the current host's /icons/svg/image endpoint,
 * chosen by the report icon's image class and the given color, with the icon's hover text as
 * tooltip. An info button opens qvwin.jsp for syui and the report's file name in a new window.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyReport;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;

/**
 * The Class FrameUIReport.
 *
 *
 */
public class FrameUIReport extends FrameUIBase {


	
	private ImageButton info;
	
	/**
	 * Instantiates a new frame ui report.
	 *
	 * @param syui the syui
	 * @param report the report
	 * @param color the color
	 */
	public FrameUIReport(final String syui, final StudyReport report, final String color) {
		super();
		
		image.setUrl(Window.Location.getProtocol() + "//" + Window.Location.getHost() + "/icons/svg/image?class=" + report.getIcon().getImage() + "&color=" + color);
		image.setTitle(report.getIcon().getHoverText());

		this.info = new ImageButton(ImageButtonType.INFO, Messages.INSTANCE.GENERIC_INFO(), new ClickHandler() {
			public void onClick(ClickEvent event) {
	    		// Unlike the base Close button, this handler leaves the action popup open.
	    		Window.open(Window.Location.getProtocol() + "//" + Window.Location.getHost() + "/cases/qvwin.jsp?cStudy=" + syui + "&cFile=" + report.getFname(), "Object information", null);
			}
		});
	
		// Index 0 places the info button before the base class's Delete and Close buttons.
		getButtonContainer().insert(this.info,0);
	}
}
