package com.calretro.pacs.services;

import com.calretro.pacs.helper.RequestHelper;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.types.UncaughtGwtExceptionParts;
import com.calretro.pacs.toolbox.JsStacktraceResymbolizerToolbox;
import com.google.gwt.core.server.StackTraceDeobfuscator;
import com.google.gwt.logging.shared.RemoteLoggingService;
import com.google.gwt.user.server.rpc.RPCRequest;

import mellevex.util.Helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Web service for remote logging. This is only defined here to log messages
 * in a special way. We do not process the parameters passed to it, it is only
 * defined to be able to override during runtime.
 * Stacktraces of uncaught exceptions are resymbolized before they are logged,
 * otherwise errors occuring in the gwt app won't be shown correctly in the log.
 * To reduce traffic we keep track of the number of access per ip address. If an IP comes to often, but
 * does not provide a correct session, a info log will appear for a possible precise log attack.
 * 
 */
public class EPRemoteLoggingService extends EPRemoteService implements RemoteLoggingService
{
    private static final long serialVersionUID = 1L;
    
    private static final SimpleDateFormat sdf = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss" );
    
    private static final String LOGID = "EPRemoteLoggingService";

    /**
     * The time in seconds, the logging requests from the same ip address without valid session
     * were counted before the counter is reset.
     */
    private static final long REFUSETIME = 60;

    private StackTraceDeobfuscator deobfuscator = null;

    private static Map<String, RequestCounter> ipCounterMap = new ConcurrentHashMap<String, RequestCounter>();

    public EPRemoteLoggingService()
    {
        logUnexpectedException = false;
    }

    @Override
    protected boolean loginRequired(final RPCRequest rpcRequest)
    {
        final String ip = RequestHelper.getIp(getThreadLocalRequest());

        if (ipCounterMap.containsKey(ip))
        {
            final RequestCounter rc = ipCounterMap.get(ip);
            final Date recently = new Date(System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(REFUSETIME));

            if (rc.getDate().before(recently))
            {
                if(rc.getCounter() > 1)
                {
                    Helper.INFOLOG(LOGID, "There were " + rc.getCounter() + " log requests without valid session from IP " + ip + " since " + sdf.format(rc.getDate()));
                }
                rc.reset();
                return false;
            }
            else
            {
                rc.inc();
                return true;
            }
        }

        ipCounterMap.put(ip, new RequestCounter());
        return false;
    }

    @Override
    public final String logOnServer(LogRecord lr)
    {
        String messagePrefix = getBrowserLogPrefix();

        if (lr.getThrown() == null)
            if (Level.SEVERE.equals(lr.getLevel()) || Level.WARNING.equals(lr.getLevel()))
                Helper.ERRORLOG(LOGID, messagePrefix + lr.getMessage());
            else if (Level.INFO.equals(lr.getLevel()))
                Helper.INFOLOG(LOGID, messagePrefix + lr.getMessage());
            else
                Helper.DEBUG(LOGID, messagePrefix + lr.getMessage());
        else if (lr.getThrown() instanceof UserlandException || lr.getThrown() instanceof SessionException)
            // Do not log UserlandExceptions and SessionExceptions
            // They are userlands errors and not programing errors that result i.e. from wrong login atempts
            return null;
        else
        {
            String moduleName = UncaughtGwtExceptionParts.getModule(lr.getMessage());
            String errorLogMessage = lr.getMessage() + "\n" +
                    Helper.throwable2String(lr.getThrown());

            if (moduleName == null)
                moduleName = UncaughtGwtExceptionParts.Module.Evo.name();

            errorLogMessage = JsStacktraceResymbolizerToolbox.resymbolizeNative(
                    moduleName, getPermutationStrongName(), errorLogMessage);

            Helper.ERRORLOG(LOGID, messagePrefix + errorLogMessage);
        }
        return null;
    }

    public void setLoggerNameOverride(String override)
    {
    }

    public void setSymbolMapsDirectory(String symbolsMapDir)
    {
        this.deobfuscator = StackTraceDeobfuscator.fromFileSystem(symbolsMapDir);
    }
}
