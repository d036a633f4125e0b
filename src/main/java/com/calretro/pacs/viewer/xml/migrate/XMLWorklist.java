/*
 * Migrates worklist definitions stored as ".rec" property files in a user's "filters" directory
 * into worklist entries of the server configuration. updateConfig takes one GuiList per file from
 * getOldSettingsInXML, which builds each through getList and getListDescription, and hands each
 * one to ConfigIOLists under ListType.WORKLIST. getListDescription maps recognised property keys
 * to sorts, columns, filters, background colour, header flag, JSON layout, JSON condition colours
 * and compound lists, and ignores any other key. Layout JSON is converted by jConvFromJson and
 * getList(JSONArray), which call each other to descend into nested rows and columns. Source files
 * are only added to the caller's filesToDelete list; nothing here deletes them.
 */
package com.calretro.pacs.viewer.xml.migrate;

import com.calretro.pacs.modules.gwt.descriptors.EvoDefaults;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutRow;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.toolbox.ListToolbox;
import com.calretro.pacs.viewer.generate.generatedFiles.ConditionBackground;
import com.calretro.pacs.viewer.generate.generatedFiles.GuiList;
import com.calretro.pacs.viewer.generate.generatedFiles.LayoutCell;
import com.calretro.pacs.viewer.generate.generatedFiles.LayoutElem;
import com.calretro.pacs.viewer.generate.generatedFiles.LayoutList;
import com.calretro.pacs.viewer.generate.generatedFiles.ListDescription;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.reader.configs.ConfigIOLists;

