/*
 * Shows widgets in a horizontal strip inside a fixed-width matte and moves the strip's CSS left
 * offset by whole item steps, so only itemsPerPage items are visible at once. The prev and next
 * buttons page by itemsPerPage through setCaroPosition, which owns the field pos. onResize derives
 * itemsPerPage from the rendered width, runs the fillCarousel hook for subclasses, pulls pos back
 * if the window runs past the last item, and refreshes the buttons and the "+n" labels. Widgets
 * added through add or set get a detach handler that reruns onResize.
 */
package com.calretro.pacs.modules.gwt.nyui.client.carousel;

import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.Arrays;
import java.util.Iterator;

/**
 * This carousel represents a row of elements with arrow buttons for moving the
 * hidden elements left or right into the visible range
 * 
 * Model could look like this: [DisplayPosition -> (DisplayPos) + 1] [#21] [#22]
 * [#23] .... ~ [#50]
 * 
 * TODO: make autofit possible - in linearity.
 * 
 * T is the type of the items that a backed carousel (BackedCarousel) shows.
 */
public class Carousel<T> extends Composite implements HasWidgets, RequiresResize {

	public abstract class AddItemHandler {
		public abstract void onItemAdded(Widget w);
	}
	public abstract class RemoveItemHandler {
		public abstract void onItemRemoved(Widget w);
	}

	private FlowPanel caroBase;
	private FlowPanel matte;
	private FlowPanel itemContainer;

	private ImageButton next;
	private ImageButton prev;

	private Label prevLabel;
	private Label nextLabel;

	/**
	 * Index of the first visible item. The strip's left offset is -pos * elemStep.
	 */
	private int pos = 0;
	/**
	 * Pixel width of one item slot. With pos 4 and step 68 the strip sits at left -272px.
	 */
	private int elemStep = 68;

	/**
	 * Stays 4 only until the first onResize replaces it with getDisplayableElemNo.
	 */
	private int itemsPerPage = 4;

	/**
	 * Set once maybeSetElemStepping has applied a step. After that, only a larger step replaces it
	 * until setElemStepping clears the flag.
	 */
	private boolean autosized = false;

