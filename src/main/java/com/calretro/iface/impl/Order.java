package com.calretro.iface.impl;

import com.calretro.iface.types.CodedEntry;
import com.calretro.iface.types.FieldIDValuePairType;
import com.calretro.iface.types.OrderRequest;
import com.calretro.iface.types.OrderResponse;
import com.calretro.iface.types.RecordType;
import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.dcprocessing.OrderInfo;
import mellevex.filters.IMFilterStringPart;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.layout.datasource.DBLDSRecord;
import mellevex.layout.datasource.DcmLDSEntry;
import mellevex.layout.datasource.SingleStudyDataSource;
import mellevex.layout.datasource.StudyLDSRecord;
import mellevex.types.code.IMTypeCodedEntry;
import mellevex.util.Cache;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles one order web-service request: creates, updates or cancels an order, which is stored as
 * a study record whose status is negative until the study is performed.
 */
public class Order extends WSOperation<OrderResponse>
{
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.order");
    
    OrderRequest m_request;
    OrderInfo m_orderInfo;

    /*
    * On a replica, whenever a new order is created, its uid is stored in this cache
    * under idString. It can be then used to check new order availability
    * on the replica server.
    */
    private static final Cache<String, String> NEW_ORDER_CACHE = new Cache<String,String>(100, 600000);
    
    public Order( WebServiceContext wsContext, OrderRequest request )
    {
      super( wsContext, request.getContext(), OrderResponse.class );
      m_request = request;
      m_orderInfo = null;
    }

    /*
     * For debug purpose
     */
    void logRequest()
    {
        logger.debug("Order Request");
        
        if( m_messageID != null ){
            logger.debug(" Message ID: " + m_messageID);
        } else {
            logger.debug(" Message ID is [NULL]");
        }
        
        logger.debug(" Operation: " + m_request.getOper());
        
        RecordType identifiers = m_request.getOrderIdentifiers();
        if( identifiers != null )
        {
            logger.debug(" OrderIdentifiers:");
            logRecordType(logger, identifiers);
        } else {
            logger.debug(" OrderIdentifiers is [NULL]");
        }

        RecordType data = m_request.getOrderData();
        if( data != null )
        {
            logger.debug(" OrderData:");
            logRecordType(logger, data);
        } else {
            logger.debug(" OrderData is [NULL]");
        }
        
        
        CodedEntry procedureCode = m_request.getRequestedProcedureCode();
        if( procedureCode != null ) {
            logger.debug(" Procedure code was provided:");
            logParam(logger, procedureCode.getValue(), "    Code Value");
            logParam(logger, procedureCode.getScheme(), "    Coding Scheme");
            logParam(logger, procedureCode.getMeaning(), "    Code Meaning");
        }
        
    }

