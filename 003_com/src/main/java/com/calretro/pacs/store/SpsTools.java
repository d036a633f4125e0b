package com.calretro.pacs.store;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class SpsTools {

    /**
     * Implementations must not close or advance past the given ResultSet beyond the current row.
     */
    public interface QueryBatchHandler {
        /** called for each row of the result */
        abstract void processRow(ResultSet rs) throws SQLException;
    }
    
    /**
     * Runs full-size batches through one cached statement, then one remainder query sized to the
     * leftover. For 25 params and batchSize 10: two queries of 10 and one of 5. A batchSize of 0
     * or less is not guarded.
     */
    public static void runQueryBatched(String queryPart1, String queryPart2, List<Object> params, int batchSize, QueryBatchHandler qbh) throws SQLException {
        int from = 0;
        int to = 0;
        if(batchSize <= params.size()){
            try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(queryPart1+createInClause(batchSize)+queryPart2)){
                do {
                    from = to;
                    to = from + batchSize;
                    sps.fillObjArgs(params.subList(from, to));
                    try(ResultSet rs = sps.executeQuery()){
                        while(rs.next()){
                            qbh.processRow(rs);
                        }
                    }
                } while(to + batchSize <= params.size());
            }
        }
        // Also handles lists shorter than batchSize, where no full batch ran and to is still 0; an
        // empty list issues no query.
        if(to < params.size()){
            from = to;
            to = params.size();
            try(SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(queryPart1+createInClause(to-from)+queryPart2, params.subList(from, to));
                ResultSet rs = sps.executeQuery()){
                while(rs.next()){
                    qbh.processRow(rs);
                }
            }
        }
    }

    public static class PartialResultException extends Exception{
        private static final long serialVersionUID = 1L;
        /** number of parameters sent for execution */
        public final int m_executedCount;
        /** number of rows updated before the failure */
        public final int m_partialResult;
        /**
         * executedCount is the start index of the failing batch, so parameters before it were
         * updated and counted in partialResult.
         */
        public PartialResultException( int executedCount, int partialResult, Exception cause ){
            super(cause);
            m_executedCount = executedCount;
            m_partialResult = partialResult;
        }
    }
    
    /** executes a batched update on a query and returns number of rows updated
     * IMPORTANT NOTE: without transaction, so NOT atomic (one batch succeeds, the other might fail)
     */
    public static int runBatchedUpdate(String queryPart1, String queryPart2, List<Object> params, int batchSize) throws PartialResultException {
        return runBatchedUpdate(queryPart1, queryPart2, params, batchSize, false);
    }
    
    /** executes a batched update on a query and returns number of rows updated
     * @param transactioned: if true, all or nothing, else batched
     */
    private static int runBatchedUpdate(String queryPart1, String queryPart2, List<Object> params, int batchSize, boolean transactioned) throws PartialResultException {
        // Only the non-transactional path exists; the rollback branch below is never reached with
        // true.
        if(transactioned) {
            throw new RuntimeException("Not yet implemented.");
        }
        int res = 0;
        int from = 0;
        int to = 0;
        try{
            if(batchSize <= params.size()){
                try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(queryPart1+createInClause(batchSize)+queryPart2)){
                    do {
                        from = to;
                        to = from + batchSize;
                        sps.fillObjArgs(params.subList(from, to));
                        // Each batch commits independently, so a later failure leaves earlier rows
                        // changed.
                        res += sps.executeUpdate();
                    } while(to + batchSize <= params.size());
                }
            }
            if(to < params.size()){
                from = to;
                to = params.size();
                res += EPDBConnector.executeCachedUpdate(queryPart1+createInClause(to-from)+queryPart2, params.subList(from, to));
            }
        }catch(SQLException se){
            if(transactioned){
                res = 0;
            }
            throw new PartialResultException( from, res, se);
        }
        return res;
    }

    
    /** returns true iff the result is empty, false if there are rows among the result 
     * @throws SQLException */
    public static boolean isResultEmpty(String query,Object ... params)throws SQLException {
        return !isResultNonEmpty(query,params);
    }
    
    /** returns true iff the result exists ie. there is at least one row in the result, false iff there is no row at all 
     * @throws SQLException */
    public static boolean isResultNonEmpty(String query,Object ... params)throws SQLException {
        try(SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query,params);
            ResultSet rs = sps.executeQuery()){
            return rs.next();
        }
    }
    
    /** creates a sql 'in' clause body */
    public static String createInClause(int num){
        // For num 3 yields "(?,?,?)"; num 0 yields "()", which is not valid SQL.
        return "("+String.join(",", Collections.nCopies(num,"?"))+")";
    }
    
    /**
     * A null varargs array becomes one null argument; a single List argument is spread into its
     * elements; anything else is returned unchanged.
     */
    public static Object[] resolveListParams(Object ... params){
        if(params==null){
            return new Object[]{null};
        }
        if(params.length==1 && params[0] instanceof List){
            return ((List<?>)params[0]).toArray();
        }
        return params;
    }    
}
