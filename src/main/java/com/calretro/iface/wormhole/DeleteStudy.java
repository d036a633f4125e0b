/*
 * Handles a study deletion request. processParams reads Study, Folder and Oper and requires Study
 * and Oper. For INVALIDATE it also requires a non-empty date and time. doJob maps the requested
 * mode to a PermanentDeleteOper, hands everything to the shared Wormhole, and turns its boolean
 * into an ok or error response. A stored OK answer becomes a success response again, and the
 * result string is what gets saved as the answer.
 */
package com.calretro.iface.wormhole;

import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.PermanentDeleteOper;
import com.calretro.pacs.wormhole.Wormhole;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteStudy extends WormholeOperation<DeleteStudyResponse> {
    private static final Logger logger = LogManager.getLogger( DeleteStudy.class );

    DeleteStudyRequest request;
    String study;
    String folder;
    DeleteOper oper;
    /**
     * These are filled only for INVALIDATE. For other modes they stay null and are passed to
     * deleteStudy as null.
     */
    String invalidateDate;
    String invalidateTime;

    public DeleteStudy( WebServiceContext wsContext, DeleteStudyRequest request ) {
        super( wsContext, request.getTransaction(), DeleteStudyResponse.class );
        this.request = request;
    }

    @Override
    DeleteStudyResponse processParams() {
        logger.info( "DeleteStudy request was received from " + clientIP );
        logParam( logger, transactionID, "Transaction ID" );

        study = request.getStudy();
        // Folder is optional and may be null when it is passed to deleteStudy.
        folder = request.getFolder();
        oper = request.getOper();
        logParam( logger, study, "Study" );
        logParam( logger, folder, "Folder" );
        logParam( logger, oper, "Oper" );

        if( study == null || oper == null )
            return responseBuilder.error( "A mandatory parameter is missing (Study or Oper)", logger );

        // Only INVALIDATE reads the date and time from the request. For other modes any values
        // that were sent are ignored.
        if( oper == DeleteOper.INVALIDATE ) {
            invalidateDate = request.getInvalidateDate();
            invalidateTime = request.getInvalidateTime();
            logParam( logger, invalidateDate, "Invalidate Date" );
            logParam( logger, invalidateTime, "Invalidate Time" );

            // Unlike Study, empty strings are rejected here too. The null checks come first, so
            // isEmpty is never called on null.
            if( invalidateDate == null || invalidateTime == null || invalidateDate.isEmpty() || invalidateTime.isEmpty() )
                return responseBuilder.error( "Missing or empty invalidate date/time for invalidate", logger );
        }

        return null;
    }

    @Override
    DeleteStudyResponse doJob() {
        // REGULAR has no case, so it reaches deleteStudy with obsMode still null. For example,
        // oper REGULAR gives null and oper NUKE gives PermanentDeleteOper.NUKE.
        PermanentDeleteOper obsMode = null;
        switch( oper ) {
            case INVALIDATE:
                obsMode = PermanentDeleteOper.INVALIDATE;
                break;
            case NUKE:
                obsMode = PermanentDeleteOper.NUKE;
                break;
            case OBSOLETE:
                obsMode = PermanentDeleteOper.OBSOLETE;
                break;
        }

        if( Wormhole.getWormhole().deleteStudy( device, study, folder, obsMode, invalidateDate, invalidateTime ) )
            return responseBuilder.ok();
        return responseBuilder.error();
    }

    @Override
    DeleteStudyResponse fromTransactionAnswer( String answer ) {
        // Any answer other than OK yields null, not an error response.
        if( WormholeResponse.ResultCode.OK.name().equals( answer ) )
            return responseBuilder.ok();
        return null;
    }

    @Override
    String toTransactionAnswer( DeleteStudyResponse result ) {
        return result.getResult();
    }

}
