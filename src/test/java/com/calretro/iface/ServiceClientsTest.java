package com.calretro.iface;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.calretro.iface.edgesync.EdgeSyncService;
import com.calretro.iface.epdevel.DevelService;
import com.calretro.iface.epoutbound.OutboundService;
import com.calretro.iface.epws.APIService;
import com.calretro.iface.mcs.MCSService;
import com.calretro.iface.wormhole.WormholeService;

/** The web-service clients read their WSDL from the classpath and find the service and port they ask for in it. */
public class ServiceClientsTest
{
    @Test
    public void clientsGetTheirPortsFromTheBundledWsdl()
    {
        assertNotNull(new DevelService().getDevelPort());
        assertNotNull(new EdgeSyncService().getEdgeSyncPort());
        assertNotNull(new OutboundService().getOutboundPort());
        assertNotNull(new APIService().getAPISoapPort());
        assertNotNull(new MCSService().getMCSPort());
        assertNotNull(new WormholeService().getWormholePort());
    }
}
