/*
 * Publishes one RmiSubstituteIface remote object in the RMI registry on the local host, under the
 * name EradRmiSubstituteIface. The registry port is read from the RMIREGISTRY_PORT environment
 * value. main exports and binds the object with retries, stop removes the binding, and remote
 * invalidatePhonebook calls go to RmiSubstitutePhoneBook.
 */
package mellevex.taskd;

import com.calretro.rmisubstitute.iface.RmiSubstitutePhoneBook;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

public class RmiSubstituteIfaceObject implements RmiSubstitutePhoneBook.RmiSubstituteIface {
    static RmiSubstituteIfaceObject m_obj;

    public static void main(String[] args) {
        if (TaskToolbox.isInTaskdVM()) {
            RmiSubstitutePhoneBook.initPeersPhonebookUpdate();
        }

        boolean success = false;
        // Wait in milliseconds after a failed attempt. It doubles through 1000, 2000, 4000 and
        // 8000, so the loop makes at most four attempts and sleeps up to 15 seconds in total.
        int i = 1000;
        Exception e = null;
        // retry binding with doubling wait time
        while (!success && i < 8001) {
            try {
                m_obj = new RmiSubstituteIfaceObject();
                // Port 0 lets the RMI runtime choose the listening port of the exported object.
                RmiSubstitutePhoneBook.RmiSubstituteIface stub = (RmiSubstitutePhoneBook.RmiSubstituteIface) UnicastRemoteObject.exportObject(m_obj, 0);
                Registry registry = LocateRegistry.getRegistry("127.0.0.1",
                        Integer.parseInt(IMEnvBase.getEnv("RMIREGISTRY_PORT")));
                // bind fails if the name is already bound, and that failure is retried like any
                // other exception, including a non-numeric port value.
                registry.bind("EradRmiSubstituteIface", stub);
                success = true;
            } catch (Exception e2) {
                Helper.ERRORLOG("RMI binding failed, try again i=" + i);
                e = e2;
                try {
                    Thread.sleep(i);
                } catch (InterruptedException ix) {
                    // fall through
                }
                i *= 2;
            }
        }
        // e is set here, because the loop runs at least once and every pass without success stores
        // its exception.
        if (!success) Helper.ERRORLOG("NewTaskd remote RmiSubstituteIface (1)", "Exception: "+e.toString());
    }

    public static void stop() {
        try {
            Registry registry = LocateRegistry.getRegistry("127.0.0.1",
                    Integer.parseInt(IMEnvBase.getEnv("RMIREGISTRY_PORT")));
            registry.unbind("EradRmiSubstituteIface");
        } catch (Exception e3) {
            Helper.ERRORLOG("NewTaskd remote RmiSubstituteIface stop", "Exception: "+e3.toString());
        }
    }

    @Override
    public void invalidatePhonebook(String peer) throws RemoteException {
        RmiSubstitutePhoneBook.invalidatePhonebook(peer);
    }
}
