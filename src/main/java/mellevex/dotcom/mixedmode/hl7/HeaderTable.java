/*
 * Single-row table whose row is a HeaderRow, given by class to the superclass.
 */
package mellevex.dotcom.mixedmode.hl7;

public class HeaderTable extends SingleRowTable<HeaderRow> {

    public HeaderTable() throws ReflectiveOperationException {
        super( HeaderRow.class );
    }
}
