/*
 * Callback contract for edit and delete actions on a category; delete also receives the button
 * that triggered it.
 */
package com.calretro.pacs.evo.client.pages.devices.categories;

import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;

public interface CategoryOperationHandler {

  public void onCategoryEdit(Category category);

  public void onCategoryDelete(Category category, ImageButton deleteButton);

}
