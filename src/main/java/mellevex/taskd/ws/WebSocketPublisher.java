/*
 * Starts one embedded Jetty server that exposes the task WebSocket servlet at /taskd. getInstance
 * loads a default configuration and a site configuration once and passes both to the constructor.
 * The constructor finds this machine's host entry, reads its WebSocket port, and starts the
 * server. stop shuts the server down and waits for its threads.
 */
package mellevex.taskd.ws;

import com.calretro.pacs.common.interfaces.TaskdFacade;
import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.config.ConnectorConfigException;
import com.calretro.pacs.connector.config.HostConfig;
import com.calretro.pacs.connector.config.MachineConfig;
import com.calretro.pacs.connector.config.SystemConfig;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class WebSocketPublisher {

    /**
     * The servlet is mapped to this path under the root context.
     */
    private static final String SERVICE_URL = "/taskd";
    private static WebSocketPublisher publisher;

    private Server jettyServer;
    private ServletContextHandler rootContextHandler;
    private TaskdFacade taskdFacade;

    /**
     * Synchronized so that concurrent first calls create only one publisher. Configuration is
     * loaded and the server started only on the first successful call; if construction throws, the
     * field stays null and a later call tries again.
     */
    public static synchronized WebSocketPublisher  getInstance() throws ConnectorConfigException, Exception {
        if (publisher == null) {
            SystemConfig defaultConfig = SystemConfig.load("/home/medsrv/component/classes/com/calretro/pacs/connector/config/xml/modules.xml", true);
            SystemConfig config = SystemConfig.load("/home/medsrv/var/conf/modules.xml", false);
            publisher = new WebSocketPublisher(defaultConfig, config);
        }

        return publisher;
    }

    protected WebSocketPublisher(SystemConfig defaultConfig, SystemConfig config) throws Exception {
        // The machine id defaults to 'local' and the host name to an empty string when the system
        // properties are absent.
        String myMachineId = System.getProperty("pacs.self.machine", "local");
        String myHostName = System.getProperty("pacs.self.host", "");

        Integer webSocketPort = null;
        MachineConfig selfMachine;
        // The site configuration is consulted first, falling back to the defaults only when it has
        // no entry for this machine. The host lookup then uses whichever machine entry was found,
        // with no further fallback.
        if (config != null) {
            selfMachine = config.findMachine(myMachineId);
            if (selfMachine == null) {
                selfMachine = defaultConfig.findMachine(myMachineId);
            }
        } else {
            selfMachine = defaultConfig.findMachine(myMachineId);
        }
        if (null != selfMachine) {
            HostConfig selfHost = selfMachine.findHost(myHostName);
            if (null != selfHost) {
                webSocketPort = selfHost.getWebSocketPort();
            }
        }
        // Without a port the constructor throws, so getInstance propagates the error and no server
        // is started.
        if (null == webSocketPort) {
            throw new ConnectorException("No WebSocket port is found for machine (" + myMachineId + ") / host (" + myHostName + ") in configuration!");
        }

        jettyServer = new Server();

        ServerConnector connector = new ServerConnector(jettyServer);
        connector.setPort(webSocketPort);
        jettyServer.addConnector(connector);

        // SESSIONS turns on HTTP session support for the servlet context.
        rootContextHandler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        rootContextHandler.setContextPath("/");
        jettyServer.setHandler(rootContextHandler);

        // Jetty instantiates the servlet from this class registration.
        rootContextHandler.addServlet(MyWebSocketServlet.class, SERVICE_URL);

        // The server is already listening when the constructor returns.
        jettyServer.start();
    }

    /**
     * Stops the server, then join waits for its threads to finish. Any exception is printed and
     * not rethrown.
     */
    public void stop() {
        try {
            jettyServer.stop();
            jettyServer.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TaskdFacade getLocalTaskdFacade() {
        return taskdFacade;
    }

}
