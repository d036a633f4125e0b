/*
 * Runs the licensing service as its own process and registers a shutdown hook that stops the RMI
 * publisher before the service. A failure while starting or stopping prints the stack trace and
 * exits with status 1.
 */
package com.calretro.pacs.services.licensing.service;

import com.calretro.pacs.connector.RMIPublisher;

public class Standalone {

	public static void main(String[] args) {
		try {
			System.out.print("Creating Licensing ... ");
			LicensingService.Start();
			System.out.println("ok");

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
