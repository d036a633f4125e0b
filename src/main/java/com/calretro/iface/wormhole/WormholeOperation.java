package com.calretro.iface.wormhole;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.transactions.TransactionInfo;
import com.calretro.pacs.transactions.TransactionManager;
import com.calretro.pacs.transactions.TransactionStatus;
import com.calretro.pacs.wormhole.WormholeException;

import java.sql.SQLException;
import java.time.Instant;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Wormhole operation.
 * <p>
 * A single operation performed by the Wormhole iface. An operation usually is:
 * - deserialize the request (subclass this class to do so)
 * - verify device
 * - optional checks
 * - process the request (in a transaction if needed, see below), and call the Wormhole class to perform the actual operation
 * - build the response (subclass this class)
 * <p>
 * Transactions are used if the transaction ID field of the incoming request is set.
 * The response of the first operation is saved, and re-sent with each consequent request with the same
 * transaction-ID.
 * <p>
 * Note that the operation needs to return a ResponseBase (or a class derived from it).
 */
public abstract class WormholeOperation<T extends ResponseBase> {
    private static final Logger logger = LogManager.getLogger("com.calretro.epws.wormhole");

    /**
     * Caches the origin devices gathered from settings.
     */
    static final DeviceCache<OriginDevice> DEVICE_CACHE = new DeviceCache<>(() -> {
        try {
            SettingsFacade settings = (SettingsFacade) Connector.getInstance().get(SettingsFacade.Caller);
            List<OriginDevice> originDevices = settings.getOriginDevices();
            if (originDevices == null || originDevices.isEmpty()) {
                return null;
            }

            return originDevices;
        }
        catch (UserlandException e) {
            return null;
        }
    });

    protected WebServiceContext wsContext;
    protected HttpServletRequest httpRequest;
    protected HttpServletResponse httpResponse;

    protected String transactionID;
    
    /** Client IP address */
    protected String clientIP;
    
    /** Device of the client */
    protected OriginDevice device;

    protected WormholeResponse<T> responseBuilder;

    /** Session of the recognized device */
    protected Session session;

    protected WormholeOperation(WebServiceContext wsContext, String transactionID, Class<T> responseClass) {
        logger.debug("WormholeOperation constructor BEGIN");
        this.wsContext = wsContext;
        responseBuilder = new WormholeResponse<>(responseClass, this);
        MessageContext wsMsgContext = wsContext.getMessageContext();
        httpRequest = (HttpServletRequest) wsMsgContext.get("javax.xml.ws.servlet.request");
        httpResponse = (HttpServletResponse) wsMsgContext.get("javax.xml.ws.servlet.response");
        clientIP = httpRequest.getRemoteAddr();
        this.transactionID = transactionID;
        logger.debug("WormholeOperation constructor END");
    }

    /**
     * Check incoming client to see that he is a known device,
     * fill up device field.
     *
     * @return True if an authorized device made the current request
     */
    protected boolean checkClient() {
        DeviceCacheEntry<OriginDevice> deviceEntry = null;
        try {
            deviceEntry = DEVICE_CACHE.getDeviceFor(httpRequest, httpResponse);
        }
        catch (WormholeException ex) {
            logger.error(ex.getMessage());
            responseBuilder.addError(ex.getMessage());
            return false;
        }

        if (deviceEntry == null) {
            logger.error("Unrecognized device: " + clientIP);
            responseBuilder.addError("Unrecognized device: " + clientIP);
            return false;
        }

        device = deviceEntry.getDevice();
        session = deviceEntry.getSession();
        logger.info(String.format("Device: %s (%s) as user %s", device.getId(), clientIP, session.getUser().getUserId()));

        return true;
    }

    /**
     * Process params and check incoming request, return failed response if an error occurs.
     * Implement this in subclass
     *
     * @return ResponseBase object if failed, or null if params are ok
     */
    abstract T processParams();

    /**
     * Do the actual job of the operation
     */
    abstract T doJob();

    /**
     * Convert a previous answer from the DB to a response object to return to the client.
     *
     * @param answer Previous answer from DB, as String, as returned by toTransactionAnswer().
     * @return A fully formed T object that should be returned to the client. null is returned if
     * possible pending results should be disregarded.
     */
    abstract T fromTransactionAnswer(String answer);

