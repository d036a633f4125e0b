/*
 * Builds a small clickable tile that pairs an image button with a count badge, and the typed
 * subclasses in this package set it up through the constructor. Callers change the badge with
 * setNumber or setData and toggle the tile with setEnabled. Click handlers added through
 * addClickHandler listen on the whole tile.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;

public class AdditionBox extends FlowPanel implements HasClickHandlers {
	protected Label labelNum;
	
	
	private FlowPanel listPanel;

    protected ImageButton button;
    FlowPanel numberPanel;

    /**
     * The icon's string form is added as an extra style name, so each button type can be styled on
     * its own. The badge starts at 0 until a count is set.
     */
    public AdditionBox(ImageButton imgButton, String title) {
        button=imgButton;
        button.addStyleName("addition");
        add(imgButton);
        
        numberPanel = new FlowPanel();
        numberPanel.add(labelNum=new Label("0"));
        numberPanel.setStyleName("epserv-detail-AdditionNumber");
        add(numberPanel);
        
        setStyleName("epserv-detail-additions");
        
        addStyleName(imgButton.getIcon().toString());
	}
    
    public ImageButton getButton() {
        return button;
    }

	/**
	 * Disabling hides the count badge as well as disabling the button, and enabling shows the
	 * badge again as a block.
	 */
	public void setEnabled(boolean enabled) {
		button.setEnabled(enabled);
		
		numberPanel.getElement().getStyle().setDisplay(enabled ? Style.Display.BLOCK : Style.Display.NONE);
	}
	
	public void setNumber(int num) {
		labelNum.setText(""+num);
	}
	
	
	public void setData(ArrayList<String> list) {
		if(list!=null) {
			labelNum.setText(""+list.size());
			listPanel.clear();
			for(String elem : list) {
				Label labelElem = new Label(elem);
				labelElem.setStyleName("epserv-detail-AdditionListelem");
				listPanel.add(labelElem);
			}
			
		}
	}

	/**
	 * The handler is registered on the tile's own DOM element, so clicks on the badge reach it as
	 * well as clicks on the button.
	 */
	@Override
	public HandlerRegistration addClickHandler(ClickHandler ch) {
		return addDomHandler(ch, ClickEvent.getType());
	}

    public void setAjaxState(Button.AjaxState state) {
        button.setAjaxState(state);
    }
	
	
}
