/*
 * Builds the settings form for one section, turning each setting into a labelled row in a single
 * group and routing clicks back to this object. A text area with validation becomes two rows: the
 * text, and a button that opens the validation link with the text appended. Every other setting
 * gets its control from SettingUIType, with this object passed as the click handler so that link
 * settings reach onSettingClick. The group's dirty state decides whether the user may leave the
 * page, and subclasses can override the empty modified and saved hooks.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.place.JSPPlace;
import com.calretro.pacs.evo.client.forms.Form;
import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.evo.client.list.gui.GUIHelper;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextAreaWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingTextArea;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingTextAreaWithValidation;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingUrlLink;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPageContent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;

public abstract class SettingsContentBase extends VerticalTabPageContent implements SettingClickHandler, ModifiedHandler {

    /**
     * Opens the validation link for the text in the area, read when the button is clicked and not
     * when the form is built.
     */
    private class validateTextAreaClickHandler implements ClickHandler {

        TextAreaWidget textArea;
        SettingUrlLink urlLink;

        public validateTextAreaClickHandler(SettingUrlLink urlLink, TextAreaWidget textArea) {
            this.textArea = textArea;
            this.urlLink = urlLink;
        }

        @Override
        public void onClick(ClickEvent event) {
            // Encoding the value as a path segment escapes characters such as spaces and slashes
            // before it is appended to the href; the empty window name and the link's feature
            // string go to Window.open.
            Window.open(urlLink.getHref() + URL.encodePathSegment(textArea.getValue()), "", urlLink.getOtherSettings());
        }
    }
    SettingSection section;
    private SettingSaveHandler saveHandler;
    private Form form;
    private Group settingGroup;
    private App app;

    public SettingsContentBase(App app, SettingSection section) {
        this.app = app;
        this.section = section;

        settingGroup = new Group();

        setCaption(section.getLocalizedLabel());

        form = new Form();
        form.addStyleName("SettingsGrid");

        for (int i = 0; i < section.getSettings().size(); i++) {
            // Entries are read by index, so rows appear in the same order as the section's
            // settings.
            SimpleEntry<String, SettingType> entry = (SimpleEntry<String, SettingType>) section.getSettings().getEntry(i);
            SettingType setting = entry.getValue();

            if (setting instanceof SettingTextAreaWithValidation) {
                SettingTextAreaWithValidation validationSetting = (SettingTextAreaWithValidation) setting;

                SettingTextArea areaSetting = validationSetting.getTextArea();
                TextAreaWidget textArea = new TextAreaWidget();
                textArea.setValue(areaSetting.getValue());
                KeyValuePair kvp = new KeyValuePair(areaSetting.getLocalizedLabel(), textArea);
                kvp.addStyleName(areaSetting.getId());
                // These two rows are keyed by the settings' own ids, not by the entry key, so a
                // lookup by entry key does not find them.
                settingGroup.add(areaSetting.getId(), kvp);

                SettingUrlLink linkSetting = validationSetting.getUrlLink();
                Button confButton = new Button(linkSetting.getButtonLabel());
                confButton.setStyleName("Button");
                confButton.addClickHandler(new validateTextAreaClickHandler(linkSetting, textArea));
                kvp = new KeyValuePair(linkSetting.getLocalizedLabel(), confButton);
                kvp.addStyleName(linkSetting.getId());
                settingGroup.add(linkSetting.getId(), kvp);
            } else {

                // Passing this makes clicks on the control arrive at onSettingClick.
                Widget control = SettingUIType.getControlWidget(setting, this);

                String label = "";
                if( setting.getColId() != null )
                {
                	// A column id takes precedence: its label from GUIHelper is used unless that
                	// label equals the id itself, in which case a non-null localized label
                	// replaces it; with colId "x", a lookup that returns "x" falls back to the
                	// localized label.
                	label = GUIHelper.getLabel(setting.getColId());
                	if( label.equals( setting.getColId() )
                			&& setting.getLocalizedLabel() != null )
                	{
                		label = setting.getLocalizedLabel();
                	}
                }
                else {
                	label = setting.getLocalizedLabel();
                }
                
                KeyValuePair kvp = new KeyValuePair(label, control);
                // A null or empty id adds no style class.
                if (setting.getId() != null && !setting.getId().isEmpty()) {
                    kvp.addStyleName(setting.getId());
                }
                // Ordinary rows are keyed by the entry key; SettingServerSaveHandler uses this key
                // to find a states editor.
                settingGroup.add(entry.getKey(), kvp);
            }
        }

        form.add(settingGroup);
        form.addModifiedHandler(this);

        add(form);
    }

    public SettingSection getSection() {
        return section;
    }

    public SettingSaveHandler getSaveHandler() {
        return saveHandler;
    }

    public void setSaveHandler(SettingSaveHandler saveHandler) {
        // The dashboard section never gets a save handler: the call is ignored and any earlier
        // handler stays.
        if (section.getId().equals("dashboard")) {
            return;
        }

        this.saveHandler = saveHandler;
    }

    public Group getFormGroup() {
        return settingGroup;
    }

    @Override
    public void onSettingClick(SettingType source) {
        // Only URL link settings act on a click; other setting types are ignored.
        if (source instanceof SettingUrlLink) {
            final SettingUrlLink setting = (SettingUrlLink) source;
            String urlToOpen = setting.getHref();
            String title = setting.getLocalizedLabel();
            String otherSettings = setting.getOtherSettings();
            boolean newWindow = setting.isNewWindow();
            boolean selfTarget = setting.isSelfTarget();

            if (urlToOpen != null) {
                // Self-target links open under the window name "_blank", new-window links open
                // under the link's label as the window name, and all other links navigate inside
                // the app to a JSP place.
                if (selfTarget) {
                    Window.open(urlToOpen, "_blank", otherSettings);
                } else if (newWindow) {
                    Window.open(urlToOpen, title, otherSettings);
                } else {
                    app.navigate(new JSPPlace(urlToOpen));
                }
            } else {
                // A link without an href only shows a warning.
                NotificationManager.warning("Action not implemented");
            }
        }
    }

    @Override
    public void onModified(ModifiedEvent event) {
    }

    @Override
    public boolean canNavigateAway() {
        // The page may be left only while the group reports no unsaved changes.
        return !getFormGroup().isDirty(true);
    }

    public void onSettingsSaved() {
    }

}
