/*
 * Handles a patient merge. Patient fields become a parameter map, and the prior patient ID from
 * the merge table selects which entries PatientUpdateMessage.updatePatient rewrites.
 */
package mellevex.dotcom.mixedmode.hl7;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;

import java.util.HashMap;
import java.util.Map;

public class PatientMergeMessage extends Message {

    public PatientMergeMessage() throws ReflectiveOperationException {
        super(MessageType.PATIENT_MERGE, 3);
        tables.add(1, new PatientTable());
        tables.add(2, new MergeTable());
    }
    
    public PatientTable getPatientTable() {
        return (PatientTable)tables.get(1);
    }
    
    public MergeTable getMergeTable() {
        return (MergeTable)tables.get(2);
    }
    
    /**
     * Only the patient table feeds the map; the merge row supplies just the prior ID.
     */
    Map<String,String> toMap() {
        Map<String,String> params = new HashMap<>();
        mapPatientInbound(params, getPatientTable().getRow());
        return params;
    }
    
    @Override
    public void process(Session session) throws Exception {
        Map<String,String> params = toMap();
        
        String paid = getMergeTable().getRow().getPriorID();
        // A missing or empty prior ID ends processing quietly, without an error.
        if (paid == null || paid.isEmpty()) {
            return;
        }
        // A false result from updatePatient is turned into an IMException.
        if (!PatientUpdateMessage.updatePatient(session, paid, params)) {
            throw new IMException("Could not updating patient data in all matching entries");
        }
    }
    
}
