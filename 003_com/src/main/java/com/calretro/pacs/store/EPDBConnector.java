package com.calretro.pacs.store;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class EPDBConnector implements AutoCloseable {

    public abstract void resetConnection();

    /**
     * Each call asks the environment for a connection; subclasses may override to supply their
     * own.
     */
    public Connection getDB() throws SQLException {
        return IMEnv.getDB();
    }

    /** Override if needed to handle the release of the connection. */
    protected void releaseConnection() {}

}
