/*
 * Builds one node of a checkbox tree of profile settings and, recursively, every node below it.
 * Both descriptor-based constructors call makeContents first, which creates the header row and,
 * for branches, a collapsible panel with separate areas for leaf rows and sub-branches. They then
 * call makeChildren, which builds children from descriptor elements or, for a repeated (multi)
 * element, from id strings read out of the parsed profile XML. Checkbox clicks push state down the
 * tree through selection and up through markSelected/unmarkSelected, then fire the modified
 * handler. getSelectedTags walks the tree and writes the chosen paths into a SettingProfileParam,
 * while search, searchClear, collapseAll and expandAll drive what is highlighted and visible.
 */
package com.calretro.pacs.evo.client.list.gui.profilecopy;

import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParamMulti;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemBase;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemBranch;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemMulti;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemSingle;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.image.CssImage;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

class PCSettingsElement extends FlowPanel {
    /**
     * Checkbox of this node; isSelected reads its down state.
     */
    private ImageButtonToggle select;
    /**
     * Created only for branches, so it is null on leaves and the expand and collapse methods
     * return early when branch is false.
     */
    private CssImage arrow;

    /**
     * Holds sContent and bContent and is hidden while the branch is collapsed; it exists only for
     * branches.
     */
    private FlowPanel content;
    private FlowPanel sContent; // single content
    private FlowPanel bContent; // branch content

    /**
     * Child nodes in the order they were built, unlike the panels, where they are sorted; null
     * until makeChildren runs.
     */
    private List<PCSettingsElement> children;

    private String displayName;
    /**
     * Tag path used by the parent's makeChildren to check that this setting exists in the profile
     * XML; a null value makes the parent drop this node.
     */
    private String xmlName;
    private boolean root = false;
    private boolean branch = false;
    private PCSettingsElement parent;
    /**
     * True for a repeated element whose children are the ids of its instances in the profile XML
     * rather than descriptor elements.
     */
    private boolean multi = false;

    /**
     * Paths added to the selection when this node is chosen as a whole; a multi node holds exactly
     * one.
     */
    private List<String> tagPathList;

    /**
     * Name of the sub-tag that holds each instance's id; it is sent with the path when only some
     * instances are selected.
     */
    private String multiId;


    /**
     * Builds a leaf for one instance of a repeated element, labelled with its id; it has no tag
     * paths and no children, so the parent uses only its checkbox state and name.
     */
    private PCSettingsElement(String tagId, final ModifiedHandler handler, final PCSettingsElement parent) {
        this.parent = parent;

        makeContents(tagId, false, handler);
    }

    private PCSettingsElement(SettingProfileTypeElemBase elem, final ModifiedHandler handler, final PCSettingsElement parent, TagRoot profileFormat) {

        this.parent = parent;

        // Multi elements are built as branches too, so their instance leaves sit in a collapsible
        // panel under an arrow.
        boolean branch = (elem instanceof SettingProfileTypeElemBranch) || (elem instanceof SettingProfileTypeElemMulti);
        makeContents(elem.getName(), branch, handler);

        if (elem instanceof SettingProfileTypeElemBranch) {
            this.tagPathList = ((SettingProfileTypeElemBranch) elem).getPathList();
            makeChildren(((SettingProfileTypeElemBranch) elem).getElemList(), handler, profileFormat);
        } else if (elem instanceof SettingProfileTypeElemMulti) {
            multi = true;

            SettingProfileTypeElemMulti multi = ((SettingProfileTypeElemMulti) elem);
            String id = multi.getId();
            multiId = id;

            Object tagBase = null;
            String tagName = null;

            tagPathList = new ArrayList<String>();
            tagPathList.add(multi.getPath());

            // The tag that contains the last path segment is looked up, and its children with that
            // name are listed; for example, path a/b/c looks up a/b and lists its c children, and
            // a path without '/' is resolved under the profile root.
            String path = multi.getPath();
            int pos = path.lastIndexOf('/');

            if (pos < 0) {
                tagBase = profileFormat;
                tagName = path;
            } else {
                // If the lookup throws, tagBase stays null and the else branch below logs instead
                // of building any children.
                try {
                  tagBase = profileFormat.getTag(path.substring(0, pos), false,
                		  null,false);
                } catch (OwnXMLParseException e) {
                    Debug.error(e.getMessage());
                }
                tagName = path.substring(pos + 1);
            }

            if (tagBase instanceof TagComplex) {
                TagComplex tagComplex = (TagComplex) tagBase;

                List<String> tagIds = new ArrayList<String>();

                // Each matching instance contributes the text of its id sub-tag; instances without
                // that sub-tag are skipped.
                for (TagBase subElem : tagComplex.getList(tagName)) {
                    if (subElem instanceof TagComplex) {
                        TagComplex subComplex = (TagComplex) subElem;

                        String tagId = subComplex.getTagString(id);
                        if (tagId != null) {
                            tagIds.add(tagId);
                        }
                    }
                }
                makeChildren(tagIds, handler);
            } else {
                Debug.console("ProfileCopySettings: something's not cool");
            }

        } else {
            // Any element that is neither a branch nor multi is treated as a single element.
            tagPathList = ((SettingProfileTypeElemSingle) elem).getPathList();
        }
        // Single and multi elements use their first path as xmlName; a branch has no path of its
        // own, so it borrows one from a child.
        if (elem instanceof SettingProfileTypeElemSingle) {
            xmlName = tagPathList.get(0);
        } else if (elem instanceof SettingProfileTypeElemBranch) {
            getMyXmlName4Branch();
        } else { // elem instanceof  SettingProfileTypeElemMulti
            xmlName = tagPathList.get(0);
        }
    }


