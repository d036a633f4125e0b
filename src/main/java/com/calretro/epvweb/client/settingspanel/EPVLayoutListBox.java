/*
 * Presents an editable text box for a layout name, together with a dropdown list built from
 * ERSettings.LAYOUTS_LIST. Clicking the box toggles the dropdown. A closed dropdown is built as a
 * bordered, scrollable panel with one text box per list entry, and an open one is removed through
 * hidePopup. Picking an entry copies its text into the main box, closes the dropdown and hands the
 * text to the owning EPVSettingsPanel through buttonCheck. Each key release also hands the text
 * on, while a value change must first pass contentCheck, which rejects nine characters and puts
 * back the saved backup text.
 */
package com.calretro.epvweb.client.settingspanel;

import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.ColorMath;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextBox;

//-----------------------------------------------------------------------------
public class EPVLayoutListBox
	extends AbsolutePanel
{
	/**
	 * The open dropdown, or null while it is closed; hidePopup detaches it and sets it back to
	 * null.
	 */
	SimplePanel pop;
	/**
	 * The editable box holding the current layout name; the dropdown rows are separate boxes that
	 * only copy their text into it.
	 */
	TextBox tb;
	/**
	 * True while the dropdown is attached; it decides whether the next click on tb builds the
	 * dropdown or removes it.
	 */
	boolean click=false;
	/**
	 * This panel's own element; its inline width is copied to the dropdown, its scroll area and
	 * every row so they line up with the panel.
	 */
	Element element;
	/**
	 * Receives the current text through buttonCheckL and supplies the height that limits the
	 * dropdown.
	 */
	EPVSettingsPanel parent;
	
//-----------------------------------------------------------------------------
	public EPVLayoutListBox(final EPVSettingsPanel s)
	{
		parent=s;
		element=this.getElement();

		tb = new TextBox();
		tb.getElement().getStyle().setColor(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR));
		tb.getElement().getStyle().setBackgroundColor(ColorMath.HEX_COLOR(ERSettings.BACKGROUND_COLOR));
		tb.getElement().getStyle().setFontSize(16.0, Style.Unit.PX);
		tb.getElement().getStyle().setBorderColor(ColorMath.HEX_COLOR(ERSettings.MENU_COLOR));

		tb.addValueChangeHandler(new ValueChangeHandler() {
			public void onValueChange(ValueChangeEvent event) {
				// Only text that passes contentCheck is handed on; on failure contentCheck has
				// already restored the backup text.
				if(contentCheck())buttonCheck();
			}
		});
		
		tb.addKeyUpHandler(new KeyUpHandler() {
			public void onKeyUp(KeyUpEvent event) {
				// Runs on every key release without validation, so the parent also sees partial
				// and unchecked text while the user types.
				buttonCheck();
			}
		});
		
		// Starts on the second entry (index 1) when the list has at least two entries; with zero
		// or one entry the box starts empty.
		if(ERSettings.LAYOUTS_LIST.size()>=2)tb.setText(ERSettings.LAYOUTS_LIST.get(1));
		

		tb.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				// The dropdown is rebuilt from the current list on every opening, so changes to
				// LAYOUTS_LIST show the next time it opens.
				if(!click){
					pop = new SimplePanel();
					
					pop.getElement().getStyle().clearPadding();
					pop.getElement().getStyle().clearBorderWidth();
					pop.getElement().getStyle().setBorderStyle(com.google.gwt.dom.client.Style.BorderStyle.SOLID);
					pop.getElement().getStyle().setBorderWidth(1,Style.Unit.PX);
					pop.getElement().getStyle().setBorderColor(ColorMath.HEX_COLOR(ERSettings.MENU_COLOR));
					pop.setWidth(element.getStyle().getWidth());
					// Caps the height at the space left below the text box within the parent's
					// height: a 600px parent with the box at top 100 and 24px tall gives
					// 600-(100+24)=476px.
					pop.getElement().getStyle().setProperty("maxHeight",(parent.getOffsetHeight()-(tb.getAbsoluteTop()+tb.getOffsetHeight()))+"px");

					final AbsolutePanel ap = new AbsolutePanel();
					ap.setWidth(element.getStyle().getWidth());
					ap.getElement().getStyle().setBackgroundColor(ColorMath.HEX_COLOR(ERSettings.BACKGROUND_COLOR));
					// Lets the rows scroll once they exceed the same max height set on the outer
					// panel.
					ap.getElement().getStyle().setOverflow(com.google.gwt.dom.client.Style.Overflow.AUTO);
					ap.getElement().getStyle().setProperty("maxHeight",(parent.getOffsetHeight()-(tb.getAbsoluteTop()+tb.getOffsetHeight()))+"px");
					
					for(int i=0; i<ERSettings.LAYOUTS_LIST.size(); i++){
						final HorizontalPanel hp = new HorizontalPanel();
						// Shadows the field tb inside the loop, which is why the selection handler
						// reaches the main box through EPVLayoutListBox.this.tb.
						final TextBox tb;
						tb=new TextBox();
						tb.getElement().getStyle().setColor(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR));
						tb.getElement().getStyle().setFontSize(16.0, Style.Unit.PX);
						tb.getElement().getStyle().setPadding(0, Style.Unit.PX);
						tb.getElement().getStyle().setBorderWidth(0, Style.Unit.PX);
						tb.setText(ERSettings.LAYOUTS_LIST.get(i));
						tb.getElement().getStyle().setBackgroundColor(ColorMath.HEX_COLOR(ERSettings.BACKGROUND_COLOR));

						tb.addMouseOverHandler(new MouseOverHandler() {
							@Override
							public void onMouseOver(MouseOverEvent event) {
								// Takes the row from the event source instead of a captured
								// variable, so the same handler code works for whichever row
								// fired.
								TextBox tb = (TextBox) event.getSource();
								tb.getElement().getStyle().setBackgroundColor(ColorMath.HEX_COLOR(ERSettings.MENU_COLOR));
							}
						});
						tb.addMouseOutHandler(new MouseOutHandler() {
							@Override
							public void onMouseOut(MouseOutEvent event) {
								TextBox tb = (TextBox) event.getSource();
								tb.getElement().getStyle().setBackgroundColor(ColorMath.HEX_COLOR(ERSettings.BACKGROUND_COLOR));
							}
						});
						tb.addClickHandler(new ClickHandler(){
							@Override
							public void onClick(ClickEvent event) {
								// Copies the row text, closes the dropdown and only then notifies
								// the parent, so the parent sees the chosen text; this path does
								// not go through contentCheck.
								EPVLayoutListBox.this.tb.setText(((TextBox) event.getSource()).getText());
								hidePopup();
								buttonCheck();
							}
						});
						tb.setWidth(element.getStyle().getWidth());
						hp.add(tb);
						ap.add(hp);
					}
					pop.add(ap);
					add(pop);
					// Set after the dropdown is attached, so the next click on tb takes the
					// closing branch.
					click=true;
				}
				else{
					hidePopup();
					// Saves the text that contentCheck restores on failure; backup changes only
					// here, when a second click closes the dropdown.
					backup=tb.getText();
				}
			}
		});
		add(tb);
	}

	/**
	 * Text saved when the dropdown was last closed by a click on tb; null until that first
	 * happens.
	 */
	private String backup;
	
