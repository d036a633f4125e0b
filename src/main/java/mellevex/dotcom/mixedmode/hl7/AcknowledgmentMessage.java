/*
 * Defines an ACK message whose process step does nothing and which adds an acknowledgment table at
 * position 1 of its tables.
 */
package mellevex.dotcom.mixedmode.hl7;

import com.calretro.pacs.services.usermanager.client.Session;

public class AcknowledgmentMessage extends Message {

    @Override
    public void process( Session session ) throws Exception {}

    public AcknowledgmentMessage() throws ReflectiveOperationException {
        super( MessageType.ACK, 2 );
        tables.add( 1, new AcknowledgmentTable() );
    }
}
