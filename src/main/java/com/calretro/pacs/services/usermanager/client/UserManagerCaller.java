/*
 * Tells the connector how to reach the user manager for ModuleType.USERMANAGER: through a facade
 * set with setLocal, an RMI client built from a registry host and port, or a debug facade wrapping
 * another facade.
 */
package com.calretro.pacs.services.usermanager.client;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.services.usermanager.client.interfaces.debug.UserManagerFacadeDebug;
import com.calretro.pacs.services.usermanager.client.interfaces.rmi.UserManagerFacadeRMIClient;

public class UserManagerCaller implements Caller<UserManagerFacade>
{
	private UserManagerFacade userManagerFacade = null;

	public void setLocal(UserManagerFacade userManagerFacade)
	{
		this.userManagerFacade = userManagerFacade;
	}

	public ModuleType getModuleType()
	{
		return ModuleType.USERMANAGER;
	}

	@Override
	public UserManagerFacade getLocal()
	{
		// Null until setLocal has been called.
		return userManagerFacade;
	}

	@Override
	public UserManagerFacade createRmiFacade(String rmiRegistryHost, int rmiRegistryPort)
	{
		return new UserManagerFacadeRMIClient(rmiRegistryHost, rmiRegistryPort);
	}

	@Override
	public UserManagerFacade createDebugFacade(UserManagerFacade f)
	{
		// Each call wraps f in a new debug facade.
		return new UserManagerFacadeDebug(f);
	}
}
