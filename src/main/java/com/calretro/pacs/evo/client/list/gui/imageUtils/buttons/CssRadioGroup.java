/*
 * Keeps a list of CssRadioButtons and, on request, presses the chosen one and releases every other
 * member; it also enables or disables all members together.
 */
package com.calretro.pacs.evo.client.list.gui.imageUtils.buttons;

import java.util.ArrayList;
import java.util.List;

public class CssRadioGroup {
    private List<CssRadioButton> list = new ArrayList<CssRadioButton>();
    
    public CssRadioGroup() {
        
    }
    
    public void addElem(CssRadioButton elem) {
        addElem( elem, false );
    }
    
    public void addElem(CssRadioButton elem, boolean selected) {
        // Links the button back to this group so its activateThis goes through activateElem.
        elem.setDown( selected );
        elem.setGroup( this );
        list.add( elem );
    }
    
    public void activateElem(CssRadioButton elemToActivate) {
        // A button not in the list is ignored and every member keeps its state.
        if( list.indexOf(elemToActivate) > -1 ) {
            for(CssRadioButton elem:list) {
                elem.setDown( elem == elemToActivate);
            }
        }
    }
    
    public void setEnabled( boolean enabled ) {
        for ( CssRadioButton elem : list ) {
            elem.setEnabled( enabled );
        }
    }
}
