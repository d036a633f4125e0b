/*
 * Jetty WebSocket servlet whose configure registers TaskdWebSocket, so the factory creates
 * TaskdWebSocket instances for WebSocket connections on this servlet.
 */
package mellevex.taskd.ws;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class MyWebSocketServlet extends WebSocketServlet {
	private static final long serialVersionUID = -7188304001268812669L;

	@Override
	public void configure(WebSocketServletFactory factory) {
		factory.register(TaskdWebSocket.class);
	}
}
