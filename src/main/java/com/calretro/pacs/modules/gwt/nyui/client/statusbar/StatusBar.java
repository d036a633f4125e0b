/*
 * Shows one line of sanitized status text in a styled bar, tagged with a State style such as
 * ERROR. When the text is wider than the bar, a repeating timer slides the label left and back so
 * the hidden part becomes visible, and the LEFT transition animates each move.
 */
package com.calretro.pacs.modules.gwt.nyui.client.statusbar;

import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.datastructure.XhtmlSanitizer;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;

import java.util.Arrays;
import java.util.List;

public class StatusBar extends FlowPanel {
	public static enum State {
		ERROR,
		DEFAULT
	}
	
	HTML textLabel;
	/**
	 * Pixels by which the label is wider than the bar; for a 500px label in a 400px bar this is
	 * 100, so the label swings between 0 and -100px.
	 */
	int scrollOffset;
	Timer scrollTimer;
	
	public StatusBar() {
		setStyleName("StatusBar");
		textLabel = new HTML();
		textLabel.setStyleName("TextyText");
		add(textLabel);
		Animator.addTransitionProperty(textLabel, Arrays.asList(new Animator.Transition(Animator.CssProperty.LEFT, new Animator.TransitionTiming(3000,0))));
	}
	public void clear() {
		setText("");
		setState(State.DEFAULT);
	}
	public void setState(State state) {
		setStyleName("StatusBar " + state.toString());
	}
	public void setText(String text) {
		setText(text, State.DEFAULT);
	}
	public void setText(String text, State state) {
		setStyleName("StatusBar " + state.toString());
		textLabel.removeStyleName("MultiLine");
		textLabel.setText(XhtmlSanitizer.sanitize(text));
		scrollOffset = textLabel.getOffsetWidth() - getOffsetWidth();
		if(scrollOffset > 0) {
			// text is wider than the bar: scroll it back and forth
			scrollTimer = new Timer() {
				@Override
				public void run() {
					// A negative offset means the label is currently scrolled left, so the next
					// tick returns it to 0.
					if(textLabel.getElement().getOffsetLeft() < 0) {
						textLabel.getElement().getStyle().setLeft(0, Style.Unit.PX);
					} else {
						textLabel.getElement().getStyle().setLeft(-scrollOffset, Style.Unit.PX);
					}
				}
			};
			scrollTimer.scheduleRepeating(3000);
		} else {
			if(scrollTimer != null) {
				scrollTimer.cancel();
			}
			// Resets the position so text that used to scroll is not left shifted.
			textLabel.getElement().getStyle().setLeft(0, Style.Unit.PX);
		}
	}
	public void setText(List<String> textlines) {
		setText(textlines, State.DEFAULT);
	}
	/**
	 * Joins lines with " // ", so ["a","b"] becomes "a // b" and an empty list becomes "".
	 */
	public void setText(List<String> textlines, State state) {
		String message = "";
		for(int i=0; i<textlines.size(); i++) {
			message += textlines.get(i);
			if(i != textlines.size() - 1) {
				message += " // ";
			}
		}
		setText(message,state);
	}
}
