/*
 * Acknowledges an object file committed by a peer device, using a transaction record so that a
 * repeated call gives the same answer. If the transaction has already answered "true", the call
 * succeeds at once. Otherwise it removes the peer's "commit_" reference on uid/filename and, only
 * when that removal succeeds, stores "true" as the answer.
 */
package mellevex.dotcom;

import com.calretro.pacs.transactions.TransactionManager;
import com.calretro.rmisubstitute.RMIContext;

import mellevex.imsession.IMEnvBase;
import mellevex.util.ReferenceCounter;
import mellevex.util.Syslog;

import java.sql.SQLException;

public class Commit {

    public static Boolean commit(RMIContext ctx, String uid, String filename, String transactionID) {
        String devID=ctx.getPeer();
        Syslog s = new Syslog("commit",0,IMEnvBase.getEnv("LOG_FACILITY"));
        s.syslog(6,filename+" : "+uid+" : "+devID);
        
        String answer = null;
        TransactionManager tm = null;
        try {
        	tm = new TransactionManager(transactionID);
        } catch (NullPointerException npe) { }
        try {
			answer = tm.getAnswer();
		} catch (SQLException e) {}

        // An already confirmed transaction returns true before the parameters are even checked.
        if ("true".equals(answer)) return true;
        
        if (filename == null || uid == null) {
            s.syslog(3,"Error : Missing parameter");
            return false;
        }

        // The key is "uid/filename" and the owner is "commit_" plus the peer id. For example, peer
        // "DEV1" committing "a.dcm" of uid "1.2" removes owner "commit_DEV1" from "1.2/a.dcm".
        if (ReferenceCounter.removeReference("OBJECTFILE",uid+"/"+filename,"commit_"+devID)) {
            try {
            	tm.setAnswer("true");
			} catch (SQLException e) {}
            return true;
        }
        return false;
    }
}
