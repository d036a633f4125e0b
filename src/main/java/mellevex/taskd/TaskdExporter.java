package mellevex.taskd;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.common.interfaces.rmi.TaskdFacadeRMI;
import com.calretro.pacs.common.interfaces.rmi.TaskdFacadeRMIServer;
import com.calretro.pacs.connector.Exporter;

import java.rmi.Remote;

/**
 * Publishes the task daemon's facade in the RMI registry, under the name its RMI clients look up.
 */
public class TaskdExporter implements Exporter<TaskdFacade> {
    private TaskdFacade facade;

    public TaskdExporter(TaskdFacade facade) {
        this.facade = facade;
    }

    @Override
    public Remote createRMIImpl() {
        return new TaskdFacadeRMIServer(facade);
    }

    @Override
    public String getRegistryName() {
        return TaskdFacadeRMI.RegistryName;
    }
}
