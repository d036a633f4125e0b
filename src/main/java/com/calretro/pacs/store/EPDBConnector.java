package com.calretro.pacs.store;

import com.calretro.pacs.store.SmartPreparedStatement.DbType;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLSyntaxErrorException;
import java.sql.SQLTransactionRollbackException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class EPDBConnector implements AutoCloseable {

    /**
     * The key that opens the connection pools (IMEnv, LocalDbConnector): only this class can make
     * one, so connections are had through EPDBConnector alone.
     */
    public static final class GetDbKey {
        private GetDbKey() {}
    }

    private static final GetDbKey KEY = new GetDbKey();

    /** Statements kept per thread; the least recently used is closed past this count. */
    private static final int SPS_CACHE_SIZE = 1000;

    /** The connector of the calling thread (its BasicDbConnector). */
    public static EPDBConnector tl_instance() {
        return BasicDbConnector.BASICDBCONNECTOR.get();
    }

    /** This thread's cached statements, by database, kind and clause. */
    private final Map<String, SmartPreparedStatement> spsCache = new LinkedHashMap<String, SmartPreparedStatement>(16, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, SmartPreparedStatement> eldest) {
            if (size() > SPS_CACHE_SIZE) {
                eldest.getValue().closePS();
                return true;
            }
            return false;
        }
    };

    private NativeConnection nativeDB = null;

    public abstract void resetConnection();

    /** Frees the thread's statements; throws nothing, so the thread's end may call it. */
    @Override
    public abstract void close();

    /**
     * Each call asks the environment for a connection; subclasses may override to supply their
     * own.
     */
    public Connection getDB() throws SQLException {
        return IMEnv.getDB(KEY);
    }

    /** A connection to the local (task daemon) database. */
    public Connection getLDB() throws SQLException {
        return LocalDbConnector.getDB(KEY);
    }

    /** This thread's native client connection, connected on first use. */
    public NativeConnection getNativeDB() {
        if (nativeDB == null) {
            nativeDB = new NativeConnection(true);
        }
        return nativeDB;
    }

    /**
     * After a connection problem: the cached statements of that database belong to the dropped
     * connection, so they are closed; they are prepared again on their next use.
     */
    public void resetConnection(DbType dbType) {
        String prefix = dbType.name() + ":";
        for (Map.Entry<String, SmartPreparedStatement> e : spsCache.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                e.getValue().closePS();
            }
        }
    }

    /** Override if needed to handle the release of the connection. */
    protected void releaseConnection() {
        spsCache.values().forEach(sps -> sps.closePS());
        spsCache.clear();
        if (nativeDB != null) {
            nativeDB.close();
            nativeDB = null;
        }
    }

    // ------------------------------------------------------------------ statements

    private static void prepare(SmartPreparedStatement sps, boolean unlimitedTry) throws SQLException {
        if (!unlimitedTry) {
            sps.prepPS();
            return;
        }
        int retry = 0;
        while (true) {
            try {
                sps.prepPS();
                return;
            } catch (SQLDataException | SQLFeatureNotSupportedException | SQLIntegrityConstraintViolationException | SQLInvalidAuthorizationSpecException | SQLSyntaxErrorException e) {
                throw e;
            } catch (SQLTransactionRollbackException e) {
                sps.randomSleep();
            } catch (SQLException e) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                }
                if (retry % 20 == 0) {
                    Helper.ERRORLOG("MYSQL problem, Thread sleeps + retries, " + (retry + 1) + ". time for this exception: " + Helper.throwable2String(e));
                }
            }
            retry++;
        }
    }

    /**
     * A cached statement is kept open for the thread and handed out again, its arguments
     * cleared, for the same clause; closing it (try-with-resources) leaves it open. A statement
     * that is not cached is closed with it.
     */
    private static SmartPreparedStatement getSps(String clause, boolean cached, DbType dbType, Integer autoGeneratedKeys,
            Integer resultSetType, Integer resultSetConcurrency, boolean unlimitedTry) throws SQLException {
        if (!cached) {
            SmartPreparedStatement sps = new SmartPreparedStatement(clause, true, autoGeneratedKeys, resultSetType, resultSetConcurrency, dbType);
            prepare(sps, unlimitedTry);
            return sps;
        }
        EPDBConnector connector = tl_instance();
        String key = dbType.name() + ":" + autoGeneratedKeys + ":" + resultSetType + ":" + resultSetConcurrency + ":" + clause;
        SmartPreparedStatement sps = connector.spsCache.get(key);
        if (sps == null) {
            sps = new SmartPreparedStatement(clause, false, autoGeneratedKeys, resultSetType, resultSetConcurrency, dbType);
            connector.spsCache.put(key, sps);
        } else {
            sps.reset();
        }
        prepare(sps, unlimitedTry);
        return sps;
    }

    /** The parameters in order; a collection or an array among them gives its elements. */
    private static List<Object> flatten(Object[] params) {
        List<Object> ret = new ArrayList<Object>();
        if (params != null) {
            for (Object param : params) {
                flatten(param, ret);
            }
        }
        return ret;
    }

    private static void flatten(Object param, List<Object> ret) {
        if (param instanceof Collection) {
            for (Iterator<?> it = ((Collection<?>) param).iterator(); it.hasNext();) {
                flatten(it.next(), ret);
            }
        } else if (param instanceof Object[]) {
            for (Object p : (Object[]) param) {
                flatten(p, ret);
            }
        } else {
            ret.add(param);
        }
    }

    private static SmartPreparedStatement withParams(SmartPreparedStatement sps, Object[] params) {
        sps.fillObjArgs(flatten(params));
        return sps;
    }

    public static SmartPreparedStatement getCachedSps(String clause) throws SQLException {
        return getSps(clause, true, DbType.GENERIC, null, null, null, false);
    }

    public static SmartPreparedStatement getCachedSps(String clause, DbType dbType) throws SQLException {
        return getSps(clause, true, dbType, null, null, null, false);
    }

    public static SmartPreparedStatement getCachedSps(String clause, DbType dbType, Object... params) throws SQLException {
        return withParams(getCachedSps(clause, dbType), params);
    }

    public static SmartPreparedStatement getCachedSpsWithParams(String clause, Object... params) throws SQLException {
        return withParams(getCachedSps(clause), params);
    }

    public static SmartPreparedStatement getCachedScrollableSps(String clause) throws SQLException {
        return getSps(clause, true, DbType.GENERIC, null, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, false);
    }

    public static SmartPreparedStatement getCachedGeneratedKeysReturningSps(String clause) throws SQLException {
        return getSps(clause, true, DbType.GENERIC, Statement.RETURN_GENERATED_KEYS, null, null, false);
    }

    /** A statement on the local database; unlimitedTry retries its preparation until it works. */
    public static SmartPreparedStatement getLocalCachedSps(String clause, boolean unlimitedTry) throws SQLException {
        return getSps(clause, true, DbType.LOCAL, null, null, null, unlimitedTry);
    }

    public static SmartPreparedStatement getLocalCachedSpsWithParams(String clause, boolean unlimitedTry, Object... params) throws SQLException {
        return withParams(getLocalCachedSps(clause, unlimitedTry), params);
    }

    public static SmartPreparedStatement getNonCachedSps(String clause) throws SQLException {
        return getSps(clause, false, DbType.GENERIC, null, null, null, false);
    }

    public static SmartPreparedStatement getNonCachedScrollableSps(String clause) throws SQLException {
        return getSps(clause, false, DbType.GENERIC, null, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, false);
    }

    /** Runs an update through a cached statement; returns the count of rows it changed. */
    public static int executeCachedUpdate(String clause, Object... params) throws SQLException {
        return executeCachedUpdate(clause, DbType.GENERIC, params);
    }

    public static int executeNonCachedUpdate(String clause, Object... params) throws SQLException {
        return executeNonCachedUpdate(clause, DbType.GENERIC, params);
    }

    /** The two updates above on the given database (the table initializers of cases.SqlTables call these). */
    public static int executeCachedUpdate(String clause, DbType dbType, Object... params) throws SQLException {
        try (SmartPreparedStatement sps = getCachedSps(clause, dbType, params)) {
            return sps.executeUpdate();
        }
    }

    public static int executeNonCachedUpdate(String clause, DbType dbType, Object... params) throws SQLException {
        try (SmartPreparedStatement sps = withParams(getSps(clause, false, dbType, null, null, null, false), params)) {
            return sps.executeUpdate();
        }
    }

    /** The metadata of the main database, or null when there is no database to reach. */
    public static DatabaseMetaData getMetaData() {
        return getMetaData(DbType.GENERIC);
    }

    public static DatabaseMetaData getMetaData(DbType dbType) {
        try {
            EPDBConnector connector = tl_instance();
            return (dbType == DbType.LOCAL ? connector.getLDB() : connector.getDB()).getMetaData();
        } catch (SQLException e) {
            return null;
        }
    }
}