	public Carousel() {

		Resources.INSTANCE.cssCarousel().ensureInjected();

		caroBase = new FlowPanel();
		matte = new FlowPanel();
		itemContainer = new FlowPanel();

		nextLabel = new Label();
		prevLabel = new Label();

		next = new ImageButton(ImageButtonType.APLAY, Messages.INSTANCE.BUTTON_NEXT(),
				new ClickHandler() {
					public void onClick(ClickEvent e) {
						Carousel.this.next();
					}
				});

		prev = new ImageButton(ImageButtonType.APLAY_LEFT, Messages.INSTANCE.BUTTON_PREVIOUS(),
				new ClickHandler() {
					public void onClick(ClickEvent e) {
						Carousel.this.prev();
					}
				});
		
		// Attaching and detaching the carousel change its offset width, which itemsPerPage is
		// derived from, so both rerun onResize.
		addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				Carousel.this.onResize();
			}
		});

		caroBase.setStyleName("Carousel");
		matte.setStyleName("Matte");
		itemContainer.setStyleName("ItemContainer");

		nextLabel.setStyleName("Label Next");
		prevLabel.setStyleName("Label Prev");

		matte.add(itemContainer);

		caroBase.add(prev);
		caroBase.add(prevLabel);

		caroBase.add(matte);

		caroBase.add(next);
		caroBase.add(nextLabel);

		Animator.addTransitionProperty(prevLabel, Arrays
				.asList(new Animator.Transition[] { new Animator.Transition(
						Animator.CssProperty.OPACITY, new Animator.TransitionTiming()) }));

		Animator.addTransitionProperty(nextLabel, Arrays
				.asList(new Animator.Transition[] { new Animator.Transition(
						Animator.CssProperty.OPACITY, new Animator.TransitionTiming()) }));

		Animator.addTransitionProperty(itemContainer, Arrays
				.asList(new Animator.Transition[] { new Animator.Transition(Animator.CssProperty.LEFT,
						new Animator.TransitionTiming()) }));

		initWidget(caroBase);

		// Starts at the first item with a matte of 4 * 68 = 272px, until the first onResize.
		setCaroPosition(0);
		setMatteWidth(itemsPerPage);
	}

	public int getItemsPerPage() {
		return itemsPerPage;
	}

	public int getCurrentPos() {
		return pos;
	}

	public int getCurrenElemStep() {
		return elemStep;
	}

	public void add(Widget w) {
		itemContainer.add(w);
		updateButtonStates();
		updateLabels();

		// TODO: Fix broken carousel (resize issue) via event system and remove
		// help
		w.addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if(!event.isAttached())
				Carousel.this.onResize();
			}
		});

	}
	
	public void add(int itemPos, Widget w) {
		
		if(pos < 0)
			pos = 0;
		
		// Appends when itemPos is at or past the end, so it never inserts beyond the widget count.
		// With 3 widgets and itemPos 5, w lands at index 3.
		if(itemContainer.getWidgetCount() <= itemPos) {
			itemContainer.add(w);
		} else {
			itemContainer.insert(w, itemPos);			
		}
		
		w.addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if (!event.isAttached())
					Carousel.this.onResize();
			}
		});
		
		// A full onResize, not just a button update, so that itemsPerPage, pos and the labels
		// reflect the new count.
		onResize();
	}
	
	/**
	 * The parameter pos is an item index here, not the field. The old widget is removed first, so
	 * the insert goes into a list one shorter.
	 */
	public void set(int pos, Widget w) {
		itemContainer.remove(pos);
		if(itemContainer.getWidgetCount() < pos) {
			itemContainer.add(w);
		} else {
			itemContainer.insert(w, pos);			
		}	
		w.addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if (!event.isAttached())
					Carousel.this.onResize();
			}
		});
		onResize();
	}

	public void clear() {
		itemContainer.clear();
		pos = 0;
		updateButtonStates();
		updateLabels();
	}

	protected void setLabelVisible(Label label, boolean visible) {
		label.getElement().getStyle().setOpacity((visible ? 1.0 : 0.0));
	}

	protected void setNextLabel(String text) {
		nextLabel.setText(text);
	}

	protected void setPrevLabel(String text) {
		prevLabel.setText(text);
	}

	/**
	 * prevCnt counts items hidden to the left and nextCnt items hidden to the right. With 10
	 * items, pos 4 and 4 per page, this gives +4 and +2.
	 */
	protected void updateLabels() {

		int prevCnt = pos;
		int nextCnt = itemContainer.getWidgetCount()
				- (pos + getItemsPerPage());

		updateLabels(prevCnt, nextCnt);
	}

	protected void updateLabels(int prevCnt, int nextCnt) {
		setPrevLabel("+" + prevCnt);
		setNextLabel("+" + nextCnt);

		// Labels stay in the layout. Only their opacity changes, which the opacity transition set
		// in the constructor animates.
		setLabelVisible(prevLabel, prevCnt > 0);
		setLabelVisible(nextLabel, nextCnt > 0);
	}

	public Iterator<Widget> iterator() {
		return itemContainer.iterator();
	}

	/**
	 * Refreshes only the button states.
	 */
	public boolean remove(Widget w) {
		boolean returnValue = itemContainer.remove(w);
		updateButtonStates();
		return returnValue;
	}
	
	/**
	 * Indexes outside 0..count-1 are ignored without error.
	 */
	public void remove(int itemPos) {
		if (itemPos < 0)
			return;
		if (itemPos >= itemContainer.getWidgetCount())
			return;

		itemContainer.remove(itemPos);
		onResize();
	}

	/**
	 * Caps the target so the last page is full. With 10 items, 4 per page and pos 4, min(8, 6)
	 * gives 6.
	 */
	protected void next() {
		setCaroPosition(Math.min(pos + itemsPerPage, itemContainer.getWidgetCount()
				- itemsPerPage));
	}

	protected void prev() {
		setCaroPosition(Math.max(0, pos - itemsPerPage));
	}

	protected int getItemCount() {
		return itemContainer.getWidgetCount();
	}

	private void setCaroPosition(int elemPos) {
		itemContainer.getElement().getStyle().setLeft(-1 * elemPos * elemStep, Style.Unit.PX);
		pos = elemPos;
		updateButtonStates();
		updateLabels();
	}

	private void updateButtonStates() {
		// next is enabled only while items lie beyond the visible window. prev is enabled only
		// when pos is past the first item.
		next.setEnabled((pos + itemsPerPage < itemContainer.getWidgetCount()));
		prev.setEnabled((pos > 0));
	}

	private void setMatteWidth(int elems) {
		if (elems <= 0) {
			return;
		}

		int matteWidth = elems * elemStep;

		matte.setWidth(matteWidth + "px");
	}

	/**
	 * Returns 0 for a zero width. Otherwise it subtracts 64 and divides by elemStep using integer
	 * division, so the floor changes nothing. Width 400 with step 68 gives 336 / 68 = 4.
	 */
	protected int getDisplayableElemNo() {
		int width = caroBase.getOffsetWidth();
		return width == 0 ? width : (int) Math
				.floor((width - 64) / elemStep);
	}

	/**
	 * Set the elem stepping if none was set automatically yet or the given
	 * step is larger, and resize all elements to fit it
	 * 
	 * @param step
	 */
	public void maybeSetElemStepping(int step) {
		// Applies the step on the first call, or when it is larger than the current one, resizing
		// every present item before onResize uses the new step.
		if (!autosized || elemStep < step) {
			autosized = true;
			for (int i = 0; i < itemContainer.getWidgetCount(); i++) {
				// TODO: fix -6 hack
				itemContainer.getWidget(i).setWidth((step - 6) + "px");
			}

			elemStep = step;
			onResize();
		}
	}

	/**
	 * Set the stepping explicitly
	 * 
	 * @param stepsize
	 */
	public void setElemStepping(int stepsize) {
		autosized = false;
		elemStep = stepsize;
		onResize();
	}
	
	public Widget getElementAt(int pos) {
		if(pos >= itemContainer.getWidgetCount())
			return null;
		return itemContainer.getWidget(pos);
	}

	@Override
	public void onResize() {
		// itemsPerPage is updated first because fillCarousel and the clamp below both depend on
		// it.
		itemsPerPage = getDisplayableElemNo();
		setMatteWidth(itemsPerPage);
		
		fillCarousel();

		// Pulls the window back when it overruns the items. With 6 items, 4 per page and pos 4,
		// pos becomes 2.
		if (pos + itemsPerPage > itemContainer.getWidgetCount()) {
			setCaroPosition(Math.max(0, itemContainer.getWidgetCount()
					- itemsPerPage));
		}
								
		updateButtonStates();
		updateLabels();
	}
	
	/**
	 * Empty hook that subclasses override to create more items during onResize.
	 */
	protected void fillCarousel() {}

	public int getItemPosition(Widget item) {
		return itemContainer.getWidgetIndex(item);
	}

}
