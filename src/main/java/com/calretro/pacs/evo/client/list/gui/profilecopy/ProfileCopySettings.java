/*
 * Builds a panel with a header, made of an expand/collapse-all button, a search box and a clear
 * button, above a content area for the settings tree. setData stores the descriptor list and asks
 * the server for the profile XML of the given user or group. Only when the reply parses is the
 * tree root built from both; otherwise an empty-state label takes its place. Search, expand and
 * selection calls delegate to that root, and getSelectedTags needs a tree to have been built.
 */
package com.calretro.pacs.evo.client.list.gui.profilecopy;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemBase;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.OwnXMLParser;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;

import java.util.List;

/**
 * Displays a setting profile of a user or group as a tree of settings,
 * each with a check box and a name; branches can be expanded and collapsed
 * and the tree can be searched by setting name. The selected settings are
 * collected with {@link #getSelectedTags(SettingProfileParam)}.
 *
 * @see com.calretro.pacs.evo.client.list.gui.profilecopy.PCSettingsElement
 */

public class ProfileCopySettings extends FlowPanel {
    /**
     * Descriptor list from setData, combined with the profile XML when the server replies.
     */
    private List<SettingProfileTypeElemBase> settings;
    private FlowPanel contentPanel;

    /**
     * User name or group name, depending on type.
     */
    private String id;
    private UserType type;
    private TextBox searchBox;
    private ImageButton expandButton;
    /**
     * Decides what the button does next; it is reset to false when a reply yields no tree.
     */
    private boolean expanded = false;
    private ModifiedHandler handler;

    /**
     * Null until a reply builds a tree, and set back to null when a reply cannot.
     */
    private PCSettingsElement root;


    public ProfileCopySettings(String id, UserType type, ModifiedHandler handler) {
        this.handler = handler;

        this.id = id;
        this.type = type;
        makeContents();
    }

    /**
     * Requires a tree built by getProfileXML.
     */
    public void getSelectedTags(SettingProfileParam selList) {
        root.getSelectedTags(selList);
    }


    /**
     * False before any tree exists and after a reply that built none.
     */
    public boolean isAnySelected() {
        if (root == null) return false;
        return root.isSelected();
    }


    /**
     * Alternates between opening and closing the whole tree, and the button then shows the
     * opposite action; expandAll(false) is the call that opens.
     */
    private void expand() {
        if (root == null) return;
        if (!expanded) {
            expandButton.setIcon(ImageButtonType.LIST_COLLAPSE_ALL);
            expandButton.setTitle(Messages.INSTANCE.BUTTON_COLLAPSE_ALL());

            root.expandAll(false);
        } else {
            expandButton.setIcon(ImageButtonType.LIST_EXPAND_ALL);
            expandButton.setTitle(Messages.INSTANCE.BUTTON_EXPAND_ALL());

            root.expandAll(true);
        }
        expanded = !expanded;
    }

    private void makeContents() {

        FlowPanel topPanel = new FlowPanel();
        topPanel.setStyleName("profile-copy-header");
        add(topPanel);

        expandButton = new ImageButton(ImageButtonType.LIST_EXPAND_ALL, Messages.INSTANCE.BUTTON_EXPAND_ALL());
        expandButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                expand();
            }
        });


        FlowPanel fp = new FlowPanel();
        fp.setStyleName("profile-copy-subheader");
        fp.addStyleName("server-default");
        fp.add(expandButton);

        topPanel.add(fp);

        fp = new FlowPanel();
        fp.setStyleName("profile-copy-subheader");
        fp.addStyleName("server-default");


        Label l = new Label(Messages.INSTANCE.PROFILE_CPY_SETTINGS_SEARCH());
        l.setStyleName("profile-copy-header-label");
        fp.add(l);

        searchBox = new TextBox();
        searchBox.setStyleName("profile-copy-setting-search");
        // Runs on every key release, so the tree follows the text as it is typed.
        searchBox.addKeyUpHandler(new KeyUpHandler() {
            public void onKeyUp(KeyUpEvent event) {
                searchSettings();
            }
        });

        fp.add(searchBox);

        ImageButton clear = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.PROFILE_CPY_SETTINGS_SEARCH_CLEAR());
        clear.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                searchClear();
            }
        });
        fp.add(clear);
        topPanel.add(fp);

        contentPanel = new FlowPanel();
        contentPanel.setStyleName("profile-copy-content");

        add(contentPanel);


    }

    /**
     * Removes all highlights and empties the box; branches opened by a search stay open.
     */
    private void searchClear() {
        if (root != null) {
            root.searchClear();
        }
        searchBox.setText("");
    }


    /**
     * Non-empty text first collapses everything, so search reopens only the branches that lead to
     * matches; empty text clears the highlights instead.
     */
    private void searchSettings() {
        String s = searchBox.getText();

        if (root != null && s != null && !s.isEmpty()) {
            root.collapseAll();
            root.search(s);
        } else if (root != null && (s == null || s.isEmpty())) {
            searchClear();
        }
    }

    /**
     * Each call discards the current tree and rebuilds it from the new data after a server round
     * trip.
     */
    public void setData(List<SettingProfileTypeElemBase> data) {
        this.settings = data;
        getProfileXML();
    }


    /**
     * Only the argument that matches type is filled and the other stays null; for any other type
     * both are null.
     */
    public void getProfileXML() {
        String name = null;
        String groupName = null;

        if (type.equals(UserType.USER)) {
            name = id;
        }
        if (type.equals(UserType.GROUP)) {
            groupName = id;
        }

        // Old content is removed before the request, so the panel stays empty until the reply
        // arrives.
        contentPanel.clear();

        RPC.GENERAL_SERVICE.getProfileXML(type, name, groupName, true, new AsyncCallback<String>() {
            // Reports the error and leaves the panel empty.
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }

            public void onSuccess(String result) {
                TagRoot profileFormat = null;
                try {
                    if (result != null) {
                        profileFormat = new OwnXMLParser(result).parse(false);
                    } else Debug.console("recieved profile xml is null");
                } catch (OwnXMLParseException e) {
                    NotificationManager.exception(e);
                }
                // A tree is built only when both the descriptors and the parsed XML are present;
                // otherwise the empty label appears and the button is reset to expand and
                // disabled.
                if (settings != null && profileFormat != null) {
                    root = new PCSettingsElement(settings, handler, Messages.INSTANCE.PROFILECONFIG_ALL_SETTINGS(), profileFormat);
                    contentPanel.add(root);
                    expandButton.setEnabled(true);
                } else {
                    root = null;
                    contentPanel.add(new Label(Messages.INSTANCE.PROFILE_CPY_SETTINGS_EMPTY()));

                    expandButton.setIcon(ImageButtonType.LIST_EXPAND_ALL);
                    expandButton.setTitle(Messages.INSTANCE.BUTTON_EXPAND_ALL());
                    expandButton.setEnabled(false);

                    expanded = false;
                }
            }
        });
    }
}