    /**
     * Convert a T object to a String, to be saved as the transaction answer.
     */
    abstract String toTransactionAnswer(T result);

    /**
     * Override to disable transactions; by default they are used when a transaction ID was provided.
     */
    boolean useTransactions() {
        return transactionID != null;
    }

    /**
     * override to change default max wait time.
     */
    int maxWait() {
        return 3000;
    }

    /**
     * Return process, or abort process if request failed.
     * This method calls processParams and checkClient (and aborts if returned object is not null).
     * Then it creates a transaction-manager if applicable and does any needed jobs, then calls doJob().
     *
     * @return The response to send to the client.
     */
    public final T process() {
        T result;

        result = processParams();
        if (result != null) return result;

        if (!checkClient()) {
            return responseBuilder.error();
        }

        TransactionManager transactionManager = null;
        try {
            if (useTransactions()) {
                transactionManager = new TransactionManager(transactionID);
                TransactionInfo info = transactionManager.getTransactionInfo();

                if (info != null) {
                    if (info.getStatus() == TransactionStatus.INPROCESS) {
                        Instant end = Instant.now().plusMillis(maxWait());
                        Random rnd = new Random();
                        do {
                            try {
                                Thread.sleep(rnd.nextInt(5, 25));
                            }
                            catch (InterruptedException ignore) {
                            }
                            info = transactionManager.getTransactionInfo();
                        }
                        while (info.getStatus() != TransactionStatus.COMPLETED && Instant.now().isBefore(end));

                        if (info.getStatus() != TransactionStatus.COMPLETED) {
                            return responseBuilder.error(String.format("Transaction '%s' did not complete within timeout", transactionID));
                        }
                    }

                    if (info.getStatus() == TransactionStatus.COMPLETED) {
                        if (info.getAnswer() == null) {
                            logger.error(String.format("Completed transaction '%s' with null result (?!) - re-run", transactionID));
                        }
                        else {
                            result = fromTransactionAnswer(info.getAnswer());
                            if (result != null) return result;
                        }
                    }

                    //else, info == null or result == null by now, do the job.
                }
                transactionManager.setInprocess();
            }
        }
        catch (SQLException e) {
            logger.catching(e);
            return responseBuilder.error("An error occurred while checking the transaction");
        }

        result = doJob();

        try {
            if (transactionManager != null) {
                String answer = toTransactionAnswer(result);
                transactionManager.setAnswer(answer);
            }
        }
        catch (SQLException e) {
            logger.error(responseBuilder.getClass().getName() + " could not be stored as a transaction answer");
            logger.catching(e);
        }
        return result;
    }

    /**
     * Generic string builder method.
     * It will show the string value within single quotes, or [NULL] if null.
     * Useful when the string is user provided (like a path or DB field).
     */
    void appendValue(StringBuilder toAppendTo, String str) {
        if (str == null) {
            toAppendTo.append("[NULL]");
        }
        else {
            toAppendTo.append("'").append(str).append("'");
        }
    }

    /**
     * Logs a request parameter for Level=debug in a standard fashion.
     * The parameter gets written on the same line as the label and a colon is inserted.
     * If the value is null then "[NULL]" is shown.
     *
     * @param logger Logger
     * @param value  Either a String, a boolean or an Integer.
     * @param label  Name of the parameter.
     */
    public void logParam(Logger logger, Object value, String label) {
        logParam(logger, value, label, value);
    }

    /**
     * Logs a request parameter for Level=debug in a standard fashion.
     * The parameter gets written on the same line as the label and a colon is inserted.
     * If the value is null then "[NULL]" is shown.
     *
     * @param logger     Logger
     * @param checkValue Either a String, a boolean or an Integer. If it is null then
     *                   "[NULL]" is shown.
     * @param label      Name of the parameter.
     * @param logValue   This value will be written into the logger. This may be different
     *                   from the checkValue. Note, logValue is just an Object, no type is needed.
     */
    public void logParam(Logger logger, Object checkValue, String label, Object logValue) {
        if (checkValue == null) {
            logger.debug(" " + label + " is [NULL]");
        }
        else {
            logger.debug(" " + label + ": " + logValue.toString());
        }
    }
}
