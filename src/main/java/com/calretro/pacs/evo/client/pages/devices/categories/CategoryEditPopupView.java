/*
 * Popup form that edits a Category's name, parent category and resource number, writing the edits
 * back into the same Category object it was given. setCategories must run before setByCategory. It
 * refills the parent drop-down from scratch, so running it later would put the edited category
 * back as a choice for its own parent. setByCategory stores the category and loads its values into
 * the controls, and getCategory copies the control values back into that stored object. validate
 * checks the name field, and the loading state goes through the inherited loadCompleted flag and
 * confirm button.
 */
package com.calretro.pacs.evo.client.pages.devices.categories;

import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.pages.devices.DeviceUtils;
import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.event.logical.shared.HasCloseHandlers;

import java.util.List;

public class CategoryEditPopupView extends BasePopup implements CategoryEditPopupPresenter.Display {

  /**
   * Set by setByCategory and then changed in place and returned by getCategory, so getCategory
   * needs setByCategory to have run first.
   */
  private Category category;

  private TextBox name;
  private DropDown<Category> parentCategory;
  private IntegerWidget connections = new IntegerWidget();

  public CategoryEditPopupView() {
    connections.setConstraints(0, null);

    // name and parentCategory are assigned inside the builder expression, so both fields hold
    // their controls as soon as the form is built.
    add(FormsBuilder.Form().add(FormsBuilder.FormGroup().setHorizontal(true)
      .add(FormsBuilder.LabeledControl(Messages.INSTANCE.MELVILOR_DICOM_DEVICE_CATEGORY_NAME())
        .setControl(name = Builder.TextBox().build())
        .build())
      .add(FormsBuilder.LabeledControl(Messages.INSTANCE.MELVILOR_DICOM_DEVICE_CATEGORY_PARENT())
        .setControl(parentCategory = new DropDown<Category>())
        .build())
      .add(FormsBuilder.LabeledControl(Messages.INSTANCE.MELVILOR_DICOM_DEVICE_CATEGORY_RESNO())
        .setControl(connections)
        .build()).build()).build());
  }

  @Override
  public void init() {
  }

  @Override
  public HasCloseHandlers<Boolean> getCloseHandler() {
    // The popup itself is the source of close events.
    return this;
  }
  @Override
  public void resetToLoading() {
    loadCompleted = false;
  }

  @Override
  public void loadCompleted() {
    // Reports the finished load through the inherited callbackSuccess with true, and only then
    // enables confirming.
    callbackSuccess(true);
    confirmButton.setEnabled(true);
  }

  @Override
  public void setCategories(List<Category> categories) {
    parentCategory.clear();
    // A "none" entry with a null value always comes first, so selectFirst picks "no parent" and
    // getCategory turns the null value into cleared parent fields.
    parentCategory.add("none", null);

    for (Category categ: categories) {
      parentCategory.add(categ.getName(), categ);
    }
  }

  @Override
  public void setByCategory(Category category) {
    this.category = category;

    name.setText(category.getName());
    // a category cannot be its own parent
    parentCategory.remove(category.getName());


    if (category.getParentId() == null) {
     parentCategory.selectFirst();
    } else {
      // The parent is matched by its name as the drop-down label, not by its id.
      parentCategory.setSelected(category.getParentName(), false);
     }
    connections.setValue(category.getResourceNo());

  }

   @Override
  public Category getCategory() {
   category.setName(name.getText());

    // A null value means "none" is selected, so both parent fields are cleared. Otherwise id and
    // name are both copied from the selected category so they stay consistent.
    if (parentCategory.getValue() == null) {
      category.setParentId(null);
      category.setParentName(null);
    } else {
      category.setParentId(parentCategory.getValue().getId());
      category.setParentName(parentCategory.getValue().getName());
    }

    category.setResourceNo(connections.getValue());
    return category;
  }


  @Override
  public boolean validate() {
    // Only an exactly empty string fails; a name of spaces passes. The error bubble is anchored to
    // the name box.
    if ("".equals(name.getText())) {
      DeviceUtils.createErrorBubble("Name cannot be empty!", name.getElement());
      return false;
    }

    return true;
  }

  @Override
  public String getTitleText() {
      return Messages.INSTANCE.EDIT_MELVILOR_DICOM_DEVICE_CATEGORY();
  }

  @Override
  public Button getConfirmButton() {
    return confirmButton;
  }

  @Override
  public void setConfirmButtonParams(Notification.ButtonParams confirmButtonParams) {
    this.confirmButtonParams = confirmButtonParams;
  }

  @Override
  public TextBox getNameBox() {
    return name;
  }

  @Override
  public DropDown<Category> getParentBox() {
    return parentCategory;
  }
}
