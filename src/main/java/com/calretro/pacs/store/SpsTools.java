package com.calretro.pacs.store;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public class SpsTools {
	
	// <batched usage>
	public interface QueryBatchHandler {
		public void processRow(ResultSet rs) throws SQLException;
	}
	
	/**
	 * Ordering of rows not guaranteed.
	 * 
	 * @param queryPart1
	 * @param queryPart2 includes optional syntax 'ORDER BY'
	 * @param params
	 * @param batchSize 
	 * @param qbh
	 * @throws SQLException
	 */
	public static void runQueryBatched(String queryPart1, String queryPart2, List<Object> params, int batchSize, QueryBatchHandler qbh) throws SQLException {
		runQueryBatched(queryPart1, queryPart2, params, batchSize, qbh, null);
	}
	
	/**
	 * Ordering of rows not guaranteed.
	 * 
	 * @param queryPart1
	 * @param queryPart2 includes optional syntax 'ORDER BY'
	 * @param params
	 * @param batchSize 
	 * @param qbh
	 * @param staticParams may be null
	 * @throws SQLException
	 */
	public static void runQueryBatched(String queryPart1, String queryPart2, List<Object> params, int batchSize, QueryBatchHandler qbh, List<Object> staticParams) throws SQLException {
		int from = 0;
		int to = 0;
		
		// Full batches share one statement with batchSize placeholders; if params is shorter than
		// one batch, only the remainder query below runs.
		if (batchSize<=params.size()) {
			try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(
					queryPart1 + createInClause(batchSize) + queryPart2)) {
	
				// Example: 25 params, batchSize 10 runs [0,10) and [10,20), stops because 30 > 25,
				// and the remainder [20,25) uses a 5-placeholder query.
				do {
					from = to;
					to = from + batchSize;
					
					if (staticParams==null) {
						sps.fillObjArgs(params.subList(from, to));
					} else {
						// Static params are bound after the IN list, so their placeholders must
						// come after it, in queryPart2.
						sps.fillObjArgs(Stream.concat(params.subList(from,  to).stream(), staticParams.stream()).toList());
					}
					
					try (ResultSet rs = sps.executeQuery()) {
						while(rs.next()) {
							qbh.processRow(rs);
						}
					}
				} while (to + batchSize <= params.size());
			}
		}
		
		// Also covers empty params being skipped: to stays 0, so no query with an empty "()" IN
		// clause is built.
		if (to<params.size()) {
			from = to;
			to = params.size();
			List<Object> queryPars = params.subList(from, to);
			if (staticParams!=null) {
				queryPars = Stream.concat(queryPars.stream(), staticParams.stream()).toList();
			}
			try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
					queryPart1 + createInClause(to - from) + queryPart2, queryPars);
					ResultSet rs = sps.executeQuery()) {
				while(rs.next()) {
					qbh.processRow(rs);
				}
			}
		}		
	}
	// </batched usage>
	
	public static class PartialResultException extends SQLException  {
		private static final long serialVersionUID = 1L;
		public final int m_executedCount;
		public final int m_partialResult;
		public PartialResultException(int executedCount, int partialResult, SQLException cause) {
			super(cause);
			m_executedCount = executedCount;
			m_partialResult = partialResult;
		}
	}
	
	
	/**
	 * Executes the update in batches, each with an IN clause of at most batchSize params.
	 * 
	 * @param queryPart1
	 * @param queryPart2
	 * @param params 
	 * @param batchSize 
	 * @return num of updated entries
	 * @throws PartialResultException when exception thrown during some of batch subcall - returns processed rows
	 */
	public static int runBatchedUpdate(String queryPart1, String queryPart2, List<Object> params, int batchSize) throws PartialResultException {
		return runBatchedUpdate(queryPart1, queryPart2, params, batchSize, null);
	}

	/**
	 * Executes the update in batches, each with an IN clause of at most batchSize params.
	 * 
	 * @param queryPart1
	 * @param queryPart2
	 * @param params
	 * @param batchSize
	 * @param staticParams optional, may be null
	 * @return num of updated entries
	 * @throws PartialResultException when exception thrown during some of batch subcall
	 */
	public static int runBatchedUpdate(String queryPart1, String queryPart2, List<Object> params, int batchSize, List<Object> staticParams) throws PartialResultException {
		return runBatchedUpdate(queryPart1, queryPart2, params, batchSize, staticParams, false); 
	}
	
	/**
	 * The transactioned variant is not implemented.
	 * 
	 * @param queryPart1
	 * @param queryPart2
	 * @param params
	 * @param batchSize
	 * @param staticParams
	 * @param transactioned
	 * @return number of updated records
	 * @throws PartialResultException when exception thrown during some of batch subcall 
	 */
	private static int runBatchedUpdate(String queryPart1, String queryPart2, List<Object> params, int batchSize, List<Object> staticParams, boolean transactioned) throws PartialResultException {
		if (transactioned) {
			throw new RuntimeException("Not yet implemented.");
		}
		int res = 0;
		int from = 0;
		int to = 0;
		
		try {
			// A batchSize of 0 or less would loop with empty sublists; callers must pass a
			// positive size.
			if (batchSize<=params.size()) {
				try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(
						queryPart1 + createInClause(batchSize) + queryPart2)) {
	
					do {
						from = to;
						to = from + batchSize;
						if (staticParams==null) {
							sps.fillObjArgs(params.subList(from, to));
						} else {
							sps.fillObjArgs(Stream.concat(params.subList(from,  to).stream(), staticParams.stream()).toList());
						}
						res += sps.executeUpdate();
					} while (to + batchSize <= params.size());
				}
			}
			
			if (to<params.size()) {
				from = to;
				to = params.size();
				List<Object> queryPars = params.subList(from, to);
				if (staticParams!=null) {
					queryPars = Stream.concat(queryPars.stream(), staticParams.stream()).toList();
				}
				res += EPDBConnector.executeCachedUpdate(
						queryPart1 + createInClause(to - from) + queryPart2, queryPars);
			}
			
		} catch (SQLException se) {
			
			// Always false here, because the transactioned variant throws before reaching this
			// point.
			if (transactioned) {
				res = 0;
			}
		
			// from is the start index of the batch that failed; res counts only rows from batches
			// that completed before it.
			throw new PartialResultException(from, res, se);
		}
		return res;
	}

	/**
	 * @param query
	 * @param params query params; see resolveListParams() for passing a single list
	 * @return
	 * @throws SQLException
	 */
	public static boolean isResultEmpty(String query, Object... params) throws SQLException {
		return !isResultNonEmpty(query, params);
	}

	/**
	 * @param query
	 * @param params query params; see resolveListParams() for passing a single list
	 * @return
	 * @throws SQLException
	 */
	public static boolean isResultNonEmpty(String query, Object... params) throws SQLException {
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, params);
				ResultSet rs = sps.executeQuery()) {
			
			return rs.next();
		}
	}


	/**
	 * @param num
	 * @return query part in parenthesis (with commas) to be used as IN clause
	 */
	public static String createInClause(int num) {
		// num of 0 gives "()", which SQL rejects in an IN clause; callers avoid this by building
		// only non-empty batches.
		return "(" + String.join(",", Collections.nCopies(num, "?")) + ")";
	}
	
	/**
	 * Convenience method: if the only param is a list, its elements are returned
	 * as a new array; a null array gives an array holding one null; otherwise the
	 * params are returned as given.
	 * 
	 * @param params
	 * @return params array to be passed as vararg query params
	 */
	public static Object[] resolveListParams(Object... params) {
		Object[] ret;
		// A null varargs array, for example from a single null argument cast to Object[], becomes
		// one null parameter.
		if (params == null) {
			ret = new Object[]{null};
		
		} else if (params.length == 1 && (params[0] instanceof List)) {
			List<?> paramList = (List<?>)params[0];
			ret = paramList.toArray(); // this one does make new array
		} else {
			ret = params;
		}
		return ret;
	}	
}
