/*
 * Builds one TableBroker when constructed and returns it from getLocal. createRmiFacade ignores
 * the host and port and also returns that local instance, and createDebugFacade returns its
 * argument unchanged.
 */
package com.calretro.pacs.app.broker.table;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.config.ModuleType;

/**
 * Gives all other modules a way to access the tableBroker.
 *
 */
public class TableBrokerCaller implements Caller<TableBrokerFacade>{

	private TableBrokerFacade tableBrokerFacade = new TableBroker();;
	
	public ModuleType getModuleType(){
		return ModuleType.TABLEBROKER;
	}
	
	@Override
	public TableBrokerFacade getLocal() {
		return tableBrokerFacade;
	}

	@Override
	public TableBrokerFacade createRmiFacade(String rmiRegistryHost, int rmiRegistryPort){
		return getLocal(); 
	}
		
	@Override
	public TableBrokerFacade createDebugFacade(TableBrokerFacade facade) {
		return facade;
	}
}
