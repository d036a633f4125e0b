/*
 * InitService is created and started first, and only after start returns is the shutdown hook
 * added.
 */
package com.calretro.pacs.services.initservice.service;

/**
 * Runs InitService as a standalone process and stops it on JVM shutdown.
 */
public class Standalone {

    public static void main(String[] args) {
        try {
            System.out.print("Creating InitService ... ");
            final InitService service = new InitService();
            service.start();
            System.out.println("ok");

            // The hook runs when the JVM shuts down and stops the same service instance that main
            // started.
            Runtime.getRuntime().addShutdownHook(
                new Thread() {
                    public void run() {
                        System.out.print("Stopping ...");
                        try {
                            service.stop();
                        }
                        catch(Exception ex) {
                            System.out.println("failed, because:");
                            ex.printStackTrace();
                        }

                        // Runs whether or not stop threw, so after a failure "ok" follows the
                        // stack trace.
                        System.out.println("ok");
                    }
                }
            );

        } catch(Exception ex) {
            System.out.println("failed, because:");
            ex.printStackTrace();
            // Any exception from creating, starting or hooking the service ends the process with
            // exit status 1.
            System.exit(1);
        }
    }
}
