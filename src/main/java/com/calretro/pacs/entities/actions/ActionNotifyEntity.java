/*
 * Wraps a data-source record holding a notify action's action id and email, so action code can
 * read, clear, copy and compare the email setting. A record-less instance gets a new record from
 * the shared manager.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.layout.datasource.DBLDSRecord;

public class ActionNotifyEntity extends DVCLEntity<ActionNotifyEntityEnum> implements ActionSpecPart
{
    public static final ActionNotifyEntityManager MANAGER = new ActionNotifyEntityManager(); 

    public ActionNotifyEntity( DBLDSRecord rec ) {
        super( rec );
    }
    
    public ActionNotifyEntity() {
        // Asks the shared MANAGER for a new record, so no caller has to supply one.
        this( MANAGER.createNewRecord() );
    }

    @Override
    public String getActionId()
    {
        return getValue( ActionNotifyEntityEnum.actionid );
    }

    @Override
    public void setActionId( String val )
    {
        setValue( ActionNotifyEntityEnum.actionid, val );
    }

    public String getEmail()
    {
        return getValue( ActionNotifyEntityEnum.email );
    }
    public void setEmail( String val )
    {
        setValue( ActionNotifyEntityEnum.email, val );
    }
     
    @Override
    public void clearSettings()
    {
        // Only the email is reset; the action id is kept.
        setEmail( null );
    }

    public ActionNotifyEntity duplicateSettings()
    {
        // The copy gets its own new record and only the email; its action id stays unset for the
        // caller to assign.
        final ActionNotifyEntity ret = new ActionNotifyEntity();
        ret.setEmail( getEmail() );
        return ret;
    }

    public void appendChanged( AutoActionEvent event, ActionNotifyEntity oldAction )
    {
        // Compares the previous email with the current one under the key "email"; oldAction must
        // not be null.
        LogToolbox.appendIfChangedValue( event, "email", oldAction.getEmail(), getEmail() );
    }

}
