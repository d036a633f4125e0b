/*
 * Works out how far the creation of one media, keyed by mediaId, has progressed, as an actual and
 * a maximum score. calculate() first reads this server's row for the media, giving the scores, the
 * master reference and the status. It then, only when no master is set, asks every content hub of
 * the media for its own scores in parallel and adds them in. The remote step relies on master
 * being set by the local step, so the two must run in that order. getPercent() and the getters
 * only report the fields filled by calculate().
 */
package com.calretro.pacs.mcs.creator;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperNatSqlResult;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.rmisubstitute.call.mcs.ProgressInfoCall;

import mellevex.filters.IMFilterStringPart;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.impl.LayoutImpl;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

public class ProgressPercent  {
	static final String LAYOUT_PAGE = LayoutImpl.getPage("mcs");
	Session session;
        String mediaId;
        int maxScore;
        int actualScore;
	String master;
	Status status;
	Logger logger;

        public ProgressPercent(Session session, String mediaId) {
	        this.session = session;
	        this.mediaId = mediaId;
		logger = LogManager.getLogger(getClass());
        }
	
	public int getMaxScore() {
		return maxScore;
	}
	
	public int getActualScore() {
		return actualScore;
	}
	
	public Status getStatus() {
		return status;
	}
	
	public float getPercent() {
		if (Status.DONE == status) {
			return 100.0f;
		}
		// Guards the division below when no row was found or pp00 held 0.
		if (maxScore == 0 ) {
			return 0.0f;
		}
		// Integer arithmetic truncates before the result widens to float: with 7 of 9, 700 / 9
		// gives 77, returned as 77.0.
		return (actualScore * 100) / maxScore;
	}
	private void calculateLocal() {
		logger.debug("calculateLocal");
		
		TableBrokerFacade tb = (TableBrokerFacade) Connector
                .getInstance().get(TableBrokerFacade.Caller);

        TableDescriptor desc = tb.getTableDescriptor(LAYOUT_PAGE, true,
                true, false, false);
        FieldManager fm = EntryLayoutFactory
                .getDefaultFieldManager(session, "mcs");

        desc.setFieldManager(fm);


        // DefaultFilters
	Properties filters = new Properties();
	// Restricts the layout query to the rows of this media only.
	filters.setProperty("MCID", IMFilterStringPart.mkExactMatchingFilter(mediaId, false));
	logger.debug("Filters: "+filters.toString());

	logger.debug("Table: "+Helper.toString(fm.getTableNames()));
        TableParams tparams = tb.getTableParams();

        tparams.setDefaults(LAYOUT_PAGE,tb.getListDescriptor(),session);

	// Only these four columns are fetched; each read below names one of them.
	tparams.setFields(new String[]{"MCMM", "MCMS", "pp00", "pp01"});
	tparams.setDefaultFilters(filters);
        desc.setTableParams(tparams);

	try {
		DBLayoutDataSource dblds = (DBLayoutDataSource) EntryLayoutFactory.getDefaultEntryLDS("mcs");
	        DBLDSWrapperNatSqlResult result = tb.getDBLDSWrapperNatSqlResult(session.getUser(),desc,dblds);
	        // Only the first matching row is read; with no row, the scores stay 0 and status stays
	        // null.
	        if(result.next(session)){
	        	logger.debug("Has Next");
	        	// A missing field falls back to "0", but a non-numeric value makes parseInt throw,
	        	// which the catch below only logs, leaving the fields set so far.
	        	maxScore = Integer.parseInt(result.getFieldValue(session,"pp00","0"));
	        	actualScore = Integer.parseInt(result.getFieldValue(session,"pp01","0"));
			master = result.getFieldValue(session, "MCMM", null);
			status = Status.fromString(result.getFieldValue(session, "MCMS","PENDING"));
	        }
	        logger.debug("Close");
	        result.close();
	} catch (Throwable th) {
		logger.catching(th);
	}
	}
	
