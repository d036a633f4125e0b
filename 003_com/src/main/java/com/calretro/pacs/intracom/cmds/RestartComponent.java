/*
 * Restarts a named component by running its ctrl script with stop and then start, either on this
 * host or through a componentRestart call to a remote peer. The local path resolves the script
 * under HOME/component and refuses names that would place it outside that directory or on the
 * directory's own ctrl.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.ComponentRestartRequest;
import com.calretro.pacs.intracom.generated.IntraComGrpc;

import mellevex.imsession.IMEnvBase;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RestartComponent extends ICCommand<Boolean> {
    static Logger logger = LogManager.getLogger(RestartComponent.class);
    String component;

    public RestartComponent(String component) {
        this.component = component;
    }

    /**
     * Runs the referenced component's ctrl script (and redirects the output)
     * @param ctrl - path.scriptname
     * @param cmd - start, stop, etc
     * @return exit value from the process
     */
    int runCtrl(String ctrl, String cmd) throws IOException, InterruptedException {
        logger.info(String.format("%s component %s", cmd, component));
        // Both output streams are discarded, so the caller sees only the exit code; waitFor blocks
        // until the script exits.
        Process pStop = new ProcessBuilder(ctrl, cmd)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start();
        int exitCode = pStop.waitFor();
        pStop.destroy();
        return exitCode;
    }

    @Override
    public Boolean runLocal() throws Exception {
        logger.debug("runLocal for " + component);
        String componentDir = IMEnvBase.getEnv("HOME") + "/component";
        String ctrl = componentDir + "/" + component + "/ctrl";
        Path base = Paths.get(componentDir).toAbsolutePath().normalize();
        Path ctrlPath = Paths.get(ctrl).toAbsolutePath().normalize();
        // Normalising first catches names like ../x that climb out of the base. The second test
        // rejects names such as an empty string or a single dot, which resolve to
        // HOME/component/ctrl itself.
        if (!ctrlPath.startsWith(base) || ctrlPath.equals(base.resolve("ctrl"))) {
            logger.warn("Invalid component name: " + component);
            return Boolean.FALSE;
        }
        // The stop exit code is not checked. After a two-second pause, the start exit code alone
        // decides the result, with 0 meaning TRUE.
        runCtrl(ctrl, "stop");
        Thread.sleep(2000);
        return 0 == runCtrl(ctrl, "start");
    }

    @Override
    protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
        logger.debug("runRemote for " + component);
        return blockingStub.componentRestart(ComponentRestartRequest.newBuilder().setComponent(component).build()).getResult();
    }
}