//-----------------------------------------------------------------------------
	 boolean contentCheck(){
		// Fails if the text holds any of <, >, :, ", /, \, |, ? or *. For example, plan/a fails on
		// the slash, shows the alert, puts backup back into the box and returns false.
		String s=tb.getText();
		if( s.indexOf("<")==-1 && s.indexOf(">")==-1 && s.indexOf(":")==-1 && s.indexOf("\"")==-1 && s.indexOf("/")==-1 &&
			s.indexOf("\\")==-1 && s.indexOf("|")==-1 && s.indexOf("?")==-1 && s.indexOf("*")==-1){
			return true;
		}
		else{
			Window.alert("Usage of the following characters is forbidden:\n" +
					"<, >, :, \", /, \\, |, ?, *");
			tb.setText(backup);
			return false;
		}
	}

//-----------------------------------------------------------------------------
	 void buttonCheck(){
		// Hands the current text, unchanged, to the parent panel.
		parent.buttonCheckL(tb.getText());
	}
	 
//-----------------------------------------------------------------------------
	 void hidePopup(){
		 // Detaches the dropdown only if one exists, but always clears click so the next click on
		 // tb opens a fresh one.
		 if(pop!=null){
			 remove(pop);
			 pop=null;
			}
			click=false;
		}
}
