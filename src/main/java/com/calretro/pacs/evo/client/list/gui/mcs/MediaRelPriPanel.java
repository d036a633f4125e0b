/*
 * Popup row that asks for a new relative priority for a list of media jobs and sends it to the MCS
 * service. The field starts at the current priority passed in and is limited to -9999..9999.
 * Confirm reads the field, marks the button as waiting and calls changeMediaPriority once for all
 * jobs. The popup closes on success or on cancel; a failure only marks the confirm button and
 * leaves the popup open for another try.
 */
package com.calretro.pacs.evo.client.list.gui.mcs;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;

import java.util.List;

public class MediaRelPriPanel extends HorizontalPanel {

    /**
     * Public, so callers can read or adjust the entered priority directly.
     */
    public IntegerWidget m_relpri;
    private ImageButton m_confirmButton;
    private ImageButton m_cancelButton;
    private PopupPanel m_popup;
    
    public MediaRelPriPanel( PopupPanel parent, final List<String> mediaJobs, final int actrelpri ) {
        m_popup = parent;

        setStyleName( "GetRelPri" );
        setVerticalAlignment( HasVerticalAlignment.ALIGN_MIDDLE );

        Label text = new Label("New relative priority ");
        text.setStyleName( "label" );
        add( text );

        m_relpri = new IntegerWidget();
        m_relpri.setConstraints( -9999, 9999 );
        m_relpri.setValue( actrelpri );
        add( m_relpri );
        // Focus is requested right away so the value can be typed without clicking first.
        m_relpri.setFocus();

        m_confirmButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_CONFIRM() );
        m_confirmButton.addClickHandler( new ClickHandler()
        {
            public void onClick( ClickEvent event )
            {
                final Integer newVal = m_relpri.getValue();
                // A null value sends nothing and leaves the popup open.
                if ( newVal == null ) {
                    return;
                }

                int newValInt = newVal.intValue();
                // The waiting state stays until one of the callbacks replaces it with success or
                // failure.
                m_confirmButton.setAjaxState( Button.AjaxState.WAITING );
                RPC.MCS_SERVICE.changeMediaPriority(mediaJobs, newValInt, new AsyncCallback<Void>() {

                    @Override
                    public void onFailure( Throwable caught ) {
                        m_confirmButton.setAjaxState( Button.AjaxState.FAILURE );
                    }

                    @Override
                    public void onSuccess( Void result ) {
                        m_confirmButton.setAjaxState( Button.AjaxState.SUCCESS );
                        m_popup.hide();
                    }    
                } );
            }
        } );
        add( m_confirmButton );

        m_cancelButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL() );
        m_cancelButton.addClickHandler( new ClickHandler()
        {
            public void onClick( ClickEvent event )
            {
               
                // Closing here sends no request, so the jobs' priorities stay unchanged.
                m_popup.hide();
            }
        } );
        add( m_cancelButton );
    }
}
