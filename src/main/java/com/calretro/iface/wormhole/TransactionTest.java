/*
 * Test operation for the transaction machinery. doJob fails three times in ten and otherwise
 * returns a random int, optionally after a sleep. The answer is saved as "OK <int>" or "ERROR",
 * and fromTransactionAnswer parses it back. checkClient is overridden, so any caller is accepted
 * without a device lookup.
 */
package com.calretro.iface.wormhole;

import java.util.Random;
import java.util.Scanner;

import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransactionTest
        extends WormholeOperation<TransactionTestResponse> {
    private static final Logger logger = LogManager.getLogger(TransactionTest.class);

    TransactionTestRequest request;
    /**
     * When set, stored answers are ignored, so every repeat of a transaction ID runs doJob again.
     */
    boolean forced;
    Integer        sleepMillis;


    public TransactionTest(WebServiceContext wsContext, TransactionTestRequest request) {
        super(wsContext, request.getTransaction(), TransactionTestResponse.class);
        this.request = request;
    }

    @Override
    TransactionTestResponse processParams() {
        logger.info("Test request was received from " + clientIP);
        logParam(logger, transactionID, "Transaction ID");

        forced = request.isForce();
        logParam(logger, String.valueOf(forced), "Forced");

        if (request.getSleepMillis() != null) {
            sleepMillis = request.getSleepMillis().intValue();
            logParam(logger, sleepMillis, "SleepMillis");
        }
        return null;
    }

    @Override
    TransactionTestResponse doJob() {
        Random random = new Random();
        // v is 0 to 9, so the values 0, 1 and 2 give an error, which is three in ten calls.
        int v = random.nextInt(10);
        if (v < 3) {
            return responseBuilder.error("lost coin-toss");
        } else {
            final int result = random.nextInt();
            // Sleeping after the result is chosen keeps the transaction in process longer, so a
            // concurrent request with the same ID waits in process() for up to maxWait().
            if (sleepMillis != null) {
                try {
                    Thread.sleep(sleepMillis);
                } catch (InterruptedException ignore) { }
            }
            TransactionTestResponse rsp = responseBuilder.ok();
            rsp.setIntValue(result);
            return rsp;
        }
    }

    @Override
    TransactionTestResponse fromTransactionAnswer(String answer) {
        if (forced) { return null; }

        // For example, "OK 42" gives the code "OK" and the number 42, which is rebuilt as an ok
        // response with intValue 42; "ERROR" returns null and the job runs again.
        try (Scanner scanner = new Scanner(answer)) {
            String code = scanner.next();
            if (!WormholeResponse.ResultCode.OK.name().equals(code)) { return null; }
            int num = scanner.nextInt();
            TransactionTestResponse rsp = responseBuilder.ok();
            rsp.setIntValue(num);
            return rsp;
        }
    }

    @Override
    String toTransactionAnswer(TransactionTestResponse result) {
        StringBuilder sb = new StringBuilder(64);

        if (WormholeResponse.ResultCode.OK.name().equals(result.getResult())) {
            sb.append(WormholeResponse.ResultCode.OK.name()).append(" ").append(result.getIntValue());
        } else {
            sb.append(WormholeResponse.ResultCode.ERROR.name());
        }
        return sb.toString();
    }

    @Override
    protected boolean checkClient() {
        // device and session stay null here; doJob does not use them.
        return true;
    }
}
