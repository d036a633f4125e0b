package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.descriptors.EvoDefaults;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchParams;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Blocks non-permitted ListSave and ListLoad requests in order to block users from extending
 * the original list Layout without ListSaving and ViewModify rights.
 */
public class ViewModifyValidator {

    private static final String LOG_IDENTIFICATION = "ViewModifyValidator";

    private static void addListNames(ListType listType, String owner,
                                     Map<String, String> userLists) throws EPException {
        List<String> nameList = ListDbToolbox.getListNames(listType, owner);
        // A null result from the database toolbox is treated as an empty list.
        if (nameList != null) {
            for (String name : nameList) {
                // A repeated name replaces the earlier owner in the map. Only the last owner added
                // for a name survives.
                userLists.put(name, owner);
            }
        }
    }

    private static Map<String, String> getListNames(ListType listType, String userId,
                                                    String primaryGroupId) throws EPException {
        Map<String, String> result = new HashMap<>();

        if(ListType.WORKLIST.equals(listType)) {
            for(String defListName : EvoDefaults.DEFAULT_LISTNAMES) {
                result.put(defListName, "@system");
            }
        } else {
            result.put(EvoDefaults.DEFAULT_LISTNAME, "@system");
        }

        // Group-owned lists use the owner key "#" followed by the primary group id. They overwrite
        // same-named default entries and are themselves overwritten by user lists.
        addListNames(listType, "#" + primaryGroupId, result);
        // The user's own lists are added last, so a name the user shares with a group or default
        // list maps to the user as owner.
        addListNames(listType, userId, result);

        return result;
    }

    /**
     * Returns the colids of the list's field layout. An element with no layout yields an empty
     * set, not null.
     */
    private static Set<String> getLayoutFields(ListElem listElem) {
        final Set<String> fieldSet = new HashSet<>();

        if (listElem.getFieldLayout() != null) {
            fieldSet.addAll(Arrays.asList(ListLayout.getColids(listElem.getFieldLayout())));
        }

        return fieldSet;
    }

    /**
     * Returning all colids used by current sort
     * @param listElem sort container
     * @return colids used by sort
     */
    private static Set<String> getSortColidSet(final ListElem listElem) {
        final Set<String> colidSet = new HashSet<>();

        if (listElem == null || listElem.getSorts() == null) {
            return colidSet;
        }

        //The first two characters of a sort expression are the sort prefix and the remainder
        // of the string is the name of the colid
        for(String sort : listElem.getSorts().split("\n")) {
            // A sort expression of two characters or fewer has no colid. It is logged and skipped
            // rather than rejected.
            if(sort.length() > 2) {
                String sortColid = sort.substring(2);
                colidSet.add(sortColid);
            } else {
                Helper.ERRORLOG(LOG_IDENTIFICATION, "List " + logListOwnerAndList(listElem) +
                        " contains invalid sort expression: " + sort);
            }
        }

        return colidSet;
    }

    private static Set<String> getFilterColidSet(final ListElem listElem) {
        final Set<String> colidSet = new HashSet<>();

        if (listElem == null || listElem.getFilters() == null) {
            return colidSet;
        }

        // Duplicate colids across filters collapse into one entry because the result is a set.
        for(FilterElem filter : listElem.getFilters()) {
            colidSet.add(filter.getColId());
        }

        return colidSet;
    }