    /**
     * Takes the first child that has an xmlName and drops its last segment, so a child at a/b/c
     * gives a/b; if no child has one, xmlName stays null.
     */
    private void getMyXmlName4Branch() {
        for (PCSettingsElement e : children) {
            String t = e.xmlName;
            if (t != null) {
                xmlName = t.substring(0, t.lastIndexOf("/"));
                return;
            }
        }
    }


    String getName() {
        return displayName;
    }

    /**
     * Clears highlights on every descendant as well; a branch is marked on its header row rather
     * than on the whole element, which also contains the child panel.
     */
    void searchClear() {
        if (children != null) {
            for (PCSettingsElement child : children) {
                child.searchClear();
            }
        }
        if (branch) {
            topPanel.removeStyleName("foundSetting");
        } else {
            removeStyleName("foundSetting");
        }
    }


    /**
     * Depth-first: returns true when this node's name or any descendant's name contains s,
     * ignoring case. Every child is visited even after a hit, so all matches are highlighted, and
     * stale highlights are removed from names that no longer match.
     */
    boolean search(String s) {
        boolean found = false;

        if (children != null) {
            for (PCSettingsElement child : children) {
                if (child.search(s)) {
                    found = true;
                }
            }

        }
        // open branch
        if (found && !content.isVisible()) {
            content.setVisible(true);
            arrow.removeStyleName("Collapsed");
        }
        if (displayName.toLowerCase().contains(s.toLowerCase())) {
            found = true;


            if (branch) {
                topPanel.addStyleName("foundSetting");
            } else {
                addStyleName("foundSetting");
            }

        } else {
            if (branch) {
                topPanel.removeStyleName("foundSetting");
            } else {
                removeStyleName("foundSetting");
            }
        }

        return found;
    }


    /**
     * Gives every leaf row the same width: it picks the three names with the most characters,
     * measures their rendered widths, and sets all rows to the widest plus 55 px, so a widest
     * measurement of 120 gives 175px.
     */
    private void resizeNonBranch() {
        int count = sContent.getWidgetCount();
        if (count == 0) {
            return;
        }


        // find 3 longest labels and get theirs widths
        int c1 = 0, c2 = 0, c3 = 0;
        PCSettingsElement e1 = null, e2 = null, e3 = null;
        for (int i = 0; i < count; i++) {
            PCSettingsElement e = (PCSettingsElement) sContent.getWidget(i);
            int t = e.getName().length();
            // Ties move down into the next free slot: lengths 5, 5, 5 and 4 end with c1, c2 and c3
            // all set to 5.
            if (t > c1) {
                c3 = c2;
                c2 = c1;
                e3 = e2;
                e2 = e1;
                c1 = t;
                e1 = e;
            } else if (t > c2) {
                c3 = c2;
                e3 = e2;
                c2 = t;
                e2 = e;
            } else if (t > c3) {
                c3 = t;
                e3 = e;
            }
        }

        c1 = (int) WidthMeasurement.measure(e1.getName());

        c2 = (e2 != null) ? (int) WidthMeasurement.measure(e2.getName()) : 0;
        c3 = (e3 != null) ? (int) WidthMeasurement.measure(e3.getName()) : 0;

        c1 = Math.max(c1, Math.max(c2, c3));

        c1 = c1 + 32 + 3 + 20;
        for (int i = 0; i < count; i++) {
            Widget w = sContent.getWidget(i);
            w.setWidth(c1 + "px");
        }
    }


