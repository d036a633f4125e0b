/*
 * A generic drop-down selector widget built from a visible panel, which shows the current
 * selection and an optional arrow, and a popup holding one Label per item inside a focusable
 * scroll panel. Items are kept in a KeyValueList keyed by label, and their Labels sit in
 * contentPanel; index-based navigation and selection assume both hold items in the same order.
 * actItem is the committed selection, while selectedRow is only the row highlighted by mouse or
 * keys until a click or Enter commits it. A click on the panel fires a synthetic focus event that
 * opens the popup, and closing the popup fires a blur event; committed changes fire both
 * ValueChangeEvent and ChangeEvent.
 */
package com.calretro.pacs.modules.gwt.nyui.client.dropdown;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntryComparator;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.nyui.client.ClientUtils;
import com.calretro.pacs.modules.gwt.nyui.client.Enableable;
import com.calretro.pacs.modules.gwt.nyui.client.image.CssImage;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.editor.client.IsEditor;
import com.google.gwt.editor.client.adapters.TakesValueEditor;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasBlurHandlers;
import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HasConstrainedValue;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Collection;

public class DropDown<T> extends Composite implements HasValueChangeHandlers<T>,HasChangeHandlers,HasConstrainedValue<T>, IsEditor<TakesValueEditor<T>>, HasFocusHandlers, HasBlurHandlers, Enableable {

	/**
	 * Subtracted from the label's maximum width when the arrow is shown; for fixedWidth 150 this
	 * gives 150 - (5 + 2) - 28 = 115px.
	 */
	protected final static int ARROW_WIDTH=28;
	protected final static int PADDING_LEFT = 5;
	protected final static int PADDING_RIGHT = 2;
	
	protected final static String STYLE_NAME_ITEM="Item";
	protected final static String STYLE_NAME_EMPTY_LINE="EmptyLine";
	protected final static String STYLE_NAME_MORE_LINE="MoreLine";
	protected final static String STYLE_NAME_SUBTITLE="SubTitle";
	protected final static String STYLE_NAME_HOVER="Hover"; 
	
	protected final static String STYLE_NAME_DROPDOWN="DropDown"; // style classes for main panel (always visible)
	protected final static String STYLE_NAME_DROPDOWNPOPUP_POPUPSHADOW="DropDownPopup PopupShadow"; // style classes for the popup panel
	protected final static String STYLE_NAME_ACTUAL="Actual"; // style classes for Label with actual selection
	protected final static String STYLE_NAME_EMPTY="empty";
	protected final static String STYLE_NAME_INVALID="Invalid";
	protected final static String STYLE_NAME_SELECTED="selected";
	protected final static String STYLE_NAME_DISABLED="disabled";
	
	/**
	 * Pairs the label used as the key in content with its popup Label and its value; the
	 * constructor ignores its argument.
	 */
	public static class ListItem<T> {
		public String label;
		public Label visualItem;
		public T value;

		/**
		 * An item of the given dropdown, with its value type.
		 */
		public ListItem(DropDown<T> dropDown) {
		}
	}
	
	/**
	 * Stays false until makeContents finishes; showPopup does nothing while it is false.
	 */
	boolean enabled = false;

	protected FlowPanel panel;
	protected PopupPanelSmart popupPanel;
	protected ScrollPanel contentScrollPanel;
	protected FlowPanel contentPanel;
	protected CssImage dropArrow;
	protected Label actLabel;
	/**
	 * Can be a synthetic item that is not in content, created by setSelectedByValue for an unknown
	 * value.
	 */
	protected ListItem<T> actItem;
	protected KeyValueList<String, ListItem<T>> content;
	/**
	 * Gives each separator line a distinct key such as "Empty-0", "Empty-1", so separators do not
	 * share a key in content.
	 */
	protected int emptyLineNum = 0;
	protected String fixedTitle = null;
	private TakesValueEditor<T> editor;
	FocusPanel focusPanel;
	/**
	 * The row carrying the Hover class; keyboard and mouse-over handlers must remove Hover from it
	 * before moving it.
	 */
	public Element selectedRow;
	
