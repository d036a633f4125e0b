/*
 * A selectable thumbnail tile. It is a Composite around a FlowPanel that holds an image and a
 * SelectionColorVisual overlay, plus a BubblePopup whose content is a row of buttons (Delete,
 * Close). Clicking the tile toggles its selection and opens the popup, and each select or deselect
 * fires a ValueChangeEvent with the new flag. The tile also keeps a set of AccessionLine objects.
 * Every add, remove, replace or clear decrements or increments each affected line's object count,
 * drops the Selected style and repaints the overlay from a copy of the set. Subclasses set the
 * image and insert their own buttons at index 0 after calling this constructor.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.BubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.selectioncolor.SelectionColorVisual;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The Class FrameUIBase.
 */
public class FrameUIBase extends Composite implements HasValueChangeHandlers<Boolean> {

	/**
	 * Passed as the second argument to every Debug.console call in this class.
	 */
	private final boolean DEBUG = false;

	/** The selected. */
	private boolean selected = false;

	/** The accession set. */
	private Set<SplitActionWidget.AccessionLine> accessionSet = new HashSet<SplitActionWidget.AccessionLine>();

	/** The selection enabled. */
	private boolean selectionEnabled = true;

	/** The m handle reg. */
	private HandlerRegistration m_handleReg;

	/** The base. */
	protected FlowPanel base;

	/** The image. */
	protected Image image;

	/** The accession overlay. */
	private SelectionColorVisual accessionOverlay;

	/**
	 * Shown next to the tile on each click while a click handler is registered, and hidden by the
	 * Close button.
	 */
	private BubblePopup actionPopup;

	/**
	 * Instantiates a new frame ui base.
	 */
	public FrameUIBase() {
		m_handleReg = null;
		base = new FlowPanel();
		buttonContainer = new FlowPanel();
		accessionOverlay = new SelectionColorVisual();
		image = new Image();
		actionPopup = new BubblePopup();
		// Each transition uses a default TransitionTiming; the next line does the same for the
		// overlay's background.
		Animator.addTransitionProperty(image, Arrays.asList(new Animator.Transition(Animator.CssProperty.MAXWIDTH, new Animator.TransitionTiming()), new Animator.Transition(Animator.CssProperty.FILTER, new Animator.TransitionTiming()), new Animator.Transition(Animator.CssProperty.WEBKITFILTER, new Animator.TransitionTiming())));
		Animator.addTransitionProperty(accessionOverlay, Arrays.asList(new Animator.Transition(Animator.CssProperty.BACKGROUND, new Animator.TransitionTiming())));

		base.setStyleName("FrameImage");
		getButtonContainer().setStyleName("Buttons");
		image.setStyleName("Image");

		// m_handleReg is null here, so this registers exactly one tile click handler; that handler
		// does not touch close or delete, which are still null at this point.
		setDeleted(false);

		close = new ImageButton(ImageButtonType.CLOSE, "Close", new ClickHandler() {
			public void onClick(ClickEvent event) {
				closeActionPopup();
			}
		});
		// No click handler is attached here; callers reach this button through getDeleteButton().
		delete = new ImageButton(ImageButtonType.DELETE, "Delete");
		getButtonContainer().add(delete);
		getButtonContainer().add(close);

		// Stays hidden until setDeleteEnabled(true).
		delete.setVisible(false);

		base.add(image);
		base.add(accessionOverlay);
		actionPopup.setContent(getButtonContainer());

		// After this call, addStyleName/removeStyleName on this Composite act on base's element,
		// which is where the Selected style is applied.
		initWidget(base);
	}

	public ImageButton getDeleteButton() {
		return delete;
	}

	/**
	 * Select.
	 */
	public void select() {
		// When selection is disabled, nothing happens and no event fires; deSelect() has no such
		// check.
		if (selectionEnabled) {
			setSelectionStyle();
			// setSelectionStyle() has just set selected to true, so handlers always receive true
			// here; ValueChangeEvent.fire does not compare with the previous value.
			ValueChangeEvent.fire(this, selected);
		}
	}

	/**
	 * De select.
	 */
	public void deSelect() {
		clearSelectionStyle();
		// Always fires false, even if the tile was not selected.
		ValueChangeEvent.fire(this, selected);
	}

	/**
	 * Checks if is selected.
	 * 
	 * @return true, if is selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Close the action popup
	 */
	public void closeActionPopup() {

		actionPopup.hidePopup();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gwt.event.logical.shared.HasValueChangeHandlers#addValueChangeHandler(com.google.gwt.event.logical.shared.ValueChangeHandler)
	 */
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Boolean> handler) {
		// Handlers are notified by select() and deSelect(), not by the accession methods, which
		// reset selection silently.
		return addHandler(handler, ValueChangeEvent.getType());
	}