    /**
     * Make <code>PCSettingsElement</code> for each tagId
     * and add them to sContent.
     *
     * @param tagIds
     * @param handler
     */
    private void makeChildren(List<String> tagIds, final ModifiedHandler handler) {
        // Both panels and the list are emptied first, so a second call does not duplicate rows.
        sContent.clear();
        bContent.clear();
        if (children != null) {
            children.clear();
        } else {
            children = new ArrayList<PCSettingsElement>();
        }
        PCSettingsElement child;
        // Instance leaves all go to sContent in the order found in the XML, with no sorting.
        for (String tagId : tagIds) {
            child = new PCSettingsElement(tagId, handler, this);
            children.add(child);
            sContent.add(child);
        }
        resizeNonBranch();
    }


    /**
     * Each child is built with its whole subtree first, then kept only if it has an xmlName and
     * the profile XML holds at least one tag at that path; a parse error during this check is only
     * logged, and the child is kept.
     */
    private void makeChildren(List<SettingProfileTypeElemBase> elemList, final ModifiedHandler handler, TagRoot profileFormat) {
        sContent.clear();
        bContent.clear();
        if (children != null) {
            children.clear();
        } else {
            children = new ArrayList<PCSettingsElement>();
        }

        PCSettingsElement child;

        List<PCSettingsElement> branch = new ArrayList<PCSettingsElement>();
        List<PCSettingsElement> single = new ArrayList<PCSettingsElement>();

        for (SettingProfileTypeElemBase base : elemList) {
            child = new PCSettingsElement(base, handler, this, profileFormat);

            String name = child.xmlName;

            if (name == null) {
                continue;
            }
            try {
                List<TagBase> l = profileFormat.getTagList(name);
                if (l == null || l.size() == 0) {
                    continue;
                }
            } catch (OwnXMLParseException e1) {
                Debug.console(name + " -> " + e1.getMessage());
            }

            if (base instanceof SettingProfileTypeElemBranch) {
                branch.add(child);
            } else if (base instanceof SettingProfileTypeElemMulti) {
                branch.add(child);
            } else {
                single.add(child);
            }

            children.add(child);
        }

        // Branch and multi children go to bContent and single children to sContent, each sorted by
        // name ignoring case, while children keeps the order of elemList.
        branch.sort(new PCSettingsElementComparator());
        single.sort(new PCSettingsElementComparator());

        for (PCSettingsElement e : branch) {
            bContent.add(e);
        }

        for (PCSettingsElement e : single) {
            sContent.add(e);
        }


        resizeNonBranch();
    }

    /**
     * Builds the root: it has no parent, its xmlName is fixed rather than derived, and it starts
     * expanded.
     */
    PCSettingsElement(List<SettingProfileTypeElemBase> elemList, final ModifiedHandler handler, String name, TagRoot profileFormat) {
        xmlName = "user";
        root = true;
        makeContents(name, true, handler);
        makeChildren(elemList, handler, profileFormat);

        content.setVisible(true);
        arrow.removeStyleName("Collapsed");
    }

    /**
     * A fully selected multi node adds its path with a null id and no names; otherwise it adds the
     * path, the id tag and the names of the selected instances, and adds nothing when none is
     * selected. Other nodes add all their own paths when fully selected and then still recurse, so
     * the descendants of a selected branch add their paths as well.
     */
    void getSelectedTags(SettingProfileParam selList) {
        if (multi) {
            if (allSelected) {
                if (tagPathList != null && tagPathList.size() > 0) {
                    selList.addMulti(new SettingProfileParamMulti(tagPathList.get(0), null));
                }
            } else {
                if (tagPathList != null && tagPathList.size() > 0) {
                    SettingProfileParamMulti multi = new SettingProfileParamMulti(tagPathList.get(0), multiId);
                    if (children != null) {
                        for (PCSettingsElement child : children) {
                            if (child.isSelected()) {
                                multi.add(child.displayName);
                            }
                        }
                    }
                    if (multi.getNameList().size() > 0) {
                        selList.addMulti(multi);
                    }
                }
            }
        } else {

            if (allSelected && tagPathList != null) {
                for (String path : tagPathList) {
                    selList.addSingle(path);
                }
            }

            if (children != null) {
                for (PCSettingsElement child : children) {
                    child.getSelectedTags(selList);
                }
            }
        }
    }


    void collapseAll() {
        // Leaves have nothing to collapse and no children to visit.
        if (!branch) return;
        if (content.isVisible()) {
            arrow.addStyleName("Collapsed");
            content.setVisible(false);
        }
        if (children != null) {
            for (PCSettingsElement e : children) {
                e.collapseAll();
            }
        }
    }