	public DropDown () {
		// -1 is the width sentinel meaning "no fixed width".
		this (null, -1);
	}

	public DropDown (String fixedTitle) {
		this (fixedTitle, -1);
	}

	public DropDown (String fixedTitle, int fixedWidth) {
		this(fixedTitle, fixedWidth, true);		
	}
	
	public DropDown (boolean dropArrowVisible) {
		this (null, -1, dropArrowVisible);
	}

	public DropDown (String fixedTitle, boolean dropArrowVisible) {
		this (fixedTitle, -1, dropArrowVisible);
	}
	
	public DropDown (String fixedTitle, int fixedWidth, boolean dropArrowVisible) {
		makeContents (fixedTitle, fixedWidth, dropArrowVisible);		
	}
	
	protected void makeContents (String fixedTitle, int fixedWidth, boolean dropArrowVisible) {
		// Injects the stylesheet before any of the style names below are applied.
		Resources.INSTANCE.cssDropDown().ensureInjected();
		
		this.fixedTitle = fixedTitle;
		
		panel = new FlowPanel ();
		if (-1 != fixedWidth) {
			panel.setWidth (fixedWidth + "px");
		}

		content = new KeyValueList<String, ListItem<T>>();
		popupPanel = new PopupPanelSmart (true);
		contentScrollPanel = new ScrollPanel ();
		contentPanel = new FlowPanel ();
		actLabel = new Label ();
		
		panel.setStyleName(STYLE_NAME_DROPDOWN);
		popupPanel.setStyleName(STYLE_NAME_DROPDOWNPOPUP_POPUPSHADOW);
		
		// A fixed title replaces the selection text permanently; setSelected only rewrites the
		// label when fixedTitle is null.
		if (fixedTitle == null) {
			actLabel.setText ("(empty)");
		} else {
			actLabel.setText (fixedTitle);
		}
		actLabel.setStyleName(STYLE_NAME_ACTUAL);
		actLabel.addStyleName (STYLE_NAME_EMPTY);
		if (-1 != fixedWidth) {
			int actualMaxWidth = fixedWidth - (PADDING_LEFT + PADDING_RIGHT);
			if (dropArrowVisible) {
				actualMaxWidth -= ARROW_WIDTH;
			}
			actLabel.getElement().getStyle().setProperty("maxWidth", actualMaxWidth + "px");
		}
		
		// Setup panel, content, add all together. 
		popupPanel.setAutoHideEnabled(true);
		// Clicks on the main panel do not auto-hide the popup, so the panel's own click handler
		// can toggle it instead.
		popupPanel.addAutoHidePartner(panel.getElement());
		panel.add (actLabel);
		if (dropArrowVisible) {
			dropArrow = new CssImage (ImageButtonType.FILTER_DOWN.toString());
			panel.add(dropArrow);
		}
		// Suppresses the browser's default key handling inside the list; KeyUpHandling moves the
		// highlight and scroll position itself.
		contentScrollPanel.addDomHandler(new KeyDownHandler() {
			public void onKeyDown(KeyDownEvent event) {
				event.preventDefault();
			}
		},KeyDownEvent.getType());

		// Handlers.. 
		panel.addDomHandler(new ClickHandler() {
			@Override
			public void onClick (ClickEvent event) {
				// Toggles: hides an open popup, otherwise fires a focus event that the focus
				// handler below turns into showPopup.
				if (popupPanel.isAttached()) {
					hidePopup ();
				} else {
					FocusEvent.fireNativeEvent (Document.get().createFocusEvent(), DropDown.this);
				}
			}
		}, ClickEvent.getType ());
		
		addFocusHandler(new FocusHandler() {
			@Override
			public void onFocus(FocusEvent event) {
				showPopup();
			}
		});
		
		addBlurHandler(new BlurHandler() {
			@Override
			public void onBlur(BlurEvent event) {
				hidePopup();
			}
		});

		// Runs on both attach and detach; any exception from scrolling the current item into view
		// is ignored.
		popupPanel.addAttachHandler(new AttachEvent.Handler() {
			
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				if(actItem == null)
					return;
				try{
					actItem.visualItem.getElement().scrollIntoView();
				}catch(Exception e){};
			}
		});
		
