/*
 * Value widget that edits DataCoercionRules as free text, with a drop-down of tags that can be
 * inserted at the text cursor and a button that opens a help page in a new window. setValue loads
 * the rules text, keeps the mapping and rebuilds the tag list from the value's tags. getValue
 * builds a new DataCoercionRules from the kept mapping and the current text, so the tags are not
 * part of the returned value. Focus, blur, emptiness and original-state calls are all passed to
 * the text area.
 */
package com.calretro.pacs.evo.client.pages.devices.coercion;

import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextAreaWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;

public class CoercionEditorWidget extends ValueWidget<DataCoercionRules> {

  private FlowPanel base = new FlowPanel();
  private TextAreaWidget editField;
  private DropDown<String> tagEditorDropDown;
  private ImageButton addButton;
  private ImageButton helpButton;

  /**
   * Not editable here: kept from the last setValue so that getValue returns it unchanged, and null
   * before any setValue.
   */
  private CoercionMapping mapping;

  public CoercionEditorWidget() {

    FlowPanel tagContainer = new FlowPanel();

    base.setStyleName("CoercionEditorWidget");

    tagContainer.setStyleName("TagContainer");

    editField = new TextAreaWidget();

    tagEditorDropDown = new DropDown<String>();

    // inserts the selected tag at the cursor position of the rules text
    addButton = new ImageButton(ImageButtonType.ADD, Messages.INSTANCE.BUTTON_ADD_TAG_TITLE(),
        new ClickHandler() {
          @Override
          public void onClick(ClickEvent event) {
            if (tagEditorDropDown.getSelected() != null){
              // The drop-down shows each tag's key as its label and holds the tag's value, so the
              // value is what gets inserted. Example: an entry with key "Name" and a value string
              // inserts that value string, not "Name".
              editField.insertAtCursor((String) tagEditorDropDown.getSelected().value);
            }
          }
        });

    helpButton = new ImageButton(ImageButtonType.HELP, Messages.INSTANCE.BUTTON_ADD_TAG_TITLE(),
        new ClickHandler() {

          @Override
          public void onClick(ClickEvent event) {
              String helpOpenUrl = "/help/index.jsp?cPageID=ERAD_COERCION_RULES.htm";
              String helpOpenName = "CoercionRules";
              String helpOpenParam = "menubar=no,location=no,resizable=yes,scrollbars=yes,status=yes,width=800,height=820";
              // Opening with the fixed window name "CoercionRules" makes the browser reuse the
              // same window on repeated clicks instead of opening new ones.
              Window.open(helpOpenUrl, helpOpenName , helpOpenParam);
          }
        });

    base.add(editField);

    tagContainer.add(tagEditorDropDown);
    tagContainer.add(addButton);
    tagContainer.add(helpButton);

    base.add(tagContainer);

    // Runs only after base holds all children, making base the widget's root.
    initWidget(base);
  }

  @Override
  public void setAsOriginal() {
    editField.setAsOriginal();
  }

  @Override
  public HandlerRegistration addFocusHandler(FocusHandler handler) {
    return editField.addFocusHandler(handler);
  }

  @Override
  public HandlerRegistration addBlurHandler(BlurHandler handler) {
    return editField.addBlurHandler(handler);
  }

  @Override
  public boolean isEmpty() {
    return editField.isEmpty();
  }

  @Override
  public DataCoercionRules getValue() {
    DataCoercionRules result = new DataCoercionRules();
    result.setMapping(mapping);
    result.setRules(editField.getValue());
    return result;
  }

  @Override
  public void setValue(DataCoercionRules value) {
    editField.setValue(value.getRules());
    this.mapping = value.getMapping();

    // Clearing first keeps repeated setValue calls from piling up tags from earlier values.
    tagEditorDropDown.clear();

    for (SimpleEntry<String, String> entry: value.getTags()) {
      tagEditorDropDown.add(entry.getKey(), entry.getValue());
    }
  }

}
