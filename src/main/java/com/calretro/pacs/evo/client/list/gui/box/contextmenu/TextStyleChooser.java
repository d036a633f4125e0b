/*
 * Builds a popup with five toggle buttons that choose italic, bold and one text decoration for a
 * list cell, and previews the choice on a sample widget taken from the menu. getPopupContent
 * creates the buttons and the sample, then presets them from the cell's current text-style string.
 * Clicks update the sample, and the decoration buttons switch each other off. getValue turns the
 * button states back into a style string and reset clears them, so both rely on getPopupContent
 * having run first.
 */
package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style.FontStyle;
import com.google.gwt.dom.client.Style.FontWeight;
import com.google.gwt.dom.client.Style.TextDecoration;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

public class TextStyleChooser extends PopupItemWithButtons implements ClickHandler {
	/**
	 * These tokens are what getValue writes, and getPopupContent finds them again by substring
	 * search in the cell's stored string.
	 */
	public static final String STYLE_ITALIC = "Italic";
	public static final String STYLE_BOLD = "Bold";

	public static final String STYLE_UNDERLINE = "Underline";
	public static final String STYLE_LINE_THROUGH = "Line-through";
	public static final String STYLE_OVERLINE = "Overline";
	
	/**
	 * The buttons are created anew on each getPopupContent call and are null before it, so the
	 * setters, getValue and reset need that call first.
	 */
	private ImageButtonToggle btnItalic;
	private ImageButtonToggle btnBold;
	private ImageButtonToggle btnUnderline;
	private ImageButtonToggle btnLineThrough;
	private ImageButtonToggle btnOverline;
	/**
	 * Preview text whose style mirrors the buttons; its line height is tied to the menu height in
	 * pixels.
	 */
	private SampleWidget sampleWidget;
	

	public TextStyleChooser(ContextMenu menu, ContextTypeBaseForCells type) {
		super(menu, type);
	}

	@Override
	public Widget getPopupContent() {
        // Each button reports its clicks to this object's onClick.
        btnItalic = new ImageButtonToggle(ImageButtonType.TOGGLE_ITALIC, Messages.INSTANCE.CONTEXT_TEXTSTYLE_ITALIC(),this);
        btnBold = new ImageButtonToggle(ImageButtonType.TOGGLE_BOLD, Messages.INSTANCE.CONTEXT_TEXTSTYLE_BOLD(),this);
        btnUnderline = new ImageButtonToggle(ImageButtonType.TOGGLE_UNDERLINE, Messages.INSTANCE.CONTEXT_TEXTSTYLE_UNDERLINE(),this);
        btnLineThrough = new ImageButtonToggle(ImageButtonType.TOGGLE_LINE_THROUGH, Messages.INSTANCE.CONTEXT_TEXTSTYLE_LINETHROUGH(),this);
        btnOverline = new ImageButtonToggle(ImageButtonType.TOGGLE_OVERLINE, Messages.INSTANCE.CONTEXT_TEXTSTYLE_OVERLINE(),this);
        btnItalic.addStyleName("TextStyle");
        btnBold.addStyleName("TextStyle");
        btnUnderline.addStyleName("TextStyle");
        btnLineThrough.addStyleName("TextStyle");
        btnOverline.addStyleName("TextStyle");

        // Italic and bold sit directly in the row, the three decoration buttons share an inner
        // panel, and the sample comes last.
        FlowPanel panel = new FlowPanel();
        panel.setStyleName("FlexRow");
        panel.add(btnItalic);
        panel.add(btnBold);
        FlowPanel decorPanel = new FlowPanel();
		decorPanel.addStyleName("epserv-DataCell-Outer");
        decorPanel.add(btnUnderline);
        decorPanel.add(btnLineThrough);
        decorPanel.add(btnOverline);
        panel.add(decorPanel);
        panel.add(sampleWidget = menu.getSampleWidget(null));
        sampleWidget.getSampleStyle().setLineHeight(menu.getHeight(),Unit.PX);
        
        // Each token is searched separately: a string of "Italic", the separator and "Underline"
        // presses italic and underline and leaves bold, line-through and overline up. A null
        // string calls none of the setters.
        String style = menu.getCell().getTextStyles();
        if (style != null) {
			this.setItalic(style.contains(STYLE_ITALIC));
			this.setBold(style.contains(STYLE_BOLD));
			this.setUnderline(style.contains(STYLE_UNDERLINE));
			this.setLineThrough(style.contains(STYLE_LINE_THROUGH));
			this.setOverline(style.contains(STYLE_OVERLINE));
		}


        return panel;
	}

