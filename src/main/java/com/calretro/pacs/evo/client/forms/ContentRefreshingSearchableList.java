/*
 * Builds a searchable multi-choice list in which a subclass supplies the items for a typed filter.
 * A search field and a check-all toggle sit above a StringMultiChoiceWidget. Key-ups are debounced
 * and then passed to updateList. updateList narrows the current content locally with matches when
 * the new filter extends the last one, and otherwise asks refreshContent for new items. initialize
 * must run before anything else, because it creates every widget and the content list. The extra
 * and ignored sets record items added or removed by hand, and opposite operations cancel each
 * other out.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.Enableable;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Subclasses implement matches for local narrowing and refreshContent for fetching new content,
 * which is expected to fill content and the panel again.
 */
public abstract class ContentRefreshingSearchableList<T> extends Composite implements HasFocusHandlers, KeyUpHandler, Enableable
{
    protected FlowPanel panel;
    protected ImageButtonToggle checkAllButton;
    protected StringMultiChoiceWidget multiChoiceList;
    protected TextBox searchField;
    protected Label partialResultsLabel;

    /**
     * Starting value of maxSize, which this class only stores and returns.
     */
    protected static final int DEFAULT_MAX_SIZE = 20;
    /**
     * Debounce delay in milliseconds between the last key-up and the list update.
     */
    protected static final int WAITING_TIME = 600;
    
    protected static final String STYLE_NAME_ACTUAL = "Actual";
    protected static final String STYLE_NAME_EMPTY = "empty";

    /**
     * The label is shown in the list, and the value is what matches tests and getValues returns.
     */
    public class ListItem
    {
        public String label;
        public T value;
        
        public ListItem()
        {
            
        }
        
        public ListItem(String label, T value)
        {
            this.label = label;
            this.value = value;
        }
    }
    
    protected boolean enabled = true;

    /**
     * A null value makes the next updateList call refreshContent instead of narrowing locally.
     */
    protected String lastFilter = "";
    protected int maxSize = DEFAULT_MAX_SIZE;
    protected String defaultText = null;    
    /**
     * While true, updateList always calls refreshContent instead of narrowing the list locally.
     */
    protected boolean partialResult = false;
    /**
     * Items added by hand. addIgnore removes an item from this set instead of marking it ignored.
     */
    protected Set<T> extraItems = new HashSet<>();
    protected Set<T> ignoredItems = new HashSet<>();
    /**
     * Entries keyed by a string key, each holding the label and value of one list item.
     */
    protected KeyValueList<String, ListItem> content;
    protected Timer refreshTimer = null;
    
    protected abstract boolean matches(T item, String filter);
    protected abstract void refreshContent(String input);
    