    /**
     * Forces this node and its whole subtree to b, and disables the checkbox of a forced-on node
     * so it stays set until an ancestor turns the subtree off again.
     */
    void selection(boolean b) {
        allSelected = b;
        select.setDown(b, true);
        select.setEnabled(!b);

        if (children != null) {
            for (PCSettingsElement e : children) {
                e.selection(b);
            }
        }
    }

    /**
     * Toggles from allSelected rather than from the checkbox and pushes the new state to every
     * child; only turning on sets this node's checkbox here.
     */
    void selection() {
        boolean b;

        if (allSelected) {
            allSelected = false;
            b = false;
        } else {
            allSelected = true;
            b = true;
            select.setDown(true, true);
        }

        if (children != null) {
            for (PCSettingsElement e : children) {
                e.selection(b);
            }
        }
    }


    /**
     * b is the current visibility, so true collapses and false opens.
     */
    private void expand(boolean b) {
        if (!branch) return;

        if (b) {
            arrow.addStyleName("Collapsed");
        } else {
            arrow.removeStyleName("Collapsed");
        }

        content.setVisible(!b);
    }


    /**
     * The flag is inverted: true collapses the whole subtree and false opens it.
     */
    void expandAll(boolean b) {
        if (!branch) return;

        if (b) {
            arrow.addStyleName("Collapsed");
        } else {
            arrow.removeStyleName("Collapsed");
        }

        content.setVisible(!b);

        if (children != null) {
            for (PCSettingsElement child : children) {
                child.expandAll(b);
            }
        }
    }

    private void expand() {
        expand(content.isVisible());
    }


    /**
     * Recursive through isSelected, so any ticked descendant counts; it is called only on nodes
     * that have children.
     */
    private boolean isChildrenSelected() {
        for (PCSettingsElement child : children) {
            if (child.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any ticked descendant also counts, so a branch with one ticked leaf deep below is selected.
     */
    boolean isSelected() {
        if (select.isDown()) return true;
        if (children != null) {
            if (isChildrenSelected()) return true;
        }

        return false;
    }

    /**
     * True when this node was chosen as a whole, by its own click or by an ancestor's, as opposed
     * to a checkbox ticked only because a descendant is selected.
     */
    private boolean allSelected = false;
    private FlowPanel topPanel;

    /**
     * Ticks every ancestor up to the root to show partial selection, without setting their
     * allSelected.
     */
    private void markSelected() {
        select.setDown(true, true);
        if (!root) {
            parent.markSelected();
        }
    }

    /**
     * Clears the tick and full selection only when no child is still selected, then continues
     * upward; it stops at the first ancestor that still has a selected child.
     */
    private void unmarkSelected() {
        if (!isChildrenSelected()) {
            allSelected = false;

            select.setDown(false, true);
            if (!root) {
                parent.unmarkSelected();
            }
        }
    }


    /**
     * Applies the toggle to this node's subtree, then updates the ticks of its ancestors; the root
     * has no parent to notify.
     */
    private void selectButtonClick() {
        selection();
        if (root) {
            return;
        }
        if (allSelected) {
            parent.markSelected();
        } else {
            parent.unmarkSelected();
        }
    }

    /**
     * Must run before makeChildren, since sContent and bContent are created here; leaves get only
     * the header row, with no arrow and no content panel.
     */
    private void makeContents(String name, boolean branch, final ModifiedHandler handler) {
        displayName = name;
        this.branch = branch;


        setStyleName("PCSElement");
        if (branch) {
            addStyleName("branch");
        }

        topPanel = new FlowPanel();
        topPanel.setStyleName("PCSElement-top");

        select = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
        // Updates selection in the tree first, then tells the handler that the choice changed.
        select.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                selectButtonClick();
                handler.onModified(new ModifiedEvent());
            }
        });

        if (branch) {
            arrow = new CssImage("Arrow");
            arrow.setStyleName("PCSElement-arrow");

            arrow.addStyleName("Collapsable");
            arrow.addStyleName("Collapsed");

            topPanel.add(arrow);
        }

        topPanel.add(select);

        Label l = new Label(name);
        l.setStyleName("PCSElement-setting-label");
        topPanel.add(l);

        add(topPanel);

        if (branch) {
            topPanel.addStyleName("branch");
            // A click on a branch's header row toggles it open or closed.
            topPanel.addDomHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    expand();
                }
            }, ClickEvent.getType());


            content = new FlowPanel();
            // Branches start collapsed; the root opens itself in its constructor.
            content.setVisible(false);

            sContent = new FlowPanel();
            sContent.setStyleName("PCSElement-single-content");


            bContent = new FlowPanel();
            bContent.setStyleName("PCSElement-branch-content");

            content.add(sContent);
            content.add(bContent);


            add(content);
        }
    }
}
