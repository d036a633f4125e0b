/*
 * Edits a range filter as two sub-filters, one for the lower bound and one for the upper, both
 * built by the subclass's newElem. The pair is stacked vertically or placed side by side with a
 * hyphen between them. Filter, focus, enable and handler calls go to the two halves. getFilterData
 * joins the halves' values through newFromTo, and setFilter splits a range back into them.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup;

import com.calretro.pacs.evo.shared.types.filter.FilterFromTo;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.VerticalPanel;

public abstract class EPFromTo<T extends FilterData, S extends EPFilter<T>> extends EPFilter<FilterFromTo<T>> {

    /**
     * The lower and upper bound editors; both are created once in the constructor and are never
     * replaced.
     */
    private S from, to;

    public EPFromTo(ChangeHandler changeFilter, String texts[]) {
        this(changeFilter, texts, false);
    }

    public EPFromTo(ChangeHandler changeFilter) {
        this(changeFilter, null, false);
    }

    public EPFromTo(ChangeHandler changeFilter, String texts[], boolean isVertical) {
        super(changeFilter);
        String[] textsFrom = null;
        String[] textsTo = null;
        // A four-entry texts array is split into pairs: entries 0 and 1 go to the lower bound and
        // entries 2 and 3 to the upper. If Const.goodTextsParam rejects the array, both halves get
        // null texts.
        if (Const.goodTextsParam(texts, 4)) {
            textsFrom = new String[]{texts[0], texts[1]};
            textsTo = new String[]{texts[2], texts[3]};
        }
        from = newElem(changeFilter, null, textsFrom);
        to = newElem(changeFilter, null, textsTo);
        Panel panel = null;
        if (isVertical) {
            panel = new VerticalPanel();
            panel.add(from);
            panel.add(to);
        } else {
            panel = new HorizontalPanel();
            panel.add(from);
            Label hyphen = new Label(" - ");
            hyphen.setStyleName("epserv-FilterPopup-Hyphen");
            panel.add(hyphen);
            panel.add(to);
        }
        initWidget(panel);
    }

    /**
     * Builds one bound's editor from data and its two texts; each constructor calls it twice, with
     * null data.
     */
    public abstract S newElem(ChangeHandler changeFilter, T data, String[] texts);

    public abstract FilterFromTo<T> newFromTo(String value);

    public abstract FilterFromTo<T> newFromTo(T from, T to);

    @Override
    public void setFilter(FilterFromTo<T> filterData) {
        // A null range clears both halves instead of failing.
        from.setFilter((filterData == null) ? null : filterData.getFrom());
        to.setFilter((filterData == null) ? null : filterData.getTo());
    }

    @Override
    public void setInitFilter(String value) {
        setFilter(newFromTo(value));
    }

    @Override
    public void setFocus() {
        // Focus goes to the lower bound, which is the first field in either layout.
        from.setFocus();
    }

    @Override
    public FilterFromTo<T> getFilterData() {
        // Each call builds a new range object from the two halves' current values.
        return newFromTo(from.getFilterData(), to.getFilterData());
    }

    public S getFrom() {
        return from;
    }

    public S getTo() {
        return to;
    }

    @Override
    public void setEnabled(boolean enabled) {
        from.setEnabled(enabled);
        to.setEnabled(enabled);
    }

    /**
     * The handler is registered on both halves, so focus entering either bound reaches it.
     */
    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        from.addFocusHandler(handler);
        to.addFocusHandler(handler);
        return null;
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        from.addBlurHandler(handler);
        to.addBlurHandler(handler);
        return null;
    }
}
