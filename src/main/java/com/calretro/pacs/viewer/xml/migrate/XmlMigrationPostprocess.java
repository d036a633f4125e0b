/*
 * Rewrites worklist filter conditions on the "STAT" column after all other migrations have run.
 * postprocess finds serverConfig/guiformat, its "lists" child and the "worklist" entries;
 * upgradeFilters walks the filters in each worklist's listdescription, and checkAndUpgrade passes
 * each STAT condition through ListToolbox.getActualStatusValues. setXmlTagString writes the result
 * back only when the text differs, so the result is true only if some filter actually changed.
 * Exceptions from tag updates are logged with the user id instead of thrown.
 */
package com.calretro.pacs.viewer.xml.migrate;

import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.toolbox.ListToolbox;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;

import java.util.List;

public class XmlMigrationPostprocess extends XMLMigrateToolbox {

    protected static final String COLID_STATUS = "STAT";

    /**
     * migrations to apply after everything else has been migrated
     *
     * Looks up all the worklist filters for "STAT" colid and migrates the STAT condition to the actual status values
     *
     * @param userId id to which the worklist belongs to
     * @param config config to be postprocessed
     * @return true if any changes were applied
     */
    public static boolean postprocess(String userId, RootServerConfig config) {
        boolean changed = false;

        TagComplex guiFormat = null;
        try {
            guiFormat = (TagComplex) config.getTag("serverConfig/guiformat", false, null, false);
        } catch (OwnXMLParseException e) {
            // On failure guiFormat stays null and postprocess returns false.
            logException(userId,"GuiFormat", e);
        }
        if (guiFormat != null) {
            TagComplex lists = (TagComplex) guiFormat.getFirst("lists");
            if (lists != null) {
                List<TagBase> wlList = lists.getList("worklist");
                if (wlList != null) {
                    if (upgradeFilters(userId, wlList)) {
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    private static boolean upgradeFilters(String userId, List<TagBase> wlList) {
        boolean changed = false;
        for (TagBase wl : wlList) {
            // Each worklist entry and each filter entry is cast to TagComplex, so they are
            // expected to be complex tags.
            TagComplex wlComplex = (TagComplex) wl;
            String worklistName = wlComplex.getTagString("name");
            TagComplex listDesc = (TagComplex) wlComplex.getFirst("listdescription");
            if (listDesc != null) {
                List<TagBase> filterList = listDesc.getList("filter");
                if (filterList != null) {
                    for (TagBase filterBase : filterList) {
                        TagComplex filter = (TagComplex) filterBase;
                        if (checkAndUpgrade(userId, worklistName, filter)) {
                            changed = true;
                        }
                    }
                }
            }
        }
        return changed;
    }

    private static boolean setXmlTagString(String userId, String listName, TagComplex parent, String id, String value) {
        String colId = parent.getTagString("colid");
        TagString tagString = (TagString) parent.getFirst(id);
        // A missing tag and an empty value compare as equal, e.g. old null with new "" counts as
        // no change.
        String oldValue = parent.getTagString(id) == null ? "" : parent.getTagString(id);
        String newValue = value == null ? "" : value;
        if (oldValue.equals(newValue)) {
            return false;
        }
        try {
            // Creates the tag when the parent lacks it, otherwise updates it in place; either way
            // the passed value is stored, not the empty-string replacement.
            if (tagString == null) {
                parent.add(id, new TagString(value));
            } else {
                tagString.setValue(value);
            }
            return true;
        } catch (OwnXMLParseException e) {
            // The log entry identifies the spot as list/colid:tag=value, e.g.
            // "Today/STAT:condition=...".
            logException(userId,listName + "/" + colId+ ":"+id+"="+value, e);
            return false;
        }
    }

    private static boolean checkAndUpgrade(String userId, String worklistName, TagComplex filter) {
        boolean changed = false;
        String colid = filter.getTagString("colid");
        String condition = filter.getTagString("condition");
        // Filters on other columns, and STAT filters without a condition, are left untouched.
        if (COLID_STATUS.equals(colid)) {
            String statCondition = condition;
            if (statCondition != null) {
                String newCondition = ListToolbox.getActualStatusValues(statCondition);
                if (setXmlTagString(userId,worklistName, filter, "condition", newCondition)) {
                    changed = true;
                }
            }
        }
        return changed;
    }


}
