/*
 * A document tile. Its image is an SVG icon from the current host's /icons/svg/image endpoint,
 * chosen by the document icon's image class and the given color, with the icon's hover text as
 * tooltip. A details button is inserted before Delete and Close. It opens the icon's click URL on
 * the same host in a new window, or a qvwin.jsp URL built from syui and the object's file name
 * when the click URL is null.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.ObjectData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;

/**
 * The Class FrameUIDoc.
 *
 *
 */
public class FrameUIDoc extends FrameUIBase {


	private ImageButton info;
	private ImageButton delete;
	private ObjectData objectData;
	
	/**
	 * Instantiates a new frame ui doc.
	 *
	 * @param syui the syui
	 * @param obj the object data
	 * @param color the color
	 */
	public FrameUIDoc(final String syui, final ObjectData obj, final String color) {
		super();
		
		objectData = obj;
		
		image.setUrl(Window.Location.getProtocol() + "//" + Window.Location.getHost() + "/icons/svg/image?class=" + obj.getDocumentIcon().getImage() + "&color=" + color);
		image.setTitle(obj.getDocumentIcon().getHoverText());

		info = new ImageButton(ImageButtonType.INFO, Messages.INSTANCE.BUTTON_DETAILS(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				String clickUrl = obj.getDocumentIcon().getClickURL();
				if ( clickUrl == null )
				{
					// Fallback used only when the icon supplies no click URL.
					clickUrl="/cases/qvwin.jsp?cStudy=" + syui + "&cFile=" + obj.getFname() + "&type=unknown_doc&size=256";
				}

	    		Window.open(Window.Location.getProtocol() + "//" + Window.Location.getHost() + clickUrl, "Object information", null);
			}
		});
	
		getButtonContainer().insert(info,0);
	}
	
	public ObjectData getObjectData() {
		return objectData;
	}
	
	public boolean isDeletable()
	{
		// Delegates to the document icon's flag; objectData must be non-null, as set by the
		// constructor.
		return objectData.getDocumentIcon().isDeletable();
	}
}
