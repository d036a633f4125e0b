/*
 * Image button that keeps a pressed ("down") state, shown through the "down" style name, and can
 * belong to a CssRadioGroup that keeps one member pressed. A click reaches activateThis only
 * through the three-argument constructor. activateThis first fires the activation handler, then
 * either asks the group to press this button or presses it directly. The click's own change
 * handler runs after that.
 */
package com.calretro.pacs.evo.client.list.gui.imageUtils.buttons;

import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

public class CssRadioButton extends ImageButton {
    /**
     * Mirrors the style, so change it only through setDown to keep the "down" style name in step.
     */
    private boolean down = false;
    private CssRadioGroup group = null;

    /**
     * Holds a single activation listener, and addActivateHandler replaces any earlier one.
     */
    private ChangeHandler handler = null;
    
    public CssRadioButton( ImageButtonType series, String title ) {
        super( series, title );
    }

    public CssRadioButton( ImageButtonType series, String title, final ChangeHandler changeFilter) {
        super( series, title );
        addClickHandler( new ClickHandler() {

            @Override
            public void onClick( ClickEvent event ) {
               activateThis();
               if( changeFilter != null ) {
                   changeFilter.onChange( null );                   
               }
            }
        } );
        if(title != null) {
            setTitle( title );   
        }
    }
    
    public void activateThis() {
        if( handler != null ) {
            handler.onChange( null );
        }
        // An already pressed button skips the group, so the handler still fires but no sibling is
        // released.
        if( down == false ) {
            if( group != null ) {
                group.activateElem( this );
            } else {
                setDown( true );
            }
        }
        
    }
    
    public void addActivateHandler( ChangeHandler handler ) {
        this.handler = handler;
    }
    
    public void setGroup( CssRadioGroup ownGroup ) {
        group = ownGroup;
    }
    
    public Boolean isDown() {
        return down;
    }

    public void setDown( boolean down ) {
        // Equal values return early, so the style is not rebuilt when the state does not change.
        if( this.down != down ) {
            this.down = down;
            updateStyle();
        }
    }

    public void setValue( Boolean value ) {
        setDown( value );
    }

    @Override protected void updateStyle() {
        super.updateStyle();
        if( down ) {
            addStyleName( "down" );
        } else {
            removeStyleName( "down" );
        }
    }
}
