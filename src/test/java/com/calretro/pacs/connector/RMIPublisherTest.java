/*
 * Starts a real RMI registry on a free local port and has an RMIPublisher bind two remote objects
 * into it. One of them is then unbound outside the publisher, and the test checks that stop leaves
 * no name bound.
 */
package com.calretro.pacs.connector;

import static org.junit.Assert.assertArrayEquals;

import com.calretro.pacs.connector.config.MachineConfig;
import com.calretro.pacs.connector.config.SystemConfig;

import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

/**
 * The service controller and the web application each export their own settings service under
 * one name; whichever stops second finds it unbound and still withdraws the rest of its exports.
 */
public class RMIPublisherTest
{
    private static Exporter<Remote> exporter(final String name)
    {
        return new Exporter<Remote>() {
            public Remote createRMIImpl() { return new Remote() {}; }
            public String getRegistryName() { return name; }
        };
    }

    @Test
    public void stopWithdrawsEveryExportWhenAnotherProgramUnboundOne() throws Exception
    {
        int port;
        // Port 0 lets the system pick a free port; the socket closes before the registry binds
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Registry registry = LocateRegistry.createRegistry(port);
        try {
            RMIPublisher publisher = new RMIPublisher(
                    new SystemConfig().addMachine(new MachineConfig("local", "127.0.0.1", null, port)), null);
            publisher.export(exporter("SettingsFacade"));
            publisher.export(exporter("HermesFacade"));
            registry.unbind("SettingsFacade");

            publisher.stop();

            assertArrayEquals(new String[0], registry.list());
        } finally {
            // Passing true unexports the registry even with calls in progress, freeing the port.
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
