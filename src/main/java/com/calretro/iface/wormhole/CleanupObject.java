/*
 * Handles a request to clean up one object of a study as a WormholeOperation. processParams copies
 * and logs the Study and Object fields, returns an error response if either is null, and returns
 * null otherwise. doJob then asks the shared Wormhole to clean up the object with the caller's
 * session and device. A stored transaction answer of OK maps back to a success response, and the
 * response's result string is what gets saved as the answer.
 */
package com.calretro.iface.wormhole;

import com.calretro.pacs.wormhole.Wormhole;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CleanupObject extends WormholeOperation<CleanupObjectResponse> {
    private static final Logger logger = LogManager.getLogger( CleanupObject.class );

    CleanupObjectRequest request;
    String study;
    String object;

    public CleanupObject( WebServiceContext wsContext, CleanupObjectRequest request ) {
        super( wsContext, request.getTransaction(), CleanupObjectResponse.class );
        this.request = request;
    }

    @Override
    CleanupObjectResponse processParams() {
        logger.info( "CleanupObject request was received from " + clientIP );
        logParam( logger, transactionID, "Transaction ID" );

        study = request.getStudy();
        object = request.getObject();
        logParam( logger, study, "Study" );
        logParam( logger, object, "Object" );

        // Only null is rejected here, so an empty Study or Object passes.
        if( study == null || object == null )
            return responseBuilder.error( "A mandatory parameter is missing (Study or Object)", logger );
        return null;
    }

    @Override
    CleanupObjectResponse doJob() {
        // Unlike CleanupStudy, this call also passes the session.
        if( Wormhole.getWormhole().cleanupObject( session, device, study, object ) )
            return responseBuilder.ok();
        return responseBuilder.error();
    }

    @Override
    CleanupObjectResponse fromTransactionAnswer( String answer ) {
        // Any answer other than OK yields null, not an error response.
        if( WormholeResponse.ResultCode.OK.name().equals( answer ) )
            return responseBuilder.ok();
        return null;
    }

    @Override
    String toTransactionAnswer( CleanupObjectResponse result ) {
        return result.getResult();
    }

}
