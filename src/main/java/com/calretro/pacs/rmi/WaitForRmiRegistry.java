package com.calretro.pacs.rmi;

import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Try to lookup the rmi service to confirm the rmi service has been started.
 * An exit value of 0 means the rmi service is started while 1 means the rmi
 * service failed to start.
 */
public class WaitForRmiRegistry
{
	public static void main(String[] arguments)
	{
		String host = "localhost";
		int    port = Registry.REGISTRY_PORT;
		
		int retryCount = 10;
		
		// Try to load up a the rmi registy every two seconds in order to verify
		// that the rmi registry is ready, if not the retry count will offer a 
		// back out so that the loop does not continue until the end of time.
		while (retryCount > 0)
		{
			try
			{
				// Creating the stub does not contact the registry, so list() is the call that
				// actually proves it answers.
				Registry registry = LocateRegistry.getRegistry(host, port);
				
				// Try to access the Registry by calling the list() method. 
				// If the rmi registry is up an running this list of bindings 
				// will be returned, we just want to call this method as confirmation
				// that we can talk to the rmi registry.
				registry.list();
				// Our work is done.
				break;
			}
			catch (ConnectException connectExp)
			{
				// Refused connection means not up yet; keep retrying.
				System.err.println("Waiting for Rmi Registry...");
			}
			catch (RemoteException remoteExp)
			{
				// Any other remote failure is treated as fatal rather than retried.
				System.err.println("RemoteException encountered: " + remoteExp.toString());
				System.exit(1);
			}
			
			// The rmi registry is not started yet, so lets sleep and try again.
			retryCount--;
		
			try
			{
				final long SLEEP_TIME = 2 * 1000L; // two seconds.
				Thread.sleep(SLEEP_TIME);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				System.exit(1);
			}
		}
		
		// All retries used up without reaching the registry.
		if (retryCount == 0)
		{
			System.err.println("Rmi Registry is not ready.");
			System.exit(1);
		}
		
		System.out.println("Rmi Registry is ready.");
	}
}