    /*
    * A matching order can be identified by different fields.
    * In general case, there can be more than one order matching request's parameters,
    * but only one of them can be live. It is responsibility of the caller code
    * to analyze the returned value.
    * 
    * This function throws an exception if two or more of the orders matching
    * requested parameters are live.
    * 
    * @param identifiers Order id fields and their values.
    * @return Matching order or NULL. If exactly one matching order is live, it is returned;
    *         if none of them is live, the first deleted one is returned; if two or more
    *         of them are live, an exception is thrown.
    */
    OrderInfo findOrder( RecordType identifiers ) throws WSException
    {
        if( identifiers == null )
            throw new WSException("Study identifiers were expected");
        
        List<FieldIDValuePairType> idFields  = identifiers.getField();
        if( idFields == null || idFields.isEmpty() )
            throw new WSException("The request does not contain study identifiers");
        
        TableBrokerFacade tb = Connector.getInstance().get(TableBrokerFacade.Caller);
        IMFieldManager fm = tb.getIMFieldManager(
                IMEnvBase.getEnv("FIELDSTBL"), 
                IMEnvBase.getEnv("TYPESTBL"),
                IMEnvBase.getEnv("STUDYTBL"));
        TableDescriptor tdesc = tb.getTableDescriptor();
        TableParams tparams = tb.getTableParams();
        // Only uid, deletion flag and status are read from the matched rows; the order checks need
        // no other column.
        String[] dFields = {"SYUI","STDE", "STAT"};        
        tparams.setDefaultFields(dFields);
       
        Properties filters = new Properties();
        // Restricts matches to the empty folder value, so folder copies of a study are not counted
        // as separate orders.
        filters.setProperty("FLDR", "\"\"");
            
        String syui = null;
        String psyu = null;
            
        /*
        * Setting up filters
        */
        for( FieldIDValuePairType fv : idFields )
        {
            String colid = fv.getColid();
                
            // SYUI and PSYU are held back from the common filter because each value has to be
            // tried against both columns.
            if( "SYUI".equals(colid) ){
                syui = fv.getValue();
                continue;
            }
                
            if( "PSYU".equals(colid) ){
                psyu = fv.getValue();
                continue;
            }
                
            String pattern = IMFilterStringPart.mkExactMatchingFilter(fv.getValue(), false);                
            filters.setProperty(colid, pattern);
        }
            
        // Sorting by uid makes "the first deleted match" deterministic, and page size -1 returns
        // every match so no live duplicate is missed.
        tparams.setDefaultSort(new String[]{"a_SYUI"});
        tparams.setDefaultPageSize(-1);
        tdesc.setTableParams(tparams);
        tdesc.setFieldManager(fm);
                
        /*
        * Looking for studies
        */
        LinkedList<OrderInfo> matchingEntries = new LinkedList<OrderInfo>();
        // With no uid given, the remaining fields are matched exactly in a single query.
        if( syui == null && psyu == null ){
            tparams.setFilters(filters);
            OrderInfo.getMatchingOrders(matchingEntries, m_session, tb, tdesc);
        } else {
            /*
            * Need to check two ids: SYUI/PSYU. For each of them, search by SYUI, then by PSYU
            */
            if( syui != null ){
                Properties syuiFilters = new Properties(filters);
                String pattern = IMFilterStringPart.mkExactMatchingFilter(syui, false);
                syuiFilters.setProperty("SYUI", pattern);
                tparams.setFilters(syuiFilters);            
                OrderInfo.getMatchingOrders(matchingEntries, m_session, tb, tdesc);
                
                Properties psuiFilters = new Properties(filters);
                psuiFilters.setProperty("PSYU", pattern);
                tparams.setFilters(psuiFilters);            
                OrderInfo.getMatchingOrders(matchingEntries, m_session, tb, tdesc);                
            }
            
            if( psyu != null ){
                Properties syuiFilters = new Properties(filters);
                String pattern = IMFilterStringPart.mkExactMatchingFilter(psyu, false);
                syuiFilters.setProperty("SYUI", pattern);
                tparams.setFilters(syuiFilters);            
                OrderInfo.getMatchingOrders(matchingEntries, m_session, tb, tdesc);
                
                Properties psuiFilters = new Properties(filters);
                psuiFilters.setProperty("PSYU", pattern);
                tparams.setFilters(psuiFilters);            
                OrderInfo.getMatchingOrders(matchingEntries, m_session, tb, tdesc);                
            }
        }
                
        /*
        * Looking for a single live study
        */
        OrderInfo result = null;
        // A live entry always replaces a deleted one, and a second live entry raises an error.
        // With deleted A then live B, B is returned; with live B and live C, the call throws. A
        // record found by both the SYUI and PSYU queries is also seen twice.
        for( OrderInfo entry : matchingEntries )
        {           
            logger.debug("Next entry: " + entry.toString());
            
            if( entry.isDeleted() ){
                if( result == null )
                    result = entry;
                continue;
            }
            
            if( result != null && !result.isDeleted()){
                throw new WSException("Ambiguous order identifiers; multiple matching studies/orders were found");
            } else 
                result = entry;            
        }
        
        return result;
    }

    /*
    * Order identifiers coming in the request are converted into a string
    * in a predictable way; on a replica, the uid of a newly created order
    * is cached under this string.
    * 
    * @return A string to be used to store new order uid in the cache
    *         and also to check the cache.
    */
    String idsToString( RecordType identifiers )
    {
        // Returns null when there are no fields, which tells both callers to skip the replica
        // cache.
        if( identifiers.getField() == null || identifiers.getField().isEmpty())
            return null;

        try {
            // A TreeMap orders the fields by column id, so the same identifiers in any request
            // order give the same key, e.g. {ACCN=1, PAID=7}. A repeated column keeps its last
            // value.
            TreeMap<String, String> ids = new TreeMap<String, String>();
            for( FieldIDValuePairType fv : identifiers.getField() )
                ids.put(fv.getColid(), fv.getValue());
            return ids.toString();
        } catch( Throwable th ){
            return null;
        }
    }

