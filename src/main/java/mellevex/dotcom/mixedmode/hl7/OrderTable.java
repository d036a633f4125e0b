/*
 * Single-row table whose row is an OrderRow, created from its class.
 */
package mellevex.dotcom.mixedmode.hl7;

public class OrderTable extends SingleRowTable<OrderRow> {

    public OrderTable() throws ReflectiveOperationException {
        super(OrderRow.class);
    }

}
