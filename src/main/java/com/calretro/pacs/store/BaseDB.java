package com.calretro.pacs.store;

import mellevex.util.Helper;

import java.sql.SQLException;
import java.util.EnumMap;

/**
 * Base class for talking to all of IMpu's databases (via the reg db)
 * Methods should operate against the rdbc 
 */
public abstract class BaseDB <T extends Enum<T> & PSQuery> implements AutoCloseable {

    /**
     * Value of the MySQL duplicate-key error code.
     */
    public static final int ERR_DUP_ENTRY = 1062;
    
    // Reference to the registration DB to call against
    protected RegistrationDBConnector rdbc = null;
    
    protected boolean autoClosePS = false; // Whether to keep AutoCloseables incorporated in the query, or discard them from the prepared statement and close them after
    EnumMap<T, SmartPreparedStatement> PS = null;
    
    protected String db_type = "base";

    /**
     * Creates one lazy statement wrapper for each query constant in values; the statements are
     * prepared only on first use in getPS.
     */
    public BaseDB(RegistrationDBConnector rdbc, Class<T> clazz, T[] values) {
        this.rdbc = rdbc;
        this.autoClosePS = false;
        
        PS = new EnumMap<>(clazz);
        for (T v : values) {
            PS.put(v, new SmartPreparedStatement(v.getQuery(), autoClosePS));
        }
    }
    
    /**
     * Fails with SQLException both for a query with no wrapper and for one that cannot be
     * prepared, so callers never get a null statement.
     */
    protected SmartPreparedStatement getPS(T query) throws SQLException {
        SmartPreparedStatement ps = (PS == null)?null:PS.get(query);
        if (ps == null) {
            throw new SQLException("Smart Prepared Statement ("+db_type+") "+query +" does not exist");
        }
        else {
            if (!ps.prepPS())
                throw new SQLException("Smart Prepared Statement ("+db_type+") "+query+" failed to create "+ps.getClause());
            Helper.DEBUG("REG_DB_CONN PS USED '" + ps.getClause() + "'");
        }
        return ps;
    }

    /**
     * Discard all database prepared statements
     */
    private void discardAllPreparedStatements() {
        if ((null != PS)) {
            PS.forEach((k, v) -> {
                if (v != null)
                    v.closePS();
            });
        }

    }

    @Override
    public void close()  {
        discardAllPreparedStatements();
    }
}
