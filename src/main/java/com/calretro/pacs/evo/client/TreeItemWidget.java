/*
 * Builds a GWT checkbox tree from a list of setting profile type elements and reads back which
 * setting paths the user ticked. getTree makes a root item and converts each element recursively:
 * branches become items with children, single elements become leaf items, and multi elements
 * become items whose children are the id values found under the matching tags of the current XML
 * root. Ticking an item forces every descendant ticked and disabled, and each change notifies the
 * ModifiedHandler. getSelectedTags then walks the tree and fills a SettingProfileParam, and
 * deleteSelectedTags removes ticked descendants.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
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
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Tree element.
 */
@Deprecated
public class TreeItemWidget extends TreeItem {
  /**
   * Toggle shown before the label; its down state is the selection that every query method reads.
   */
  private ImageButtonToggle checkBox;
  private Label label;
  /**
   * Name shown when the item is built, or an empty string when none was given; for value children
   * of a multi item it is the value collected on selection.
   */
  private String labelName = null;
  /**
   * Setting paths this item stands for; null for the root item and for value children of a multi
   * item, and a multi item holds exactly one path.
   */
  private final List<String> tagPathList;
  private Set<String> multies;
  /**
   * Non-null only for multi items; it is the key passed to getTagString for each repeated element,
   * and its presence switches getSelectedTags to the multi branch.
   */
  private String id = null;
  


  /**
   * Tree element constructor for single tag.
   * @param tagPathList tag path list
   * @param name tag name
   */
  public TreeItemWidget(final List<String> tagPathList, final String name, final ModifiedHandler handler) {
    // Null id and root mean no value children are loaded and the item behaves as a single item.
    this(tagPathList, name, handler, null, null);
  }

