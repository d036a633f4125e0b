/*
 * Single-row table whose row is an AdditionalRow, given by class to the superclass.
 */
package mellevex.dotcom.mixedmode.hl7;

public class AdditionalTable extends SingleRowTable<AdditionalRow> {

    public AdditionalTable() throws ReflectiveOperationException {
        super( AdditionalRow.class );
    }
}
