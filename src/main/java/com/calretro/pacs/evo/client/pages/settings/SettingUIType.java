/*
 * Keeps a static registry that maps each concrete setting descriptor class to a mapper, which
 * builds the widget that edits or shows the setting and later copies the edited widget state back
 * into it. The two static methods at the end are the entry points. Each handles composite settings
 * by recursing over their sub-settings. Otherwise each looks up the mapper for the exact runtime
 * class of the setting. The widget passed to updateSettingFromWidget must be the one that
 * getControlWidget built for the same setting, because every mapper casts it back to the concrete
 * widget type it created. Several editable mappers share one inherit-default scheme: the widget's
 * use-inherited toggle is the negation of isOverwriteDefault on the way in and sets it again on
 * the way out.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.forms.AEListWidget;
import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.ColorPickerWidget;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.MediaSettingsWidget;
import com.calretro.pacs.evo.client.forms.MigrationSettingsWidget;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.forms.MultilevelAuthWidget;
import com.calretro.pacs.evo.client.forms.PriorRelevancyWidget;
import com.calretro.pacs.evo.client.forms.ProductMarkingsWidget;
import com.calretro.pacs.evo.client.forms.SchemeWidget;
import com.calretro.pacs.evo.client.forms.UserNameDropDownWidget;
import com.calretro.pacs.evo.client.forms.comrehensivesr.CSRWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.DateFormatWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.EmailEditor;
import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.MultiFieldTextWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.MultiValueWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.NameFormatWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.NameWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.PasswordWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.PhoneNumberEditor;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextAreaWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.list.popup.CustLabelsPopup;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.adminprefs.AdminPrefsPopup;
import com.calretro.pacs.evo.client.pages.settings.stateseditor.StateEditor;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.settings.HasMultipleSettings;
import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SectionSubHeader;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingAETitles;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingButton;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingChartData;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingColor;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDateFormat;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingEmail;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingKeyValueLabel;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingKeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingLoginConfirmTarget;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMediaExport;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMigration;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMultiText;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMultiValue;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMultilevelAuth;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingNameFormat;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingNewPassword;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingNumber;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPName;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPhone;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPluginInfo;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPriorRelevancy;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProductMarkings;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingScheme;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSearchableUserDropdown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingServerStatusRow;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingStates;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingText;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingTextArea;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingTextAreaWithValidation;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingUrlLink;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingUrlLinkEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr.SettingCSRRules;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitor;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.chart.PieChart;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps each setting type to the widget that edits or displays it, and copies
 * widget values back into the setting.
 */