import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class XMLWorklist extends XMLMigrateBase {
    private static final String WORKLIST_ELEM_TAG_SORTS = "cSorts";
    private static final String WORKLIST_ELEM_TAG_FIELDS = "cFields";
    /**
     * Prefix rather than a full key: the rest of the property key after "qf_" is the column id the
     * filter applies to.
     */
    private static final String WORKLIST_ELEM_TAG_QUERY = "qf_";
    private static final String WORKLIST_ELEM_TAG_LAYOUT = "cLayout";
    private static final String WORKLIST_ELEM_TAG_BACKGROUND_COLOR = "cBackgroundColor";
    private static final String WORKLIST_ELEM_TAG_SHOW_HEADER = "cShowHeader";
    private static final String WORKLIST_ELEM_TAG_CONDITION_LIST = "cConditionList";
    private static final String WORKLIST_ELEM_TAG_COMPOUND_LIST = "cCompoundLists";
    private static final String CONST_COLID = "colId";
    private static final String CONST_ROW = "row";
    private static final String CONST_COLUMN = "col";
    private static final String CONST_STYLE = "style";
    private static final String CONST_WIDTH = "width";
    private static final String CONST_COLOR = "color";
    private static final String CONST_TEXTSTYLE = "textStyle";
    private static final String CONST_DATEFORMAT = "DateFormat";
    private static final String CONST_NAMEFORMAT = "NameFormat";
    private static final String CONST_CONDITION_COLOR = "color";
    private static final String CONST_CONDITION_FILTERLIST = "filterlist";
    private static final String CONST_CONDITION_COLID = "colid";
    private static final String CONST_CONDITION_FILTER = "filter";

    @Override
    public String getName() {
        return "Worklist layout";
    }

    @Override
    public boolean updateConfig(RootServerConfig config, List<UserFile> filesToDelete, UserDir userDir)
                        throws OwnXMLParseException, ParseException {
        // Stays false when no ".rec" file was found, so the caller can tell whether the config was
        // touched.
        boolean ret = false;

        List<GuiList> list = getOldSettingsInXML(filesToDelete, userDir.getUserFile("filters"));

        if (list != null) {
            for (GuiList worklistElem : list) {
                ConfigIOLists.INSTANCE.updateTag(ListType.WORKLIST, config , worklistElem);
                ret = true;
            }
        }
        return ret;
    }

    protected List<GuiList> getOldSettingsInXML(List<UserFile> filesToDelete, UserFile filtersDir)
                          throws OwnXMLParseException, ParseException {
        // A missing or non-directory "filters" location yields null, which updateConfig treats as
        // nothing to migrate.
        if (!filtersDir.exists() || !filtersDir.toFile().isDirectory()) {
            return null;
        }
        String[] list = filtersDir.toFile().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".rec");
            }
        });
        List<GuiList> retList = new ArrayList<>();
        for (String fileName : list) {
            UserFile listFile = filtersDir.resolve(fileName);
            // Strips the four-character ".rec" extension, e.g. "Today.rec" becomes "Today"; a file
            // named just ".rec" gives an empty name, which getList turns into "Unnamed".
            retList.add(getList(fileName.substring(0, fileName.length() - 4), listFile));
            // Queued only after getList returns, so a file whose parsing throws is not added to
            // filesToDelete.
            filesToDelete.add(listFile);
        }
        // An empty result is turned into null so callers have a single "nothing found" case.
        return retList.size() > 0 ? retList : null;
    }

    protected GuiList getList(String listName, UserFile listFile)
                          throws OwnXMLParseException, ParseException {
        GuiList worklists = new GuiList();
        worklists.setName(listName.isEmpty() ? "Unnamed" : listName);
        worklists.setListdescription(getListDescription(listFile));
        return worklists;
    }

    private ListDescription getListDescription(UserFile listFile) throws OwnXMLParseException, ParseException {
        ListDescription listDescription = new ListDescription();
        IMProperties props = new IMProperties();
        props.recRead(listFile.toString());
        Enumeration<?> keys = props.keys();
        // Each property is handled on its own, so the result does not depend on the order of keys
        // in the file, except that both cFields and cLayout pass a layout element to
        // setLayoutelem.
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // Reused by the branches that skip their setter when the property has no value.
            String value = null;
            if (WORKLIST_ELEM_TAG_SORTS.equals(key)) {                                           //sorts
                listDescription.setSortList(ListToolbox.getSortList(props.getProperty(key)));
            } else if (WORKLIST_ELEM_TAG_FIELDS.equals(key)) {
                String fields =  props.getProperty(key);
                // Column ids are stored one per line.
                String[] colidArray = fields.split("\n");
                // Sized to hold the front buttons, the stored columns and the rear buttons
                // exactly.
                List<String> colIdList = new ArrayList<>(EvoDefaults.WORKLIST_FRONT_BUTTONS.length
                                                                      + colidArray.length
                                                                      + EvoDefaults.WORKLIST_REAR_BUTTONS.length);
                // Column order is front buttons, then stored columns, then rear buttons; e.g.
                // "PID\nNAME" yields the front buttons, PID, NAME, then the rear buttons.
                Collections.addAll(colIdList, EvoDefaults.WORKLIST_FRONT_BUTTONS);
                Collections.addAll(colIdList,colidArray);
                Collections.addAll(colIdList, EvoDefaults.WORKLIST_REAR_BUTTONS);

                WlLayoutRow wlLayout = EvoDefaults.createLayoutRow(colIdList.toArray(new String[0]));

                LayoutElem layoutElem = ListToolbox.getLayoutElem(wlLayout);
                listDescription.setLayoutelem(layoutElem);

            } else if (key.startsWith(WORKLIST_ELEM_TAG_QUERY)) {                       //filter
                // E.g. key "qf_NAME" builds a filter condition on column "NAME" from the property
                // value; every "qf_" key adds its own setFilter call.
                listDescription.setFilter(ListToolbox.getFilterCondition(key.substring(WORKLIST_ELEM_TAG_QUERY.length()),
                                                                      props.getProperty(key)));
            } else if (WORKLIST_ELEM_TAG_BACKGROUND_COLOR.equals(key)) {                      // backgroundColor
                listDescription.setBackgroundcolor(props.getProperty(key));
            } else if (WORKLIST_ELEM_TAG_LAYOUT.equals(key)) {                                //layout
                if ((value = props.getProperty(key)) != null) {
                    listDescription.setLayoutelem(getLayout(value));
                }
            } else if (WORKLIST_ELEM_TAG_SHOW_HEADER.equals(key)) {                         //showHeader
                // Only the exact text "true" turns the header on; any other value gives false.
                listDescription.setShowheader("true".equals(props.getProperty(key)));
            } else if (WORKLIST_ELEM_TAG_CONDITION_LIST.equals(key)) {                      //condition
                if ((value = props.getProperty(key)) != null) {
                    listDescription.setConditionbackgroundList(
                                 getConditionbackgroundList(value));
                }
            } else if (WORKLIST_ELEM_TAG_COMPOUND_LIST.equals(key)) {               // cCompoundLists
                if ((value = props.getProperty(key)) != null) {
                    //split compounds by \n and add to description
                    for (String elem : Arrays.asList(value.split("\n"))) {
                        listDescription.setCompound(elem);
                    }
                }
            }
        }
        return listDescription;
    }

    /**
     * get data for server layout, old xml "cLayout" from IMProperties
     * @param layout is in string from IMProperties
     * @return LayoutElem with the the saved configuration
     * @throws OwnXMLParseException an error during layout search
     */
    private LayoutElem getLayout(String layout) throws OwnXMLParseException {
        // The layout must be a JSON object at the top level; a syntax error is printed and yields
        // null instead of being thrown.
        try {
            return jConvFromJson((JSONObject) new JSONParser().parse(layout));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts one JSON node: a node with "colId" becomes a cell, otherwise a "row" or "col" array
     * becomes a row or column whose elements convert recursively, and any other node yields null.
     * "colId" wins over "row" and "col" when several are present. E.g.
     * {"row":[{"colId":"A","width":120}]} gives a row holding one cell A with width "120".
     */
    public LayoutElem jConvFromJson(JSONObject jsonObj) throws OwnXMLParseException {
        LayoutElem ret = new LayoutElem();
        String colId;
        Object jsonList;
        if ((colId = Helper.getJsonString(jsonObj, CONST_COLID)) != null) {
            LayoutCell cell = new LayoutCell();
            cell.setColid(colId);
            String valueString;
            if ((valueString = Helper.getJsonString(jsonObj, CONST_STYLE)) != null) {
                cell.setLayoutstyle(valueString);
            }
            Long valueLong;
            // The width is read as a JSON integer and stored as its decimal text.
            if ((valueLong = Helper.getJsonLong(jsonObj, CONST_WIDTH)) != null) {
                cell.setLayoutwidth(valueLong.toString());
            }
            // Each format key present becomes a key/value element under the same name as in the
            // JSON, so a cell can receive up to four setFormat calls.
            if ((valueString = Helper.getJsonString(jsonObj, CONST_COLOR)) != null) {
                cell.setFormat(ListToolbox.getKeyValueElem(CONST_COLOR, valueString));
            }
            if ((valueString = Helper.getJsonString(jsonObj, CONST_TEXTSTYLE)) != null) {
                cell.setFormat(ListToolbox.getKeyValueElem(CONST_TEXTSTYLE, valueString));
            }
            if ((valueString = Helper.getJsonString(jsonObj, CONST_DATEFORMAT)) != null) {
                cell.setFormat(ListToolbox.getKeyValueElem(CONST_DATEFORMAT, valueString));
            }
            if ((valueString = Helper.getJsonString(jsonObj, CONST_NAMEFORMAT)) != null) {
                cell.setFormat(ListToolbox.getKeyValueElem(CONST_NAMEFORMAT, valueString));
            }
            ret.setLayoutcell(cell);
        } else if ((jsonList = jsonObj.get(CONST_ROW)) instanceof JSONArray) {
            ret.setLayoutrow(getList((JSONArray)jsonList));
        } else if ((jsonList = jsonObj.get(CONST_COLUMN)) instanceof JSONArray) {
            ret.setLayoutcol(getList((JSONArray)jsonList));
        } else {
            return null;
        }
        return ret;
    }

    /**
     * Expects a JSON array of objects shaped like {"color":..., "filterlist":[{"colid":...,
     * "filter":...}]}. Entries without a color or with a non-array filterlist are skipped; filters
     * missing colid or filter are skipped, but the colour entry is still kept even when none of
     * its filters are valid. A non-array top level gives an empty list, and a syntax error
     * propagates as ParseException.
     */
    private List<ConditionBackground> getConditionbackgroundList(String conditions) throws ParseException, OwnXMLParseException {
        List<ConditionBackground> list = new ArrayList<>();

        Object jValue = new JSONParser().parse(conditions);
        // The JSON literal null parses to null and is passed on as a null list.
        if (jValue == null) {
            return null;
        }
        if (jValue instanceof JSONArray) {
            for (Object jCond : (JSONArray) jValue) {
                if (!(jCond instanceof JSONObject)) {
                    continue;
                }
                JSONObject jCondElem = (JSONObject) jCond;

                String color = Helper.getJsonString(jCondElem,CONST_CONDITION_COLOR);
                if (color == null) {
                    continue;
                }
                Object jFilters = jCondElem.get(CONST_CONDITION_FILTERLIST);
                if (!(jFilters instanceof JSONArray)) {
                    continue;
                }
                JSONArray jFilterList = (JSONArray) jFilters;

                ConditionBackground conditionBackground = new ConditionBackground();
                conditionBackground.setColor(color);

                for (Object jFilter : jFilterList) {
                    if (!(jFilter instanceof JSONObject)) {
                        continue;
                    }
                    JSONObject jFilterElem = (JSONObject) jFilter;
                    String colId = Helper.getJsonString(jFilterElem, CONST_CONDITION_COLID);
                    String condition = Helper.getJsonString(jFilterElem, CONST_CONDITION_FILTER);
                    if (colId == null || condition == null) {
                        continue;
                    }
                    conditionBackground.setFilter(ListToolbox.getFilterCondition(colId, condition));
                }
                list.add(conditionBackground);
            }
        }
        return list;
    }

    /**
     * Non-object elements are skipped; each object is converted by jConvFromJson and passed to
     * setLayoutelem even when that conversion returns null.
     */
    private LayoutList getList(JSONArray jsonList) throws OwnXMLParseException {
        LayoutList list = new LayoutList();
        for (Object rowElemJ : jsonList) {
            if (rowElemJ instanceof JSONObject) {
                list.setLayoutelem(jConvFromJson((JSONObject) rowElemJ));
            }
        }
        return list;
    }
}