	/** The close. */
	private ImageButton close, delete;
	/**
	 * When false, addAccession keeps at most one line in the set; changed through
	 * setMultipleAccessionsEnabled.
	 */
	protected boolean MULTIPLE_ACCESSION_ALLOWED = false;

	/**
	 * Adds the accession.
	 * 
	 * @param accLine
	 *            the acc line
	 */
	public void addAccession(SplitActionWidget.AccessionLine accLine) {
		if (!MULTIPLE_ACCESSION_ALLOWED) {
			// Assumes the tile has at least two ancestors, since getParent().getParent() is
			// dereferenced. If the third ancestor is a SeriesDataRow that already holds accessions
			// but not this one, that row's accessions are cleared.
			if (getParent().getParent().getParent() instanceof SeriesDataRow && (!((SeriesDataRow) getParent().getParent().getParent()).getAccessions().isEmpty()) && (!((SeriesDataRow) getParent().getParent().getParent()).getAccessions().contains(accLine.getAccession()))) {
				((SeriesDataRow) getParent().getParent().getParent()).clearAccessions();
			}
			// Single mode: every previously held line is decremented before the set is emptied.
			Iterator<SplitActionWidget.AccessionLine> accIterator = accessionSet.iterator();
			while (accIterator.hasNext())
				accIterator.next().decreaseObjectCount();
			accessionSet.clear();
		}

		// HashSet ignores a line that is already present.
		accessionSet.add(accLine);

		// This increments every line in the set, not only the new one. In multiple mode with set
		// {A}, adding B raises A's count again as well as B's; in single mode the set is just
		// {accLine}.
		Iterator<SplitActionWidget.AccessionLine> accIterator = accessionSet.iterator();
		while (accIterator.hasNext())
			accIterator.next().increaseObjectCount();

		clearSelectionStyle();
		// The overlay gets a copy, so later changes to accessionSet do not reach it until the next
		// set call.
		accessionOverlay.set(new HashSet<SplitActionWidget.AccessionLine>(accessionSet));
		debugPrintAcc();
	}

