/*
 * Lets the user enter accession numbers, shows each as a colored line with an object count, and
 * reports selection, removal and enabled state through callbacks from the caller. Both
 * AccessionAdd rows call addAccesion, which rejects empty, duplicate or over-capacity entries,
 * takes a color whose hue stands apart from recent ones, and builds an AccessionLine whose delete
 * button calls removeAccession. Free colors wait in the colors queue, taken ones sit in
 * usedColors, and removal or reset hands them back. The second input row shows only while the list
 * is empty.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.DistinguishableColors;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.selectioncolor.HasSelectionColor;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.canvas.dom.client.CssColor;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

public class SplitActionWidget extends VerticalPanel {

	/**
	 * Holds only AccessionLine widgets; addAccesion, removeAccession, enableAdding and reset cast
	 * each child to AccessionLine.
	 */
	FlowPanel accessionContainer;
	/**
	 * Input row that stays visible; it is mandatory except while two or more lines exist, and it
	 * receives leftover text after the first add.
	 */
	AccessionAdd editContainer;
	/**
	 * Second input row, removed from the panel when the first line is added and inserted again at
	 * the top when the list becomes empty.
	 */
	AccessionAdd editContainer2;

	/**
	 * Receives a line both when it is clicked while adding is enabled and when it is removed or
	 * reset; it may stay null, and each call site checks for that.
	 */
	Callback<AccessionLine, Throwable> callback;

	ObjectLine bottomLine;

	/**
	 * Gets true when the list reaches two lines and false when it drops back to one or is reset;
	 * it is called without a null check.
	 */
	private Callback<Boolean, Throwable> setEnableCallback;

	/**
	 * Refers to the DistinguishableColors list itself, which the constructor shuffles in place;
	 * its size also caps the number of lines.
	 */
	private List<String> colorsAvailable = DistinguishableColors.colorList;
	/**
	 * Free colors in the order they will be tried; its size equals the list size minus the current
	 * lines, since each add takes one out and each removal puts one back.
	 */
	private Queue<String> colors;
	/**
	 * Called with null when a label of the bottom line is clicked while selection is enabled.
	 */
	private Callback<Void, Throwable> selectAllCallback;

	public static class Accession {
		private String accNo;
		private CssColor color;

		public Accession(String accNo, CssColor color) {
			setAccNo(accNo);
			setColor(color);
		}

		public String getAccNo() {
			return accNo;
		}

		public void setAccNo(String accNo) {
			this.accNo = accNo;
		}

		public CssColor getColor() {
			return color;
		}

		public void setColor(CssColor color) {
			this.color = color;
		}

	}

	public static class AccessionLine extends FlowPanel implements HasSelectionColor {
		private Label label;
		private HTMLPanel colorPanel;
		private Accession acc;
		private ImageButton delete;
		private ImageButton addition;
		private ImageButtonToggle reports;
		private Label objNoLabel;
		/**
		 * Shown in objNoLabel, with zero shown as blank; decreases are not clamped, so the count
		 * can go negative.
		 */
		private int objNo = 0;
		/**
		 * Kept so enableAdding can switch this handler on together with the addition button.
		 */
		private ClickHandlerACCN clickHandler;

		public AccessionLine(Accession acc) {
			this.acc = acc;
			colorPanel = new HTMLPanel("");
			colorPanel.getElement().getStyle().setBackgroundColor(acc.getColor().toString());
			label = new Label(acc.getAccNo());
			reports = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
			delete = new ImageButton(ImageButtonType.DELETE, Messages.INSTANCE.BUTTON_DELETE());
			addition = new ImageButton(ImageButtonType.ADD_FOLDER, Messages.INSTANCE.SPLIT_ASSIGN_TO_STUDY());
			addition.setEnabled(false);
			objNoLabel = new Label("");
			/*
			 * StyleName
			 */
			setStyleName("AccessionLine");
			colorPanel.setStyleName("Color");
			label.setStyleName("Label");
			objNoLabel.setStyleName("ObjNumber");

			makeContent();

			objNoLabel.setTitle(Messages.INSTANCE.SPLIT_NUMBER_OF_OBJECTS());
			delete.setTitle(Messages.INSTANCE.SPLIT_REMOVE_STUDY());

			Animator.addTransitionProperty(this, Arrays.asList(new Animator.Transition(Animator.CssProperty.MAXHEIGHT, new Animator.TransitionTiming())));

			// Starts collapsed at zero height; the attach handler below raises maxHeight so the
			// registered MAXHEIGHT transition animates the row open.
			getElement().getStyle().setProperty("maxHeight", "0em");

			addAttachHandler(new AttachEvent.Handler() {

				@Override
				public void onAttachOrDetach(AttachEvent event) {
					if (event.isAttached()) {
						// force a layout before expanding so the transition runs
						getElement().getOffsetHeight();
						getElement().getStyle().setProperty("maxHeight", "3em");
					}
				}
			});

		}

		private void makeContent() {
			clear();
			add(colorPanel);
			add(label);
			add(objNoLabel);
			add(delete);
			add(addition);
		}

		public Accession getAccession() {
			return acc;
		}

		/**
		 * addAccesion also registers this same handler as a DOM click handler on the whole line.
		 */
		public void setAdditionHandler(ClickHandlerACCN clickHandler) {
			this.clickHandler = clickHandler;
			addition.addClickHandler(clickHandler);
		}

		public void setDeleteHandler(ClickHandler clickHandler) {
			delete.addClickHandler(clickHandler);
		}

		public void setNumberOfObjects(int objNo) {
			this.objNo = objNo;
			updateNumberOfObjectsLabel();
		}

		public void updateNumberOfObjectsLabel() {
			objNoLabel.setText("" + (objNo == 0 ? "" : objNo));
		}

		public boolean isCopyReportsChecked() {
			return reports.isDown();
		}

		public void increaseObjectCount() {
			increaseObjectCount(1);
		}

		public void increaseObjectCount(int inc) {
			objNo = objNo + inc;
			updateNumberOfObjectsLabel();
		}

		public void decreaseObjectCount() {
			decreaseObjectCount(1);
		}

		public void decreaseObjectCount(int dec) {
			objNo = objNo - dec;
			updateNumberOfObjectsLabel();
		}

		@Override
		public CssColor getColor() {
			return acc.getColor();
		}

	}

	/**
	 * Bottom row showing the count of unassigned objects; it is an inner, not static, class
	 * because its click handler calls the outer selectAllCallback.
	 */
	public class ObjectLine extends FlowPanel {
		private Label remaining;
		private Label count;
		private boolean enabled = false;

		/**
		 * The clickable style is present only while clicks are acted on, so the look matches the
		 * enabled flag.
		 */
		public void setEnabled(boolean b) {
			enabled = b;
			if (b) {
				remaining.addStyleName("clickable");
				count.addStyleName("clickable");
			} else {
				remaining.removeStyleName("clickable");
				count.removeStyleName("clickable");
			}
		}

		public ObjectLine() {
			remaining = new Label(Messages.INSTANCE.SPLIT_UNASSIGNED_OBJECTS());
			remaining.addStyleName("Labels");
			remaining.setTitle(Messages.INSTANCE.SPLIT_SELECT_ALL());
			count = new Label();
			count.addStyleName("Labels");
			count.setTitle(Messages.INSTANCE.SPLIT_SELECT_ALL());
			ClickHandler ch = new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {
					// Clicks while disabled are ignored rather than unregistered, so setEnabled
					// can toggle freely.
					if (enabled) {
						selectAllCallback.onSuccess(null);
					}

				}
			};
			remaining.addClickHandler(ch);
			count.addClickHandler(ch);
			add(remaining);
			add(count);
		}

		public void setCount(int c) {
			count.setText("" + c);
		}
	}

	/**
	 * Text box plus add button; the button asks the owning SplitActionWidget to add the typed
	 * number, and addAccesion then refills or clears the box.
	 */
	public static class AccessionAdd extends FlowPanel {
		private TextWidget accessionNoBox = new TextWidget(Messages.INSTANCE.SPLIT_NEW_ACCNO(), false, true);
		private ImageButton plusButton;

		public AccessionAdd(SplitActionWidget widget) {

			accessionNoBox.setMaxLength(16);
			accessionNoBox.setMandatory(true);
			accessionNoBox.addStyleName("AccessionEditBox");
			accessionNoBox.addHandler(new ModifiedHandler() {

				@Override
				public void onModified(ModifiedEvent event) {
					// plusButton is assigned further down, which works because this handler only
					// runs on later edits; the button is enabled exactly when the box holds text.
					plusButton.setEnabled(accessionNoBox.getValue() != null && accessionNoBox.getValue().length() > 0);
					accessionNoBox.setAsOriginal();
				}
			}, ModifiedEvent.getType());
			plusButton = new ImageButton(ImageButtonType.SELECTION, Messages.INSTANCE.BUTTON_ADD());
			plusButton.setEnabled(false);
			plusButton.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {
					if (accessionNoBox.isEmpty()) {
						return;
					}
					widget.addAccesion(accessionNoBox.getValue());
				}
			});

			add(accessionNoBox);
			add(plusButton);

		}

		public void setMandatory(boolean m) {
			accessionNoBox.setMandatory(m);
		}

		public void clearInput() {
			accessionNoBox.setValue("");
			plusButton.setEnabled(false);
		}

	}

	/**
	 * The first callback becomes the enable callback, the second the select-all callback.
	 */
	public SplitActionWidget(Callback<Boolean, Throwable> callback, Callback<Void, Throwable> callback2) {
		setEnableCallback = callback;
		selectAllCallback = callback2;
		// Seeded with the list size, so every construction draws the same sequence of swap
		// offsets.
		Random random = new Random(colorsAvailable.size());

		colors = new LinkedList<String>();
		for (int index = 0; index < colorsAvailable.size(); index++) {
			// Fisher-Yates shuffle: each position swaps with a random position from itself to the
			// end, e.g. with 5 colors index 0 picks from 0..4 and index 4 only from itself.
			Collections.swap(colorsAvailable, index, index + random.nextInt(colorsAvailable.size() - index));
		}
		// Put them all into a queue
		for (int index = 0; index < colorsAvailable.size(); index++) {
			// getNewColor polls from the front of this queue and re-appends rejected candidates at
			// the tail.
			colors.add(colorsAvailable.get(index));
		}

		accessionContainer = new FlowPanel();
		editContainer = new AccessionAdd(this);
		editContainer2 = new AccessionAdd(this);
		bottomLine = new ObjectLine();

		/*
		 * StyleName
		 */

		setStyleName("SplitActionWidget");
		accessionContainer.setStyleName("AccessionContainer");
		editContainer.setStyleName("EditWrapper");
		editContainer2.setStyleName("EditWrapper");
		bottomLine.setStyleName("EditWrapper");
		bottomLine.addStyleName("Remaining");

		// Initial order is the list, the two input rows, then the bottom line.
		add(accessionContainer);
		add(editContainer);
		add(editContainer2);
		add(bottomLine);

	}

	public void setRemainingObjects(int count) {
		bottomLine.setCount(count);
	}

	private List<String> usedColors = new ArrayList<String>();

	/**
	 * Returns a color to the back of the free queue; the string must equal the one stored by
	 * addColor for the usedColors entry to be removed.
	 */
	private void removeColor(String color) {
		usedColors.remove(color);
		colors.add(color);
	}

	private void addColor(String color) {
		// Newest first, so indexes 0..step-1 in diffColorLoop are the most recent colors.
		usedColors.add(0, color);
	}

	/**
	 * Hex digit value; only uppercase A to F are mapped, and any other non-digit makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private int char2Int(char c) {
		if (c == 'A')
			return 10;
		if (c == 'B')
			return 11;
		if (c == 'C')
			return 12;
		if (c == 'D')
			return 13;
		if (c == 'E')
			return 14;
		if (c == 'F')
			return 15;

		return Integer.parseInt(c + "");
	}

	/**
	 * Reads a "#RRGGBB" string into red, green and blue values of 0..255, e.g. "#FF8000" gives
	 * 255, 128, 0.
	 */
	private int[] color2Int(String color) {
		int[] ret = new int[3];

		ret[0] = char2Int(color.charAt(1)) * 16 + char2Int(color.charAt(2));
		ret[1] = char2Int(color.charAt(3)) * 16 + char2Int(color.charAt(4));
		ret[2] = char2Int(color.charAt(5)) * 16 + char2Int(color.charAt(6));

		return ret;
	}

	/**
	 * Returns hue in degrees 0..360, saturation 0..1 and value as the raw 0..255 maximum; black
	 * returns hue -1, and a gray other than black has delta 0, so the hue division gives NaN.
	 */
	private float[] rgb2hsv(int[] rgb) {
		int r = rgb[0];
		int g = rgb[1];
		int b = rgb[2];

		float min, max, delta;

		min = Math.min(Math.min(r, g), b);
		max = Math.max(Math.max(r, g), b);

		float s, v, h;
		v = max;
		delta = max - min;

		if (max != 0) {
			s = delta / max;
		} else {
			s = 0;
			h = -1;
			return new float[] { h, s, v };
		}

		// Each branch places the hue in a sector around the dominant channel: red near 0, green
		// near 2 (120 degrees), blue near 4 (240 degrees) before the multiplication by 60.
		if (r == max) {
			h = (g - b) / delta;
		} else if (g == max) {
			h = 2 + (b - r) / delta;
		} else {
			h = 4 + (r - g) / delta;
		}
		h *= 60;
		if (h < 0) {
			h += 360;
		}

		return new float[] { h, s, v };

	}

	/**
	 * Gives the hue distance to the index-th most recent used color, or 9999 when fewer colors are
	 * used. Only hue counts, without wrap-around: #FF0000 (hue 0) against #00FF00 (hue 120) gives
	 * 120, and hues 350 and 10 give 340.
	 */
	private int diffColor(String color, int index) {
		if (usedColors.size() <= index) {
			return 9999;
		}
		int ret = 0;
		int[] c1 = color2Int(color);
		int[] c2 = color2Int(usedColors.get(index));
		float[] hsv1 = rgb2hsv(c1);
		float[] hsv2 = rgb2hsv(c2);
		// The compound assignment casts the float to int, truncating it; a NaN hue from a gray
		// becomes 0.
		ret += Math.abs(hsv1[0] - hsv2[0]);

		return ret;

	}

	/**
	 * Smallest hue distance to the step most recent colors; with no color used yet it stays 9999,
	 * and a step below 1 gives 0.
	 */
	private int diffColorLoop(String color, int step) {
		if (step < 1) {
			return 0;
		}
		int ret = 9999;
		for (int i = 0; i < step; i++) {
			ret = Math.min(ret, diffColor(color, i));
		}
		return ret;
	}

	/**
	 * Minimum hue distance in degrees for a candidate to be taken at once.
	 */
	private static int THRESHOLD = 150;

	/**
	 * Tries every free color against the last three used colors, then the last two, then the last
	 * one, and takes the first whose distance exceeds THRESHOLD. If none passes, it takes the
	 * candidate with the smallest distance seen over all rounds.
	 */
	private CssColor getNewColor() {
		Debug.console("Looking for new color");
		// Fixed before polling so each round visits each queued color once; rejected colors go
		// back to the tail, keeping the order for the next round.
		int left = colors.size();
		String tmp;
		int min_dist = 10000;
		String min_val = null;
		// compare against the last few used colors, relaxing the check each round
		for (int step = 3; step > 0; step--) {
			for (int i = 0; i < left; i++) {
				tmp = colors.poll();
				int dist = diffColorLoop(tmp, step);
				if (dist > THRESHOLD) {
					Debug.console("Found a good one with step: " + step);
					addColor(tmp);
					return CssColor.make(tmp);
				}
				if (dist < min_dist) {
					min_dist = dist;
					min_val = tmp;
				}
				colors.add(tmp);
			}
		}
		Debug.console("Found none, using minimum");
		// The fallback color is still in the queue, so it is removed by value here.
		colors.remove(min_val);
		addColor(min_val);
		return CssColor.make(min_val);
	}

	public void addAccesion(String accessionNo) {
		// The capacity check keeps at least one free color in the queue, so getNewColor has a
		// candidate.
		if (accessionNo == null || accessionNo.isEmpty() || accessionContainer.getWidgetCount() >= colorsAvailable.size()) {
			return;
		}
		// Duplicate accession numbers are ignored, compared exactly with equals.
		for (int i = 0; i < accessionContainer.getWidgetCount(); i++) {
			if (((AccessionLine) accessionContainer.getWidget(i)).getAccession().getAccNo().equals(accessionNo)) {
				return;
			}
		}

		CssColor color = getNewColor();

		final AccessionLine accessionLine = new AccessionLine(new Accession(accessionNo, color));

		ClickHandlerACCN addclick = new ClickHandlerACCN(accessionLine);

		accessionLine.setAdditionHandler(addclick);
		// Clicks anywhere on the line select it, not only clicks on the addition button; the
		// handler stays inert until enableAdding turns it on.
		accessionLine.addDomHandler(addclick, ClickEvent.getType());

		accessionLine.setDeleteHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				removeAccession(accessionLine);

			}
		});

		accessionContainer.add(accessionLine);

		String text = "";
		// On the first line, the second input row is removed, the text left in whichever box was
		// not used for this add moves into the first box, and the second box is cleared.
		if (accessionContainer.getWidgetCount() == 1) {
			remove(editContainer2);
			text = editContainer.accessionNoBox.getValue();
			if (accessionNo.equals(text)) {
				text = editContainer2.accessionNoBox.getValue();
			}
			editContainer2.clearInput();
		} else if (accessionContainer.getWidgetCount() == 2) {
			// From two lines on, the first box is optional and the enable callback gets true.
			editContainer.setMandatory(false);
			setEnableCallback.onSuccess(true);
		}

		// For the second and later adds text is empty, so the first box is cleared and its button
		// disabled.
		editContainer.accessionNoBox.setValue(text);
		editContainer.plusButton.setEnabled(text != null && text.length() > 0);

	}

	/**
	 * Forwards a click on its line to the selection callback; it starts disabled, and only
	 * enableAdding switches it on.
	 */
	public class ClickHandlerACCN implements ClickHandler {

		private boolean enabled = false;

		private AccessionLine accessionLine;

		public ClickHandlerACCN(AccessionLine accn) {
			accessionLine = accn;
		}

		public void setEnabled(boolean b) {
			enabled = b;
		}

		@Override
		public void onClick(ClickEvent event) {
			if (!enabled) {
				return;
			}
			if (callback != null) {
				callback.onSuccess(accessionLine);
			}
		}
	}

	/**
	 * Removes the line, frees its color and notifies the selection callback, then adjusts the
	 * input rows: dropping to one line makes the first box mandatory and sends false, and an empty
	 * list brings back the second row at the top.
	 */
	public void removeAccession(AccessionLine accessionLine) {
		for (int i = 0; i < accessionContainer.getWidgetCount(); i++) {
			if (((AccessionLine) accessionContainer.getWidget(i)).equals(accessionLine)) {
				accessionContainer.remove(i);
			}
		}

		removeColor(accessionLine.getAccession().getColor().toString());

		if (callback != null) {
			callback.onSuccess(accessionLine);
		}
		if (accessionContainer.getWidgetCount() == 1) {
			editContainer.setMandatory(true);
			setEnableCallback.onSuccess(false);
		} else if (accessionContainer.getWidgetCount() == 0) {
			insert(editContainer2, 0);
		}
	}

	public void registerSelectionCallback(Callback<AccessionLine, Throwable> callback) {
		this.callback = callback;
	}

	public void enableSelection(boolean b) {
		bottomLine.setEnabled(b);
	}

	/**
	 * Affects only lines present now; lines added later start with adding disabled.
	 */
	public void enableAdding(boolean b) {
		for (int i = 0; i < accessionContainer.getWidgetCount(); i++) {
			AccessionLine accessionLine = (AccessionLine) accessionContainer.getWidget(i);
			accessionLine.addition.setEnabled(b);
			accessionLine.clickHandler.setEnabled(b);
		}
	}

	/**
	 * Removes lines from the front one by one, freeing each color and notifying the callback for
	 * each, then restores the single-line input state and shows the second row at the top.
	 */
	public void reset() {
		while (accessionContainer.getWidgetCount() > 0) {
			AccessionLine accessionLine = (AccessionLine) accessionContainer.getWidget(0);
			accessionContainer.remove(0);
			removeColor(accessionLine.getAccession().getColor().toString());
			if (callback != null) {
				callback.onSuccess(accessionLine);
			}
		}

		editContainer.setMandatory(true);
		setEnableCallback.onSuccess(false);
		insert(editContainer2, 0);
	}

}
