/*
 * Command-line check of the local RMI registry. It lists the bound names, exports a small greeting
 * object and binds its stub as TestClass, then lists the names again. Next it looks TestClass up,
 * calls greet through the looked-up stub, unbinds the name and exits. Each step prints a progress
 * word; an already-bound name or a missing binding at unbind is printed and the run continues.
 */
package com.calretro.pacs.util;

import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

public class RmiRegistryTest {
    /**
     * Remote interface for the test; as RMI requires, its method declares RemoteException so the
     * object can be exported.
     */
    public static interface RmiBindTestClass extends Remote {
        String greet(String arg) throws RemoteException;
    }
    public static class RmiBindTestObject implements RmiBindTestClass {
        @Override
        public String greet(String arg) {
            // Returns reversed text only for the exact input Hello; any other argument gives an
            // empty string. The sanity check below therefore prints olleH when the remote round
            // trip works.
            if (arg.equals("Hello")) {
                return "olleH";
            }
            return "";
        }
    }

    public static void main(String[] args) throws RemoteException {
        System.out.print("Trying to locate rmiregistry... ");
        // Get the system's rmiregistry
        Registry registry = LocateRegistry.getRegistry();
        System.out.println("FOUND");

        System.out.println("Names bound in this registry: ");
        for (String name : registry.list()) {
            System.out.println("  " + name);
        }
        System.out.println();

        //Now bind the object and the stub
        System.out.print("Trying to bind TestClass...");
        RmiBindTestClass testObj = new RmiBindTestObject();
        // Port 0 lets RMI pick an anonymous port for the exported object.
        RmiBindTestClass stub = (RmiBindTestClass) UnicastRemoteObject.exportObject(testObj, 0);
        // This stub will get sent to all interested remote handlers.

        //Bind the stub to the registry
        try {
            registry.bind("TestClass", stub);
        } catch (AlreadyBoundException e) {
            // If the name is already taken, the earlier binding stays and the lookup below returns
            // that one. OK is printed after either outcome.
            System.out.println("ALREADY BOUND");
        }
        System.out.println("OK");

        System.out.println();
        System.out.println("Names bound in this registry: ");
        for (String name : registry.list()) {
            System.out.println("  " + name);
        }
        System.out.println();


        RmiBindTestClass testObjFromRegistry = null;
        System.out.print("Looking up TestClass...");
        try {
            testObjFromRegistry = (RmiBindTestClass) registry.lookup("TestClass");
        } catch (NotBoundException e) {
            System.out.println("NOT FOUND");
        }
        System.out.println("OK");
        System.out.print("Checking if obj from registry is sane... Hello");
        System.out.println("=> " + testObjFromRegistry.greet("Hello"));
        System.out.println();

        System.out.print("Trying to unbind TestClass...");
        try {
            // Removes the name so that a later run can bind TestClass again.
            registry.unbind("TestClass");
        } catch (NotBoundException e) {
            System.out.println("NOT BOUND");
        }
        System.out.println("OK");
        // Exits explicitly because the exported object keeps RMI threads running, which would keep
        // the JVM alive after main returns.
        System.exit(0);
    }
}
