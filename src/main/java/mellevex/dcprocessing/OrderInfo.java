package mellevex.dcprocessing;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.SQLResult;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Collection;

/**
 * 
 * This class handles information related to SYUI Order.
 * 
 */

public class OrderInfo {

    String uid;
    boolean deleted;
    int status;

    public OrderInfo( String uid, boolean isDeleted, int status ) {
        this.uid = uid;
        this.deleted = isDeleted;
        this.status = status;
    }

    @Override
    public String toString() {
        return uid + " [" + status + "]" + (deleted ? " Deleted" : "");
    }

    /**
     * Get order entries with matching conditions.
     * @param resultOrders Populated with orders that match the condition
     * @param session Session used to read the result
     * @param tb Table broker used for the query
     * @param tdesc Table descriptor holding the query
     */
    public static void getMatchingOrders( 
            final Collection<OrderInfo> resultOrders, final Session session,
            final TableBrokerFacade tb, final TableDescriptor tdesc ) {        
        final SQLResult result = tb.getSQLResult( tdesc );
        while ( result.next( session )) {
            final String uid = result.getValue( session, "SYUI" );
            // Only the exact value "yes" marks the order deleted.
            final boolean isDeleted = "yes".equals( result.getValue( session, "STDE" ));
            int status = 0;
            try {
                // A missing or non-numeric STAT gives status 0, not an error, so 0 cannot be told
                // apart from an unreadable value.
                status = Integer.parseInt( result.getValue( session, "STAT" ));
            } catch (final Throwable ignore) {
            }
            resultOrders.add( new OrderInfo( uid,isDeleted, status ));  
        }
    }

    /**
     * @return Order UID
     */
    public String getUid() { 
        return uid; 
    }

    /**
     * @return True if the order is deleted
     */
    public boolean isDeleted() { 
        return deleted; 
    }

    /**
     * @return Integer of Order Status 
     */
    public int getStatus() { 
        return status; 
    }

}