    public void initialize()
    {
        panel = new FlowPanel();
        
        searchField = new TextBox();
        searchField.setStyleName(STYLE_NAME_ACTUAL);
        searchField.addStyleName(STYLE_NAME_EMPTY);
        searchField.addStyleName("TextInput");
        
        // defaultText must be set before initialize for the field to start with it.
        if (defaultText != null)
            searchField.setText(defaultText);
        
        checkAllButton = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");                
        multiChoiceList = new StringMultiChoiceWidget(true);

        FlowPanel searchPanel = new FlowPanel();
        searchPanel.addStyleName("MultiChoice ReadOnly"); // imitate the multi choice look to match the StringMultiChoiceWidget underneath
        FlowPanel mimicKeyValuePair = new FlowPanel();
        mimicKeyValuePair.addStyleName("KeyValuePair");
        mimicKeyValuePair.add(searchField);
        searchField.setWidth("100%");
        mimicKeyValuePair.add(checkAllButton);
        checkAllButton.addStyleName("Value");
 
        searchPanel.add(mimicKeyValuePair);
        
        partialResultsLabel = new Label(Messages.INSTANCE.GROUPMEMBERS_PARTIALRESULT());
        partialResultsLabel.setVisible(false);
        
        panel.add(searchPanel);
        panel.add(multiChoiceList);
        panel.add(partialResultsLabel);
        
        searchField.addKeyUpHandler(this);
        
        searchField.addBlurHandler(new BlurHandler() {
            
            @Override
            public void onBlur(BlurEvent event)
            {
                // An emptied field gets the default text back on blur.
                resetSearchFieldText();
            }
        });
        searchField.addFocusHandler(new FocusHandler() {
                    
                    @Override
                    public void onFocus(FocusEvent event)
                    {
                        onPanelFocus();
                    }
                });
                          
        // When a click empties a non-empty search field, refresh the list shortly afterwards
        searchField.addMouseUpHandler(new MouseUpHandler() {
            
            @Override
            public void onMouseUp(MouseUpEvent event)
            {
                
                if ("".equals(searchField.getValue())){
                    return;
                }
                // The 1 ms timer checks the field only after the current event has been handled,
                // and refreshes only if the field is empty by then.
                Timer t = new Timer()
                {
    
                    @Override
                    public void run()
                    {
                        if ("".equals(searchField.getValue())){
                            updateList(searchField.getText().toLowerCase());
                        }                                   
                    }
                };
                t.schedule(1);
                
            }
        });
        
        checkAllButton.addValueChangeHandler(new ValueChangeHandler<Boolean>(){

            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event)
            {
                // Comparing with Boolean.TRUE treats a null value as unchecked.
                if (Boolean.TRUE.equals(event.getValue())){
                    multiChoiceList.selectAll();
                }else{
                    multiChoiceList.deselectAll();
                }
            }
            
        });
        
        // Focus on the composite itself also puts the last filter back into the search field.
        addFocusHandler(new FocusHandler() {
            
            @Override
            public void onFocus(FocusEvent event)
            {
                onPanelFocus();
            }
        });
               
