package com.calretro.pacs.store;

import mellevex.imsession.IMEnvBase;

public class NativeConnection implements AutoCloseable {
    long connection;

    // load library
    static {
        System.load(IMEnvBase.getEnv("UTILS_HOME") + "/lib/libDbNative.so");
    }

    // native methods
    public static native long initdb();
    private static native void mysqlThreadInit();
    public static native void closedb(long handle);

    // creates an unconnected instance
    public NativeConnection() {
        connection = 0L;
    }

    // connects immediately if requested
    NativeConnection(boolean connect) {
        connection = connect ? initdb () : 0L;
    }

    // gets the connection - to be used by derived classes
    public long getNative() {
        return connection;
    }

    // initialize the connection or, if already done, initialize the native client for the current thread
    public synchronized void checkAndConnect() {
        if (connection == 0L) {
            connection = initdb();
        }
        else {
            mysqlThreadInit();
        }
    }

    // closes the connection
    @Override
    public synchronized void close() {
        if(connection != 0L) {
            closedb(connection);
            connection = 0L;
        }
    }
}
