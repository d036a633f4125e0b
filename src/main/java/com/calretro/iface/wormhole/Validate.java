/*
 * Validates one or more remote mount points for the calling device. processParams rejects an
 * absent or empty list and logs each mount point and test file pair. doJob builds a ValidatorParam
 * per entry and hands them to Wormhole.validateMountPoints. It collects MountException messages
 * and the returned errors into the response builder, whose isOK() then chooses between ok and
 * error. Transactions are switched off, so every call runs the job.
 */
package com.calretro.iface.wormhole;

import com.calretro.pacs.wormhole.Wormhole;
import com.calretro.pacs.wormhole.mounts.MountException;
import com.calretro.pacs.wormhole.mounts.RemoteMountPoint;
import com.calretro.pacs.wormhole.mounts.ValidatorParam;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Validate
        extends WormholeOperation<ValidateResponse> {
    private static final Logger logger = LogManager.getLogger(Validate.class);

    ValidateRequest request;

    List<ValidateRequest.MountPoints> mountPoints;

    public Validate(WebServiceContext wsContext, ValidateRequest request) {
        super(wsContext, request.getTransaction(), ValidateResponse.class);
        this.request = request;
    }

    @Override
    ValidateResponse processParams() {
        logger.info("Validate request was received from " + clientIP);
        logParam(logger, transactionID, "Transaction ID");

        mountPoints = request.getMountPoints();

        if (mountPoints == null) {
            logParam(logger, null, "MountList");
            return responseBuilder.error("No mount point was provided", logger);
        }

        // ValidateRequest's getter returns a new empty list when no element was unmarshalled, so
        // this is the case that catches a request without mount points.
        if (mountPoints.isEmpty()) {
            logParam(logger, "(empty)", "MountList");
            return responseBuilder.error("No mount point was provided", logger);
        }

        // The index is 1-based for the logs, so the second entry is logged as "Mount point [2]".
        int i = 1;
        for (ValidateRequest.MountPoints mp : mountPoints) {
            logParam(logger, mp.mointPoint, String.format("  Mount point [%d]", i));
            logParam(logger, mp.testFile, String.format("  Test file   [%d]", i));
            i++;
        }

        return null;
    }

    @Override
    ValidateResponse doJob() {
        List<ValidatorParam> params = new ArrayList<>(mountPoints.size());
        try {
            for (ValidateRequest.MountPoints mp : mountPoints) {
                // A null in any entry aborts the whole call with this error, even if earlier
                // entries were already built. The check happens only after checkClient has
                // recognized the device.
                if (mp.mointPoint == null) {
                    return responseBuilder.error("NULL mount point was provided", logger);
                }

                if (mp.testFile == null) {
                    return responseBuilder.error("NULL test file was provided", logger);
                }

                // A MountException only adds an error, and the loop goes on, so the remaining
                // entries are still checked.
                try {
                    params.add(new ValidatorParam(device.getId(), mp.mointPoint, new RemoteMountPoint(device, mp.mointPoint), mp.testFile));
                }
                catch (MountException e) {
                    responseBuilder.addError(e.getMessage());
                }
            }

            // params may hold fewer entries than the request when a RemoteMountPoint could not be
            // created.
            List<String> errors = Wormhole.getWormhole().validateMountPoints(device.getId(), params);

            // A null list means there are no errors to add.
            if (errors != null) {
                errors.forEach(error -> responseBuilder.addError(error));
            }
        }
        catch (Throwable th) {
            // A Throwable is only logged, so the outcome then depends on the errors already added.
            logger.catching(th);
        }

        return responseBuilder.isOK() ? responseBuilder.ok() : responseBuilder.error();
    }

    @Override
    boolean useTransactions() {
        return false;
    }

    @Override
    ValidateResponse fromTransactionAnswer(String answer) {
        //Transactions should not be used.
        //
        return null;
    }

    @Override
    String toTransactionAnswer(ValidateResponse result) {
        //Transactions should not be used.
        //
        return null;
    }

}