    private static String logListOwnerAndList(ListElem listElem) {
        return "owner/name: " +
                "current=" + listElem.getOwner() + "/" + listElem.getName() +
                " original=" + listElem.getOriginalOwner() + "/" + listElem.getOriginalName();
    }
    /**
     * Validate if fields in layout of current list elem are accepted by original list elem
     * @param originalListElem original list
     * @param listElem current list
     * @return accepted
     */
    private static boolean validateLayout(final String userId, ListType listType,
                                final ListElem originalListElem, final ListElem listElem) {
        // All three checks always run, even after an earlier one fails, so every kind of extra
        // colid is logged in one pass.
        boolean validList = true;
        // The original element is loaded from the database. A null original would fail in
        // getLayoutFields, which has no null check.
        final Set<String> loadedFields = getLayoutFields(originalListElem);
        final Set<String> currentFields = getLayoutFields(listElem);

        //currentFields now contain only fields which are not in the loaded list layout.
        currentFields.removeAll(loadedFields);

        if(currentFields.size() > 0) {
            //First iteration for permission check uses layout
            Helper.ERRORLOG(LOG_IDENTIFICATION, "User " + userId +
                    " without ViewModify right requested invalid fields! Loaded list " +
                    logListOwnerAndList(originalListElem) + ". Current list " +
                    logListOwnerAndList(listElem) + ". Extra colids are " + currentFields);
            validList = false;
        }

        //Second iteration for permission check uses sort
        Set<String> origSortedFields = getSortColidSet(originalListElem);
        Set<String> sortedFields = getSortColidSet(listElem);
        //sortedFields now contain only fields which are not in loaded list layout and
        //not in the loaded sort.
        sortedFields.removeAll(loadedFields);
        // A sort colid is allowed if it appears either in the original layout or in the original
        // sort.
        sortedFields.removeAll(origSortedFields);

        if(sortedFields.size() > 0) {
            Helper.ERRORLOG(LOG_IDENTIFICATION, "User " + userId +
                    " without ViewModify right requested invalid sort! Loaded list " +
                    logListOwnerAndList(originalListElem) + ". Current list " +
                    logListOwnerAndList(listElem) + ". Extra colids are " + sortedFields);
            validList = false;
        }

        //Third iteration for permission check uses filter
        Set<String> origFilteredFields = getFilterColidSet(originalListElem);
        Set<String> filteredFields = getFilterColidSet(listElem);
        //filteredFields now contain only fields which are not in loaded list layout and
        //not in the loaded filter.
        filteredFields.removeAll(loadedFields);
        filteredFields.removeAll(origFilteredFields);
        //Disregard quick filters as well
        filteredFields.removeAll(QuickSearchParams.getColidsByList(listType));

        if(filteredFields.size() > 0) {
            Helper.ERRORLOG(LOG_IDENTIFICATION, "User " + userId +
                    " without ViewModify right requested invalid filter! Loaded list " +
                    logListOwnerAndList(originalListElem) + ". Current list " +
                    logListOwnerAndList(listElem) + ". Extra colids are " + filteredFields);
            validList = false;
        }

        return validList;
    }

    /**
     * Checks that listEleme is valid in context of ListSaving and ViewModify rights.
     * @param listElem  to be validated
     * @throws EPException
     */
    public static void validate(final Session session, ListType listType,
                                         final ListElem listElem) throws EPException {
        final String userId = session.getUser().getUserId();
        final String primaryGroupId = session.getUser().getPrimaryGroupId();
        String currentOwner = null;
        String currentListName = null;

        if (listElem.getOwner() != null && listElem.getName() != null) {
            currentOwner = listElem.getOwner();
            currentListName = listElem.getName();
        } else if (listElem.getOriginalOwner() != null && listElem.getOriginalName() != null) {
            currentOwner = listElem.getOriginalOwner();
            currentListName = listElem.getOriginalName();
        }

        // The current owner and name are used if both are set. Otherwise the original pair is
        // used, and only as a complete pair.
        if (currentOwner != null && currentListName != null) {
            //Non empty owner and listname are given. Check that the list is available
            // for the current user
            if(!session.getRights().hasRight(PacsRight.ListSaving)) {
                //Catching owner phishing. Mapping requested list name to authorized owner
                String groupOwnerId = "#" + primaryGroupId;

                // Without ListSaving, only the system owner, the user's own id or the user's
                // primary group may be named as owner. Any other owner is rejected before any
                // lookup.
                if("@system".equals(currentOwner) || groupOwnerId.equals(currentOwner) ||
                        userId.equals(currentOwner)) {
                    //currentListName is system provided, group provided or user provided
                    //get available lists
                    Map<String, String> availableLists =
                            getListNames(listType, userId, primaryGroupId);
                    // The owner is matched by list name alone. A request claiming the wrong one of
                    // the three allowed owners is silently redirected to the owner that really
                    // holds that name.
                    String permittedOwner = availableLists.get(currentListName);

                    if(permittedOwner == null) {
                        Helper.ERRORLOG(LOG_IDENTIFICATION, "Requested list " + currentOwner + "/" +
                                currentListName + " is not available for user without ListSaving " +
                                "right. Invalid listname. UserID=" + userId + " PrimaryGroupID=" +
                                primaryGroupId);

                        throw new UserlandException(LocalizedMessage.getSimpleMessage(
                                "VIEW_MODIFY_RIGHT_BREACH"));
                    }

                    //Map owner to the permitted owner based on listName.
                    if (!permittedOwner.equals(currentOwner)) {
                        // The remapped owner decides which stored list the ViewModify comparison
                        // loads. Without this, a crafted owner could pick a wider layout as the
                        // baseline.
                        currentOwner = permittedOwner;
                    }
                } else {
                    Helper.ERRORLOG(LOG_IDENTIFICATION, "Requested list " + currentOwner + "/" +
                            currentListName + " is not available for user without ListSaving " +
                            "right. Invalid owner. UserID=" + userId + " PrimaryGroupID=" +
                            primaryGroupId);
                    throw new UserlandException(LocalizedMessage.getSimpleMessage(
                            "VIEW_MODIFY_RIGHT_BREACH"));
                }
            }

            // Accepted listName and owner. Check ViewModify rights for the current list
            if (!session.getRights().hasRight(PacsRight.ViewModify)) {
                final ListElem originalListElem =
                        ListDbToolbox.loadList(session, listType, currentOwner, currentListName);

                // Without ViewModify, the request may not add layout, sort or filter colids beyond
                // the stored list it names.
                if (!validateLayout(userId, listType, originalListElem, listElem)) {
                    Helper.ERRORLOG(LOG_IDENTIFICATION, "Requested list " + currentOwner + "/" +
                            currentListName + " is not available for user without ViewModify " +
                            "right. UserID=" + userId + " PrimaryGroupID=" + primaryGroupId);
                    throw new UserlandException(LocalizedMessage.getSimpleMessage(
                            "VIEW_MODIFY_RIGHT_BREACH"));
                }
            }
        } else if (!session.getRights().hasRight(PacsRight.ListSaving) ||
                !session.getRights().hasRight(PacsRight.ViewModify)) {

            //User without ListSaving or ViewModify gave empty owner, listname or both. Ignoring
            //request.
            Helper.ERRORLOG(LOG_IDENTIFICATION, "Requested list with empty owner or listname is" +
                    " not available for users without ListSaving and ViewModify right. UserID=" +
                    userId + " PrimaryGroupID=" + primaryGroupId);
            throw new UserlandException(LocalizedMessage.getSimpleMessage(
                    "VIEW_MODIFY_RIGHT_BREACH"));
        }
    }

