/*
 * Builds a collapsible tree of setting widgets from a setting-profile description, giving every
 * node a dropdown that starts at no action, offers reset, and gains copy where the simple profile
 * holds that setting. The root constructor walks the element list and creates branch, multi and
 * single children, keeping a child only if the composed profile has tags at its XML path. A multi
 * node gets one child per id value found under its path. Later calls walk the same children list:
 * search and expand toggle styles and visibility, toggleSummary hides nodes with no action, and
 * the getters collect names or tag paths for a chosen action. Picking an action pushes it down the
 * subtree and notifies the ModifiedHandler.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile;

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
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.ImageDropdown;
import com.calretro.pacs.modules.gwt.nyui.client.image.CssImage;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class PCSettingsElement extends FlowPanel {
	private static final String STYLE_NAME_PCSELEMENT = "PCSElement";
	private static final String STYLE_NAME_PCSELEMENT_TOP = STYLE_NAME_PCSELEMENT + "-top";
	private static final String STYLE_NAME_PCSELEMENT_TOP_BRANCH = "branch";
	private static final String STYLE_NAME_PCSELEMENTBRANCHCONTENT = STYLE_NAME_PCSELEMENT + "-branch-content";
	private static final String STYLE_NAME_PCSELEMENTSINGLECONTENT = STYLE_NAME_PCSELEMENT + "-single-content";
	private static final String STYLE_NAME_PCSELEMENTOVERRIDDEN = "Overridden";
	private static final String STYLE_NAME_PCSELEMENTSETTINGLABEL = STYLE_NAME_PCSELEMENT + "-setting-label";
	private static final String STYLE_NAME_HASCOPY = "HasCopy";

	/**
	 * Header row holding the arrow (branches only), the action dropdown and the label; for
	 * branches the search highlight is placed here instead of on the whole element.
	 */
	private FlowPanel topPanel;
	private ImageDropdown actionSelectDropdown;
	/**
	 * Created only for branches and null for leaves; its "Collapsed" style tracks whether content
	 * is hidden, and hiding it blocks expand and expandAll.
	 */
	private CssImage arrow;
	/**
	 * Branches only: holds sContent (single children, width-aligned) above bContent (branch and
	 * multi children), and starts hidden; content, sContent and bContent stay null on leaves.
	 */
	private FlowPanel content;
	private FlowPanel sContent;
	private FlowPanel bContent;
	/**
	 * Null for leaves; otherwise lists the kept children in description order, while the panels
	 * show them sorted.
	 */
	private List<PCSettingsElement> children;
	private String displayName;
    /**
     * Path used to look this node up in the profiles: "user" for the root, the first tag path for
     * singles and multis, and for branches a value derived from a child; null means the parent
     * drops this node.
     */
    private String xmlName;

	private boolean branch = false;
	private boolean root = false;

	private PCSettingsElement parent;
	
	/**
	 * True for nodes built from SettingProfileTypeElemMulti, whose children are one per id value
	 * rather than one per description element.
	 */
	private boolean multi = false;
	/**
	 * Name of the child tag whose string value identifies each repeated entry under the multi
	 * path.
	 */
	private String multiId;

	/**
	 * Paths reported for copy or reset; stays null for the root and for id children of a multi
	 * node, so those never report paths themselves.
	 */
	private List<String> tagPathList;
	
	/**
	 * The root is always a branch, so arrow and content exist; it is expanded once built, unlike
	 * every other branch, which starts collapsed.
	 */
	PCSettingsElement(final List<SettingProfileTypeElemBase> elemList, final ModifiedHandler handler, final String name, 
			final TagRoot composedProfile, final TagRoot simpleProfile) {
		this.root = true; 
		this.xmlName = "user";
		makeContents(name, true,handler);
		// The root offers copy whenever a simple profile exists, without checking any path in it.
		if (simpleProfile != null) {
			enableCopyOption();
		}
		makeChildren(elemList, handler, composedProfile, simpleProfile);
		content.setVisible(true);
		arrow.removeStyleName("Collapsed");
	}

	/**
	 * Child of a multi node for one id value: it has no tag paths and no children, so it is
	 * reported only through its multi parent.
	 */
	private PCSettingsElement(final String tagId, final ModifiedHandler handler, final PCSettingsElement parent) {
		this.parent = parent;
		makeContents(tagId, false,handler);
	}

	private PCSettingsElement(final SettingProfileTypeElemBase elem, final ModifiedHandler handler, final PCSettingsElement parent,
			final TagRoot composedProfile, final TagRoot simpleProfile) {
		this.parent = parent;
		// Multi nodes are built as branches, so they get an arrow and a content panel.
		final boolean branch = elem instanceof SettingProfileTypeElemBranch || elem instanceof SettingProfileTypeElemMulti;
		makeContents(elem.getName(), branch,handler);
		if (elem instanceof SettingProfileTypeElemBranch) {
			tagPathList = ((SettingProfileTypeElemBranch) elem).getPathList();
			makeChildren(((SettingProfileTypeElemBranch) elem).getElemList(), handler, composedProfile, simpleProfile);
		} else if (elem instanceof SettingProfileTypeElemMulti) {
			// A multi node's children are built only if the composed profile lists at least one
			// id; ids also found in the simple profile get the copy option.
			this.multi = true;
			final SettingProfileTypeElemMulti multi = (SettingProfileTypeElemMulti) elem;
			final String id = multi.getId();
			this.multiId = id;
			this.tagPathList = new ArrayList<String>();
			tagPathList.add(multi.getPath());
			final String path = multi.getPath();
			final Set<String> composedTagIds = getMultiTagIdSet(composedProfile, path, id);
			final Set<String> simpleTagIds = getMultiTagIdSet(simpleProfile, path, id);
			if ((composedTagIds != null) && (composedTagIds.size() > 0)) {
				makeChildren(composedTagIds, simpleTagIds, handler);
			}
		} else {
			/* SettingProfileTypeElemSingle and others */
			this.tagPathList = ((SettingProfileTypeElemSingle) elem).getPathList();
		}
		// For branches this must run after makeChildren, because the name is taken from a child's
		// xmlName.
		if (elem instanceof SettingProfileTypeElemSingle) {
			xmlName = tagPathList.get(0);
		} else if (elem instanceof SettingProfileTypeElemBranch) {
			getMyXmlName4Branch();
		} else {
			xmlName = tagPathList.get(0);
		}
	}

	/**
	 * Marks the element as overridden and adds the copy entry to its dropdown; the constructors
	 * and makeChildren call it when the simple profile holds this node's path or id.
	 */
	public void enableCopyOption() {
		addStyleName(STYLE_NAME_PCSELEMENTOVERRIDDEN);
		this.actionSelectDropdown.add(PCConsts.COPY_IMAGE_ID,Messages.INSTANCE.PROFILE_CPY_SETTINGS_ACTION_COPY(),null);
		this.actionSelectDropdown.addStyleName(STYLE_NAME_HASCOPY);
	}
	
    /**
     * Splits the path at its last '/': the part before it is resolved through root.getTag, the
     * last segment names the repeated tags, and each complex tag's multiId value is collected.
     * Example: "a/b/item" looks up "a/b" and reads its "item" tags. The LinkedHashSet keeps
     * first-seen order and drops duplicate ids. On a null root or path, a parse error, or a
     * missing or non-complex parent, the set comes back empty.
     */
    private Set<String> getMultiTagIdSet(final TagRoot root, final String path, final String multiId) {
        final Set<String> tagIds = new LinkedHashSet<String>();
        if (root != null && path != null) {
            Object o = null;
            String tagName = null;
            final int pos = path.lastIndexOf('/');
            if (pos < 0) {
                o = root;
                tagName = path;
            } else {
                try {
                    o = root.getTag(path.substring(0,pos),false, null, false);
                } catch (final OwnXMLParseException e) {
                    Debug.error(e.getMessage());
                }
                tagName = path.substring(pos + 1);
            }
            if (o != null && (o instanceof TagComplex)) {
                for (final TagBase subElem:((TagComplex) o).getList(tagName)) {
                    if (subElem instanceof TagComplex) {
                        final TagComplex subComplex = (TagComplex) subElem;
                        final String tagId = subComplex.getTagString(multiId);
                        if (tagId != null) {
                            tagIds.add(tagId);
                        }
                    }
                }
            } else if (o == null) {
                Debug.console("Multi tag of path " + path + " is null!");
            } else {
                Debug.console("Multi tag of path " + path + " is not complex!");
            }
        }
        return tagIds;
    }

    /**
     * Uses the first child that has an xmlName and strips its last segment, so a child "x/y/z"
     * gives this branch "x/y"; if no child has one, xmlName stays null.
     */
    private void getMyXmlName4Branch() {
        for (final PCSettingsElement e:children) {
            final String t = e.xmlName;
            if (t != null) {
                xmlName = t.substring(0, t.lastIndexOf("/")); // remove child name
                return;
            }
        }
    }
    
    String getName() {
		return this.displayName;
	}

	/**
	 * Clears the highlight depth-first; branches carry it on topPanel, leaves on the element
	 * itself.
	 */
	void searchClear() {
		if (children != null) {
			for (PCSettingsElement child:children) {
				child.searchClear();
			}
		}
		if (this.branch) {
			this.topPanel.removeStyleName("foundSetting");
		} else {
			removeStyleName("foundSetting");
		}
		
	}
	
	/**
	 * Case-insensitive substring match on the display name, so an empty string matches every node.
	 * Each child is searched, with no early stop, so that every match gets highlighted. A branch
	 * is expanded only when a descendant matches; a match on its own name highlights it but leaves
	 * it collapsed.
	 */
	boolean search(final String s) {
		boolean found = false;
		if (children != null) {
			for (PCSettingsElement child:children) {
				if (child.search(s)) {
					found = true;
				}
			}
		}
		// Only nodes with children can reach this with found true, and those are branches, so
		// content is not null here.
		if (found && !content.isVisible()) {
			content.setVisible(true);
			arrow.removeStyleName("Collapsed");
		}
		if (displayName.toLowerCase().contains(s.toLowerCase())) {
			found = true;
			if (this.branch) {
				this.topPanel.addStyleName("foundSetting");
			} else {
				addStyleName("foundSetting");
			}
		} else {
			if (this.branch) {
				this.topPanel.removeStyleName("foundSetting");
			} else {
				removeStyleName("foundSetting");
			}
		}
		return found;
	}

	/**
	 * Gives every single child one common width. It keeps the three longest names by character
	 * count, measures their rendered widths and takes the largest. Example: lengths 12, 9, 20 end
	 * with the 20-, 12- and 9-character names in e1, e2, e3. Returns early when there are no
	 * single children, so e1 is not null below.
	 */
	private void resizeNonBranch() {
		final int count = this.sContent.getWidgetCount();
		if (count == 0) {
			return;
		}
		int c1 = 0;
		int c2 = 0;
		int c3 = 0;
		PCSettingsElement e1 = null;
		PCSettingsElement e2 = null;
		PCSettingsElement e3 = null;
		int t;
		PCSettingsElement e = null;
		for (int i = 0; i < count; i++) {
			e = (PCSettingsElement) this.sContent.getWidget(i);
			t = e.getName().length();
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
		c1 = (int)WidthMeasurement.measure(e1.getName());
		c2 = e2 != null ? (int) WidthMeasurement.measure(e2.getName()) : 0;
		c3 = e3 != null ? (int) WidthMeasurement.measure(e3.getName()) : 0;
		c1 = Math.max(c1, Math.max(c2,c3));
		// Adds a fixed 78 pixels (52 + 3 + 3 + 20) to the widest measured name.
		c1 = c1 + 4 * 13 + 3 + 3 + 2 * 10;
		Widget w;
		for (int i = 0; i < count; i++) {
			w = this.sContent.getWidget(i);
			w.setWidth(c1+"px");
		}
	}

	/**
	 * Builds a multi node's id children in set order, without sorting, all into sContent; the
	 * overridden set is never null because getMultiTagIdSet always returns a set.
	 */
	private void makeChildren(final Set<String> allTagIds, final Set<String> overriddenTagIds, final ModifiedHandler handler) {
		this.sContent.clear();
		this.bContent.clear();
		if (children != null) {
			this.children.clear();
		} else {
			this.children = new ArrayList<PCSettingsElement>();
		}
		for (final String tagId:allTagIds) {
			PCSettingsElement child = new PCSettingsElement(tagId, handler, this);
			if (overriddenTagIds.contains(tagId)) {
				child.enableCopyOption();
			}
			children.add(child);
			this.sContent.add(child);
		}
		resizeNonBranch();
	}

	/**
	 * A child's whole subtree is built before the checks below, and the child is dropped if it has
	 * no xmlName or the composed profile has no tags at that path. If the simple profile also has
	 * tags there, the child offers copy. Branches and multis go into bContent and singles into
	 * sContent, each sorted by name ignoring case, while children keeps description order.
	 */
	private void makeChildren(final List<SettingProfileTypeElemBase> elemList, final ModifiedHandler handler,
			final TagRoot composedProfile, final TagRoot simpleProfile) {
		this.sContent.clear();
		this.bContent.clear();
		if (children != null) {
			this.children.clear();
		} else {
			this.children = new ArrayList<PCSettingsElement>();
		}
		final List<PCSettingsElement> branch = new ArrayList<PCSettingsElement>();
		final List<PCSettingsElement> single = new ArrayList<PCSettingsElement>();
		for (SettingProfileTypeElemBase base:elemList) {
			PCSettingsElement child = new PCSettingsElement(base, handler, this, composedProfile, simpleProfile);
		    final String childName = child.xmlName;
			if (childName == null) {
			    continue;
			}
			List<TagBase> l;
			try {
			    l = composedProfile.getTagList(childName);
                if (l == null || l.size() == 0) {
                    continue;
                }
            } catch (final OwnXMLParseException e1) {
                Debug.console("Parse error while looking for" + childName + " in composed profile: " + e1.getMessage());
            }
            try {
                l = simpleProfile == null ? null : simpleProfile.getTagList(childName);
                if (l != null && l.size() != 0) {
                    child.enableCopyOption();
                }
            } catch (final OwnXMLParseException e1) {
                Debug.console("Parse error while looking for" + childName + " in simple profile: " + e1.getMessage());
            }
			if (base instanceof SettingProfileTypeElemBranch) {
				branch.add(child);
			} else if (base instanceof SettingProfileTypeElemMulti) {
				branch.add(child);
			} else {
				single.add(child);
			}
			this.children.add(child);
		}
		// Sorting affects only display order; children and the reporting getters keep description
		// order.
		branch.sort(new PCSettingsElementComparator()); 
		single.sort(new PCSettingsElementComparator());
		for (PCSettingsElement e:branch) {
			this.bContent.add(e);
		}
		for (PCSettingsElement e:single) {
			this.sContent.add(e);
		}
		resizeNonBranch();
	}

	/**
	 * Leaves and multi id children are not branches, so the recursion stops at them.
	 */
	void collapseAll() {
		if (!branch) {
			return;
		}
		if (content.isVisible()) {
			arrow.addStyleName("Collapsed");
			content.setVisible(false);
		}
		if (this.children != null) {
			for (PCSettingsElement e:this.children) {
				e.collapseAll();
			}
		}
	}

	/**
	 * The argument is the current visibility: true collapses and false opens. It does nothing
	 * while the arrow is hidden, which is the case in summary mode or after setEnabled(false).
	 */
	private void expand(final boolean b) {
		if (!this.branch || this.arrow == null || !this.arrow.isVisible()) {
			return;
		}
		if (b) {
			arrow.addStyleName("Collapsed");
		} else {
			arrow.removeStyleName("Collapsed");
		}
		content.setVisible(!b);
	}
	
	/**
	 * As in expand, true collapses; the recursion stops at any node whose arrow is hidden, so
	 * disabled subtrees keep their state.
	 */
	void expandAll(final boolean b) {
		if (!this.branch || this.arrow == null || !this.arrow.isVisible()) {
			return;
		}
		if (b) {
			arrow.addStyleName("Collapsed");
		} else {
			arrow.removeStyleName("Collapsed");
		}
		content.setVisible(!b);
		if (this.children != null) {
			for (PCSettingsElement child:this.children) {
				child.expandAll(b);
			}
		}
	}

	private void expand() {
		expand(this.content.isVisible());
	}

	/**
	 * Applies the same action to this node and all its descendants, so choosing on a branch marks
	 * the whole subtree.
	 */
	private void profileActionSelection(final ImageButtonType id) {
		actionSelectDropdown.setSelected(id,false);
		if (children != null) {
			for (PCSettingsElement e:children) {
				e.profileActionSelection(id);
			}
		}
	}

	private void profileActionClick(final ImageButtonType id) {
		profileActionSelection(id);
	}
	
	public ImageButtonType getSelectedImageType() {
		if (actionSelectDropdown.getSelected() == null) {
		    return null;
		}
		return actionSelectDropdown.getSelected().value;
	}

	/**
	 * Multi nodes report the names of id children set to the given action instead of themselves.
	 * Branches recurse. Leaves report their own name only if they have tag paths. Matching names
	 * are appended to the caller's list.
	 */
	public void getLabelsMarkedForAction(final ImageButtonType image, final List<String> labels) {
		if (this.multi) {
			if (this.tagPathList != null && this.tagPathList.size() > 0 && this.children != null) {
				for (PCSettingsElement child:this.children) {
				    if (image.equals(child.getSelectedImageType())) {
						labels.add(child.displayName);
					}
				}
			}
			return;
		}
		if (this.children != null) {
			for (PCSettingsElement child:this.children) {
				child.getLabelsMarkedForAction(image,labels);
			}
		} else if (image.equals(getSelectedImageType())) {
			if (tagPathList != null && tagPathList.size() > 0) {
				labels.add(this.displayName);
			}
		}
	}
	
	/**
	 * A multi node adds at most one SettingProfileParamMulti, holding its first path, its id tag
	 * and the names of children set to the action, and only when that name list is not empty. A
	 * leaf adds each of its tag paths separately. Only the copy and reset images add anything.
	 */
	public void getTagsMarkedForAction(final ImageButtonType image, final SettingProfileParam selList) {
		if (this.multi) {
			if (this.tagPathList != null && this.tagPathList.size() > 0) {
				final SettingProfileParamMulti multi = new SettingProfileParamMulti(this.tagPathList.get(0),this.multiId);
				if (this.children != null) {
					for (PCSettingsElement child:this.children) {
						if (image.equals(child.getSelectedImageType())) {
							multi.add(child.displayName);
						}
					}
				}
				if (multi.getNameList().size() > 0) {
					if (PCConsts.COPY_IMAGE_ID.equals(image)) {
						selList.addMultiCopy(multi);
					} else if (PCConsts.RESET_IMAGE_ID.equals(image)) {
						selList.addMultiReset(multi);
					}
				}
			}
			return;
		}
		if (this.children != null) {
			for (PCSettingsElement child:this.children) {
				child.getTagsMarkedForAction(image,selList);
			}
		} else if (image.equals(getSelectedImageType())) {
			if (tagPathList != null && tagPathList.size() > 0) {
				for (final String path:tagPathList) {
				    if (PCConsts.COPY_IMAGE_ID.equals(image)) {
						selList.addSingleCopy(path);
					} else if (PCConsts.RESET_IMAGE_ID.equals(image)) {
						selList.addSingleReset(path);
					}
				}
			}
		}
	}

	/**
	 * Hiding the arrow also disables header-click expansion, because expand checks that the arrow
	 * is visible.
	 */
	public void setEnabled(final boolean enabled) {
		actionSelectDropdown.setEnabled(enabled);
		if (arrow != null) {
			arrow.setVisible(enabled);
		}
	}

	/**
	 * In summary mode, nodes with no chosen action are hidden and every dropdown is disabled; with
	 * false, all are shown and enabled again. Returns whether the subtree holds a chosen action on
	 * a reportable node, which for a multi means any id child whose selection is not the default.
	 */
	public boolean toggleSummary(final boolean summaryMode) {
		boolean changed = false;
		if (this.multi) {
			if (this.tagPathList != null && this.tagPathList.size() > 0 && this.children != null) {
				for (PCSettingsElement child:this.children) {
					if (PCConsts.DEFAULT_IMAGE_ID.equals(child.getSelectedImageType())) {
						child.setVisible(!summaryMode);
					} else {
					    changed = true;
					}
					child.setEnabled(!summaryMode);
				}
			}
		} else if (children != null) {
			for (PCSettingsElement child:this.children) {
				if (child.toggleSummary(summaryMode)) {
					changed = true;
				}
			}
		} else {
		    if (!PCConsts.DEFAULT_IMAGE_ID.equals(getSelectedImageType())) {
				if (tagPathList != null && tagPathList.size() > 0) {
					changed = true;
				}
			}
		}
		// This must run before setEnabled below, because setEnabled(false) hides the arrow and
		// expand would then do nothing.
		if (summaryMode && changed && this.branch && !this.content.isVisible()) {
			expand(false);
		}
		if (!changed) {
			setVisible(!summaryMode);
		}
		setEnabled(!summaryMode);
		return changed;
	}

	/**
	 * Both calls fill one list, so any node marked for reset or copy makes this true.
	 */
	public boolean isAnySelected() {
		List<String> labels = new ArrayList<String>();
		getLabelsMarkedForAction(PCConsts.RESET_IMAGE_ID, labels);
		getLabelsMarkedForAction(PCConsts.COPY_IMAGE_ID, labels);
		return labels.size() > 0;
	}

	public boolean isResetSelected() {
		List<String> labels = new ArrayList<String>();
		getLabelsMarkedForAction(PCConsts.RESET_IMAGE_ID, labels);
		return labels.size() > 0;
	}

	/**
	 * Builds the header (arrow for branches, dropdown, label) and, for branches, the hidden
	 * content panels. The dropdown starts at no action and offers reset; copy is added later by
	 * enableCopyOption.
	 */
	private void makeContents (final String name, final boolean branch, final ModifiedHandler handler) {
		this.displayName = name;
		this.branch = branch;
		setStyleName(STYLE_NAME_PCSELEMENT);
		if (branch) {
			addStyleName(STYLE_NAME_PCSELEMENT_TOP_BRANCH);
		}
		topPanel = new FlowPanel();
		topPanel.setStyleName(STYLE_NAME_PCSELEMENT_TOP);

		if (branch) {
			arrow = new CssImage("Arrow");
			arrow.setStyleName("PCSElement-arrow");
			arrow.addStyleName("Collapsable");
			arrow.addStyleName("Collapsed");
			topPanel.add(arrow);
		}
		actionSelectDropdown = new ImageDropdown(PCConsts.DEFAULT_IMAGE_ID, Messages.INSTANCE.PROFILE_CPY_SETTINGS_ACTION_NO_NOTHING(),null);
		actionSelectDropdown.add(PCConsts.RESET_IMAGE_ID,Messages.INSTANCE.PROFILE_CPY_SETTINGS_ACTION_DELETE(),null);
		// The choice is pushed down the subtree before the handler fires, so listeners see every
		// node already updated.
		actionSelectDropdown.addValueChangeHandler(new ValueChangeHandler<ImageButtonType>() {
			@Override
			public void onValueChange(ValueChangeEvent<ImageButtonType> event) {
				profileActionClick(event.getValue());
				handler.onModified(new ModifiedEvent());
			}
		});
		topPanel.add(actionSelectDropdown);

		final Label l = new Label(name);
		l.setStyleName(STYLE_NAME_PCSELEMENTSETTINGLABEL);
		topPanel.add(l);
		add(topPanel);

		if (branch) {
			topPanel.addStyleName(STYLE_NAME_PCSELEMENT_TOP_BRANCH);
			// A click anywhere in a branch header toggles its content.
			topPanel.addDomHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					expand();
				}
			},ClickEvent.getType());
			content = new FlowPanel();
			content.setVisible(false);
			sContent = new FlowPanel();
			sContent.setStyleName(STYLE_NAME_PCSELEMENTSINGLECONTENT);
			bContent = new FlowPanel();
			bContent.setStyleName(STYLE_NAME_PCSELEMENTBRANCHCONTENT);
			content.add(sContent);
			content.add(bContent);
			add(content);
		}
	}
}
