/*
 * Runs the external herelo program from DCVIEWER_HOME on an input file and turns its standard
 * output into a Properties map from tag to value. With no output file it runs in dump mode with
 * -d; otherwise it runs with -v and passes the output path as a fourth argument.
 */
package mellevex.dcprocessing;

import mellevex.imsession.IMEnvBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

@Deprecated
public class Herelo {
    private static Process runHerelo(
                    String inputFileName, String outputFileName
                                    ) throws IOException {
        boolean dumpOnly = outputFileName == null ? true : false;
        String[] cmd = new String[dumpOnly ? 3 : 4];
        cmd[0] = IMEnvBase.getEnv("DCVIEWER_HOME") + "/herelo";
        cmd[1] = dumpOnly ? "-d" : "-v";
        cmd[2] = inputFileName;
        if(!dumpOnly)
            cmd[3] = outputFileName;
        // Passing a null environment makes the child process inherit this process's environment.
        return Runtime.getRuntime().exec( cmd, null);
    }

    public static Properties herelo(String inputFileName, String outputFileName){
        Properties prpDicom = null;
        try {
            Process proc = runHerelo(inputFileName, outputFileName);
            BufferedReader br =
                new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = null;
            prpDicom = new Properties();
            while(null != (line = br.readLine())){
                try {
                    // Each line is cut at fixed columns: characters 1 to 9 form the key and
                    // everything from index 15 on forms the value, so "(0008,0060) CS MR" gives
                    // key 0008,0060 and value MR. A line shorter than 15 characters throws and is
                    // skipped by the inner catch.
                    String strTag = line.substring(1, 10);
                    String strValue = line.substring(15);
                    if(!"Empty Value".equals(strValue))
                         prpDicom.setProperty( strTag, strValue);
                } catch(Throwable th) {}
            }
            proc.destroy();
        }
        catch(Throwable th){
            // Any failure while starting or reading the program makes the method return null
            // rather than a partial map.
            if(prpDicom != null)
                prpDicom = null;
        }
        return prpDicom;
    }

    public static Properties dump(String strFileName){
        return herelo(strFileName, null);
    }
}