    /*
    * Checks whether a new order cached under idString has propagated to the replica.
    * Returns an error response if it has not (or the check failed), otherwise NULL.
    */
    OrderResponse isAvailable( String idString )
    {
        if( idString == null )
            return null;

        String uid = NEW_ORDER_CACHE.get(idString);
        logger.debug("Recognized Order UID: " + uid);

        // An unknown key means this server did not create the order, so there is nothing to wait
        // for.
        if( uid == null )
            return null;

        try {

            /*
             * Checking if the study related to the new order has already propagated to the replica.
             */
            DBLDSRecord          record = new DBLDSRecord(TableEnum.STUDYTBL.getTableSQLName(), null);
            record.initFromDB( Arrays.asList( new String[]{ uid } ) );

            // Until replication arrives, the uid does not resolve to a live row, so the record
            // reads as deleted.
            if( record.isDeleted() ) {
                logger.debug("Order " + uid + " is not yet available at replica");
                return m_wsResponse.error(WSResponse.ErrorType.TRANSIENT, "Order did not yet propagate to replica",
                        logger);  // error -> repeat later
            }

            logger.debug("Order " + uid + " is available at replica");

            // Order is available at replica, removing it from the local cache
            NEW_ORDER_CACHE.invalidate(idString);
            return null;

        } catch( SQLException e ){
            logger.catching(e);
            return m_wsResponse.error(WSResponse.ErrorType.TRANSIENT,
                    "An error occurred while checking order at replica",
                    logger);
        }
    }
    
    public OrderResponse process()
    {
      logger.info("order request was received from " + m_clientIP);
      logRequest();
      
      if( !checkClient() )
        return m_wsResponse.error();
      
      try
      {
          String idString = null;
          // Only a server configured with Replica=yes uses the cache; elsewhere idString stays
          // null and nothing is cached.
          final boolean isReplica = "yes".equals(IMEnv.getConfigProperty(IMEnv.SELF_REC, "Replica", "no"));
          logger.debug("Is replica: " + isReplica);

          if( isReplica ){

              idString = idsToString(m_request.getOrderIdentifiers());
              logger.debug("ID String: " + idString);
              // This check must come before findOrder: an order not yet replicated would look
              // missing and be created a second time.
              OrderResponse rsp = isAvailable( idString );
              if( rsp != null )
                  return rsp; // New order is not yet available at the replica

          }

          m_orderInfo = findOrder(m_request.getOrderIdentifiers());
          
          String oper = m_request.getOper();
          boolean isNew = false;
          
          if( m_orderInfo == null )
          {
              logger.debug("No order/study has found");            
              
              // Any operation other than "update", including a missing one, creates a new order
              // when no match is found.
              if( "update".equals(oper)   ){
                  return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "No matching order was found", logger);
              } else
                  isNew = true;
          }
          else
          {
              logger.debug("Matching Order/Study: " +m_orderInfo.toString());
              if( "new".equals(oper) )
                  return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Order/Study already exists", logger);            
              
              // A study the caller may not see gets the same answer as a missing one, so its
              // existence is not revealed.
              if( !hasAccessToStudy(m_orderInfo.getUid()) )
                  return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "No matching order was found", logger);            
              
              if( m_orderInfo.isDeleted() )
                  return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Deleted order/study was found", logger);            
              
              // New orders can be modified
              if( m_orderInfo.getStatus() >= 0 )
                  return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Order already completed. Use Edit instead.", logger);            
          }
          