public class SettingUIType
{
    /**
     * Registry that the static block below fills. Lookups go through setting.getClass(), so they
     * match exact classes only: a subclass without its own entry is not found. The capacity of 64
     * is only an initial sizing hint for the HashMap. The field is package-visible and not final,
     * so code in this package can add or replace mappers.
     */
    static HashMap<Class<? extends SettingType>, SettingsWidgetMapper> MAPPERS=new HashMap<Class<? extends SettingType>, SettingsWidgetMapper>(64);
    /**
     * Runs once when the class loads, before either static entry point can run, and registers one
     * mapper per descriptor class. A second put for the same class would silently replace the
     * first.
     */
    static
    {
        // Single-choice drop-down. In inherit mode the inherited default and a use-default toggle
        // are shown next to the own value.
        MAPPERS.put(SettingDropDown.class, new SettingsWidgetMapper() {
            @Override
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                // The false flag contrasts with the true used by the login-target mapper below,
                // which reads a list back through getAllSelected. This mapper reads one value
                // through getSelected.
                MultiChoiceWidget<String> dropDown = new MultiChoiceWidget<String>(false,
                            setting.isInheritDefault());
                    
                // Each entry is added value first and key second, the same order the login-target
                // mapper uses for (target text, id), where the selection is built from the ids.
                KeyValueList<String, String> items = new KeyValueList<String, String>();
                for (SimpleEntry<String, String> item : ((SettingDropDown) setting).getItems()) {
                    items.add(item.getValue(), item.getKey());
                }
                dropDown.setFieldName(setting.getLocalizedLabel());
                dropDown.setValue(items);
                // The selection is applied after setValue(items), so it refers to the item list
                // that was just loaded.
                dropDown.setSelected(((SettingDropDown) setting).getValue());
                dropDown.setReadOnly(setting.isReadOnly());
                // The default is wrapped in a one-element list because this widget's
                // setDefaultValue takes a List. The toggle is on exactly when the setting does not
                // overwrite the default, and the same state is also stored as the original toggle
                // state.
                if (setting.isInheritDefault()) {
                    List<String> defaultList = new ArrayList<String>();
                    defaultList.add(setting.getDefaultValue());
                    dropDown.setDefaultValue(defaultList);
                    dropDown.setUseInheritedDefaultValue(!setting.isOverwriteDefault(), true);
                    dropDown.setOriginalUseInheritedDefaultValue(!setting.isOverwriteDefault());
                }
                return dropDown;
            }

            // Reverse of the builder. isOverwriteDefault is touched only when the widget carries
            // an inherited default; for example, toggle on gives setOverwriteDefault(false). The
            // selected value is stored whether or not the default is in use.
            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                SettingDropDown settingDropDown = (SettingDropDown) setting;
                // Unchecked generic cast: this only holds for the MultiChoiceWidget that
                // getControlWidget created for this setting.
                MultiChoiceWidget<String> dropdown = (MultiChoiceWidget<String>) settingWidget;
                if (dropdown.isHasInheritedDefaultValue()) {
                    settingDropDown.setOverwriteDefault(!dropdown.isUseInheritedDefaultValue());
                }
                settingDropDown.setValue(dropdown.getSelected());
            }
        });

        // Searchable user picker. Extra items and ignored items shape the list, and the value is a
        // user id. There is no inherit-default handling for this type.
        MAPPERS.put(SettingSearchableUserDropdown.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                // A cast through Object compiles whatever the static relation between the two
                // types is. At run time it still throws ClassCastException if the setting is of
                // another class. Most mappers below use the same pattern.
                SettingSearchableUserDropdown userSetting=(SettingSearchableUserDropdown) (Object)setting;
                UserNameDropDownWidget userDropdownWidget = new UserNameDropDownWidget();
                userDropdownWidget.setExtraItems(userSetting.getExtraItems(),false);
                userDropdownWidget.setIgnoreItems(userSetting.getIgnoreItems(),false);
                // Both list adjustments are configured before initializeAndSet receives the stored
                // user id, so keep them ahead of this call.
                userDropdownWidget.initializeAndSet(userSetting.getValue(),true);
                userDropdownWidget.setReadOnly(userSetting.isReadOnly());
                return userDropdownWidget;
            }
            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                // getValue returns the selected user id as a string, and it replaces the setting
                // value unchanged.
                UserNameDropDownWidget dropdownWidget=(UserNameDropDownWidget) settingWidget;
                String userId=dropdownWidget.getValue();
                SettingSearchableUserDropdown searchUserSetting=(SettingSearchableUserDropdown) (Object)setting;
                searchUserSetting.setValue(userId);
            }
        });
        // Integer field with mandatory flag, min/max constraints, unit and read-only state taken
        // from the descriptor, plus optional inherit-default support.
        MAPPERS.put(SettingNumber.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                // The constructor flag mirrors isInheritDefault, as it does for the other widgets
                // that can inherit a default.
                IntegerWidget nw = new IntegerWidget(setting.isInheritDefault());
                nw.setFieldName(setting.getLocalizedLabel());
                nw.setMandatory(((SettingNumber) (Object)setting).isMandatory());
                // Both bounds are handed to the widget. Any enforcement happens inside
                // IntegerWidget, not here.
                nw.setConstraints(((SettingNumber) (Object)setting).getMin(), ((SettingNumber) (Object)setting).getMax());
                nw.setUnit(((SettingNumber) (Object)setting).getUnit());
                nw.setReadOnly(((SettingNumber) (Object)setting).isReadOnly());
                // The default arrives as text and must become an int. Integer parsing is tried
                // first, then float parsing, and 0 is left in place if both fail.
                if ( setting.isInheritDefault() ) {
                    // Fallback value that the widget receives when neither parse succeeds.
                    Integer defaultValue = 0;
                    try {
                        defaultValue = Integer.parseInt(setting.getDefaultValue());
                    } catch ( NumberFormatException ex ) {
                        // The float attempt accepts forms that Integer.parseInt rejects, such as
                        // "3.0", "2.9" or "1e3". The int cast truncates toward zero, so "2.9"
                        // gives 2 and "-2.9" gives -2. Values beyond the int range saturate, so
                        // "1e10" gives 2147483647.
                        try {
                            float f = Float.parseFloat(setting.getDefaultValue());
                            defaultValue = (int)f;
                        } catch ( NumberFormatException nfe2 ) {
                            // Text that is not numeric is only logged to the console. The widget
                            // still gets 0 as its inherited default.
                            Debug.console("Default value of setting "+setting.getId() + " (" + setting.getLocalizedLabel() + ") is not a number ("+setting.getDefaultValue()+")!");
                        }
                    }

                    nw.setDefaultValue(defaultValue);
                    // The setting's own value is loaded only when it overwrites the default.
                    // Otherwise the widget receives just the default.
                    if ( setting.isOverwriteDefault() ) {
                        nw.setValue(((SettingNumber) (Object)setting).getValue());
                    }
                    nw.setUseInheritedDefaultValue(!setting.isOverwriteDefault(), true);
                    nw.setOriginalUseInheritedDefaultValue(!setting.isOverwriteDefault());
                } else {
                    // Without inheritance the setting value is loaded directly and no default or
                    // toggle is configured.
                    nw.setValue(((SettingNumber) (Object)setting).getValue());
                }
                return nw;
            }

            // Writes the toggle state, if any, into isOverwriteDefault, then stores the widget's
            // value in every case.
            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                SettingNumber settingNumber = (SettingNumber) (Object)setting;
                // Accepts either the IntegerWidget itself or a FlowPanel whose first child is that
                // widget. Any other first child fails at the cast below.
                if ( settingWidget instanceof FlowPanel ) {
                    settingWidget = ((FlowPanel)settingWidget).getWidget(0);
                }
                
                IntegerWidget nwr = (IntegerWidget) settingWidget;
                if ( nwr.isHasInheritedDefaultValue() ) {
                    settingNumber.setOverwriteDefault(!nwr.isUseInheritedDefaultValue());
                }

                // The value is stored even while the inherited default is in use, so the own value
                // is kept alongside the toggle state.
                settingNumber.setValue(nwr.getValue());
            }
        });
        // A new password has no current value to show: a fresh PasswordWidget is returned without
        // reading the descriptor.
        MAPPERS.put(SettingNewPassword.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                return new PasswordWidget();
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                // Whatever is in the widget becomes the new password through setNewPassword, even
                // if it is empty.
                PasswordWidget nwr = (PasswordWidget) settingWidget;
                ((SettingNewPassword) (Object)setting).setNewPassword(nwr.getValue());
            }
        });
        // Text field. The constructor depends on inheritance, and read-only, mandatory and unit
        // are applied afterwards in both branches.
        MAPPERS.put(SettingText.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                SettingText settingText = (SettingText) (Object)setting;
                TextWidget textWidget;
                // The inherit branch uses the two-argument constructor with (true, null) and never
                // consults isPwfield. A password-style field is therefore only possible when the
                // setting does not inherit.
                if ( setting.isInheritDefault() ) {
                    textWidget = new TextWidget(true, null);
                    textWidget.setFieldName(setting.getLocalizedLabel());
                    textWidget.setDefaultValue(settingText.getDefaultValue());
                    // As with numbers, the own value is loaded only when the setting overwrites
                    // its default.
                    if ( setting.isOverwriteDefault() ) {
                        textWidget.setValue(settingText.getValue());
                    }
                    textWidget.setUseInheritedDefaultValue(!setting.isOverwriteDefault(), true);
                    textWidget.setOriginalUseInheritedDefaultValue(!setting.isOverwriteDefault());
                } else {
                    textWidget = new TextWidget(((SettingText) (Object)setting).isPwfield());
                    textWidget.setFieldName(setting.getLocalizedLabel());
                    textWidget.setValue(settingText.getValue());
                }
                // These three setters run for both branches, after the constructor has chosen the
                // field kind.
                textWidget.setReadOnly(settingText.isReadOnly());
                textWidget.setMandatory(settingText.isMandatory());
                textWidget.setUnit(settingText.getUnit());
                return textWidget;
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                SettingText settingText = (SettingText) (Object)setting;
                TextWidget textBox = (TextWidget) settingWidget;
                // The toggle exists only on widgets built in inherit mode. For others,
                // isOverwriteDefault stays as it was and only the text is copied.
                if ( textBox.isHasInheritedDefaultValue() ) {
                    settingText.setOverwriteDefault(!textBox.isUseInheritedDefaultValue());
                }
                settingText.setValue(textBox.getValue());
            }
        });
        // Boolean setting shown as a BoolWidget, following the same inherit-default scheme as the
        // text and number mappers.
        MAPPERS.put(SettingCheckBox.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                BoolWidget checkBox = new BoolWidget(setting.isInheritDefault());
                checkBox.setFieldName(setting.getLocalizedLabel());
                checkBox.setReadOnly(((SettingCheckBox) setting).isReadOnly());
                if ( setting.isInheritDefault() ) {
                    // Boolean.valueOf(String) yields true only for "true" in any letter case. For
                    // example "TRUE" gives true, while "yes", "1" or null give false.
                    checkBox.setDefaultValue(Boolean.valueOf(setting.getDefaultValue()));
                    if ( setting.isOverwriteDefault() ) {
                        checkBox.setValue(Boolean.valueOf(((SettingCheckBox) setting).getValue()));
                    }
                    checkBox.setUseInheritedDefaultValue(!setting.isOverwriteDefault(), true);
                    checkBox.setOriginalUseInheritedDefaultValue(!setting.isOverwriteDefault());
                } else {
                    checkBox.setValue(Boolean.valueOf(((SettingCheckBox) setting).getValue()));
                }
                return checkBox;
            }
            // The toggle decides isOverwriteDefault, and the widget's boolean value is stored in
            // both cases.
            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                SettingCheckBox settingCheckBox = (SettingCheckBox) setting;
                BoolWidget checkBox = (BoolWidget) settingWidget;
                if ( checkBox.isHasInheritedDefaultValue() ) {
                    settingCheckBox.setOverwriteDefault(!checkBox.isUseInheritedDefaultValue());
                }
                settingCheckBox.setValue(checkBox.getValue());
            }
        });
        // The name travels as one composed string in both directions: setComposedUserName on the
        // way in, getComposedUserName on the way out. There is no read-only or inherit handling.
        MAPPERS.put(SettingPName.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                NameWidget nw = new NameWidget();
                nw.setComposedUserName(((SettingPName) (Object)setting).getStringValue());
                return nw;
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                NameWidget nameWidget = (NameWidget) settingWidget;
                ((SettingPName) (Object)setting).setStringValue(nameWidget.getComposedUserName());
            }
        });
        // Exactly three addresses are shown and written back, in the order email1, email2, email3.
        MAPPERS.put(SettingEmail.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                EmailEditor ew = new EmailEditor();
                ew.setValue(((SettingEmail) (Object)setting).getEmail1(), ((SettingEmail) (Object)setting).getEmail2(), ((SettingEmail) (Object)setting).getEmail3());
                return ew;
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                // getValue() is indexed at 0, 1 and 2. The editor's array must have at least three
                // entries, or the write-back throws ArrayIndexOutOfBoundsException partway
                // through.
                EmailEditor emailWidget = (EmailEditor) settingWidget;
                ((SettingEmail) (Object)setting).setEmail1(emailWidget.getValue()[0]);
                ((SettingEmail) (Object)setting).setEmail2(emailWidget.getValue()[1]);
                ((SettingEmail) (Object)setting).setEmail3(emailWidget.getValue()[2]);
            }
        });
        // Two phone numbers are shown and written back in the order phone1, phone2.
        MAPPERS.put(SettingPhone.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                PhoneNumberEditor pe = new PhoneNumberEditor();
                pe.setValue(((SettingPhone) (Object)setting).getPhone1(), ((SettingPhone) (Object)setting).getPhone2());
                return pe;
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                // getValue() is indexed at 0 and 1, so the editor's array must hold at least two
                // entries.
                PhoneNumberEditor phoneWidget = (PhoneNumberEditor) settingWidget;
                ((SettingPhone) (Object)setting).setPhone1(phoneWidget.getValue()[0]);
                ((SettingPhone) (Object)setting).setPhone2(phoneWidget.getValue()[1]);
            }
        });

        // State editor fed with the ep and hl7 range lists plus a minimum and maximum taken from
        // the descriptor.
        MAPPERS.put(SettingStates.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                List<SettingStates.RangeProperty> epRangePropList= ((SettingStates) (Object)setting).getEpStateRanges();
                List<SettingStates.RangeProperty> hl7RangePropList= ((SettingStates) (Object)setting).getHl7StateRanges();
                // Minimum and maximum are read once here and passed to the editor's constructor as
                // its limits.
                int minimumOfStateRanges = ((SettingStates) (Object)setting).getMinimumOfStates();
                int maximumOfStateRanges = ((SettingStates) (Object)setting).getMaximumOfStates();
                return new StateEditor(epRangePropList, hl7RangePropList, minimumOfStateRanges, maximumOfStateRanges);
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                // setValue runs twice, and its boolean picks the list. With true it takes the ep
                // ranges together with the editor's current minimum and maximum as a two-element
                // array. With false it takes the hl7 ranges with an empty array. Both calls are
                // needed to copy both lists.
                StateEditor se = (StateEditor) settingWidget;
                ((SettingStates) (Object)setting).setValue(se.getAllEpRanges(),true, new int[] { se.getRangeMinimum(), se.getRangeMaximum() });
                ((SettingStates) (Object)setting).setValue(se.getAllHl7Ranges(),false, new int[] {});
            }
        });
        // Multi-line text with optional size. Only the text is copied back.
        MAPPERS.put(SettingTextArea.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                TextAreaWidget textArea = new TextAreaWidget();
                SettingTextArea sta=(SettingTextArea) (Object)setting;
                textArea.setValue(sta.getValue());
                textArea.setReadOnly(sta.isReadOnly());
                // A value of 0 skips the call and leaves the widget's own size. Any other number,
                // negatives included, is passed straight through. The same applies to the columns
                // below.
                if(sta.getRows()!=0)
                {
                    textArea.setRows(sta.getRows());
                }
                if(sta.getCols()!=0)
                {
                    textArea.setCols(sta.getCols());
                }
                return textArea;
            }

            // Read-only state and size are not written back; only the edited text reaches the
            // setting.
            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                TextAreaWidget textArea = (TextAreaWidget) settingWidget;
                ((SettingTextArea) (Object)setting).setValue(textArea.getValue());
            }
        });
        // Name format editor that receives the format, a sample name and the selectable name
        // parts.
        MAPPERS.put(SettingNameFormat.class, new SettingsWidgetMapper() {

            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                NameFormatWidget w=new NameFormatWidget();
                w.setValue(((SettingNameFormat) (Object)setting).getFormat());
                w.setSampleName(((SettingNameFormat) (Object)setting).getSampleName());
                w.setNamePartNames(((SettingNameFormat) (Object)setting).getDropItems());
                // clearDirty comes after all three setters, so whatever dirty state they raise is
                // reset before the widget is returned. Calling it earlier would let those setters
                // run after the reset.
                w.clearDirty();
                Debug.console("devuser: clearDirty NAME getControlWidget");
                return w;
            }

            // Only the format is copied back. The sample name and the part names on the descriptor
            // stay as they were.
            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                NameFormatWidget nfw = (NameFormatWidget) settingWidget;
                ((SettingNameFormat) (Object)setting).setFormat(nfw.getValue());
            }
        });
        // Date format editor.
        MAPPERS.put(SettingDateFormat.class, new SettingsWidgetMapper() {

            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                DateFormatWidget w=new DateFormatWidget();
                SettingDateFormat dfSetting = (SettingDateFormat) (Object)setting;
                // The order matters here. The dValGroups go in first, then setDropDowns receives
                // both the items and the current format, and setValue applies the same format once
                // more.
                w.setdValGroups(dfSetting.getdValGroups());
                w.setDropDowns(dfSetting.getDropItems(), dfSetting.getFormat());
                w.setValue(dfSetting.getFormat());
                return w;
            }

            // The format string from the widget replaces the stored one. Drop-down items and
            // dValGroups are not written back.
            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                DateFormatWidget nfw = (DateFormatWidget) settingWidget;
                ((SettingDateFormat) (Object)setting).setFormat(nfw.getValue());
            }
        });

        // Colour picker following the same inherit-default scheme as the text, number and
        // check-box mappers.
        MAPPERS.put(SettingColor.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                ColorPickerWidget colorPickerWidget =new ColorPickerWidget(setting.isInheritDefault());
                SettingColor settingColor = (SettingColor) (Object)setting;
                colorPickerWidget.setFieldName(settingColor.getLocalizedLabel());
                if ( setting.isInheritDefault() ) {
                    
                    colorPickerWidget.setDefaultValue(settingColor.getDefaultValue());
                    // The own colour is loaded only when the setting overwrites the default.
                    // Otherwise only the inherited colour is set.
                    if ( settingColor.isOverwriteDefault() ) {
                        colorPickerWidget.setValue(settingColor.getValue());
                    }
                    colorPickerWidget.setUseInheritedDefaultValue(!settingColor.isOverwriteDefault(), true);
                    colorPickerWidget.setOriginalUseInheritedDefaultValue(!settingColor.isOverwriteDefault());
                } else {
                    colorPickerWidget.setValue(settingColor.getValue());
                }
                return colorPickerWidget;
            }

            // The toggle state feeds isOverwriteDefault when present, and the picked colour is
            // stored in both cases.
            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                SettingColor settingColor = (SettingColor) (Object)setting;
                ColorPickerWidget cpw=(ColorPickerWidget) settingWidget;
                if ( cpw.isHasInheritedDefaultValue() ) {
                    settingColor.setOverwriteDefault(!cpw.isUseInheritedDefaultValue());
                }
                settingColor.setValue(cpw.getValue());
            }
        });
        
        // Scheme editor that receives the whole descriptor, with its label and a true flag,
        // instead of individual values.
        MAPPERS.put(SettingScheme.class,new SettingsWidgetMapper() {

            @Override
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                SettingScheme settingScheme = (SettingScheme) (Object)setting;
                SchemeWidget schemeWidget = new SchemeWidget();
                schemeWidget.setFieldName(settingScheme.getLocalizedLabel());
                // Unlike the other inherit-capable mappers, no default or toggle is set here. The
                // write-back below still reads the toggle if the widget reports one.
                schemeWidget.setValue(settingScheme, true);
                
                return schemeWidget;
            }

            @Override
            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                // The write-back copies two nested values into the setting's own iconColor and
                // selectedScheme objects instead of replacing them. Both the setting's nested
                // objects and those returned by the widget's getValue() must be non-null.
                SettingScheme settingScheme = (SettingScheme) (Object)setting;
                SchemeWidget sw = (SchemeWidget) settingWidget;
                if(sw.isHasInheritedDefaultValue())
                {
                    settingScheme.setOverwriteDefault(!sw.isUseInheritedDefaultValue());
                }
                settingScheme.getIconColor().setValue(sw.getValue().getIconColor().getValue());
                settingScheme.getSelectedScheme().setValue(sw.getValue().getSelectedScheme().getValue());
            }
            
        });
        
        // The prior-relevancy descriptor is handed to the widget whole. On the way back three
        // fields are copied: the selected provider, the fallback flag and the read-only flag.
        MAPPERS.put(SettingPriorRelevancy.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                PriorRelevancyWidget prw = new PriorRelevancyWidget();
                prw.setValue((SettingPriorRelevancy) (Object)setting); 
                return prw;
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                PriorRelevancyWidget prw = (PriorRelevancyWidget) settingWidget;
                SettingPriorRelevancy prSetting = (SettingPriorRelevancy) (Object)setting;
                prSetting.setSelectedProvider(prw.getValue().getSelectedProvider());
                prSetting.setFallbackEnabled(prw.getValue().isFallbackEnabled());
                // Read-only is taken from the widget's descriptor too, so it can change through
                // this write-back.
                prSetting.setReadOnly(prw.getValue().isReadOnly());
            }
        });
        
        // Media export settings are edited as a whole descriptor.
        MAPPERS.put(SettingMediaExport.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                MediaSettingsWidget msw = new MediaSettingsWidget();
                msw.setValue((SettingMediaExport) (Object)setting);
                return msw;
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                MediaSettingsWidget msw = (MediaSettingsWidget) settingWidget;
                SettingMediaExport mediaSetting = (SettingMediaExport) (Object)setting;
                // The edited descriptor is applied with setFrom. Replacing the object is not
                // possible here, because this method only holds its own copy of the setting
                // reference.
                mediaSetting.setFrom(msw.getValue());
            }
        });
        
        // Migration descriptor edited as a whole. Only the age threshold and the selected
        // migration mode are copied back.
        MAPPERS.put(SettingMigration.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                MigrationSettingsWidget uosw = new MigrationSettingsWidget();
                uosw.setValue((SettingMigration) (Object)setting);
                return uosw;
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                MigrationSettingsWidget uosw = (MigrationSettingsWidget) settingWidget;
                SettingMigration uosSetting = (SettingMigration) (Object)setting;
                uosSetting.setAgeThreshold(uosw.getValue().getAgeThreshold());
                uosSetting.setSelectedMigrationMode(uosw.getValue().getSelectedMigrationMode());
            }
        });
        
        // Multilevel authentication, edited per LoginAuthType level.
        MAPPERS.put(SettingMultilevelAuth.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                MultilevelAuthWidget authWidget = new MultilevelAuthWidget();
                authWidget.setValue((SettingMultilevelAuth) (Object)setting);
                return authWidget;
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                MultilevelAuthWidget authWidget = (MultilevelAuthWidget) settingWidget;
                SettingMultilevelAuth authSetting = (SettingMultilevelAuth) (Object)setting;
                // Every LoginAuthType constant is read from the widget and written to the setting.
                // A constant added to the enum is handled here without changes, provided the
                // widget can return a value for it.
                for (LoginAuthType level : LoginAuthType.values()) 
                {
                    authSetting.setValue(level, authWidget.getValue(level));
                }
            }
        });
        
        // Multi-select list of login confirmation targets, keyed by target id.
        MAPPERS.put(SettingLoginConfirmTarget.class, new SettingsWidgetMapper() {

            @Override
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandller)
            {
                List<LoginConfirmationTarget> settingData = ((SettingLoginConfirmTarget) (Object)setting).getValues();
                // Built with true, and read back below as a list through getAllSelected.
                MultiChoiceWidget<String> dropDown=new MultiChoiceWidget<String>(true);
                
                KeyValueList<String, String> items = new KeyValueList<String, String>();
                List<String> selectedItems = new ArrayList<String>();
                // Each target contributes its text and its id converted with toString, and
                // selected targets are collected by id. For example, targets (id 4, "ward A",
                // selected) and (id 7, "ward B") give the items ("ward A", "4") and ("ward B",
                // "7") and the selection ["4"].
                for( int i=0; i<settingData.size(); i++)
                {
                    String key = settingData.get(i).getId().toString();
                    String value = settingData.get(i).getTarget();
                    items.add(value, key);
                    if(settingData.get(i).isSelected())
                    {
                        selectedItems.add(key);
                    }
                }
                
                dropDown.setValue(items);
                // The selection is applied after the items are loaded, through initializeSelected
                // rather than the setSelected used by the single-choice mapper.
                dropDown.initializeSelected(selectedItems);
                return dropDown;
            }

            @Override
            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            { 
                MultiChoiceWidget<String> dropdownWidget = (MultiChoiceWidget<String>) settingWidget;
                SettingLoginConfirmTarget settingConfirmTarget = (SettingLoginConfirmTarget) (Object)setting;
               
                // Every target is first cleared. Without this reset, targets deselected in the
                // widget would stay selected on the setting.
                settingConfirmTarget.setAllSelected(false);
                
                List<String> selectedList = dropdownWidget.getAllSelected();
                // The array is sized to the list. An empty selection gives an empty array, so
                // after the reset no target is selected.
                String[] selectedArray = selectedList.toArray(new String[selectedList.size()]);
                
                // Mark only the targets chosen in the widget as selected
                settingConfirmTarget.setValuesSelected(selectedArray, true);
            }
        });
        
        // Free list of values plus a mandatory count. Only the values are written back.
        MAPPERS.put(SettingMultiValue.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                SettingMultiValue mvSetting = (SettingMultiValue) (Object)setting;
                MultiValueWidget multiValueWidget = new MultiValueWidget();
                multiValueWidget.setValue(mvSetting.getValues());
                multiValueWidget.setMandatoryCount(mvSetting.getMandatoryCount());
                return multiValueWidget;
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                ((SettingMultiValue) (Object)setting).setValues(((MultiValueWidget) settingWidget).getValue());
            }
        });

        // AE title list edited like the multi-value list, with a mandatory count.
        MAPPERS.put(SettingAETitles.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                SettingAETitles aeSetting = (SettingAETitles) (Object)setting;
                AEListWidget aeWidget = new AEListWidget();
                aeWidget.setValue(aeSetting.getValues());
                aeWidget.setMandatoryCount(aeSetting.getMandatoryCount());
                return aeWidget;
            }

            // The write-back goes through the MultiValueWidget and SettingMultiValue types, the
            // same code as the multi-value mapper above.
            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                ((SettingMultiValue) (Object)setting).setValues(((MultiValueWidget) settingWidget).getValue());
            }

        });

        // One labelled text box per sub-item, all shown at once. Editing is not written back
        // through this mapper.
        MAPPERS.put(SettingMultiText.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                MultiFieldTextWidget multiFieldTextWidget = new MultiFieldTextWidget();
                multiFieldTextWidget.setAllFieldsVisible(true);
                // The three arrays share the item index and are sized from getItems().size(). An
                // empty item list gives zero boxes.
                TextBox[] boxes = new TextBox[((SettingMultiText) (Object)setting).getItems().size()];
                String[] values = new String[((SettingMultiText) (Object)setting).getItems().size()];
                String[] names = new String[((SettingMultiText) (Object)setting).getItems().size()];
                for (int i = 0; i < ((SettingMultiText) (Object)setting).getItems().size(); i++)
                {
                    // Each item is cast to SettingText, so getItems may only hold SettingText
                    // objects. A fresh TextBox is created per item, and the item's label and
                    // string value fill the matching slots.
                    SettingText item = (SettingText) ((SettingMultiText) (Object)setting).getItems().get(i);
                    boxes[i] = new TextBox();
                    names[i] = item.getLocalizedLabel();
                    values[i] = item.getStringValue();
                }
                // The boxes and their names are registered before the values are set, so setValue
                // can fill the boxes by index.
                multiFieldTextWidget.setBoxes(boxes, names);
                multiFieldTextWidget.setValue(values);
                return multiFieldTextWidget;
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget) 
            {
                // Writing back is unsupported for this type. The same IllegalArgumentException
                // that the dispatcher throws for unregistered types is raised here.
                throw new IllegalArgumentException("Cannot find setter for type "+setting.getClass().toString());
            }

        });
        
        // Pie chart of the descriptor's data, display only.
        MAPPERS.put(SettingChartData.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                // The first size argument is one eighth of the browser window width at build time.
                // For example, a 1600 px wide window gives 200 (integer division, so 1605 also
                // gives 200). The value is computed once, when the widget is built.
                PieChart pie=new PieChart(Window.getClientWidth()/8, ((SettingChartData) (Object)setting).getData(), true);
                // One row and two cells: the chart on the left and its legend on the right, across
                // the full width.
                Grid chartContainer=new Grid(1, 2);
                chartContainer.setWidth("100%");
                chartContainer.setWidget(0,0,pie.getChart());
                chartContainer.setWidget(0,1,pie.getLegend());
                return chartContainer;
            }

            // Display-only type: the write-back throws.
            public void updateSettingFromWidget(SettingType setting, Widget settingWidget) 
            {
                throw new IllegalArgumentException("Cannot find setter for type "+setting.getClass().toString());
            }
        });

        // Shows the descriptor's string value as plain text. The write-back throws.
        MAPPERS.put(SettingKeyValueLabel.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                return new Label(((SettingKeyValueLabel) (Object)setting).getStringValue());
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget) 
            {
                throw new IllegalArgumentException("Cannot find setter for type "+setting.getClass().toString());
            }
        });

        // An empty Label stands in for the row widget, and the write-back does nothing, so these
        // entries pass through both entry points without error.
        MAPPERS.put(SectionSubHeader.class, new SettingsWidgetMapper() {

            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                return new Label();
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget) {}

        });

        // Server status block: start time, status and a restart button.
        MAPPERS.put(SettingServerStatusRow.class, new SettingsWidgetMapper() {

            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                SettingServerStatusRow sssr=(SettingServerStatusRow) (Object)setting;
                // A 3x2 grid. Rows 0 and 1 hold label/value pairs, and the restart button sits
                // alone in cell (2,1), leaving (2,0) empty.
                Grid g2=new Grid(3,2);
                g2.setStyleName("StatusGrid");
                g2.setWidget(0,0,new Label(Messages.INSTANCE.SERVERINFO_RUNNING_SINCE()));
                g2.setWidget(0,1,new Label(sssr.getPidTime()));
                g2.setWidget(1,0,new Label(Messages.INSTANCE.DASHBOARD_SERVER_STATUS()));
                g2.setWidget(1,1,new Label(sssr.getStatus()));
                
                Button restart=new Button(Messages.INSTANCE.MELVILOR_SRVINFO_RESTART());
                restart.setStyleName("Button");
                restart.addClickHandler(new ClickHandler() {
                    
                    @Override
                    public void onClick(ClickEvent event)
                    {
                        // The click is forwarded to the caller's handler with this setting. The
                        // anonymous class can capture clickHandler and setting because neither is
                        // reassigned in this method.
                        clickHandler.onSettingClick(setting);
                    }
                });
                g2.setWidget(2,1,restart);
                return g2;
            }

            // Display-only type: the write-back throws.
            public void updateSettingFromWidget(SettingType setting, Widget settingWidget) 
            {
                throw new IllegalArgumentException("Cannot find setter for type "+setting.getClass().toString());
            }

        });

        
        // Read-only table of key/value pairs.
        MAPPERS.put(SettingKeyValueList.class, new SettingsWidgetMapper() {

            public Widget getControlWidget(SettingType setting,  final SettingClickHandler clickHandler)
            {
                FlexTable g2=new FlexTable();
                g2.setStyleName("KeyValueGrid");
                int rowNum=0;
                SettingKeyValueList skvl=(SettingKeyValueList) (Object)setting;
                // One row per entry in list order, with the key in column 0 and the value in
                // column 1. rowNum starts at 0, so an empty list gives an empty table.
                for(SimpleEntry<String, String> entry:skvl.getList())
                {
                    g2.setWidget(rowNum,0,new Label(entry.getKey()));
                    g2.setWidget(rowNum,1,new Label(entry.getValue()));
                    rowNum++;
                }
                return g2;
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget) 
            {
                throw new IllegalArgumentException("Cannot find setter for type "+setting.getClass().toString());
            }

        });

        // Plugin information table with one row per field that is set.
        MAPPERS.put(SettingPluginInfo.class, new SettingsWidgetMapper() {

            public Widget getControlWidget(SettingType setting, final SettingClickHandler clickHandler)
            {
                FlexTable g2=new FlexTable();
                g2.setStyleName("PluginGrid");
                int rowNum=0;
                SettingPluginInfo spi=(SettingPluginInfo) (Object)setting;
                // Each field gets a row only when it is non-null, and rowNum advances only when a
                // row is written, so the rows stay contiguous. For example, with only the version
                // and the vendor set, the version lands in row 0 and the vendor in row 1.
                if(spi.getShortName()!=null)
                {
                    g2.setWidget(rowNum,0,new Label(Messages.INSTANCE.MELVILOR_SRVINFO_PLUGIN_SHORT_NAME()));
                    g2.setWidget(rowNum,1,new Label(spi.getShortName()));
                    rowNum++;
                }

                if(spi.getPluginID()!=null)
                {
                    g2.setWidget(rowNum,0,new Label(Messages.INSTANCE.MELVILOR_SRVINFO_PLUGIN_ID()));
                    g2.setWidget(rowNum,1,new Label(spi.getPluginID()));
                    rowNum++;
                }
                
                if(spi.getVersion()!=null)
                {
                    g2.setWidget(rowNum,0,new Label(Messages.INSTANCE.MELVILOR_SRVINFO_PLUGIN_VERSION()));
                    g2.setWidget(rowNum,1,new Label(spi.getVersion()));
                    rowNum++;
                }
                
                if(spi.getPluginVendor()!=null)
                {
                    g2.setWidget(rowNum,0,new Label(Messages.INSTANCE.MELVILOR_SRVINFO_PLUGIN_VENDOR()));
                    g2.setWidget(rowNum,1,new Label(spi.getPluginVendor()));
                    rowNum++;
                }
                if(spi.getInstaller()!=null)
                {
                    g2.setWidget(rowNum,0,new Label(Messages.INSTANCE.MELVILOR_SRVINFO_PLUGIN_INSTALLER()));
                    g2.setWidget(rowNum,1,new Label(spi.getInstaller()));
                    rowNum++;
                }
                if(spi.getMaxUsers()!=null)
                {
                    g2.setWidget(rowNum,0,new Label(Messages.INSTANCE.MELVILOR_SRVINFO_PLUGIN_MAX_USERS()));
                    g2.setWidget(rowNum,1,new Label(spi.getMaxUsers()));
                    rowNum++;
                }
                if(spi.getIpAddr()!=null)
                {
                    g2.setWidget(rowNum,0,new Label(Messages.INSTANCE.MELVILOR_SRVINFO_PLUGIN_IPADRESS()));
                    g2.setWidget(rowNum,1,new Label(spi.getIpAddr()));
                    rowNum++;
                }
                
                return g2;
            }

            // Display-only type: the write-back throws.
            public void updateSettingFromWidget(SettingType setting, Widget settingWidget) 
            {
                throw new IllegalArgumentException("Cannot find setter for type "+setting.getClass().toString());
            }

        });
        
        // Button whose click action depends on the descriptor.
        MAPPERS.put(SettingUrlLink.class, new SettingsWidgetMapper() {

            public Widget getControlWidget(SettingType setting, final SettingClickHandler clickHandler)
            {
                // The descriptor's button label is used when present. Otherwise the localized
                // configure label is used.
                Button confButton=new Button(((SettingUrlLink) setting).getButtonLabel()!=null?((SettingUrlLink) setting).getButtonLabel():Messages.INSTANCE.BUTTON_CONFIGURE());
                confButton.setStyleName("Button");
                // Exactly one handler is attached, from the first matching branch. The first two
                // branches compare the enum id with getHref, while the monitor CSV branch compares
                // it with getId. Anything else forwards the click to the caller's handler.
                if(SettingUrlLinkEnum.LABELS.getId().equals(((SettingUrlLink) setting).getHref()))
                {
                    confButton.addClickHandler(new ClickHandler() {
                        
                        @Override
                        public void onClick(ClickEvent event)
                        {
                            // Each click builds a new popup and passes it to the notification
                            // manager, so earlier instances are not reused.
                            CustLabelsPopup content=new CustLabelsPopup();
                            NotificationManager.notify(new Notification(content));
                        }
                    });
                }
                else if(SettingUrlLinkEnum.ADMINPREFS.getId().equals(((SettingUrlLink) setting).getHref()))
                {
                    confButton.addClickHandler(new ClickHandler() {
                        
                        @Override
                        public void onClick(ClickEvent event)
                        {
                            AdminPrefsPopup content=new AdminPrefsPopup();
                            Notification notification=new Notification(content);
                            // Same pattern as the labels popup, with an extra CSS class on the
                            // notification.
                            notification.setCssStyle("AdminPrefsNotificationPanel");
                            NotificationManager.notify(notification);
                        }
                    });
                }
                else if(SettingUrlLinkEnum.MONITORCSV.getId().equals(((SettingUrlLink) setting).getId()))
                {
                    confButton.addClickHandler(new ClickHandler() {
                        
                        @Override
                        public void onClick(ClickEvent event)
                        {
                            // The href is read at click time and opened in a new browser window or
                            // tab through the "_blank" target.
                            Window.open(((SettingUrlLink) setting).getHref(), "_blank", "");
                        }
                    });
                }
                else
                {
                    confButton.addClickHandler(new ClickHandler() {
                        
                        @Override
                        public void onClick(ClickEvent event)
                        {
                            // Fallback for every other link: the caller's handler decides what the
                            // click does.
                            clickHandler.onSettingClick(setting);
                        }
                    });
                }
                return confButton;
            }

            // Nothing to write back for a link button.
            public void updateSettingFromWidget(SettingType setting, Widget settingWidget) 
            {
                
            }

        });
        
        // Generic action button.
        MAPPERS.put(SettingButton.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandler)
            {
                SettingButton settingButton=(SettingButton) setting;
                Button clientButton=new Button((settingButton).getButtonLabel());
                // The click goes to a SettingButtonHandler built from the descriptor's param and
                // the button itself. The caller's clickHandler is not involved.
                clientButton.addClickHandler(new SettingButtonHandler(settingButton.getParam(), clientButton));
                clientButton.setStyleName("Button");
                return clientButton;
            }

            // Nothing to write back for an action button.
            public void updateSettingFromWidget(SettingType setting, Widget settingWidget) {}
        });
        
        // Text area with validation.
        MAPPERS.put(SettingTextAreaWithValidation.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandller)
            {
                // Shows the same localized unknown-setting label that the dispatcher uses when no
                // mapper is registered.
                return new Label(Messages.INSTANCE.SERVERINFO_UNKNOWN_SETTING(setting.getClass().toString()));
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget) 
            {
                // The text is written into the nested text-area descriptor returned by
                // getTextArea, not into this setting directly.
                TextAreaWidget textArea = (TextAreaWidget) settingWidget;
                ((SettingTextAreaWithValidation) (Object)setting).getTextArea().setValue(textArea.getValue());
            }
        });
        
        // The widget is built without reading the descriptor, and nothing is written back.
        MAPPERS.put(SettingProductMarkings.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandller)
            {
                ProductMarkingsWidget pmw = new ProductMarkingsWidget();
                return pmw;
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget) 
            {
            }

        });
        // CSR rules edited as a whole descriptor.
        MAPPERS.put(SettingCSRRules.class, new SettingsWidgetMapper() {
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandller)
            {
                CSRWidget csrWidget=new CSRWidget();
                csrWidget.setValue((SettingCSRRules) (Object)setting);
                return csrWidget;
            }

            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                CSRWidget csrWidget=(CSRWidget) settingWidget;
                SettingCSRRules csrSetting=(SettingCSRRules) (Object)setting;
                // As with media export, the edited descriptor is applied with setFrom, and the
                // setting object stays the same.
                csrSetting.setFrom(csrWidget.getValue());
            }
            
        });
        
        // Monitor settings panel made of a grid of sub-settings, a date drop-down and a reload
        // check-box.
        MAPPERS.put(SettingMonitor.class, new SettingsWidgetMapper() {
            @Override
            public Widget getControlWidget(SettingType setting, SettingClickHandler clickHandller)
            {
                // The panel receives the descriptor and the caller's click handler.
                return new MonitorSettingsPanel((SettingMonitor) setting, clickHandller);
            }

            // The write-back reaches into the panel's settingGrid, dateDropdownWidget and
            // reloadCheckbox fields and routes each part through the static dispatcher. Each part
            // is therefore handled by the mapper for its own class, such as the check-box or
            // drop-down mapper.
            public void updateSettingFromWidget(SettingType setting, Widget settingWidget)
            {
                SettingMonitor settingMonitor = (SettingMonitor) setting;    
                MonitorSettingsPanel monitorPanel = (MonitorSettingsPanel) settingWidget;
                
                
                // getSettingTable() is fetched again on each access. The inner bound is taken per
                // row, so rows may differ in length.
                for(int i=0; i < settingMonitor.getSettingTable().length; i++)
                {
                    for(int j=0; j < settingMonitor.getSettingTable()[i].length; j++)
                    {
                        // Only check-box cells are written back. For each one, the panel grid cell
                        // at the same row and column must hold a KeyValuePair, so the table and
                        // the grid must share coordinates.
                        if(settingMonitor.getSettingTable()[i][j] instanceof SettingCheckBox)
                        {
                            // Check every diagnostic section
                            KeyValuePair kvp = (KeyValuePair)monitorPanel.settingGrid.getWidget(i,j);
                            // The KeyValuePair's value widget goes to the dispatcher, which for a
                            // SettingCheckBox casts it to BoolWidget.
                            SettingUIType.updateSettingFromWidget(settingMonitor.getSettingTable()[i][j], kvp.getValueWidget()); 
                        }
                    }
                }
                
                // For the date dropdown
                SettingUIType.updateSettingFromWidget(settingMonitor.getDateDropdown(), monitorPanel.dateDropdownWidget); 
                // For the reloading
                SettingUIType.updateSettingFromWidget(settingMonitor.getSettingReload(), monitorPanel.reloadCheckbox);
            }

        });
    }
    
    /**
     * Copies edited widget state back into a setting. Composite settings recurse over their
     * sub-settings. Otherwise the mapper for the exact class is used, and an unregistered class
     * throws IllegalArgumentException, whereas getControlWidget shows a label instead.
     */
    public static void updateSettingFromWidget(SettingType setting, Widget settingWidget)
    {
        if(setting instanceof HasMultipleSettings)
        {
            // Sub-setting i is paired with child i of the FlowPanel that getControlWidget built.
            // For example, three sub-settings read children 0, 1 and 2. Order and count must match
            // what that method produced, and a nested composite receives its own FlowPanel and
            // recurses again.
            for(int i=0; i<((HasMultipleSettings)setting).getSettings().length; i++) 
            {
                updateSettingFromWidget(((HasMultipleSettings)setting).getSettings()[i], ((FlowPanel)settingWidget).getWidget(i));
            }
            // The return keeps the composite's own class out of the mapper lookup, so composites
            // need no registry entry.
            return;
        }
        // The exact runtime class is the key. A subclass of a registered descriptor falls through
        // to the exception below.
        SettingsWidgetMapper mapper=MAPPERS.get(setting.getClass());
        if(mapper==null)
        {
            throw new IllegalArgumentException("Cannot find setter for type "+setting.getClass().toString());
        }
        mapper.updateSettingFromWidget(setting, settingWidget);
    }
    
    /**
     * Builds the widget for a setting. A composite becomes a FlowPanel styled "Container" with one
     * child per sub-setting, in getSettings order, each built recursively. That matches the index
     * pairing in updateSettingFromWidget.
     */
    public static Widget getControlWidget(SettingType setting, SettingClickHandler clickHandller)
    {
        if(setting instanceof HasMultipleSettings)
        {
            FlowPanel f=new FlowPanel();
            f.setStyleName("Container");
            for(SettingType subSetting:((HasMultipleSettings)setting).getSettings())
            {
                f.add(getControlWidget(subSetting, clickHandller));
            }
            return f;
        }
        
        SettingsWidgetMapper mapper=MAPPERS.get(setting.getClass());
        // An unregistered class yields a localized label naming the class instead of an exception,
        // so the page still renders. Passing that label to updateSettingFromWidget would throw.
        if(mapper==null)
        {
            return new Label(Messages.INSTANCE.SERVERINFO_UNKNOWN_SETTING(setting.getClass().toString()));
        }
        return mapper.getControlWidget(setting, clickHandller);
    }


}