	/**
	 * Each setter moves its button and the sample's matching CSS property together, so button and
	 * preview agree; the three decoration setters all write the same text-decoration property.
	 */
	private void setItalic(boolean down) {
		btnItalic.setDown(down);
        sampleWidget.getSampleStyle().setFontStyle(down?FontStyle.ITALIC:FontStyle.NORMAL);
	}
	private void setBold(boolean down) {
		btnBold.setDown(down);
        sampleWidget.getSampleStyle().setFontWeight(down?FontWeight.BOLD:FontWeight.NORMAL);
	}
	private void setUnderline(boolean down) {
		btnUnderline.setDown(down);
        sampleWidget.getSampleStyle().setTextDecoration(down?TextDecoration.UNDERLINE:TextDecoration.NONE);
	}
	private void setLineThrough(boolean down) {
		btnLineThrough.setDown(down);
        sampleWidget.getSampleStyle().setTextDecoration(down?TextDecoration.LINE_THROUGH:TextDecoration.NONE);
	}
	private void setOverline(boolean down) {
		btnOverline.setDown(down);
        sampleWidget.getSampleStyle().setTextDecoration(down?TextDecoration.OVERLINE:TextDecoration.NONE);
	}
	
	@Override
	public void onClick(ClickEvent event) {
		// Only the five toggles report here, so the source is compared by identity to pick which
		// style to refresh from that button's new state.
		if (event.getSource() instanceof ImageButtonToggle) {
			ImageButtonToggle button = (ImageButtonToggle) event.getSource();
			if (this.btnItalic == button) {
		        sampleWidget.getSampleStyle().setFontStyle(btnItalic.isDown()?FontStyle.ITALIC:FontStyle.NORMAL);
			} else if (this.btnBold == button) {
		        sampleWidget.getSampleStyle().setFontWeight(btnBold.isDown()?FontWeight.BOLD:FontWeight.NORMAL);
			} else {
				if (this.btnUnderline == button) {
			        sampleWidget.getSampleStyle().setTextDecoration(btnUnderline.isDown()?TextDecoration.UNDERLINE:TextDecoration.NONE);				
				}
				if (this.btnLineThrough == button) {
			        sampleWidget.getSampleStyle().setTextDecoration(btnLineThrough.isDown()?TextDecoration.LINE_THROUGH:TextDecoration.NONE);				
				}
				if (this.btnOverline == button) {
			        sampleWidget.getSampleStyle().setTextDecoration(btnOverline.isDown()?TextDecoration.OVERLINE:TextDecoration.NONE);				
				}
				// Decorations are exclusive: after a decoration click the other two are released,
				// so at most one decoration button stays down.
				this.turnOffOther(button);
			}
		}
	}


	/**
	 * Only buttons other than the clicked one are released, and only if they are down. The sample
	 * already shows the clicked button's decoration, so it is not touched here.
	 */
	private void turnOffOther(ImageButtonToggle button) {
		if (this.btnUnderline != button && btnUnderline.isDown()) {
	        btnUnderline.setDown(false);			
		}
		if (this.btnLineThrough != button && btnLineThrough.isDown()) {
	        btnLineThrough.setDown(false);			
		}
		if (this.btnOverline != button && btnOverline.isDown()) {
	        btnOverline.setDown(false);			
		}
		
	}

	@Override
	protected String getValue() {
		StringBuffer sb = new StringBuffer();
		// order of styles is strict
		if (btnItalic.isDown()) {
			sb.append(STYLE_ITALIC);
		}
		if (btnBold.isDown()) {
			// The separator goes only between tokens, never before the first.
			if (sb.length() > 0) {
				sb.append(Const.FILTER_LIST_SEPARATOR);
			}
			sb.append(STYLE_BOLD);
		}
		// Only one decoration is written, chosen in the order underline, then line-through, then
		// overline. With italic and underline down, the result is Italic, the separator, then
		// Underline.
		if (btnUnderline.isDown()) {
			if (sb.length() > 0) {
				sb.append(Const.FILTER_LIST_SEPARATOR);
			}
			sb.append(STYLE_UNDERLINE);

		} else if (btnLineThrough.isDown()) {
			if (sb.length() > 0) {
				sb.append(Const.FILTER_LIST_SEPARATOR);
			}
			sb.append(STYLE_LINE_THROUGH);
			
		} else if (btnOverline.isDown()) {
			if (sb.length() > 0) {
				sb.append(Const.FILTER_LIST_SEPARATOR);
			}
			sb.append(STYLE_OVERLINE);
			
		}
		
		// When no button is down, the result is null rather than an empty string.
		return (sb.length() > 0 ? sb.toString() : null);
	}

	@Override
	protected void reset() {
		// Going through the setters clears the preview along with the buttons.
		this.setItalic(false);
		this.setBold(false);
		this.setUnderline(false);
		this.setLineThrough(false);
		this.setOverline(false);
	}
}