    /**
     * Validates that user has correct rights to replace the original list with a new list
     *
     * @throws EPException
     */
    public static void validateSave(Session session, final ListType listType,
                                    final ListElem listElem) throws EPException {
        String userId = session.getUser().getUserId();
        String primaryGroupId = session.getUser().getPrimaryGroupId();

        // Saving is refused outright without ListSaving, whatever the list contents.
        if (!session.getRights().hasRight(PacsRight.ListSaving)) {
            Helper.ERRORLOG(LOG_IDENTIFICATION, "User called list save without ListSaving " +
                    "right. UserID=" + userId + " PrimaryGroupID=" + primaryGroupId);
            throw new UserlandException(LocalizedMessage.getSimpleMessage(
                            "VIEW_MODIFY_RIGHT_BREACH"));
        }

        if (!session.getRights().hasRight(PacsRight.ViewModify)) {
            // without ViewModify the saved list must not extend the original list,
            // so the original owner and name are required for the comparison
            if (listElem.getOriginalOwner() == null || listElem.getOriginalName() == null) {
                Helper.ERRORLOG(LOG_IDENTIFICATION, "Requested list with empty original owner or " +
                        "listname is not available for users without ViewModify right. UserID=" +
                        userId + " PrimaryGroupID=" + primaryGroupId);
                throw new UserlandException(LocalizedMessage.getSimpleMessage(
                        "VIEW_MODIFY_RIGHT_BREACH"));
            }

            // Here the baseline is the original owner and name as given. They are not remapped the
            // way validate remaps them.
            final ListElem originalListElem =
                    ListDbToolbox.loadList(session, listType, listElem.getOriginalOwner(),
                                           listElem.getOriginalName());

            if (!validateLayout(userId, listType, originalListElem, listElem)) {
                Helper.ERRORLOG(LOG_IDENTIFICATION, "Saving list " + listElem.getOwner() + "/" +
                        listElem.getName() + " is not permitted for user without ViewModify " +
                        "right. UserID=" + userId + " PrimaryGroupID=" + primaryGroupId);
                throw new UserlandException(LocalizedMessage.getSimpleMessage(
                        "VIEW_MODIFY_RIGHT_BREACH"));
            }
        }
    }

}
