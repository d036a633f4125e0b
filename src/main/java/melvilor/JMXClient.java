/*
 * Attaches to a local JVM by process ID and prints over JMX either a full thread dump or the
 * session list of the envelope MBean. args[0] is the process ID, and args[1] optionally names an
 * Operation. A missing or unknown name falls back to the thread dump. The JMX address is read from
 * the target's agent properties, and the local management agent is started first if none is
 * published.
 */
package melvilor;

import com.sun.tools.attach.VirtualMachine;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JMXClient {
	
	/**
	 * args[1] must match a constant name exactly, since valueOf is case-sensitive.
	 */
	public enum Operation {GetThreadInfo, GetEnvelopeInfo};
	
	public static void main(String[] args) throws Exception {
		
		String PID = args[0];
		
		Operation operation = null;
		
		// Catches both a missing args[1] and an unknown name.
		try { operation = Operation.valueOf(args[1]); }
		catch ( Exception e ) { operation = Operation.GetThreadInfo; }
		
		VirtualMachine vm = VirtualMachine.attach(PID);
		
		String connectorAddressStr = "com.sun.management.jmxremote.localConnectorAddress";
		String connectorAddress    = vm.getAgentProperties().getProperty(connectorAddressStr);
		
		/* If it is not running, start local management agent here */

		if ( connectorAddress == null ) {
			// Starting the agent publishes the local connector address, which is then read again.
			vm.startLocalManagementAgent();
			connectorAddress = vm.getAgentProperties().getProperty(connectorAddressStr);
		}
		
		JMXServiceURL url                   = new JMXServiceURL(connectorAddress);            
		JMXConnector jmxc                   = JMXConnectorFactory.connect(url, null);                
		MBeanServerConnection mbsc          = jmxc.getMBeanServerConnection();
		ThreadMXBean     mbeanProxy         = JMX.newMXBeanProxy(mbsc, new ObjectName(ManagementFactory.THREAD_MXBEAN_NAME), ThreadMXBean.class);
		
		switch ( operation ) {
			case GetEnvelopeInfo: {
				System.out.println("Envelopes and sessions in the memory:");
				String[] sessions = 
						(String[]) mbsc.getAttribute(new ObjectName("PACS:type=EnvelopeInfoMBean"), "Sessions");
				if ( sessions != null ) {
					System.out.println(String.join(",", sessions));
				}
				break;
			}
			default: {
				// A maximum depth of 0 yields ThreadInfo objects with no stack frames.
				ThreadInfo[] threads = mbeanProxy.dumpAllThreads(true, true, 0);
				
				if ( threads != null ) {
					for ( ThreadInfo ti : threads ) {
						if ( ti != null ) 
							System.out.println(ti.toString());
					}
				}
			}
		}
		
		// Reached only when no earlier call threw.
		jmxc.close();
	}
}
