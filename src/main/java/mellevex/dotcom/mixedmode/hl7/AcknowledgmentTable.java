/*
 * Single-row table whose one row is an AcknowledgmentRow, given by class to the superclass.
 */
package mellevex.dotcom.mixedmode.hl7;

public class AcknowledgmentTable extends SingleRowTable<AcknowledgmentRow> {

    public AcknowledgmentTable() throws ReflectiveOperationException {
        super( AcknowledgmentRow.class );
    }
}
