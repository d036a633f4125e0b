/*
 * Command-line entry point that starts a ServiceObserver and registers a JVM shutdown hook that
 * stops it. If start throws, the process exits with status 1 and no hook is registered.
 */
package com.calretro.pacs.services.serviceobserver.service;

public class Standalone {


    public static void main(String[] args) {
        try {
            System.out.print("Creating ServiceObserver ... ");
            ServiceObserver observer = new ServiceObserver();
            observer.start();
            System.out.println("ok");

            // The hook runs when the JVM shuts down, for example on SIGTERM, and cancels the
            // observer's ping timer.
            Runtime.getRuntime().addShutdownHook(new Thread() {

                @Override
                public void run() {
                    System.out.print("Stopping ...");
                    try {
                        observer.stop();
                    } catch (Exception ex) {
                        System.out.println("failed, because:");
                        ex.printStackTrace();
                        System.exit(1);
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