	public boolean isAdded() {
		if (accessionSet.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Removes the accession.
	 * 
	 * @param accLine
	 *            the acc line
	 */
	public void removeAccession(SplitActionWidget.AccessionLine accLine) {
		// The count is decremented even when accLine is not in the set.
		accLine.decreaseObjectCount();
		accessionSet.remove(accLine);

		clearSelectionStyle();
		accessionOverlay.set(new HashSet<SplitActionWidget.AccessionLine>(accessionSet));
		debugPrintAcc();
	}

	private void debugPrintAcc() {
		// Builds a list with a trailing comma, for example "A1,B2,".
		String acclist = "";
		Iterator<SplitActionWidget.AccessionLine> accIterator = accessionSet.iterator();
		while (accIterator.hasNext())
			acclist += accIterator.next().getAccession().getAccNo() + ",";

		Debug.console("FrameUIBase: current accession set : [" + acclist + "]", DEBUG);
	}

	/**
	 * Sets the accessions.
	 * 
	 * @param accSet
	 *            the new accessions
	 */
	public void setAccessions(Set<SplitActionWidget.AccessionLine> accSet) {
		String acclist = "";
		String acclistNew = "";
		SplitActionWidget.AccessionLine accLine;
		Iterator<SplitActionWidget.AccessionLine> accIterator = accessionSet.iterator();
		Iterator<SplitActionWidget.AccessionLine> accSetIterator = accSet.iterator();
		while (accIterator.hasNext())
			acclist += accIterator.next().getAccession().getAccNo() + ",";

		while (accSetIterator.hasNext())
			acclistNew += accSetIterator.next().getAccession().getAccNo() + ",";

		Debug.console("FrameUIBase: setting accessions from : [" + acclist + "] to [" + acclistNew + "]", DEBUG);

		// Each old line is decremented once before the set is replaced.
		if (!accessionSet.isEmpty()) {
			accIterator = accessionSet.iterator();
			while (accIterator.hasNext()) {
				accLine = accIterator.next();
				Debug.console("FrameUIBase: descreasing item count for " + accLine.getAccession().getAccNo(), DEBUG);
				accLine.decreaseObjectCount();
			}
		}

		// The caller's set is adopted by reference, so later changes the caller makes to it change
		// this tile's lines and are what getAccessionLines returns.
		accessionSet = accSet;

		// Each line of the new set is then incremented once.
		accIterator = accessionSet.iterator();
		while (accIterator.hasNext()) {
			accLine = accIterator.next();
			Debug.console("FrameUIBase: increasing item count for " + accLine.getAccession().getAccNo(), DEBUG);
			accLine.increaseObjectCount();
		}

		clearSelectionStyle();
		accessionOverlay.set(new HashSet<SplitActionWidget.AccessionLine>(accessionSet));
		debugPrintAcc();
	}

	/**
	 * Clear.
	 */
	public void clear() {
		Debug.console("FrameUIBase: clearing accessions", DEBUG);
		// Decrements every held line; the overlay is then cleared instead of being set from an
		// empty copy.
		if (!accessionSet.isEmpty()) {
			SplitActionWidget.AccessionLine accLine;
			Iterator<SplitActionWidget.AccessionLine> accIterator = accessionSet.iterator();
			while (accIterator.hasNext()) {
				accLine = accIterator.next();
				Debug.console("FrameUIBase: descreasing item count for " + accLine.getAccession().getAccNo(), DEBUG);
				accLine.decreaseObjectCount();
			}
		}
		accessionSet.clear();

		clearSelectionStyle();
		accessionOverlay.clear();
		debugPrintAcc();
	}

	/**
	 * Clear selection style.
	 */
	private void clearSelectionStyle() {
		// Style and flag always change together, so isSelected() matches the Selected class.
		removeStyleName("Selected");
		selected = false;
	}

	/**
	 * Sets the selection style.
	 */
	private void setSelectionStyle() {
		addStyleName("Selected");
		selected = true;
	}

	/**
	 * Gets the accessions.
	 * 
	 * @return the accessions
	 */
	public Set<SplitActionWidget.Accession> getAccessions() {
		// A fresh set, built by mapping each line to its Accession; lines with equal accessions
		// collapse into one entry.
		Set<SplitActionWidget.Accession> accSet = new HashSet<SplitActionWidget.Accession>();
		Iterator<SplitActionWidget.AccessionLine> accIterator = accessionSet.iterator();
		while (accIterator.hasNext())
			accSet.add(accIterator.next().getAccession());

		return accSet;
	}

	public Set<SplitActionWidget.AccessionLine> getAccessionLines() {
		// Returns the live set, not a copy.
		return accessionSet;
	}

	/**
	 * Checks if is selection enabled.
	 * 
	 * @return true, if is selection enabled
	 */
	public boolean isSelectionEnabled() {
		return selectionEnabled;
	}

	/**
	 * Sets the selection enabled.
	 * 
	 * @param value
	 *            the new selection enabled
	 */
	public void setSelectionEnabled(boolean value) {
		// Affects select() and click toggling; deSelect() still works when this is false.
		this.selectionEnabled = value;
	}

	/**
	 * Sets the multiple accessions enabled.
	 * 
	 * @param b
	 *            the new multiple accessions enabled
	 */
	public void setMultipleAccessionsEnabled(boolean b) {
		// Only affects later addAccession calls; existing lines are kept.
		MULTIPLE_ACCESSION_ALLOWED = b;
	}

	/**
	 * Checks if delete is enabled.
	 * 
	 * @return true, if delete is enabled
	 */
	public boolean isDeleteEnabled() {
		return deleteEnabled;
	}

	/**
	 * Sets the delete enabled.
	 * 
	 * @param deleteEnabled
	 *            the new delete enabled
	 */
	public void setDeleteEnabled(boolean deleteEnabled) {
		this.deleteEnabled = deleteEnabled;
		// The Delete button is visible exactly while delete is enabled.
		delete.setVisible(deleteEnabled);
	}

	/**
	 * Gets the button container.
	 * 
	 * @return the button container
	 */
	public FlowPanel getButtonContainer() {
		return buttonContainer;
	}

	/**
	 * Sets the deleted.
	 * 
	 * @param deleted
	 *            the new deleted
	 */
	public void setDeleted(boolean deleted) {
		// true removes the click handler, so clicks neither toggle selection nor open the popup;
		// false adds one only if none is registered, which prevents duplicate handlers.
		if (deleted) {
			if (m_handleReg != null) {
				m_handleReg.removeHandler();
				m_handleReg = null;
			}
		} else {
			if (m_handleReg == null) {
				m_handleReg = this.addDomHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {

						/**
						 * If selection of objects is enabled - select/deselect the object.
						 */
						if (selectionEnabled) {
							// Toggles the selection: a selected tile deselects, otherwise select()
							// runs.
							if (selected)
								deSelect();
							else
								select();
						}

						/**
						 * Show relative to the UI element (note: the bubble popup rectangle is showed)
						 */
						actionPopup.showRelativeToElement(getElement());
					}
				}, ClickEvent.getType());
			}
		}
	}

	public String getWidth() {
		// Returns base's inline style width, which is empty when none has been set inline.
		return base.getElement().getStyle().getWidth();
	}

	/** The delete enabled. */
	private boolean deleteEnabled = false;

	/** The button container. */
	private final FlowPanel buttonContainer;
}
