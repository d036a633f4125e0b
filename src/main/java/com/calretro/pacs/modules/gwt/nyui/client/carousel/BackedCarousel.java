package com.calretro.pacs.modules.gwt.nyui.client.carousel;

import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.google.gwt.user.client.ui.Widget;

/**
 * A backed variant of the carousel, which uses a
 * CarouselItemProvider to deliver the data. The data is only generated
 * according to the position of the carousels slider and maintained permantly,
 * until the carousel is garbage collected.
 * 
 *         TODO: Make carousel infinite
 * 
 */
public class BackedCarousel<T> extends Carousel<T> {

	/**
	 * Passed to every Debug.console call here, switching its logging off.
	 */
	private final boolean DEBUG = false;

	private CarouselItemProvider<T> provider;

	public BackedCarousel(CarouselItemProvider<T> provider) {
		this(provider, null);
	}

	private ItemInsertedHandler insertionHandler;

	/**
	 * Handlers are registered before the first items are generated, and two pages are created
	 * ahead of time.
	 */
	public BackedCarousel(final CarouselItemProvider<T> provider,
			ItemInsertedHandler insertionHandler) {
		this.insertionHandler = insertionHandler;
		this.provider = provider;
		provider.setCarousel(this);
		provider.setItemAddedHandler(new ItemAddedHandler() {
			public void onItemAdded(int pos, Widget w) {

				Debug.console(
						pos
								+ "(pos)"
								+ " < "
								+ getItemCount()
								+ "(itemCount)"
								+ " || "
								+ (provider.getItemCount() - 1)
								+ "(providerItemCount)"
								+ " == "
								+ getItemCount()
								+ "(itemCount)"
								+ " -> "
								+ ((pos >= getItemCount() && (provider
										.getItemCount() - 1 != getItemCount()) ? "false"
										: "true")), DEBUG, Debug.LogLevel.LOG, true);

				// Items beyond the loaded range are not created now; only the labels are
				// refreshed. An item is still added when it is the single one missing, e.g.
				// provider count 11 with 10 loaded.
				if (!(pos < getItemCount() || (provider.getItemCount() - 1) == getItemCount())) {
					updateLabels();
					return;
				}

				add(pos, w);
				if (BackedCarousel.this.insertionHandler != null) {
					BackedCarousel.this.insertionHandler.onElementInserted(w);
				}
			}
		});

		provider.setItemChangedHandler(new ItemChangedHandler() {
			public void onItemChanged(int pos, Widget w) {
				set(pos, w);
			}
		});

		provider.setItemRemovedHandler(new ItemRemovedHandler() {
			public void onItemRemoved(int pos) {
				remove(pos);
			}
		});

		// Before the first resize itemsPerPage is 4, so this loads up to 8 items.
		generateElements(0, getItemsPerPage() * 2);
	}

	/**
	 * Return the -data- provider which supplies the carousel
	 * with data
	 * @return
	 */
	public CarouselItemProvider<T> getProvider() {
		return provider;
	}

	/**
	 * Add elements to the carousel model. If the model was changed to such a point,
	 * that all elements are instantiated, nothing happens.
	 * @param from - Start position
	 * @param size - Amount of elements to generate
	 */
	private void generateElements(int from, int size) {

		Debug.console("Generating request from: " + from + " to: " + (from + size), DEBUG, Debug.LogLevel.LOG, true);

		if (provider == null)
			return;

		// Clamped to the provider's count, so asking past the end loads only what exists.
		for (int i = from; i < Math.min(from + size, provider.getItemCount()); i++) {
			Widget item = provider.getItem(i);
			// super.add is used because add(Widget) here throws.
			super.add(item);
			if (this.insertionHandler != null)
				insertionHandler.onElementInserted(item);
		}
	}

	/**
	 * The contents come only from the provider; direct edits through these methods throw.
	 */
	@Override
	public void add(Widget w) {
		throw new RuntimeException("Use setItemProvider instead.");
	}

	@Override
	public void clear() {
		throw new RuntimeException("Use setItemProvider instead.");
	}

	@Override
	public boolean remove(Widget w) {
		throw new RuntimeException("Use setItemProvider instead.");
	}

	@Override
	protected void updateLabels() {
		if (provider == null)
			return;

		// Counts are taken from the provider, so the next label includes items not yet loaded.
		int prevCnt = this.getCurrentPos();
		int nextCnt = provider.getItemCount()
				- (this.getCurrentPos() + getItemsPerPage());

		updateLabels(prevCnt, nextCnt);
	}

	/**
	 * Set a insertion handler, which means
	 * that onElementInserted is called after each item
	 * is inserted.
	 * @param handler
	 */
	public void setInsertionHandler(ItemInsertedHandler handler) {
		this.insertionHandler = handler;
	}

	/**
	 * Remove the insertion handler again after it was added.
	 */
	public void removeInsertionHandler() {
		this.insertionHandler = null;
	}

	@Override
	protected void next() {

		// The page moves first, then one more page is loaded if the provider has items left.
		super.next();

		// We need to generate further elements
		if (this.getItemCount() < provider.getItemCount()) {
			generateElements(getItemCount(), getItemsPerPage());
		}
	}

	@Override
	public void onResize() {

		// We need to add more elements to the carousel
		if (getDisplayableElemNo() > getItemsPerPage()) {
			generateElements(getItemCount(), 2 * getDisplayableElemNo());
		}
		super.onResize();
	}
	
	@Override
	protected void fillCarousel() {
		
		// Check if we need to generate more 
		if (getItemCount() < getCurrentPos() + (getItemsPerPage() * 3)) {
			// The start index works out to getItemCount(), so this loads items up to three pages
			// past the current position.
			generateElements(getCurrentPos() + (getItemsPerPage() * 3) - (getCurrentPos() + (getItemsPerPage() * 3) - getItemCount()), (getCurrentPos() + (getItemsPerPage() * 3)) - getItemCount());
		}
	}

}
