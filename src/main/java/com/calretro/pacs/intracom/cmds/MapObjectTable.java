/*
 * Touches the object cache of one study through the registration database, locally or through a
 * mapObjectTable call to a remote peer, and returns whether the touch succeeded.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.intracom.generated.MapObjectsRequest;
import com.calretro.pacs.intracom.generated.MapObjectsResponse;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.exception.IMException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MapObjectTable extends ICCommand<Boolean> {

    static Logger logger = LogManager.getLogger(MapObjectTable.class);
    String m_study;


    public MapObjectTable(String study) {
        m_study = study;
    }

    @Override
    public Boolean runLocal() throws Exception {
        logger.debug("runLocal for " + m_study);
        boolean returnValue = false;
        // Try-with-resources releases the connector after the touch. An IMException from opening,
        // touching or closing is logged and turned into false, while any other exception reaches
        // the caller.
        try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
            returnValue = rdbc.oDB().touchObjCache(m_study);
        } catch (IMException e) {
            logger.error("MapObjectTable exception: " + e.toString());
            returnValue = false;
        }
        return returnValue;
    }

    @Override
    protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception  {
        logger.debug("runRemote for " + m_study);
        // The remote result is the peer's own touch outcome.
        MapObjectsRequest request = MapObjectsRequest.newBuilder().setStudy(m_study).build();
        MapObjectsResponse response = blockingStub.mapObjectTable(request);
        return response.getResult();
   }
}
