package mellevex.types.flag;

import mellevex.types.enumeration.IMTypeEnum;
import mellevex.util.Helper;

/**
 * Flags.
 */
public class IMTypeFlag extends IMTypeEnum {

    //-----------------------------------------------------------------------
    /** get the OR filter for search for fields of type "flags" */
    protected String filterSQLClauseOR( String dbNames, String filter) {
        if( dbNames == null || dbNames.length() == 0 || filter == null || filter.length() == 0 )
            return "";

        if( filter.charAt( 0 ) == '(' )        // special condition filter: do not recognize the underlying string
            return ( " OR " + dbNames + " = ''" );

        return ( " OR " + dbNames + " LIKE '%" + Helper.sqlEncode( filter, true ) + "%'");
   }
}
