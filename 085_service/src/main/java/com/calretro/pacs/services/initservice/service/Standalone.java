/*
 * Builds an InitService and registers a JVM shutdown hook that calls its stop method, printing
 * progress to standard output. A failure while creating the service, or one thrown by stop inside
 * the hook, prints its stack trace and exits with status 1.
 */
package com.calretro.pacs.services.initservice.service;

public class Standalone {
    
    public static void main(String[] args) {
        
        try {
            System.out.print("Creating InitService ... ");
            final InitService service = new InitService();
            System.out.println("ok");
            
            Runtime.getRuntime().addShutdownHook(new Thread() {

                @Override
                public void run() {
                    System.out.print("Stopping ...");

                    try {
                        service.stop();
                    } catch (Exception ex) {
                        System.out.println("failed, because:");
                        ex.printStackTrace();
                        System.exit(1);
                    }

                    System.out.println("ok");
                }
            });

        } catch (Exception ex) {
            System.out.println("failed, because:");ex.printStackTrace();
            System.exit(1);
        }
    }
}
