/*
 * Edits a person-name filter as five text boxes for the prefix, first, middle and last name and
 * the suffix, held in pnWidget at indexes 0 to 4. The prefix, middle and suffix boxes (the even
 * indexes) start hidden and pre-filled with the wildcard. setFilter shows them again based on the
 * name-filter setting and on whether the incoming filter has a real value in one of them. A key
 * release in any box calls the inherited changeValue. getFilterData reads all five boxes, hidden
 * ones included, and fills empty parts with the wildcard once any part holds a real value.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.string;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.evo.shared.types.filter.string.FilterName;
import com.calretro.pacs.modules.gwt.datastructure.settings.InheritedValue;
import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.UsePersonNameFilterEnum;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

public class EPFilterName extends EPFilter<FilterName>
{
    private static final int NAME_PARTS_LENGTH = 5;
    /**
     * Index i matches styles[i] in the constructor and position i in the FilterName parts array.
     */
    private TextBox[] pnWidget = new TextBox[NAME_PARTS_LENGTH];
    private InheritedValue<UsePersonNameFilterEnum> usePersonNameFilter;

    /**
     * Return localized string for each patient name part for local widgets
     * @param stylePart - requested style name
     * @return Localized String
     */
    private String getLocalizedString(String stylePart){
        switch (stylePart) {
            case "pref":
                return Messages.INSTANCE.PN_PREFIX();
            case "first":
                return Messages.INSTANCE.PN_FIRSTNAME();
            case "middle":
                return Messages.INSTANCE.PN_MIDDLENAME();
            case "last":
                return Messages.INSTANCE.PN_LASTNAME();
            case "postf":
                return Messages.INSTANCE.PN_SUFIX();
            // Unknown style names give an empty label.
            default:
                return "";
        }
    }

    public EPFilterName(ChangeHandler changeFilter, InheritedValue<UsePersonNameFilterEnum> usePersonNameFilter)
    {
        super(changeFilter);

        this.usePersonNameFilter = usePersonNameFilter;
        Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
        final FlowPanel panel = new FlowPanel();
        panel.setStyleName("epserv-patient-name");
        panel.addStyleName("FlexRow");

        // One handler is shared by all five boxes.
        KeyUpHandler handler = new KeyUpHandler()
        {
			@Override
			public void onKeyUp( KeyUpEvent pEvent)
			{
				changeValue();
			}
           
        };
        String[] styles = {
        	"pref",
        	"first",
        	"middle",
        	"last",
        	"postf"
        };
        for(int i=0; i<NAME_PARTS_LENGTH; i++)
        {
            // The localized label is both the TextBox constructor argument and the tooltip title.
            String loc = getLocalizedString(styles[i]);
            pnWidget[i] = new TextBox(loc);
            pnWidget[i].setTitle(loc);
            pnWidget[i].addStyleName("epserv-patient-name");
            pnWidget[i].addStyleName(styles[i]);
            pnWidget[i].addKeyUpHandler(handler);
            panel.add(pnWidget[i]);
            // Even indexes 0, 2 and 4 are prefix, middle and suffix; they start hidden and hold
            // the wildcard.
            if(i % 2 == 0){
                pnWidget[i].setVisible(false);
                pnWidget[i].setText(Const.FILTER_WILDCARD_STAR);
            }
        }
        initWidget(panel);
    }

	protected boolean isEmptyNamePart(String pNamePart)
	{
	    return pNamePart == null || "".equals(pNamePart) ;
	}

    @Override
    public void setFilter( FilterName pFilterData)
	{
        // The optional parts are shown when the effective setting is TRUE, or when the explicit
        // value is FALSE while the default is TRUE.
        boolean showFullName = UsePersonNameFilterEnum.TRUE
			.equals(usePersonNameFilter.getEffectiveValue());
        if(!showFullName){
            showFullName = UsePersonNameFilterEnum.FALSE
				.equals(usePersonNameFilter.getValue()) &&
				UsePersonNameFilterEnum.TRUE
				.equals(usePersonNameFilter.getDefaultValue());
        }
		String[] s = pFilterData == null ? null : pFilterData.getParts();
        for(int i=0; i<NAME_PARTS_LENGTH; i++)
        {
        	// A null or short parts array blanks the remaining boxes, which replaces the wildcard
        	// the constructor put into the hidden boxes with an empty string.
        	String namePart = (s != null && s.length > i) ? s[i] : "";
            pnWidget[i].setText(namePart);
            // A real value in an even (optional) part forces the full name to show, so the user
            // can see that value.
            if(i%2 == 0 && (!isEmptyNamePart( namePart)) && 
               ! Const.FILTER_WILDCARD_STAR.equals(namePart))
            {
                showFullName = true;
            }
        }
        // The first and last name boxes are not touched here; only the three optional boxes follow
        // showFullName.
        for(int i=0; i<NAME_PARTS_LENGTH; i++){
            if(i %2 == 0){
                pnWidget[i].setVisible(showFullName);
            }
        }
	}

	@Override
	public void setInitFilter( String pValue) {
		setFilter(new FilterName(pValue));
	}

    /**
     * Replaces empty name parts with the wildcard when any part holds a real filter value.
     */
    protected String[] convertV8EmptyToAny( String[] pS)
    {
        // Expects at least NAME_PARTS_LENGTH entries and changes the given array in place.
        // Example: {"", "Smith", "", "", ""} has one real part, so the four empty parts become the
        // wildcard; an all-empty or all-wildcard array is returned unchanged.
        boolean onlyOneName = false;
        for(int i=0; i<NAME_PARTS_LENGTH; i++){
            if((!isEmptyNamePart( pS[i])) && ! Const.FILTER_WILDCARD_STAR.equals(pS[i]))
            {
                onlyOneName = true;
            }
        }

        if(onlyOneName)
        for(int i=0; i<NAME_PARTS_LENGTH; i++)
        {
            if(isEmptyNamePart( pS[i])) pS[i] = Const.FILTER_WILDCARD_STAR; 
        }
        return pS;
    }
	@Override
	public FilterName getFilterData()
	{
		String[] parts = new String[NAME_PARTS_LENGTH];
		for(int i=0; i<NAME_PARTS_LENGTH; i++) parts[i] = pnWidget[i].getText();
        // Hidden boxes are read too, so their wildcard or empty text ends up in the filter.
        parts = convertV8EmptyToAny(parts);
        FilterName fn = new FilterName(parts);
        return fn;
	}

	@Override
	public void setFocus()
	{
		// Focuses the first visible box, which is the first-name box while the prefix is hidden.
		for(int i=0; i<NAME_PARTS_LENGTH; i++) if (pnWidget[i].isVisible()) {pnWidget[i].setFocus(true); return;}
	}

	@Override
	public void setEnabled( boolean pEnabled)
	{
		for(int i=0; i<NAME_PARTS_LENGTH; i++) pnWidget[i].setEnabled(pEnabled);
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler pHandler)
	{
		// Registers the handler on every box and returns null instead of a registration.
		for(int i=0; i<NAME_PARTS_LENGTH; i++) pnWidget[i].addFocusHandler( pHandler);
		return null ;
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler pHandler)
	{
		for(int i=0; i<NAME_PARTS_LENGTH; i++) pnWidget[i].addBlurHandler( pHandler);
		return null ;
	}
}
