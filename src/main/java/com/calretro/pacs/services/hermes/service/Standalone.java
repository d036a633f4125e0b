/*
 * Starts the Hermes service from the command line and registers a JVM shutdown hook that later
 * stops the RMI publisher and then the service. If startup throws, the error is printed and the
 * JVM exits with status 1.
 */
package com.calretro.pacs.services.hermes.service;

import com.calretro.pacs.connector.RMIPublisher;

public class Standalone {

    public static void main(String[] args)
    {
        try {
            System.out.print("Creating Hermes ... ");
            HermesService.Start();
            System.out.println("ok");

            // Registered only after Start returns without an exception, so a failed startup never
            // installs this hook.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run()
                {
                    System.out.print("Stopping ...");

                    try {
                        // stop  RMI publisher first
                        RMIPublisher pub = RMIPublisher.getInstance();
                        pub.stop(); // stops RMI publisher

                        HermesService.Stop();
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
            System.exit(1); //  an abnormal startup always terminates the Java virtual machine
        }
    }

}
