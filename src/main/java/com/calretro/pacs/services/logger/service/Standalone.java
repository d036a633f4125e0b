/*
 * Command-line entry that creates and starts a Logger, then registers a shutdown hook that stops
 * it when the JVM exits. A failure in either start or stop prints the stack trace and exits with
 * status 1.
 */
package com.calretro.pacs.services.logger.service;

public class Standalone {
	public static void main(String[] args){
		try {
			System.out.print("Creating Logger ... ");
			
			final Logger logger = new Logger();
			logger.start();
			
			System.out.println("ok");
			
			Runtime.getRuntime().addShutdownHook(new Thread (){
				public void run(){
					System.out.print("Stopping ...");
					try{
						logger.stop();
					} catch (Exception ex){
						System.out.println("failed, because:");
	    	        	ex.printStackTrace();
	    	        	
	    	        	System.exit(1);
					}			
					System.out.println("ok");
				}
			});
		} catch (Exception ex){
			System.out.println("failed, because:");
        	ex.printStackTrace();
        	
        	System.exit(1);
        }
	}
}
