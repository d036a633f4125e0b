/*
 * Single-row table holding one MergeRow, given by class to the superclass.
 */
package mellevex.dotcom.mixedmode.hl7;

public class MergeTable extends SingleRowTable<MergeRow> {

    public MergeTable() throws ReflectiveOperationException {
        super( MergeRow.class );
    }

}