        initWidget(panel);
        // content exists only after initialize, so the content-based methods need initialize to
        // have run.
        content = new KeyValueList<String, ListItem>();
    }
    
    protected void resetSearchFieldText() {
        // Only an empty field is reset. Setting lastFilter to null makes the next search fetch new
        // content.
        if (searchField.getText() == null || "".equals(searchField.getText())) {
            if (defaultText != null) {
                searchField.setText(defaultText);
                lastFilter = null;
            }
            else {
                searchField.setText("");
                lastFilter = null;
            }
        }

    }

    public boolean getEnabled()
    {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled, String disabledMessage)
    {
        this.enabled = enabled;
        // The message becomes the element's tooltip even when enabled is true.
        this.getElement().setTitle(disabledMessage);
        multiChoiceList.setEnabled(enabled);
    }
    
    protected void keyUpHandling(KeyUpEvent event) {
        if (event.getNativeKeyCode() == KeyCodes.KEY_ESCAPE)
        {
            // Removing focus triggers the blur handler, which may put the default text back.
            searchField.setFocus(false);
        }
    }
    
    protected void clearContent() {        
        content.clear();
        multiChoiceList.clear();
        
    }
    
    /**
     * The label is used as both key and text in the multi-choice list, and apply then renders the
     * new items.
     */
    protected void resetPanelContent() {
        multiChoiceList.clear();            
        for (int i = 0; i < content.size(); i++)
        {           
            multiChoiceList.addItem(content.getValues().get(i).label, content.getValues().get(i).label);
        }
        multiChoiceList.apply();
    }
    
    /**
     * For example, with lastFilter "ab", typing "abc" keeps only the entries that still match,
     * while going back to "a" calls refreshContent. An empty filter first clears the content and
     * then refreshes unless the last filter was also empty.
     */
    protected void updateList(String filterText) {
        String currentFilter = "";
        if (filterText != null) {
            currentFilter = filterText;
        }
        if ("".equals(currentFilter))
        {
            clearContent();
        }
        if ((lastFilter != null) && currentFilter.contains(lastFilter))
        {
            if (!partialResult) // partialResult means that the filter should trigger a new search on the server side with no local refining of the list
            {           
                Iterator<SimpleEntry<String, ListItem>> it =  content.iterator();
                while(it.hasNext()) {
                    T value = it.next().getValue().value;
                    // Entries with a null value are always kept when narrowing.
                    if (value != null)
                    {                    
                        if (!matches(value, currentFilter))
                        {
                            it.remove();                            
                        }                            
                    }                    
                }
                resetPanelContent();
            }
            else // If partialResult is true, do not clear or refine the list
            {                
                refreshContent(currentFilter);
            }
        }
        else
        {
            refreshContent(currentFilter);
        }

        // Recorded after the update, so the next call compares its filter against this one.
        lastFilter = currentFilter;      
    }
    
    @Override
    public void onKeyUp(final KeyUpEvent event)
    {
        int code = event.getNativeKeyCode();
        // Navigation keys never start a search.
        switch (code) {
        case KeyCodes.KEY_ESCAPE:
        case KeyCodes.KEY_ENTER:
        case KeyCodes.KEY_UP:
        case KeyCodes.KEY_DOWN:
            keyUpHandling(event);        
            break;
        default:
            // Each other key cancels the pending update, so a search runs only 600 ms after the
            // last key-up.
            if (refreshTimer != null && refreshTimer.isRunning())
            {
                refreshTimer.cancel();
            }
            refreshTimer = new Timer()
            {              
                @Override
                public void run()
                {
                    // The field is read when the timer fires, so the update uses the latest text.
                    updateList(searchField.getText().toLowerCase());
                }
            };
            refreshTimer.schedule(WAITING_TIME);        
        }
    }


    protected void onPanelFocus() {
        if (!enabled) {
            return;
        }
        if (lastFilter == null) {
            lastFilter = "";
        }
        // Replaces any default text with the last filter and selects it, so typing overwrites it.
        searchField.setText(lastFilter);
        searchField.selectAll();
        
        
    }
    
    public int getMaxSize()
    {
        return maxSize;
    }

    public void setMaxSize(int maxSize)
    {
        this.maxSize = maxSize;
    }

    public String getDefaultText()
    {
        return defaultText;
    }

    public void setDefaultText(String defaultText)
    {
        this.defaultText = defaultText;
    }

    
    /**
     * Returns the list of values corresponding to the supplied keys by going
     * through the content key/value list. Useful in combination with
     * {@link StringMultiChoiceWidget#getSelectedKeys()}.
     * @param keys the keys to get the values for
     * @return the values corresponding to the keys
     */
    public List<T> getValues(Set<String> keys) {
        List<T> result = new ArrayList<T>();
        // Keeps the content order, and keys that are not in content are ignored.
        for (Iterator iterator = content.iterator(); iterator.hasNext();) {
            SimpleEntry<String, ListItem> entry = (SimpleEntry<String, ListItem>) iterator.next();
            String key = entry.getKey();
            T value = entry.getValue().value;
            if (keys.contains(key)) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * @return true if the list content is only a partial result
     */
    public boolean isPartialResult()
    {
        return partialResult;
    }

    public void addIgnore(T user)
    {
        // Ignoring an item that was added by hand only cancels that addition. For example,
        // addExtra(u) and then addIgnore(u) leave u in neither set.
        if (extraItems.contains(user)) {
            extraItems.remove(user);
        }
        else {
            ignoredItems.add(user);
        }
    }

    public void removeIgnore(T user)
    {
        ignoredItems.remove(user);
    }

    // With checkDuplicate set, a user already present in the content is not added as extra item
    public void addExtra(T user, boolean checkDuplicate)
    {
        // Adding an ignored item only cancels the ignore.
        if (ignoredItems.contains(user)) {
            ignoredItems.remove(user);
        }
        else {
            if (checkDuplicate) {
                // A user already among the content values is not recorded as extra.
                for (ListItem item : content.getValues()) {
                    if (item.value.equals(user)) {
                        return;
                    }
                }
            }          
            extraItems.add(user);
        }
    }

    public void removeExtra(T user)
    {
        extraItems.remove(user);
    }

    public Set<T> getExtraItems()
    {
        // Returns the set itself, so callers' changes affect this widget.
        return extraItems;
    }

    public Set<T> getIgnoredItems()
    {
        return ignoredItems;
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        // Registered on the composite widget, not on the search field.
        return addHandler(handler, FocusEvent.getType());
    }
}