	/**
	 * Returns the distinct, non-null, non-empty SOURCE values of this media's content rows; the
	 * statement and result set are closed here, the thread-local connection is not.
	 */
	private Collection<String> getHubs() throws SQLException {
		StringBuilder sb = new StringBuilder(256);
		sb.append("SELECT distinct( SOURCE ) FROM ").append(TableEnum.MCSCONTENTTBL.getTableSQLName()).append(" WHERE MCSMEDIAID=?");
		List<String> hubs = new LinkedList<>();
		Connection dbConn = EPDBConnector.tl_instance().getDB();
		try (PreparedStatement pst = dbConn.prepareStatement(sb.toString())) {
			pst.setString(1, mediaId);
			logger.debug(pst.toString());
			try (ResultSet rs = pst.executeQuery()) {
				while (rs.next()) {
					String hub = rs.getString(1);
					if (null != hub && !hub.isEmpty()) {
						hubs.add(hub);
					}
				}
			}
		}
		return hubs;
	}

	/**
	 * Returns itself from call() so the hub name stays paired with the answer it received.
	 */
	class ChildProgressResult implements Callable<ChildProgressResult> {
		String hub;
		ProgressInfoCall.Result result;
		
		ChildProgressResult(String hub) {
			this.hub = hub;
		}
	
		@Override
		public ChildProgressResult call() throws Exception {
			// Any failure of the remote call reaches the caller as an ExecutionException from
			// Future.get().
			result = (ProgressInfoCall.Result) RMISubstitute.invoke(session, new ProgressInfoCall(mediaId,hub));
			return this;
	        }
	};

	void calculateRemote() {
		    // A non-empty master marks this media as a child, so it reports only its own local
		    // scores and asks no hubs.
		    if (null != master && !master.isEmpty()) {
			logger.debug("Not a master");
			return;
		    }
		    List<ChildProgressResult> threads = new LinkedList<>();
		    try {
			    Collection<String> hubs = getHubs();
			    for (String hub : hubs) {
				    // These two marker values name no hub and are never queried.
				    if ("==WORKLIST==".equals(hub) || "==ARCHIVES==".equals(hub)) {
					    continue;
				    }
				    threads.add(new ChildProgressResult(hub));
			    }
		    } catch (SQLException e) {
			logger.catching(e);
			logger.error("collecting child media failed");
		    }
		    if (threads.isEmpty()) {
			logger.debug("No child media");
			return;
		    }
		    // One thread per hub lets all calls run at once under the shared time limit.
		    ExecutorService threadPool = Executors.newFixedThreadPool(threads.size());
		    try {
			    // invokeAll waits at most 10 seconds in total; tasks not finished by then are
			    // cancelled.
			    List<Future<ChildProgressResult>> futureList = threadPool.invokeAll(threads,10l,TimeUnit.SECONDS);
			    for (Future<ChildProgressResult> fpp : futureList) {
				// children that timed out are cancelled and skipped
				if (fpp.isDone() && !fpp.isCancelled()) {
					try {
						ChildProgressResult pp = fpp.get();
						logger.debug("received from "+pp.hub+" :: "+pp.result.getMaxScore()+"/"+pp.result.getActualScore());
						// Child scores add onto the local ones: local 4/10 plus a child's 3/5
						// gives 7/15, and getPercent() then returns 46.0.
						maxScore +=  pp.result.getMaxScore();
						actualScore +=  pp.result.getActualScore();
					}
					catch (ExecutionException e) {
						logger.catching(e);
						logger.error("getting media progress percent from child failed");
					}
				}
			    }
		    } catch (InterruptedException e) {
			    logger.error("getting media progress percent from child was interrupted");
		    } finally {
			    // Runs on every path, so the pool's threads end even after an interrupt.
			    threadPool.shutdown();
		    }
        }

	public void calculate() {
		// The keys tag all log output of both steps; the finally block removes them so the calling
		// thread does not keep them afterwards.
		ThreadContext.put("mcsid", mediaId);
		ThreadContext.put("mcsnolog", "1");
		try {
			calculateLocal();
			calculateRemote();
		} finally {
			ThreadContext.remove("mcsid");
			ThreadContext.remove("mcsnolog");
		}
	}
}
