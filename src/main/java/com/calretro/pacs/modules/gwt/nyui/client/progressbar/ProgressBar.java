package com.calretro.pacs.modules.gwt.nyui.client.progressbar;

import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;

import java.util.Arrays;

/**
 * ProgressBar
 * 
 */
public class ProgressBar extends Composite {

	private static NumberFormat numberFormat = NumberFormat.getFormat("0");
	private FlowPanel base;
	private HTML bar;
	private Label text;
	private int minimum = 0, maximum = 100, value = 0;
	
	public ProgressBar() {
		// The style sheet must be injected before the "ProgressBar", "Bar" and "Label" class names
		// have any effect.
		Resources.INSTANCE.cssProgressBar().ensureInjected();
		base = new FlowPanel();
		base.setStyleName("ProgressBar");
		bar = new HTML();
		bar.setStyleName("Bar");
		Animator.addTransitionProperty(bar, Arrays.asList(new Animator.Transition(Animator.CssProperty.WIDTH, new Animator.TransitionTiming())));
		base.add(bar);
		text = new Label();
		text.setStyleName("Label");
		base.add(text);
		update(value);
		initWidget(base);
	}
	 
	/**
	 * Sets the bar width and the label to the percentage of the given value within the range.
	 */
	private void update(int currentValue) {
		// Equal minimum and maximum make the divisor zero, so the float result is NaN or infinite
		// rather than an exception. Example: range 0..100, value 25 gives 0.25, then 25.
		float percentage = ((float)(currentValue-minimum) / (float)(maximum - minimum));
		percentage *= 100;
		bar.setWidth(percentage + "%");
		text.setText(numberFormat.format(percentage)+"%");		
	}

	/**
	 * @return the minimum
	 */
	public int getMinimum() {
		return minimum;
	}
	
	/**
	 * @param minimum the minimum to set
	 */
	public void setMinimum(int minimum) {
		this.minimum = minimum;
		// Only pulls the value up to the new minimum; a minimum above the maximum is not rejected.
		value = Math.max(minimum, value);
		update(value);
	}

	/**
	 * @return the maximum
	 */
	public int getMaximum() {
		return maximum;
	}

	/**
	 * @param maximum the maximum to set
	 */
	public void setMaximum(int maximum) {
		this.maximum = maximum;
		value = Math.min(value, maximum);
		update(value);
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(int value) {
		// Clamps into [minimum, maximum]. Example: range 0..100, value 150 is stored as 100.
		this.value = Math.min(Math.max(minimum, value),maximum);
		update(this.value);
	}

	/**
	 * Sets a value for the progress bar and also a new message
	 * @param value
	 * @param msg
	 */
	public void setText(int value, String msg) {
		// Unlike setValue, the value is not clamped to the range here, so the width can go below
		// 0% or above 100%.
		this.value = value;
		update(value);
		// Runs after update so the message replaces the percentage text that update just wrote.
		text.setText(msg);		
	}
}
