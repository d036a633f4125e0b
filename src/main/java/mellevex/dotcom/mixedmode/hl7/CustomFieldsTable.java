/*
 * Multi-row table of CustomFieldsRow entries, one row for each name/value pair.
 */
package mellevex.dotcom.mixedmode.hl7;

public class CustomFieldsTable extends MultiRowTable<CustomFieldsRow> {

    public CustomFieldsTable() throws ReflectiveOperationException {
        super( CustomFieldsRow.class );
    }
}
