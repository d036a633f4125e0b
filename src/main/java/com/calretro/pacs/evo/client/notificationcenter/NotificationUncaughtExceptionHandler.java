/*
 * Handles uncaught client exceptions by showing a notification and sending a log record to the
 * server. An umbrella exception with a single cause is replaced by that cause for both display and
 * logging. The log message combines the module name, the permutation strong name and the user
 * agent.
 */
package com.calretro.pacs.evo.client.notificationcenter;

import com.calretro.pacs.modules.gwt.types.UncaughtGwtExceptionParts;
import com.google.gwt.core.client.GWT;
import com.google.gwt.logging.client.SimpleRemoteLogHandler;
import com.google.gwt.user.client.Window;
import com.google.web.bindery.event.shared.UmbrellaException;

import java.util.logging.Level;
import java.util.logging.LogRecord;

public class NotificationUncaughtExceptionHandler implements GWT.UncaughtExceptionHandler
{

    @Override
    public void onUncaughtException(Throwable e)
    {
        Throwable exceptionToDisplay = getExceptionToDisplay(e);
        NotificationManager.exception(exceptionToDisplay);
        
        String errorMessage = "Uncaught client side exception! " + UncaughtGwtExceptionParts.getExceptionMessage(UncaughtGwtExceptionParts.Module.Evo.name(), GWT.getPermutationStrongName(), Window.Navigator.getUserAgent());

        SimpleRemoteLogHandler remoteLog = new SimpleRemoteLogHandler();
        // The record is logged at INFO level with the displayed exception attached as its thrown
        // value.
        LogRecord lr = new LogRecord(Level.INFO, errorMessage);
        lr.setThrown(exceptionToDisplay);
        remoteLog.publish(lr);        
    }

    /**
     * Unlike NotificationManager.unwrapUmbrellaException, this unwraps only one level and uses the
     * web.bindery UmbrellaException type. An umbrella wrapping another umbrella returns the inner
     * umbrella.
     */
    @SuppressWarnings("deprecation")
    private static Throwable getExceptionToDisplay(Throwable throwable)
    {
        Throwable result = throwable;
        if (throwable instanceof UmbrellaException)
        {
            UmbrellaException umbrellaException = (UmbrellaException) throwable;
            if (umbrellaException.getCauses().size() == 1)
            {
                result = umbrellaException.getCauses().iterator().next();
            }
        }
        return result;
    }
}
