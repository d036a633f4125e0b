/*
 * Keeps a fixed pool of JDBC connections, opened when the class loads, and hands one out per getDB
 * call. Selection goes round-robin from the last slot handed out, taking the first slot with no
 * waiting threads, else the one with the shortest queue. The chosen connection is then pinged
 * under its own lock and reopened if dead. The queue count covers only that check, so several
 * callers can hold the same Connection at once.
 */
package com.calretro.pacs.store;

import mellevex.imsession.IMEnvBase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <b> Do not use it directly . Use {@link EPDBConnector} for this</b>
 * 
 */
class LocalDbConnector extends IMEnvBase {

	/**
	 * Pool size, default 8, which is kept if the property is not numeric; static blocks run in
	 * order, so it is set before the arrays are sized.
	 */
	private static int CONNECTIONCOUNT = 8;

	static {
		try {
			CONNECTIONCOUNT = Integer.parseInt(System.getProperty(
					"MaxTaskdDBConnections", "8"));
		} catch (NumberFormatException e) {
		}
	}

	/*
	 * classwide array of SQL Connections
	 */
	static Connection[] IMDBS = new Connection[CONNECTIONCOUNT];

	/*
	 * per-connection counters, initialised to zero
	 */
	private static int[] connectionCounters = new int[CONNECTIONCOUNT];
	static {
		for (int i = 0; i < CONNECTIONCOUNT; i++) {
			connectionCounters[i] = 0;
		}
	}

	/*
	 * shows for each connection, how many worker threads are in queue, waiting
	 * for this connection
	 */
	private static int[] connectionQueueSizes = new int[CONNECTIONCOUNT];
	static {
		for (int i = 0; i < CONNECTIONCOUNT; i++) {
			connectionQueueSizes[i] = 0;
		}
	}

	/*
	 * shows the last serial number of the last reserved connection. Needed for
	 * the getBestConnection Method()
	 */
	private static int lastReturnedConnection = 0;

	/*
	 * the Monitor-Mutexobjects
	 */
	private static final Object[] MUTEXES;
	static {
		MUTEXES = new Object[CONNECTIONCOUNT];
		for (int i = 0; i < CONNECTIONCOUNT; i++) {
			MUTEXES[i] = new Object();
		}
	}
	private static final String GBCMUTEX = "gbcmutex";

	static {
		try {
			for (int i = 0; i < CONNECTIONCOUNT; i++) {
				// The first failure stops the loop; later slots stay null and are opened lazily by
				// getBestConnection.
				createDBconnection(i);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Class-wide lock, separate from GBCMUTEX, since the decrement happens outside that block.
	 */
	private static synchronized void alterQueueSize(int connection, boolean increase) {
		if (increase) {
			connectionQueueSizes[connection]++;
		} else {
			connectionQueueSizes[connection]--;
		}
	}

	private static int getBestConnection() throws SQLException {

		int connIdx;
		synchronized (GBCMUTEX) {
			// prefer an idle connection, otherwise the one with the shortest queue
			connIdx = (lastReturnedConnection + 1) % CONNECTIONCOUNT;

			int minVal = connectionQueueSizes[connIdx];

			// Example with 4 slots, last slot 1, queues [0,2,1,3]: the scan order is 2,3,0,1; slot
			// 2 starts the minimum at 1, slot 3 is larger, and slot 0 is empty and wins.
			for (int i = 0; i < CONNECTIONCOUNT; i++) {
				int index = (i + lastReturnedConnection + 1) % CONNECTIONCOUNT;

				if (connectionQueueSizes[index] == 0) {
					lastReturnedConnection = index;
					connIdx = index;
					break;
				}
				if (connectionQueueSizes[index] < minVal) {
					connIdx = index;
					minVal = connectionQueueSizes[index];
				}
			}
			lastReturnedConnection = connIdx;
			// Counted while still holding GBCMUTEX, so the next caller sees this slot as busy.
			alterQueueSize(connIdx, true);

		}

		try {
			synchronized (MUTEXES[connIdx]) {
				if (!hasIMDBconnection(connIdx)) {
					createDBconnection(connIdx);
				}
			}

		} catch (SQLException se) {
			throw se;
		} finally{
			// Runs even if reopening fails, so the queue count never stays raised.
			alterQueueSize(connIdx, false);
		}

		return connIdx;
	}
	
	public static Connection getDB(EPDBConnector.GetDbKey gdbk)
			throws SQLException {
		if(gdbk == null) {
			throw new RuntimeException("Use EPDBConnector!");
		}
		return IMDBS[getBestConnection()];
	}

	private static boolean hasIMDBconnection(int connectionIndex) {
		if (IMDBS[connectionIndex] == null) {
			return false;
		} else {
			try {
				if (IMDBS[connectionIndex].isClosed()) {
					return false;
				} else {
					Statement st = IMDBS[connectionIndex].createStatement();
					// Any exception from this ping marks the slot dead.
					ResultSet rs = st.executeQuery("/* ping */ select 1");
					rs.close();
					st.close();
					return true;
				}
			} catch (Throwable t) {
				return false;
			}
		}
	}

	private static Connection createConnection() throws SQLException {
		try {
			// The port falls back from MYSQL_TASKD_TCP_PORT to MYSQL_TCP_PORT, and the host
			// defaults to localhost.
			String defaultDBPort = ENV.getProperty("MYSQL_TCP_PORT");
			// current mysql server address
			String mysqlHost = ENV.getProperty("MYSQL_TAKSD_HOST", "localhost")
					+ ":"
					+ ENV.getProperty("MYSQL_TASKD_TCP_PORT", defaultDBPort);

			return IMEnvBase.createDBConnection(mysqlHost);

		} catch (SQLException s) {
			throw s;
		} catch (Throwable t) {
			throw new SQLException("No Environment for SQL connection!");
		}
	}

	private static void createDBconnection(int connIdx)
			throws SQLException {
		IMDBS[connIdx] = createConnection();
	}
}
