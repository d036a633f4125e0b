/*
 * Specializes the log viewer into a query form with IP and AE title filters in place of the log
 * type selector and the general search field. It overrides both hooks that the base constructor
 * calls. buildFilterPanel hides the base filters, fixes the log type to INFO and adds two text
 * fields. searchClickHandler sends every filter value, the hidden ones included, through getMWQ
 * and renders the reply the same way as the base panel. filterIp and filterAETitle are assigned
 * inside buildFilterPanel during super construction, so they must stay without initializers.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.HtmlString;
import com.calretro.pacs.modules.gwt.datastructure.XhtmlSanitizer;
import com.calretro.pacs.modules.gwt.descriptors.LogTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.MwqParam;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

public class MwqPanel extends LogViewerPanel {

    private static final String CSS_MWQ_BASEPANEL = "MwqBasePanel";
    
    /**
     * Maximum input lengths. 15 is the length of the longest dotted IPv4 text, 255.255.255.255.
     * Both fields are shown 16 characters wide.
     */
    private static final int IP_FIELD_LENGTH = 15;
    private static final int AE_FIELD_LENGTH = 16;
    private static final int COMMON_FIELD_VISIBLE_LENGTH = 16;
    
    //components
    private TextWidget filterIp;
    private TextWidget filterAETitle;

    public MwqPanel() {
        super();
        
        // Added after super() so the panel carries both the base and the MWQ class names.
        addStyleName(CSS_MWQ_BASEPANEL);
    }

    @Override
    protected FlowPanel buildFilterPanel() {
        // Passing false, false hides the log type selector and the multi-value filter, but the
        // base method still creates them, and the handler still sends their values.
        FlowPanel innerPanel = super.buildFilterPanel(false, false);
        // INFO is preselected instead of the base default because the selector is hidden and the
        // user cannot change it.
        logTypeDropdown.setSelectedByValue(LogTypeEnum.INFO, false);
        
        filterIp = new TextWidget();
        filterIp.setVisibleLength(COMMON_FIELD_VISIBLE_LENGTH);
        filterIp.setMaxLength(IP_FIELD_LENGTH);
        filterAETitle = new TextWidget();
        filterAETitle.setVisibleLength(COMMON_FIELD_VISIBLE_LENGTH);
        filterAETitle.setMaxLength(AE_FIELD_LENGTH);
        
        innerPanel.add(new KeyValuePair(Messages.INSTANCE.MWQ_IP(), filterIp));
        innerPanel.add(new KeyValuePair(Messages.INSTANCE.MWQ_AETITLE(), filterAETitle));
        return innerPanel;
    }

    /**
     * Only the parameter type, which adds IP and AE title, and the RPC method differ from the base
     * handler. Button states, the empty and more-than-100 messages, escaping of unsafe parts and
     * the final resize work the same way.
     */
    @Override
    protected ClickHandler searchClickHandler() {
        return new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                searchButton.setAjaxState(Button.AjaxState.WAITING);
                
                MwqParam mwqp = new MwqParam(
                        logTypeDropdown.getValue(),
                        dateTimeFrom.getValue(),
                        dateTimeTo.getValue(),
                        multiFilterWidget.getValue(),
                        filterIp.getValue(),
                        filterAETitle.getValue());
                // The reply has the same line-of-parts shape as viewLog.
                RPC.GENERAL_SERVICE.getMWQ(mwqp, new AsyncCallback<List<List<HtmlString>>>() {
                    @Override
                    public void onSuccess(List<List<HtmlString>> result) {
                        searchButton.setAjaxState(Button.AjaxState.NONE);
                        logPanel.clear();
                        
                        if (result == null || result.size() == 0) {                                                        
                            Label label = new Label(Messages.INSTANCE.EPSERV_TABLEROW_EMPTY_RESULT());
                            label.setStyleName(CSS_INFOLABEL);
                            logPanel.add(label);
                        } else {
                            
                            if (result.size() > 100) {
                                Label label = new Label(Messages.INSTANCE.MWQ_TOO_MANY_ITEMS());
                                label.setStyleName(CSS_INFOLABEL);
                                logPanel.add(label);
                            }
                            
                            for (List<HtmlString> line : result) {
                                StringBuilder sb = new StringBuilder();
                                for (HtmlString linePart : line) {
                                    if (linePart.isSafe()) {
                                        sb.append(linePart.getText());
                                    } else {
                                        sb.append(XhtmlSanitizer.escape(linePart.getText()));
                                    }
                                }
                                HTML html = new HTML(sb.toString());
                                html.setStyleName(CSS_LOGENTRY);
                                logPanel.add(html);
                            }
                        }
                        MwqPanel.this.resize();
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        searchButton.setAjaxState(Button.AjaxState.NONE);
                        NotificationManager.exception(caught);
                    }
                });
            }
        };
    }
}
