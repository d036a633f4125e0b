/*
 * Supplies TaskdFacade instances to the connector: a locally registered implementation, a new RMI
 * client for a given registry host and port, or a debug wrapper around another facade.
 */
package com.calretro.pacs.common.interfaces;

import com.calretro.pacs.common.interfaces.debug.TaskdFacadeDebug;
import com.calretro.pacs.common.interfaces.rmi.TaskdFacadeRMIClient;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.config.ModuleType;

public class TaskdCaller implements Caller<TaskdFacade> {

    /**
     * Stays null until setLocal is called, so getLocal returns null before registration.
     */
    private TaskdFacade taskdFacade = null;

    /**
     * Storing local instance of TaskdFacade implementation
     * @param taskdFacade
     */
    public void setLocal(TaskdFacade taskdFacade) {
        this.taskdFacade = taskdFacade;
    }

    public ModuleType getModuleType() {
        return ModuleType.TASKD;
    }

    /**
     * returns local instance to TaskdFacade implementation
     * @return - local instance to Taskd
     */
    @Override
    public TaskdFacade getLocal() {
        return taskdFacade;
    }

    @Override
    public TaskdFacade createRmiFacade(String rmiRegistryHost, int rmiRegistryPort) {
        // Every call builds a separate client; no instance is cached here.
        return new TaskdFacadeRMIClient(rmiRegistryHost, rmiRegistryPort);
    }

    @Override
    public TaskdFacade createDebugFacade(TaskdFacade facade) {
        return new TaskdFacadeDebug(facade);
    }

}