  /**
   * Tree element constructor for multi tag.
   * @param tagPathList tag path list
   * @param name tag name
   * @param id multi tag id
   * @param curRoot current root tag
   */
  public TreeItemWidget(final List<String> tagPathList, final String name, final ModifiedHandler handler, final String id, final TagRoot curRoot) {

    this.tagPathList = tagPathList;
    this.id = id;

    checkBox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");
    // Ticking forces all children, and through makeSelectable all deeper descendants, to the same
    // state and locks them; unticking clears and unlocks them. The handler is told after the
    // children change.
    checkBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
		          for (int i = 0; i < getChildCount(); i++) {
		            ((TreeItemWidget) getChild(i)).makeSelectable(checkBox.isDown());
		          }
		          handler.onModified(new ModifiedEvent());				
			}
		});

    // Kept apart from the label so getSelectedTags reads the original name even if setText later
    // changes what is shown.
    labelName = (name != null) ? name : "";

    label = new Label();
    // The label must exist before this call because the overridden setText writes to it.
    setText(labelName);
    label.setStyleName("TagName");
    
    final FlowPanel panel = new FlowPanel();
    panel.addStyleName("TreeItem");
    panel.add(checkBox);
    panel.add(label);


    // Value children are loaded only for multi items with an XML root and at least one path, and
    // only the first path is used.
    if (id != null && curRoot != null && tagPathList != null && tagPathList.size() > 0) {

      Object obj = null;

      String tagName = null;
      String path = tagPathList.get(0);

      // Splits at the last slash: for "a/b/c" the parent "a/b" is looked up in the root and "c" is
      // the repeated tag name; for "c" alone the root itself is the parent.
      int pos = path.lastIndexOf('/');

      if (pos < 0) {
        obj = curRoot;
        tagName = path;
      } else {
        try {
          // A parse failure leaves obj null, so the instanceof check below fails and no value
          // children are added.
          obj = curRoot.getTag(path.substring(0, pos), false, null, false);
        } catch (OwnXMLParseException e) {
          //noop
        }
        tagName = path.substring(pos + 1);
      }

      if (obj instanceof TagComplex) {

        TagComplex tag = (TagComplex) obj;

        // Each repeated element that is complex adds one child labelled with the text under the id
        // key; elements where that text is null are skipped. Children get no path and no id.
        for (TagBase subElem : tag.getList(tagName)) {

          if (subElem instanceof TagComplex) {
            TagComplex subComplex = ((TagComplex) subElem);

            String tagId = subComplex.getTagString(id);

            if (tagId != null) {
            	final TreeItemWidget item = new TreeItemWidget(null, tagId, handler);
            	addItem(item);

            }
          }

        }
      }

    }
  // The panel replaces the item's default content, so the tree shows the checkbox and label.
  setWidget(panel);
  }

  /**
   * Overrides the TreeItem text so it goes to the label inside the panel; labelName stays
   * unchanged.
   */
  public void setText(final String text) {
    label.setText(text);

  }

  /**
   * True when no element of the list equals path; an empty list gives true.
   */
  protected boolean notExistsInList(final String path, final List<String> list) {
    for (String s : list) {
      if (path.equals(s)) {
        return false;
      }
    }

    return true;
  }

  public Set<String> getMulties() {
    return multies;
  }

  public boolean isMultiTag(final String multiName) {
    return multies != null && multies.contains(multiName);
  }


  /**
   * Depth-first: true as soon as this item or any descendant is ticked.
   */
  public boolean hasSelectedTag() {
    if (checkBox.isDown()) {
      return true;
    }

    for (int i = 0; i < getChildCount(); i++) {
      if (((TreeItemWidget) getChild(i)).hasSelectedTag()) {
        return true;
      }
    }

    return false;
  }


  /**
   * Ticked items are also disabled, so a descendant of a ticked item cannot be unticked on its
   * own; the call reaches all descendants.
   */
  public void makeSelectable(final boolean selectable) {
    checkBox.setDown(selectable, true);
    checkBox.setEnabled(!selectable);

    for (int i = 0; i < getChildCount(); i++) {
      ((TreeItemWidget) getChild(i)).makeSelectable(selectable);
    }
  }


  /**
   * Gets selected tags.
   * @param selList profile parameter collecting the selected tags
   * @throws OwnXMLParseException handle exception
   */

  public void getSelectedTags(final SettingProfileParam selList)
      throws OwnXMLParseException {
    // Multi items are read here without recursion; their value children are checked directly.
    if (id != null) { //multi

      // A ticked multi item selects the whole repeated tag, recorded with a null id instead of a
      // list of values.
      if (checkBox.isDown()) {
        if(tagPathList != null && tagPathList.size() > 0) {
        	selList.addMultiCopy(new SettingProfileParamMulti(tagPathList.get(0), null));
        
        }
      } else {
        if(tagPathList != null && tagPathList.size() > 0) {
        // Otherwise only ticked value children are gathered by name: with values x, y, z and only
        // y ticked the entry holds [y]; nothing is added when none are ticked.
        SettingProfileParamMulti multi = new SettingProfileParamMulti(tagPathList.get(0), id);

        for (int i = 0; i < getChildCount(); i++) {
          TreeItemWidget child = (TreeItemWidget) getChild(i);

          if (child.checkBox.isDown()) {
            multi.add(child.labelName);
          }
        }

        if (multi.getNameList().size() > 0) {
          selList.addMultiCopy(multi);
        }
        }

      }
    } else {
      // A ticked single or branch item adds each of its paths; the walk then continues into the
      // children whether or not this item was ticked.
      if (checkBox.isDown()) {
    	  if(tagPathList != null ) {
    		  for (String path : tagPathList) {
    		          selList.addSingleCopy(path);
    		  }
    	  }
      }

      for (int i = 0; i < getChildCount(); i++) {
        ((TreeItemWidget) getChild(i)).getSelectedTags(selList);
      }
    }
  }


  /**
   * Is selected element to delete.
   * @return isDown
   */

  public boolean isDeletable() {
    return checkBox.isDown();
  }


  /**
   * Delete selected.
   * @throws OwnXMLParseException
   */

  public void deleteSelectedTags() throws OwnXMLParseException {

    // Walks from last to first so removing a child does not shift the indices still to visit. A
    // ticked child is removed with its whole subtree, and an unticked one is searched recursively.
    for (int i = getChildCount() - 1; i >= 0; i--) {
      TreeItemWidget itemW = (TreeItemWidget) getChild(i);
      if (itemW.isDeletable()) {
        removeItem(itemW);
      } else {
        itemW.deleteSelectedTags();
      }
    }
  }

  public TagBase convertTagBase() throws OwnXMLParseException {
    return null;
  }


  /**
   * Returns null when either argument is null; otherwise all top-level elements go under one root
   * item labelled with the localized all-settings text.
   */
  public static Tree getTree(List<SettingProfileTypeElemBase> profileSetting, TagRoot curRoot, ModifiedHandler handler) {
	  if(profileSetting != null && curRoot != null){
	    Tree tree = new Tree();

	    TreeItem item = new TreeItemWidget(null, Messages.INSTANCE.PROFILECONFIG_ALL_SETTINGS(), handler);
	    item.setStyleName("Form");
	    tree.addItem(item);
	    for (SettingProfileTypeElemBase elem : profileSetting) {
	      item.addItem(tagBaseToTreeItem(elem, handler, false, curRoot));
	    }
	    return tree;
	  }
	  return null;	  
  }

  /**
   * A null element and element kinds other than branch, multi and single give null.
   */
  private static TreeItemWidget tagBaseToTreeItem(SettingProfileTypeElemBase elem, final ModifiedHandler handler, boolean isMulti, TagRoot curRoot) {
	    if (elem == null) {
	      return null;
	    }
	    
	    // A branch keeps its path list and recurses into its element list, which may be null.
	    if (elem instanceof SettingProfileTypeElemBranch) {

	      SettingProfileTypeElemBranch branch = (SettingProfileTypeElemBranch)elem;

	      TreeItemWidget item = new TreeItemWidget(branch.getPathList(), branch.getName(), handler);
	      List<SettingProfileTypeElemBase> elemList = branch.getElemList();
	      if (elemList != null) {
	        for(SettingProfileTypeElemBase subElem : elemList) {
	          item.addItem(tagBaseToTreeItem(subElem, handler, false, curRoot));
	        }
	      }
	      return item;	      
	    } 

	    // A multi element has one path, wrapped in a list, and passes its id and the XML root so
	    // the constructor can list its values.
	    if (elem instanceof SettingProfileTypeElemMulti) {

	      SettingProfileTypeElemMulti multi = (SettingProfileTypeElemMulti) elem;
	      List<String> pathList = new ArrayList<String>();
	      pathList.add(multi.getPath());
	      TreeItemWidget item = new TreeItemWidget(pathList, multi.getName(), handler, multi.getId(), curRoot);
	      
	      return item;
	      
	    }
	    
	    if(elem instanceof SettingProfileTypeElemSingle) {
	    	SettingProfileTypeElemSingle branch = (SettingProfileTypeElemSingle)elem;

		      TreeItemWidget item = new TreeItemWidget(branch.getPathList(), branch.getName(), handler);
		      return item;
	    }
		  return null;

	  }

  
}
