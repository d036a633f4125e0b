/*
 * Multi-row table of DerivationInfoRow, so one table can hold several derivation records.
 */
package mellevex.dotcom.mixedmode.hl7;

public class DerivationInfoTable extends MultiRowTable<DerivationInfoRow> {

    public DerivationInfoTable() throws ReflectiveOperationException {
        super( DerivationInfoRow.class );
    }
}
