/*
 * Copies all text from an input stream into a shared StringWriter when run, usually on its own
 * thread; an I/O error is logged and ends the copy.
 */
package mellevex.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class StreamGobbler implements Runnable
{
    private InputStream inputStream;
    private StringWriter sw;
 
    public StreamGobbler(InputStream inputStream, StringWriter sw)
    {
        this.inputStream = inputStream;
        this.sw = sw;
    }
 
    public void run()
    {
        try{
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            // Blocks until end of stream; the platform default charset decodes the bytes.
            br.transferTo(sw);
        } catch (IOException ioe) {
            Helper.EXCEPTIONLOG(ioe);
        }
    }
    
}