		// Fires on every close, including auto-hide, so blur handlers always learn that the popup
		// went away.
		popupPanel.addCloseHandler(new CloseHandler<PopupPanel>() {
			
			@Override
			public void onClose(CloseEvent<PopupPanel> arg0) {
				BlurEvent.fireNativeEvent (Document.get().createBlurEvent (), DropDown.this);
			}
			
		});

		contentScrollPanel.setWidget(contentPanel);

		focusPanel = new FocusPanel();
		focusPanel.setStyleName("Focus");

		// Key-up events only arrive while focusPanel has focus, which showPopup gives it.
		focusPanel.addKeyUpHandler(new KeyUpHandler()
		{
			
			@Override
			public void onKeyUp(KeyUpEvent event) {
				KeyUpHandling(event);
			}
		});



		focusPanel.add(contentScrollPanel);
		popupPanel.add(focusPanel);
		
		enabled = true;
	
		/// make the widget
		initWidget (panel);
	}

	/**
	 * Dispatches key-ups from the open popup: arrows move one selectable row, Home/End jump to the
	 * ends, PageUp/PageDown move a popup's height, Enter commits, and any other key goes to
	 * typeahead.
	 */
	protected void KeyUpHandling(KeyUpEvent event)
	{

		if (!popupPanel.isShowing())
			return;
		
				
		// Escape closes without committing; with a fixed title it restores that title text.
		if(event.getNativeKeyCode() == KeyCodes.KEY_ESCAPE)
		{
			hidePopup();
			if (fixedTitle != null)
				actLabel.setText(fixedTitle);
			focusPanel.setFocus(false);
		
		}
		else if(event.isDownArrow())
		{

			// A null result at the first or last selectable row leaves the highlight and scroll
			// position unchanged.
			Element ne=getNextElement(selectedRow, false);
			if(ne != null)	
			{
				selectedRow.removeClassName(STYLE_NAME_HOVER);
				ne.addClassName(STYLE_NAME_HOVER);
				selectedRow =ne;
				// Scrolls by one row height, taken from elementHeight.
				contentScrollPanel.setVerticalScrollPosition(contentScrollPanel.getVerticalScrollPosition()+elementHeight());
			}
		}
		else if(event.isUpArrow())
		{
			Element ne=getNextElement(selectedRow, true);
			if(ne != null)	
			{
				selectedRow.removeClassName(STYLE_NAME_HOVER);
				ne.addClassName(STYLE_NAME_HOVER);
				selectedRow =ne;
				contentScrollPanel.setVerticalScrollPosition(contentScrollPanel.getVerticalScrollPosition()-elementHeight());
			}
		}
		else if(event.getNativeKeyCode() == KeyCodes.KEY_ENTER)
		{

			focusPanel.setFocus(false);
			
			selectRow();
		
		}
		else if(event.getNativeKeyCode() == KeyCodes.KEY_HOME) // HOME
		{
			selectedRow.removeClassName(STYLE_NAME_HOVER);
			contentPanel.getWidget(0).addStyleName(STYLE_NAME_HOVER);
			selectedRow = contentPanel.getWidget(0).getElement();
			// Scrolls back by the whole list height, far enough to reach the top from any
			// position.
			contentScrollPanel.setVerticalScrollPosition(contentScrollPanel.getVerticalScrollPosition()-elementHeight()*contentPanel.getWidgetCount());
		}
		else if(event.getNativeKeyCode() == KeyCodes.KEY_END)
		{
			Element e = contentPanel.getWidget(contentPanel.getWidgetCount()-1).getElement();
			// If the last row is a separator, subtitle or disabled line, steps up to the nearest
			// selectable row.
			if(!isSelectableLine(e))
				e = getNextElement(e,true);
			e.addClassName(STYLE_NAME_HOVER);
			selectedRow = e;
			contentScrollPanel.setVerticalScrollPosition(contentScrollPanel.getVerticalScrollPosition()+elementHeight()*contentPanel.getWidgetCount());
		}
		else if (event.getNativeKeyCode() == KeyCodes.KEY_PAGEDOWN)
		{
			PageStep(false);
		}
		else if (event.getNativeKeyCode() == KeyCodes.KEY_PAGEUP)
		{
			PageStep(true);
		}
		else
			CharStep((char)event.getNativeKeyCode());
		
	}

	// walks to the previous/next sibling, skipping lines that cannot be selected
	protected Element getNextElement(Element elem,boolean up)
	{

		// Steps sibling by sibling until a selectable element or the end is reached; a null start
		// returns null.
		while( (elem != null) && ((elem = (up ? elem.getPreviousSiblingElement() : elem.getNextSiblingElement())) != null) && !isSelectableLine(elem)) 
		{
		}		
		
		return elem;
	}

	/**
	 * Counts repeated presses of one key so they cycle through matching labels; showPopup resets
	 * both fields.
	 */
	private int lastCharStepCnt=0;
	private char lastCharStep;
	protected void CharStep(char c)
	{

		// Example with Apple, Avocado, Banana: the first 'a' gives count 0 and stops at the first
		// match, Apple; a second 'a' gives count 1 and stops at the second match, Avocado; a third
		// finds no third match and stays on the last one, Avocado.
		if(c == lastCharStep)
			lastCharStepCnt++;
		else
			lastCharStepCnt = 0;
		
		String s = ""+c;
		s=s.toLowerCase();
		int nindex = -1;
		int found = 0;
		// The index in content is reused as the widget index in contentPanel, so this relies on
		// both lists being in the same order.
		for(int i=0;i<content.size();i++)
		{
			String label =content.getValues().get(i).label;
			if(label == null || label.length()==0)
				continue;
			
			if(label.toLowerCase().startsWith(s))
			{
				found++;
				nindex = i;
				
				if(found == lastCharStepCnt+1)
					break;
			}
					
		}
		
		if(nindex == -1)
			return;

		selectedRow.removeClassName(STYLE_NAME_HOVER);
		selectedRow = contentPanel.getWidget(nindex).getElement();
		
		selectedRow.addClassName(STYLE_NAME_HOVER);

		// Sets an absolute scroll position, which puts the matched row at the top of the list.
		contentScrollPanel.setVerticalScrollPosition(nindex*elementHeight());

		
		lastCharStep=c;
	}
	
	protected void PageStep(boolean up)
	{
		// Step is the number of rows that fit in the popup; a 200px popup with 20px rows gives 10.
		int step = popupPanel.getOffsetHeight() / elementHeight();
		int index = -1;        
		
		for(int i=0;i<contentPanel.getWidgetCount();i++)
		{
			if(contentPanel.getWidget(i).getElement().equals(selectedRow))
			{
				index = i;
				break;
			}
		}
		
		if(index == -1)
		{
			Debug.console("ERROR couldn't find selected dropdown element");
			return;
		}
		
		if(up)
		{
			// When the move runs past an end, step is cut by the overshoot so the scroll matches
			// the rows actually moved; from index 3 going up by 10, index becomes 0 and step
			// becomes 3.
			index -= step;
			if(index < 0)
			{
				step -= -index;
				index = 0;
			}
		}
		else
		{
			index += step;
			if(index >= contentPanel.getWidgetCount())
			{
				step -= index - (contentPanel.getWidgetCount() - 1);
				index = contentPanel.getWidgetCount() -1;
			}
		}		
		
		Element e = contentPanel.getWidget(index).getElement();
		// A non-selectable landing row is left for the nearest selectable one in the opposite
		// direction, which stays inside the list.
		if(e != null && !isSelectableLine(e))
			e = getNextElement(e, !up);
		
		contentScrollPanel.setVerticalScrollPosition(contentScrollPanel.getVerticalScrollPosition()+elementHeight()*step*(up ? -1 : 1));
		
		selectedRow.removeClassName(STYLE_NAME_HOVER);
        e.addClassName(STYLE_NAME_HOVER);
        selectedRow =e;
	}
	
	/**
	 * Commits the highlighted row by its widget index; setSelectedIndex treats that index as a
	 * content index and fires change events.
	 */
	protected void selectRow()
	{
		for(int i=0;i<contentPanel.getWidgetCount();i++)
		{
			if(contentPanel.getWidget(i).getElement().equals(selectedRow))
			{
				setSelectedIndex(i);
				hidePopup();
				return;
			}
		}
		Debug.console("ERROR couldn't find selected dropdown element");
		hidePopup();
	}
	
	/**
	 * The widget check tests the style-name string with contains, while the element check tests
	 * exact class names; disabled items carry EmptyLine, so both checks treat them as
	 * unselectable.
	 */
	boolean isSelectableLine(Widget w)
	{
		if(w == null)
			return false;
		
        String s=w.getStyleName();
		return !(s.contains(STYLE_NAME_EMPTY_LINE) || s.contains(STYLE_NAME_SUBTITLE));
	}
	
	boolean isSelectableLine(Element elem)
	{
		if(elem == null)
			return false;
		
		return !(elem.hasClassName(STYLE_NAME_EMPTY_LINE) || elem.hasClassName(STYLE_NAME_SUBTITLE));
	}
	
	/**
	 * Highlights the first selectable row, clears Hover from every other row, and points
	 * selectedRow at it.
	 */
	protected void selectFirstElement()
	{     
		if(contentPanel.getWidgetCount() == 0)
			return;
		
		int first =-1;
		
		for(int i=0;i<contentPanel.getWidgetCount();i++)
		{   
			
			if(first == -1 && isSelectableLine(contentPanel.getWidget(i)))
			{
				contentPanel.getWidget(i).addStyleName(STYLE_NAME_HOVER);
				first =i;
			}
			else
				contentPanel.getWidget(i).removeStyleName(STYLE_NAME_HOVER);			
		}
		
		selectedRow = contentPanel.getWidget(first).getElement();
	}
	
	/**
	 * Clears Hover from every row and highlights the row of the current selection.
	 */
	protected void selectActElement()
	{
		if(contentPanel.getWidgetCount() == 0)
			return;

		
		for(int i=0;i<contentPanel.getWidgetCount();i++)
		{   
			contentPanel.getWidget(i).removeStyleName(STYLE_NAME_HOVER);			
		}
		
		actItem.visualItem.addStyleName(STYLE_NAME_HOVER);		
		selectedRow = actItem.visualItem.getElement();
		
	}
	
	/**
	 * Uses the first row's height as the height of every row in all scroll calculations.
	 */
	protected int elementHeight()
	{
		if(contentPanel.getWidget(0) != null)
		{
			return contentPanel.getWidget(0).getOffsetHeight();
		}
		else
			return 0;
	}
	
	/**
	 * Does nothing when disabled or empty; otherwise opens the popup next to the panel, focuses
	 * the list for key input, resets typeahead and highlights the current or first selectable row.
	 */
	protected void showPopup () {
		if (!enabled) return;
		
		if(content.isEmpty() && contentPanel.getWidgetCount() == 0) {
			return;
		}
	
		popupPanel.showRelative(panel);
		focusPanel.setFocus(true);
		
		lastCharStep='#';
		lastCharStepCnt=0;
		
		if (actItem == null) {
			selectFirstElement ();
		}
		else
		{
			selectActElement();
		}
	}
	
	protected void hidePopup () {
		popupPanel.hide();
	}
	
	/**
	 * Position -1 means append, with no group style, subtitle, disabled flag or tooltip.
	 */
	public void add(String label, T value) {
		add(label, value, null, false, -1, false, null);
	}
	
	public void addInPosition(String label, T value, int position) {
		add(label, value, null, false, position, false, null);
	}

	public void add(String label, T value, String groupStyle, boolean isSubTitle) {
		add(label, value, groupStyle, isSubTitle, -1, false, null);
	}

	public void add(final String label, final T value, String groupStyle, boolean isSubTitle, int position, boolean disabled, String mouseOverText) {
		// Position equal to the item count is allowed and acts like an append; larger positions
		// are logged and ignored.
		if (position > getItemCount()) {
			Debug.error ("DropDown addInPosition index:" + position + " out of bounds:" + getItemCount());
			return;
		}		
		
		final ListItem<T> listItem = new ListItem<T>(this);
		final Label visualItem = new Label(label);
		// The Label is always appended to contentPanel; only content honours the position, until
		// sort or resetPanelContent rebuilds the panel.
		contentPanel.add(visualItem);
		// A null label makes an unselectable separator with a generated key and no value.
		if (label == null) {
			visualItem.addStyleName(STYLE_NAME_EMPTY_LINE);
			listItem.visualItem = visualItem;
			listItem.label="Empty-"+(emptyLineNum++);
		} else {
			visualItem.addStyleName(STYLE_NAME_ITEM);
			if (groupStyle != null) {
				visualItem.addStyleName(groupStyle);
			}
			if (isSubTitle) {
				visualItem.addStyleName (STYLE_NAME_SUBTITLE);
			} else if (disabled) {
				visualItem.addStyleName (STYLE_NAME_EMPTY_LINE);
				visualItem.addStyleName (STYLE_NAME_DISABLED);
			} else {
				// A click commits by label, firing change events when the item changes, then
				// closes the popup and fires a blur event.
				visualItem.addClickHandler(new ClickHandler() {
					@Override
					public void onClick (ClickEvent event) {
						setSelected (label);
						popupPanel.hide();
						BlurEvent.fireNativeEvent (Document.get().createBlurEvent (), DropDown.this);
					}
				});
				
				visualItem.addMouseOverHandler(new MouseOverHandler()
				{
					@Override
					public void onMouseOver(MouseOverEvent event) {
						
						// Shares selectedRow with the keyboard handling, so mouse and keys move
						// one highlight.
						if(selectedRow != null)
							selectedRow.removeClassName(STYLE_NAME_HOVER);
						
						((Widget)event.getSource()).addStyleName(STYLE_NAME_HOVER);						
						selectedRow = ((Widget)event.getSource()).getElement(); 
					}
				});
			}
			if (mouseOverText != null) {
				visualItem.setTitle (mouseOverText);
			}
	
	                
			listItem.label = label;
			listItem.visualItem = visualItem;
			listItem.value = value;
			// The first labelled non-subtitle item becomes the selection when nothing is selected
			// and there is no fixed title; no events are fired.
			if (actItem == null  &&  ! isSubTitle  && fixedTitle == null) {
				setupFirstItem (listItem);
			}
		}
		if (position != -1) {
			content.add(position, listItem.label, listItem);
		} else {
			content.add(listItem.label, listItem);
		}
	}

	/**
	 * Rebuilds the popup rows in content order, restoring the match between content indexes and
	 * widget indexes.
	 */
	protected void resetPanelContent()
	{
		contentPanel.clear();
		for (int i=0; i<content.size(); i++) {
			contentPanel.add(content.getValues().get(i).visualItem);
		}
	}
	
	public void sort()
	{
		// Reorders content with SimpleEntryComparator, then redraws the rows to follow it.
		content.sort(new SimpleEntryComparator<ListItem<T>>());
		resetPanelContent();
	}

	public T getValueAt (int index) {
		return content.getValues().get(index).value;
	}
	
	/**
	 * Shows the item and drops the "empty" style without firing change events.
	 */
	protected void setupFirstItem (ListItem<T> listItem) {
		setActualLabel (listItem.label);
		actLabel.removeStyleName (STYLE_NAME_EMPTY);		
		actItem = listItem;
	}
	
	public void remove(String label) {
		if(label == null)
			return;
		
		// Looks the item up by label, then removes its row and its entry.
		ListItem<T> toRemove=((ListItem<T>)content.get(label));
		contentPanel.remove(toRemove.visualItem);
		content.remove(toRemove.label);
		// Removing the last item clears the selection, which fires events if something was
		// selected, and shows the empty state.
		if (content.isEmpty ()) {
			setSelected (null); // to reset all things
			if (fixedTitle == null) {
				setActualLabel ("(empty)");
			}
			actLabel.addStyleName (STYLE_NAME_EMPTY);			
		}
		else if (getSelected() == null  ||
				 toRemove.label.equals(getSelected().label)) {
			// When the removed item was the selection, or nothing was selected, the first
			// remaining entry is selected without events.
			setSelected ((String) content.getEntry(0).getKey(), false);
		}
	}
	
	public T getValue(String label) {
		if(label == null || content.isEmpty())
			return null;
		
		// Returns null for an unknown label or a null label, and for separators, which store no
		// value.
		SimpleEntry<String,ListItem<T>> item = content.getEntryForKey(label);
		if(item ==null)
			return null;
		
		return ((ListItem<T>)content.getEntryForKey(label).getValue()).value;
	}

	public ListItem<T> getSelected() {                                  
		return actItem;
	}

	public void setSelected(String label) { 
		setSelected (label, true);
	}
	
	/**
	 * Moves the "selected" style to the new item and fires ValueChangeEvent then ChangeEvent only
	 * when the item actually changes.
	 */
	public void setSelected (final String label, boolean fireChangeEvent) {  
		ListItem<T> oldItem = actItem;
		
		
		if(actItem != null)
		{
			try {
				actItem.visualItem.removeStyleName (STYLE_NAME_SELECTED);
			} catch (Exception e) {}
		}
        
		if (label != null && content.get(label) != null) {
			actItem = (ListItem<T>) content.get(label);
			if (fixedTitle == null) {
				setActualLabel (label);
			}
			actItem.visualItem.addStyleName (STYLE_NAME_SELECTED);
			if (fireChangeEvent && ! actItem.equals (oldItem)) {
				ValueChangeEvent.fire (DropDown.this, actItem.value);
				ChangeEvent.fireNativeEvent (Document.get().createChangeEvent (), DropDown.this);
			}
		}
		else
		{
			actItem = null;
			if (fixedTitle == null) {
				setActualLabel ("");
			}
			if (fireChangeEvent && oldItem != null) {
				ValueChangeEvent.fire (DropDown.this, null);
				ChangeEvent.fireNativeEvent (Document.get().createChangeEvent (), this);
			}
		}
		// Any successful or clearing call removes the Invalid marking set by setSelectedByValue.
		if (actLabel != null) {
			actLabel.removeStyleName (STYLE_NAME_INVALID);			
		}
	}
	
	/**
	 * Resets the tooltip, then lets ClientUtils.fitText adjust the label to the new text.
	 */
	protected void setActualLabel (String text) {
		actLabel.setText (text);
		actLabel.setTitle ("");
		ClientUtils.fitText (actLabel);
	}

	public void setSelectedByValue(T value) { 
		setSelectedByValue (value, true);
	}
	
	public void setSelectedByValue(T value, boolean fireChangeEvent) { 
        boolean found = false;
        // Every matching entry calls setSelected, so with duplicate values the last match in
        // content order wins; a null value matches items whose value is null.
        for (SimpleEntry<String, ListItem<T>> item : content) {
    		if ((item.getValue().value != null  &&  item.getValue().value.equals(value))  ||
    			(item.getValue().value == null  &&  value == null)) {
    			setSelected (item.getValue().label, fireChangeEvent);
    			found = true;
    		}
        }
        // unknown value: shown as invalid, not added to the list
        if ( ! found  &&  value != null) {
        	setActualLabel(value.toString());
        	actLabel.addStyleName (STYLE_NAME_INVALID);
        	actItem = new ListItem<T>(this);
        	actItem.label = value.toString();
        	actItem.value = value;
        	actItem.visualItem = new Label(value.toString());
        }
	}
	
	public void setSelectedIndex(int i)
	{
		setSelectedIndex (i, true);
	}	
	
	public void setSelectedIndex(int i, boolean fireChangeEvent)
	{
		// Any index of 0 or more selects the key at that content position; -1 clears without
		// events; other negative values do nothing.
		if(i >= 0)
			setSelected(((SimpleEntry<String,ListItem<T>>)content.getEntry(i)).getKey(), fireChangeEvent);
		else if(i == -1)
			setSelected (null, false);
	}

	public HandlerRegistration addValueChangeHandler (ValueChangeHandler<T> handler) {
		return addHandler (handler, ValueChangeEvent.getType ());
	}

	/**
	 * Unlike clear, leaves the label text and its style as they were.
	 */
	public void clearContent() { // clear but no reset
		actItem = null;
		content.clear();
		contentPanel.clear();	
	}
	
	public void clear() {
		actItem = null;
		content.clear();
		contentPanel.clear();
		setActualLabel ("(empty)");
		actLabel.addStyleName (STYLE_NAME_EMPTY);
	}
	
	public void selectFirst(){
		for (int i=0; i<contentPanel.getWidgetCount(); i++) {
			Widget w = contentPanel.getWidget(i);
			if (isSelectableLine(w)) {
				// Uses the row's visible text as the content key and fires change events.
				setSelected (((Label)w).getText());
				return;
			}
		}
	}
	
	
	public HandlerRegistration addChangeHandler (ChangeHandler handler) {
		return addHandler (handler, ChangeEvent.getType ());
	}

	/**
	 * Focus is modelled as the popup's visibility.
	 */
	public void setFocus (boolean b) {
		if (b) {
			showPopup ();
		} else {
			hidePopup ();
		}
	}

	/**
	 * Returns -1 when nothing is selected or when the selected label is not a key in content, as
	 * with the synthetic invalid item.
	 */
	public int getSelectedIndex () {
		ListItem<T> item=getSelected();
		if(item == null)
			return -1;
		
		String key=item.label;
		
		if (key == null) {
			return -1;
		}

		for (int i=0; i<content.size(); i++) {
			if (key.equals (content.getEntry(i).getKey())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void setEnabled(boolean enabled, String title)
	{
		// While disabled, showPopup returns early; the title becomes the widget's tooltip, and the
		// one-argument overload passes null.
		this.enabled = enabled;

		if(!enabled)
			addStyleName(STYLE_NAME_DISABLED);
		else
			removeStyleName(STYLE_NAME_DISABLED);
		
		
		setTitle(title);				
	}
	
	public void setEnabled(boolean enabled)
	{
		setEnabled(enabled, null);		
	}

	public int getItemCount() {
		return content.size();
	}

	public T getValue() {
		// Return the selected dropdown item.
		ListItem<T> item=getSelected();
		if(item == null)
			return null;
		
		return getSelected().value;
	}

	public void setValue(T value) {
		setSelectedByValue(value);
	}

	public void setValue(T value, boolean fireEvents) {
		setSelectedByValue(value, fireEvents);
	}

	@Override
	public TakesValueEditor<T> asEditor() {
		// Created on first use and reused afterwards.
		if (editor == null) {
			editor = TakesValueEditor.of (this);
		}
		return editor;
	}

	public void setAcceptableValues(Collection<T> values) {
	}

	/**
	 * Handlers go on the widget itself; this class fires focus and blur to them through
	 * fireNativeEvent.
	 */
	public HandlerRegistration addBlurHandler (BlurHandler handler) {
		return addHandler (handler, BlurEvent.getType ());
	}

	public HandlerRegistration addFocusHandler (FocusHandler handler) {
		return addHandler (handler, FocusEvent.getType ());
	}
}
