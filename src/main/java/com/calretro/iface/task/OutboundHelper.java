/*
 * Builds the notification context sent with outbound requests from a task's properties.
 * createContext sets the message id and retry count and adds one trigger event when getTriggerFrom
 * can build it from the EVENT_ properties.
 */
package com.calretro.iface.task;

import com.calretro.iface.types.NotificationContextType;
import com.calretro.iface.types.PropertyType;
import com.calretro.iface.types.TriggerEventType;

import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.xml.datatype.DatatypeFactory;

public class OutboundHelper {
    static TriggerEventType getTriggerFrom(Properties prpArgs)
    {
        // EVENT_EventTime must match yyyyMMdd_HHmmss; when it is missing or fails to parse, the
        // exception is swallowed and null comes back, so the context goes out without a trigger.
        try {
            TriggerEventType event = new TriggerEventType();
    
            String type = prpArgs.getProperty("EVENT_EventType");
            event.setEvent(type);
            String time = prpArgs.getProperty("EVENT_EventTime");
            GregorianCalendar cal = new GregorianCalendar();
            SimpleDateFormat dtFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            cal.setTime(dtFormat.parse(time));
            event.setTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(cal));
    
            // Other EVENT_ properties become name/value pairs with the prefix removed, so
            // EVENT_Reason=manual gives name Reason and value manual; EventType and EventTime are
            // skipped since they are already used above.
            for (Enumeration e = prpArgs.propertyNames(); e.hasMoreElements();) {
                String prpName = (String) e.nextElement();
                if (!prpName.startsWith("EVENT_")) continue;
                String name = prpName.substring(6);
                if ("EventType".equals(name) || "EventTime".equals(name)) continue;
                PropertyType pt = new PropertyType();
                pt.setName(name);
                pt.setValue(prpArgs.getProperty(prpName));
                event.getProperty().add(pt);
            }
    
            return event;
        } catch (Throwable e) {
        }
        return null;
    }

    static NotificationContextType createContext(String msgId, int retry, Properties prpArgs)
    {
        NotificationContextType notificationContext = new NotificationContextType();
        notificationContext.setMessageID(msgId);

        notificationContext.setRetryCount(retry);

        TriggerEventType event = getTriggerFrom(prpArgs);
        if (event != null) {
            notificationContext.getTrigger().add(event);
        }

        return notificationContext;
    }
}