          if( "cancel".equals(oper) )
          {
              // Cancelling an order that does not exist is reported as success, so retried cancels
              // are harmless.
              if( m_orderInfo == null ){
                  logger.info("Cancel request for a non-existing order; return OK;");
              } else {
                  logger.info("Cancel order: "+m_orderInfo.getUid());
                  StudyToolbox.deleteOrder( m_orderInfo.getUid(), "ws:"+m_device.getId() );
              }              
          } else {
              /*
              * Creating new or updating an existing order
              * through SingleStudyDataSource
              */
              logger.info("Using datasource");
              SingleStudyDataSource dataSource = new SingleStudyDataSource(m_session, "pacsStudyEdit.Order");
              DcmLDSEntry ldsEntry = new DcmLDSEntry(m_session, dataSource);
              StudyLDSRecord record = ldsEntry.addStudyRecord(null);
              // Lock checking is turned off for this write.
              record.setCheckLock(false);
              int oldStatus = 0;
              if( isNew == false){
                  List<String> rowId = new LinkedList<String>();
                  rowId.add( m_orderInfo.getUid() );
                  record.initFromExisting(rowId);
                  oldStatus = m_orderInfo.getStatus();
              } else {
                  // Using -100 as the old status lets any negative status pass the backward check
                  // for a new order.
                  oldStatus = -100; // new orders can always be edited
              }
              Map<String, String> params = new HashMap<String, String >();
              // OrderData must be present here; a null list raises an exception that is reported
              // as a generic save error.
              for( FieldIDValuePairType fv : m_request.getOrderData().getField() )
              {
                  params.put(fv.getColid(), fv.getValue());
                  logger.debug("["+fv.getColid()+"]:='"+fv.getValue()+"'");
              }
              
              /* 
              * In case when a procedure code was provided as a separate argument of the web service call
              * it must be added to the parameters map.
              */
              CodedEntry pCode = m_request.getRequestedProcedureCode();
              if( pCode != null )
              {
                  // A bad procedure code only adds a warning; the order is still saved without
                  // RQPC.
                  try {
                      String codedValue = IMTypeCodedEntry.toFieldValue(
                              pCode.getValue(),
                              pCode.getScheme(),
                              pCode.getMeaning());
                  
                      params.put("RQPC", codedValue);
                      logger.debug("[RQPC]:='"+codedValue+"'");
                  } catch( Throwable th ){
                      m_wsResponse.addWarning("Processing requested procedure code failed");
                  }
              }
                  
              ldsEntry.getRootRecord().initFromMap(params);
              int newStatus = 0;
              try {
                  // A missing STAT defaults to "0" and an unparsable one leaves 0; both are then
                  // rejected as non-negative.
                  newStatus = Integer.parseInt(record.getCurrentValue("STAT", "0"));
              } catch( Throwable th ){ 
                  logger.debug(" Invalid new status: "+record.getCurrentValue("STAT",null));
              }
              if( newStatus >= 0 ){
                  return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Invalid order status: "+newStatus, logger);
              }
              // Status may only rise within the negative range: going from -5 to -3 is allowed,
              // from -3 to -5 is not.
              if( newStatus < oldStatus ){
                  return m_wsResponse.error(WSResponse.ErrorType.PERMANENT, "Order status cannot be set backward", logger);
              }
              logger.info("Calling "+ldsEntry.getClass().getCanonicalName()+".commit()");
              ldsEntry.commit();

              // After commit, the record pointer holds the uid, which is assigned even for a new
              // order.
              final String orderUid = (String) record.getRecPointer().m_rowIDs.get(0);
              logger.debug("UID of the order: " + orderUid);
              // Only new orders on a replica are cached, so a retried request waits until its
              // order has replicated.
              if( isReplica && isNew && orderUid != null && idString != null ){
                  logger.debug("Adding order UID "+orderUid + " to cache for " + idString);
                  NEW_ORDER_CACHE.put(idString, orderUid);
              }
          }
          
      }
      catch( WSException wsEx )
      {
        logger.error("WS Exception: " + wsEx.getMessage());
        m_wsResponse.addError( wsEx.getMessage() );
      }
      catch( Exception ex )
      {
          logger.catching(Level.ERROR, ex);
          m_wsResponse.addError("An error occurred while saving data (error executing command).");
      }
      
      // Warnings alone keep the response OK; any error added above turns it into an error
      // response.
      if( !m_wsResponse.isOK() ){
        logger.error("Order failed for request received from " + m_device.getId());
        return m_wsResponse.error();
      }
      
      logger.info("Sending OK response to " + m_device.getId());
      return (OrderResponse) m_wsResponse.ok();
    }
    
    protected boolean isPermitted()
    {
        // Every operation needs the Scheduling right, including cancel.
        return m_session.getRights().hasRight(PacsRight.Scheduling);
    }
}
