/*
 * Feeds fixed HTML snippets into many widgets to show how each one renders markup. The widgets
 * include a plain-text label, the XhtmlSanitizer escape, strip and sanitize results, a group
 * caption, pair labels, a status bar, confirmation and error popups, dropdowns and a notification.
 * The constructor calls makeContents once, which injects style sheets and fills contentHolder
 * through the private add helpers. Dropdown rows appear only when their buttons are clicked, and
 * each click appends another row.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.forms.StringMultiChoiceWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.XhtmlSanitizer;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonConfirmation;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.HeaderedContent;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class InjectionTestView extends HeaderedContent {

    private InjectionTestPopup parentPopup;

    /**
     * Formatting markup with mixed-case tags, lists and self-closing breaks, used as the
     * ordinary-markup case in the render comparisons.
     */
    private static final String GOODCODE =
        "<H3>I'm the head!</h3><"
        + "br>"
        + "<strong>I'm strong</strong>, <b>I'm bold</b>, "
        + "<em>I'm emphasized</em>, <i>me just i</i>"
        + "<hr>"
        + "<UL>"
        +    "<LI>Coffee</li>"
        +    "<li>Tea</LI>"
        +    "<li>Milk</li>"
        + "</ul>"
        + "<ul><BR><ol>"
        +    "<li>First</li>"
        +    "<li>Second</li>"
        +    "<li>Third</li>"
        + "</OL><HR>Things to fix before SimpleHtmlSanitizer<br/><hr/><BR/><HR/>";

    /**
     * Only bold and italic, used where markup is meant to render, such as the HTML pair value and
     * the dropdown entries.
     */
    private static final String MARKUPCODE =
        "<b>I'm bold</b>, <i>me just i</i>";

    /**
     * Older presentation tags with quoted text and an attribute, to see how tags outside the
     * common formatting set are treated.
     */
    private static final String SKIPPEDCODE =
        "<CENTER>I said \"quote\" a <FONT size=-1>little</FONT>.</center>";

    /**
     * An image tag with an onerror handler that would run script if rendered as HTML; widgets that
     * show it as literal text did not interpret it.
     */
    private static final String EVILCODE =
        "<image/src/onerror=prompt(89)>";

    public InjectionTestView(InjectionTestPopup parentPopup) {
        super(false);
        this.parentPopup = parentPopup;
        makeContents();
    }

    /**
     * Sends widgets to contentHolder instead of the view itself, so every this.add call below
     * lands in the form body.
     */
    private void add(Widget w) {
        contentHolder.add(w);
    }

    /**
     * The label string goes to KeyValuePair unchanged, so a snippet placed in a label tests how
     * that class renders captions.
     */
    private void addPair(String label, Widget w) {
        contentHolder.add(new KeyValuePair(label, w));
    }

    private void addVisibleButton(String hint, ClickHandler clickHandler) {
        Button button = new Button(hint, clickHandler);
        button.setStyleName("Button");
        contentHolder.add(button);
    }

    /**
     * Created anew on each click of its button, unlike the two multi dropdowns below, which are
     * built once and re-added.
     */
    private MultiChoiceWidget<String> singleDropdown;

    private MultiChoiceWidget<String> multiDropdown = new MultiChoiceWidget<String>(true);

    private StringMultiChoiceWidget multiStringDropdown = new StringMultiChoiceWidget(true);

    private void makeContents() {
        // Style sheets are injected first so that the form, settings, viewer profile and admin
        // prefs styles used below are in place.
        Resources.INSTANCE.cssForm().ensureInjected();
        com.calretro.pacs.evo.client.pages.settings.resources.Resources.INSTANCE.cssSettings().ensureInjected();
        com.calretro.pacs.evo.client.list.gui.viewerprofile.resources.Resources.INSTANCE.cssViewerProfile().ensureInjected();
        com.calretro.pacs.evo.client.pages.adminprefs.resources.Resources.INSTANCE.cssAdminPrefs().ensureInjected();

        contentHolder.addStyleName("Form");
        this.setCaption("Injection test page");

        // The group caption receives the bold/italic, presentation-tag and onerror snippets
        // together in one string.
        Group group = new Group(InjectionTestView.MARKUPCODE + InjectionTestView.SKIPPEDCODE + InjectionTestView.EVILCODE);
        this.add(group);

        addPair(
                "Pair label test: " + InjectionTestView.EVILCODE,
                new HTML(InjectionTestView.MARKUPCODE));

        // A Label shows text, so this row is the raw-source baseline for the three sanitizer rows
        // that follow.
        addPair("Original code in Label", new Label(GOODCODE + SKIPPEDCODE + EVILCODE));
        // Each of these rows passes the same concatenated input through a different XhtmlSanitizer
        // method before HTML renders it, for side-by-side comparison.
        addPair("Escaped code in HTML", new HTML(XhtmlSanitizer.escape(GOODCODE + SKIPPEDCODE + EVILCODE)));
        addPair("Stripped code in HTML", new HTML(XhtmlSanitizer.strip(GOODCODE + SKIPPEDCODE + EVILCODE)));
        addPair("Sanitized code in HTML", new HTML(XhtmlSanitizer.sanitize(GOODCODE + SKIPPEDCODE + EVILCODE)));

        StatusBar statusBar = new StatusBar();
        statusBar.setText(EVILCODE);
        addPair("This is a satus bar. Believe me.", statusBar);

        // The confirmation text mixes formatting markup with the onerror image; the click handler
        // is empty because only the popup's rendering is being tested.
        ImageButton confirmPopupButton = new ImageButtonConfirmation(
                ImageButtonType.CONFIRM,
                "Confirm popup",
                GOODCODE + EVILCODE,
                new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        // No action
                    }
                });
        this.add(confirmPopupButton);

        // Final so the click handler can anchor the bubble to this button's element.
        final ImageButton errorPopupButton = new ImageButton(ImageButtonType.CANCEL, "Error popup", null);
        errorPopupButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                List<String> messages = new ArrayList<>();
                messages.add(GOODCODE);
                messages.add(EVILCODE);
                ErrorBubblePopup tbp = new ErrorBubblePopup(messages);

                tbp.showRelativeToElement(errorPopupButton.getElement(), "Right", null);
            }
        });

        this.add(errorPopupButton);

        // Keys and values are identical snippets, so the markup appears whichever of the two a
        // dropdown displays.
        KeyValueList<String, String> dropdownKVL = new KeyValueList<>();
        dropdownKVL.add(MARKUPCODE, MARKUPCODE);
        dropdownKVL.add(EVILCODE, EVILCODE);

        addVisibleButton(
                "summon single dropwown", new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        // A fresh single-choice widget on each click; earlier ones stay in the
                        // form as separate rows.
                        singleDropdown = new MultiChoiceWidget<String>(false);
                        singleDropdown.setValue(dropdownKVL);
                        addPair("Evil in SingleDropdown", singleDropdown);
                    }
                });

        addVisibleButton(
                "summon multi dropwown", new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        // The same widget is wrapped in a new KeyValuePair on each click; GWT
                        // moves a widget to its newest parent, so earlier rows lose it.
                        multiDropdown.setValue(dropdownKVL);
                        addPair("Evil in MultiDropdown", multiDropdown);
                    }
                });

        addVisibleButton(
                "summon multi string dropwown", new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        multiStringDropdown.setValue(dropdownKVL);
                        addPair("Evil in String  MultiDropdown", multiStringDropdown);
                    }
                });

        addVisibleButton("summon notification", new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The current notification is dismissed first so that repeated clicks replace the
                // shown message.
                NotificationManager.dismissCurrentNotification();
                NotificationManager.info(EVILCODE + SKIPPEDCODE + GOODCODE);
            }
        });
    }

}
