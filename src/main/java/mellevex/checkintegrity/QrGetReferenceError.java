package mellevex.checkintegrity;

import mellevex.exception.IMException;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Properties;

/**
 * These errors are created for qr_ directories with the reference qr_..._get.
 * The tasks related to the reference are looked up to decide
 * how the error is handled.
 */
public class QrGetReferenceError extends ReferenceError implements Serializable {

	private static final long serialVersionUID = -7410991728361964230L;

	/**
     * Creates a ReferenceError for "qr_..._get" STUDYDIR references.
     * @param study the study id.
     * @param reference the reference with invalid multiplicity.
     * @throws IMException if the reference is not a qr_..._get
     * STUDYDIR reference.
     */
    public QrGetReferenceError( String study, Reference reference) throws IMException {
        // The superclass constructor calls checkReference before this constructor body runs, so an
        // invalid reference throws here and no error object is created.
        super( study, reference);
    }

    void checkReference() throws IMException {
        if( !"STUDYDIR".equals(m_reference.getType())) {
            throw new IMException( "Invalid reference counter type was passed to QR Get Reference Error: "+m_reference.getType());
        }

        String ref = m_reference.getReference();
        // The reference must both start with "qr_" and end with "_get"; a null reference string is
        // rejected rather than dereferenced.
        if( (ref == null) || !ref.startsWith("qr_") || !ref.endsWith("_get")) {
            throw new IMException( "Invalid reference was passed to QR Get Reference Error: "+m_reference.getReference());
        }
    }

    List<Task> findTasks() throws IOException {
        DEBUG("Find tasks for QrGetReferenceError started");
        Properties macros = new Properties();
        macros.setProperty("STUDY",m_study);
        String getRef = m_reference.getReference();
        // device name lies between the first and the last underscore
        String qrDevice = getRef.substring( getRef.indexOf("_")+1, getRef.lastIndexOf("_"));
        DEBUG("Collect retrieve from "+qrDevice+" tasks for "+getRef+" reference");
        // No target device is passed, so the extracted device name is used only for logging.
        return collectTasks( null, macros);
    }
}
