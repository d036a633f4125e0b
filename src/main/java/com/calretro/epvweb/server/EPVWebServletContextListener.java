package com.calretro.epvweb.server;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class EPVWebServletContextListener  implements ServletContextListener {
	
	// This method is invoked when the Web Application
	// has been removed and is no longer able to accept
	// requests
	public void contextDestroyed(ServletContextEvent event){
	}

	// This method is invoked when the Web Application
	// is ready to service requests
	public void contextInitialized(ServletContextEvent event){
	}
}
