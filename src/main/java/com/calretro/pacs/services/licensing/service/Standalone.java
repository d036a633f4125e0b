/*
 * Starts the licensing service from the command line, then registers a JVM shutdown hook that
 * stops the RMI publisher and then the service. A startup failure prints its stack trace and exits
 * with status 1, while a shutdown failure is only printed.
 */
package com.calretro.pacs.services.licensing.service;

import com.calretro.pacs.connector.RMIPublisher;

public class Standalone {
    /**
     * Creates a new Standalone object.
     */
    public Standalone() {
    }

    public static void main(String[] args) {
        try {
            System.out.print("Creating Licensing ... ");
            LicensingService.Start();
            System.out.println("ok");
            // The hook is registered only after Start succeeds, so a failed start never triggers
            // Stop.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                    @Override
                    public void run() {
                        System.out.print("Stopping ...");

                        try {
                            RMIPublisher.getInstance().stop();
                            LicensingService.Stop();
                        } catch (Exception ex) {
                            System.out.println("failed, because:");
                            ex.printStackTrace();
                        }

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
