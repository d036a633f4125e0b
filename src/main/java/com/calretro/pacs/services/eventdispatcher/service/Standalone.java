/*
 * Starts the event dispatcher service as a standalone process and registers a shutdown hook. The
 * hook stops the RMI publisher first and the dispatcher second. If startup fails, the error is
 * printed and the process exits with status 1.
 */
package com.calretro.pacs.services.eventdispatcher.service;

import com.calretro.pacs.connector.RMIPublisher;

public class Standalone {

    public static void main(String[] args) {
        try {
            System.out.print("Creating EventDispatcher ... ");
            EventDispatcherService.Start();
            System.out.println("ok");

            // main returns right after this. The five sender threads, which are non-daemon
            // threads, keep the JVM alive until it is shut down.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    System.out.print("Stopping ...");
                    try {
                        RMIPublisher.getInstance().stop();
                        EventDispatcherService.Stop();
                    } catch (Exception ex) {
                        System.out.println("failed, because:");
                        ex.printStackTrace();
                    }
                    // This prints "ok" even after the failure message, because it follows the
                    // catch.
                    System.out.println("ok");
                }
            });
        } catch (Exception ex) {
            System.out.println("failed, because:");
            ex.printStackTrace();
            System.exit(1);
        }
    }
}
