/*
 * Animates a single coloured box inside a layout panel to show ongoing activity. Each tick call
 * moves the box one step through a four-step cycle and animates the move over 300 ms. Growing and
 * shrinking the box in alternating colours shows the panel's own background colour behind it.
 * error stops the cycle at a full box showing a sad face.
 */
package com.calretro.pacs.modules.gwt.nyui.client.ticker;

import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;

/**
 * Activity animation.
 * 
 */
public class ActivityTicker extends LayoutPanel {

	FlowPanel box1;

	Label label;

	/**
	 * Index of the next tick phase, 0 to 3; error resets it to 0.
	 */
	int step = 0;

	public ActivityTicker() {
		Resources.INSTANCE.cssActivityTicker().ensureInjected();

		box1 = new FlowPanel();
		label = new Label();

		box1.add(label);

		this.add(box1);

		this.setStyleName("ActivityTicker Color1");
		box1.setStyleName("Color1");
		label.setStyleName("Label");

		this.setWidgetTopHeight(box1, 0, Unit.PCT, 0, Unit.PCT);
		this.setWidgetLeftWidth(box1, 0, Unit.PCT, 100, Unit.PCT);
	}

	
	/**
	 * Snaps the box to full size with no animation, so the face stays visible until the next tick
	 * clears it.
	 */
	public void error(){
		step = 0;
		
		this.setWidgetTopHeight(box1, 0, Unit.PCT, 100, Unit.PCT);
		this.setWidgetLeftWidth(box1, 0, Unit.PCT, 100, Unit.PCT);
		box1.setStyleName("Color1");
		this.forceLayout();
		label.setText(":(");
	}
	
	public void tick() {
		switch (step) {
		case 0:
			label.setText("");
			
			this.setWidgetTopHeight(box1, 0, Unit.PCT, 0, Unit.PCT);
			this.setWidgetLeftWidth(box1, 0, Unit.PCT, 100, Unit.PCT);
			box1.setStyleName("Color1");
			// Applies the zero-height start position at once, so that animate grows the box from
			// the top instead of from its previous layout.
			this.forceLayout();
			this.setWidgetTopHeight(box1, 0, Unit.PCT, 100, Unit.PCT);
			this.setWidgetLeftWidth(box1, 0, Unit.PCT, 100, Unit.PCT);
			
			break;
		case 1:
			this.setStyleName("ActivityTicker Color2");
			this.setWidgetTopHeight(box1, 0, Unit.PCT, 100, Unit.PCT);
			// Shrinks the box to zero width at the right edge, revealing the panel's Color2
			// background.
			this.setWidgetLeftWidth(box1, 100, Unit.PCT, 0, Unit.PCT);
			break;
		case 2:
			// Starts the box collapsed at the bottom and grows it upward in Color2.
			this.setWidgetTopHeight(box1, 100, Unit.PCT, 0, Unit.PCT);
			this.setWidgetLeftWidth(box1, 0, Unit.PCT, 100, Unit.PCT);
			box1.setStyleName("Color2");
			this.forceLayout();
			this.setWidgetTopHeight(box1, 0, Unit.PCT, 100, Unit.PCT);
			this.setWidgetLeftWidth(box1, 0, Unit.PCT, 100, Unit.PCT);
			break;
		case 3:
			this.setStyleName("ActivityTicker Color1");
			this.setWidgetTopHeight(box1, 0, Unit.PCT, 100, Unit.PCT);
			this.setWidgetLeftWidth(box1, 0, Unit.PCT, 0, Unit.PCT);
			break;
		default:
			break;
		}

		// Animates the layout changes set in the chosen step.
		this.animate(300);
		// Wraps the step, for example 3 goes to 0, so the four phases repeat.
		step = ++step % 4;
	}

}
