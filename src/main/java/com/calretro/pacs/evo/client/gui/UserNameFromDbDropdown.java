/*
 * Provides a dropdown of user and group names that fetches matching entries from the server as the
 * text changes and also filters them locally by prefix. refreshContent sends the filter text,
 * getMaxSize(), a copy of ignoreItems and the addGroups and contains flags to the general service.
 * On success, successfulRefresh rebuilds the list: extra items first, then the sorted results cut
 * to maxSize, then a "more" label if the result was cut. It then reshows an open popup, selects
 * the first entry and applies exact-match handling. The two flags are read when the request is
 * built, so they must be set before a refresh to affect it.
 */
package com.calretro.pacs.evo.client.gui;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages.MessageTargetPanel;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.ContentRefreshingDropdown;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class UserNameFromDbDropdown extends ContentRefreshingDropdown<UserGroupName>
{
    private static final boolean DEFAULT_SEARCH_ADD_GROUPS = false;

    private static final boolean DEFAULT_SEARCH_CONTAINS = false;

    /**
     * Both flags start false and are passed unchanged to getMatchingUserNames on every refresh.
     */
    protected boolean addGroups = DEFAULT_SEARCH_ADD_GROUPS;
    protected boolean contains = DEFAULT_SEARCH_CONTAINS;

    public UserNameFromDbDropdown()
    {
        this(null, false);
    }

    public UserNameFromDbDropdown(String fixedTitle, boolean dropArrowVisible)
    {
        super(fixedTitle, dropArrowVisible);
    }


    @Override
    protected boolean matches(UserGroupName userName, String text)
    {
        // A null entry or null filter never matches, so nothing is listed for them.
        if((userName == null) || (text == null))
            return false;
        String lcFilter = text.toLowerCase();
        // The match is a case-insensitive prefix test on id, first name or last name. Groups also
        // match when the '#' is left out: for id "#Radiology" and text "rad", "#radiology" starts
        // with "#rad".
        return  userName.getId().toLowerCase().startsWith(lcFilter) ||
                (userName.getFirstName() != null && userName.getFirstName().toLowerCase().startsWith(lcFilter)) ||
                (userName.getLastName() != null && userName.getLastName().toLowerCase().startsWith(lcFilter)) ||
                (userName.isGroup() && userName.getId().toLowerCase().startsWith("#"+lcFilter));
    }

    @Override
    protected UserGroupName getExactMatch(String text)
    {
        // With no content, or with null or blank text, there is no exact match. Otherwise the
        // comparison is case-sensitive and uses the untrimmed text.
        if(content != null && content.size() > 0 && text != null && !text.trim().equals(""))
        {
            for(DropDown.ListItem item : content.getValues())
            {
                UserGroupName userName = (UserGroupName)item.value;
                // A group is also found when its leading '#' is omitted, so text "Radiology"
                // returns the entry with id "#Radiology".
                if(userName.getId().equals(text) || (userName.isGroup() && userName.getId().equals("#"+text)))
                    return userName;
            }
        }

        return null;
    }

    @Override
    protected String createLabel(UserGroupName value)
    {
        // Falls back to the raw id when no display name is set.
        return value.getDisplayName() == null ? value.getId() : value.getDisplayName();
    }

    protected void successfulRefresh(String filterText, List<UserGroupName> result, boolean selectExactMatch, boolean setDefaultValue)
    {
        // For example, with maxSize 10 and 11 results, partialResult is true, only 10 entries are
        // shown and the "more" label is appended.
        partialResult = result.size() > maxSize;

        int contentPanelSize = Math.min(maxSize, result.size());

        // The old entries are removed first so that repeated refreshes do not pile up items.
        clearContent();

        // Extra items always come first unless they are also in ignoreItems.
        for(UserGroupName e: extraItems) {
            if (!ignoreItems.contains(e)) {
                add(createLabel(e), e);
            }
        }

        // Sorting comes before the cut, so the shown entries are the first maxSize in comparator
        // order. The caller's list is sorted in place.
        result.sort(UserGroupName.getComparator());

        for(int i=0; i<contentPanelSize; i++)
        {
            // Results already added as extra items are skipped to avoid duplicates. Skipped
            // entries still count toward contentPanelSize, so fewer rows can appear.
            if(!extraItems.contains(result.get(i))) {
                // The label comes from MessageTargetPanel.checkAmbigous, which gets the whole
                // sorted list and the index, rather than from createLabel.
                add(MessageTargetPanel.checkAmbigous(result, i), result.get(i));
            }
        }

        if(partialResult)
            addMoreLabel();

        // If the popup is already on screen it is shown again so that it reflects the new content.
        boolean reopen = popupPanel.isAttached();
        if(reopen)
        {
            showPopup();
        }

        selectFirstElement();

        handleSelectExactMatch(filterText, selectExactMatch, setDefaultValue);
    }

    /**
     * A failed request is only reported through NotificationManager, and the current content stays
     * as it was.
     */
    protected void refreshContent(final String filterText, final boolean selectExactMatch, final boolean setDefaultValue) {

        RPC.GENERAL_SERVICE.getMatchingUserNames(filterText, getMaxSize(), new ArrayList<>(ignoreItems), addGroups, contains, new AsyncCallback<List<UserGroupName>>() {
            @Override
            public void onSuccess(List<UserGroupName> result) {
                successfulRefresh(filterText, result, selectExactMatch, setDefaultValue);
            }

            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
        });
    }

    /**
     * Setting a value goes through update, so it follows the same path as typed text.
     */
    public void setValue(String filterText)
    {
        update(filterText);
    }

    public boolean isAddGroups()
    {
        return addGroups;
    }

    public void setAddGroups(boolean addGroups)
    {
        this.addGroups = addGroups;
    }

    public boolean isContains()
    {
        return contains;
    }

    public void setContains(boolean contains)
    {
        this.contains = contains;
    }

    /**
     * The edit field gets the raw id, not the display label from createLabel.
     */
    protected String getSelectedItemEditText(DropDown.ListItem item) {
        return ((UserGroupName)item.value).id;
    }
}
