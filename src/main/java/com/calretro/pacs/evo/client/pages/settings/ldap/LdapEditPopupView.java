/*
 * Form panel with six editors for an LDAP configuration: id, URI, search base, bind user, password
 * and uid filter. When given an existing configuration it prefills every editor and disables the
 * id editor. The used flag is kept in a field and never shown in the form. validate collects
 * messages from the editors and pops an error bubble next to each failing one. The getters expose
 * the current editor values, which LdapEditPopup reads to build the configuration it saves.
 */
package com.calretro.pacs.evo.client.pages.settings.ldap;

import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.modules.gwt.descriptors.settings.ldap.LdapConfiguration;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.ArrayList;
import java.util.List;

public class LdapEditPopupView extends FlowPanel {

    private LdapIdWidget idEditor;

    private LdapUriWidget uriEditor;

    private TextWidget searchBaseEditor;

    private TextWidget searchBindEditor;

    private TextWidget searchPwEditor;

    private TextWidget uidFilterEditor;

    /**
     * Not editable in the form; it is copied from the configuration being edited and stays false
     * for a new one.
     */
    private boolean used;

    /**
     * Holds the same six editors in form order; validate iterates it to place bubbles.
     */
    private ValueWidget[] widgets;


    /**
     * Blank form for a new configuration.
     */
    public LdapEditPopupView() {
        this(null);
    }

    public LdapEditPopupView(LdapConfiguration ldap) {
        addStyleName("LdapEditPanel");

        idEditor = new LdapIdWidget();
        idEditor.addStyleName("Value");
        // Only the id and URI are mandatory; the other four editors are optional.
        idEditor.setMandatory(true);
        idEditor.setFieldName(Messages.INSTANCE.LDAP_CONFIG_ID());

        uriEditor = new LdapUriWidget();
        uriEditor.addStyleName("Value");
        uriEditor.setMandatory(true);
        uriEditor.setFieldName(Messages.INSTANCE.LDAP_CONFIG_URI());

        searchBaseEditor = new TextWidget();
        searchBaseEditor.setFieldName(Messages.INSTANCE.LDAP_CONFIG_BASE());

        searchBindEditor = new TextWidget();
        searchBindEditor.setFieldName(Messages.INSTANCE.LDAP_CONFIG_BIND());

        searchPwEditor = new TextWidget(true);
        searchPwEditor.setFieldName(Messages.INSTANCE.LDAP_CONFIG_PASSWORD());

        uidFilterEditor = new TextWidget();
        uidFilterEditor.setFieldName(Messages.INSTANCE.LDAP_CONFIG_FILTER());

        // One horizontal group with an empty caption holds a labeled control for each editor, in
        // the same order as the widgets array.
        add(FormsBuilder.Form().add(
                ((GroupBuilder) FormsBuilder.FormGroup()
                        .setCaption("")
                        .setHorizontal(true)
                        .addStyleName("Warp"))
                        .add(FormsBuilder.LabeledControl(Messages.INSTANCE.LDAP_CONFIG_ID())
                                .setControl(idEditor)
                                .build())
                        .add(FormsBuilder.LabeledControl(Messages.INSTANCE.LDAP_CONFIG_URI())
                                .setControl(uriEditor)
                                .build())
                        .add(FormsBuilder.LabeledControl(Messages.INSTANCE.LDAP_CONFIG_BASE())
                                .setControl(searchBaseEditor)
                                .build())
                        .add(FormsBuilder.LabeledControl(Messages.INSTANCE.LDAP_CONFIG_BIND())
                                .setControl(searchBindEditor)
                                .build())
                        .add(FormsBuilder.LabeledControl(Messages.INSTANCE.LDAP_CONFIG_PASSWORD())
                                .setControl(searchPwEditor)
                                .build())
                        .add(FormsBuilder.LabeledControl(Messages.INSTANCE.LDAP_CONFIG_FILTER())
                                .setControl(uidFilterEditor)
                                .build())
                        .build()
        ).build());

        if (null != ldap) {
            idEditor.setValue(ldap.getId());
            // The id cannot be changed for an existing configuration.
            idEditor.setEnabled(false);
            uriEditor.setValue(ldap.getUri());
            searchBaseEditor.setValue(ldap.getSearchBase());
            searchBindEditor.setValue(ldap.getSearchBind());
            searchPwEditor.setValue(ldap.getSearchPassword());
            uidFilterEditor.setValue(ldap.getUidFilter());
            // The used flag is only copied when a configuration is given; otherwise it stays
            // false.
            used = ldap.isUsed();
        }

        // Built last, after every editor exists, so it holds no null entries from this
        // constructor.
        widgets = new ValueWidget[]{idEditor, uriEditor, searchBaseEditor, searchBindEditor, searchPwEditor, uidFilterEditor};
    }

    public List<String> validate() {
        List<String> result = new ArrayList<>();

        // The loop below validates the same six editors again, so each failing editor's messages
        // land in result twice. LdapEditPopup only checks whether the list is empty.
        result.addAll(idEditor.validate());
        result.addAll(uriEditor.validate());
        result.addAll(searchBaseEditor.validate());
        result.addAll(searchBindEditor.validate());
        result.addAll(searchPwEditor.validate());
        result.addAll(uidFilterEditor.validate());

        for (ValueWidget widget : widgets) {
            if (widget != null) {
                List<String> widgetResult = widget.validate();
                result.addAll(widgetResult);
                if (!widgetResult.isEmpty()) {
                    // The bubble appears to the left of the failing editor, which also flashes, so
                    // the user sees every invalid field at once.
                    ErrorBubblePopup tbp = new ErrorBubblePopup(widgetResult);
                    tbp.showRelativeToElement(widget.getElement(), "Left", null);
                    widget.flash();
                }
            }
        }
        return result;
    }

    /**
     * Used by LdapEditPopup to anchor the duplicate-id bubble.
     */
    public LdapIdWidget getIdWidget() {
        return idEditor;
    }

    public String getId() {
        return idEditor.getValue();
    }

    public String getUri() {
        return uriEditor.getValue();
    }

    public String getSearchBase() {
        return searchBaseEditor.getValue();
    }

    public String getSearchBind() {
        return searchBindEditor.getValue();
    }

    public String getSearchPassword() {
        return searchPwEditor.getValue();
    }

    public String getUidFilter() {
        return uidFilterEditor.getValue();
    }

    public boolean isUsed() {
        return used;
    }
}
