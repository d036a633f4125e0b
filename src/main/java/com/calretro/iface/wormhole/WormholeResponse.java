package com.calretro.iface.wormhole;

import com.calretro.iface.types.ErrorList;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * Builds the typed SOAP response for one operation, collecting error messages until a result is
 * returned.
 */
public class WormholeResponse<T extends ResponseBase> {

    //
    // Fields
    //

    WormholeOperation<T> operation;
    /**
     * Created lazily by ok() and then reused, so repeated ok() calls return the same object.
     */
    T response;
    /**
     * Needs a public no-argument constructor, because instances are created by reflection.
     */
    Class<T> cls;
    ResultCode resultCode;
    ErrorList errorMessages;

    public enum ResultCode {
        OK,
        ERROR
    }

    /**
     * Constructor
     *
     * @param cls    Class derived from the wormhole response base
     * @param owning Reference to owning operation
     */
    public WormholeResponse(Class<T> cls, WormholeOperation<T> owning) {

        this.cls = cls;
        this.response = null;
        this.operation = owning;
        this.errorMessages = new ErrorList();
        // Starts as OK and becomes ERROR on the first addError; nothing sets it back to OK.
        this.resultCode = ResultCode.OK;
    }

    /**
     * Generate a returnable response
     *
     * @return Returnable response
     */
    @SuppressWarnings("unchecked")
    public <S extends ResponseBase> S ok() {

        //
        // Create instance if needed
        //

        if (this.response == null) {

            //
            // Get instance
            //

            try {
                // If construction fails, the exception is ignored and response stays null.
                this.response = this.cls.getDeclaredConstructor().newInstance();
            } catch (InstantiationException | IllegalAccessException | IllegalArgumentException |
                    InvocationTargetException | NoSuchMethodException | SecurityException e) {
            }

            // The transaction ID is copied only when an owning operation exists and already holds
            // one.
            if ((this.operation != null) && (this.operation.transactionID != null)) {
                this.response.setTransaction(this.operation.transactionID);
            }

            // The result is stored as the enum name, "OK", rather than the enum itself.
            this.response.setResult(ResultCode.OK.name());
        }

        //
        // Return result
        //

        return (S) this.response;
    }

    /**
     * Add error message (but don't return object)
     *
     * @param error Error message
     */
    public void addError(String error) {

        // Duplicate messages are kept, so each call adds one entry.
        this.errorMessages.getErrorMessage().add(error);
        this.resultCode = ResultCode.ERROR;
    }

    /**
     * Log error messages
     *
     * @param logger Logger to use
     */
    public void logErrors(org.apache.logging.log4j.Logger logger) {

        // A null logger skips logging; error(String) relies on this.
        if (logger == null) {
            return;
        }

        for (String errorMsg : this.errorMessages.getErrorMessage()) {
            logger.error("Error Response: " + errorMsg);
        }
    }

    /**
     * Add error message, log errors and return object
     *
     * @param error  Error message
     * @param logger Logger to use
     * @return Returnable response
     */
    public <S extends ResponseBase> S error(String error, Logger logger) {

        // The message is added before logging, so it appears in the log output.
        addError(error);
        logErrors(logger);

        return error();
    }

    /**
     * Add error message (also return object)
     *
     * @param error Error message
     * @return Returnable response
     */
    public <S extends ResponseBase> S error(String error) {
        return error(error, null);
    }

    /**
     * Generate a returnable response (from existing/accumulated errors)
     *
     * @return Returnable response
     */
    @SuppressWarnings("unchecked")
    public <S extends ResponseBase> S error() {

        // Builds a new object on every call, separate from any response created by ok().
        T err = null;

        try {
            err = this.cls.getDeclaredConstructor().newInstance();
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException |
                InvocationTargetException | NoSuchMethodException | SecurityException e) {
        }

        if ((this.operation != null) && (this.operation.transactionID != null)) {
            err.setTransaction(this.operation.transactionID);
        }

        // Sets the result to "ERROR" even when no messages have been added.
        err.setResult(ResultCode.ERROR.name());

        if (!this.errorMessages.getErrorMessage().isEmpty()) {
            // Copies every message collected so far, so errors added before this call all appear
            // in the reply.
            err.getErrorMessage().addAll(this.errorMessages.getErrorMessage());
        }

        return (S) err;
    }

    //
    // Accessor Methods
    //

    /**
     * Get OK status
     */
    public boolean isOK() {
        return this.resultCode == ResultCode.OK;
    }

    /**
     * Get status
     */
    public ResultCode getResult() {
        return this.resultCode;
    }

    /**
     * Get error list
     */
    public List<String> getErrors() {
        return this.errorMessages.getErrorMessage();
    }
}
