package mellevex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Drains an input stream on its own thread, either discarding it, copying it, or collecting it for
 * a log file.
 */
public class StreamRedirecter extends Thread {

    InputStream  m_stream;
    OutputStream m_redirect;
    String       m_logFileName;
    String       m_logPrefix;

    /*
        This constructor instantiates a stream redirector that only reads
        and discards the stream contents
    */
    public StreamRedirecter(InputStream stream)
    {
        m_stream   = stream;
        m_redirect = null;
    }

    /*
        This constructor instantiates a stream redirector that copies the
        stream contents to the given output stream.
    */
    public StreamRedirecter(InputStream stream, OutputStream redirect)
    {
        m_stream   = stream;
        m_redirect = redirect;
    }

    public StreamRedirecter(InputStream stream, String logFileName, String logPrefix) {

        m_stream      = stream;
        m_logFileName = logFileName;
        m_logPrefix   = logPrefix;
        // Output is buffered in memory and appended to the log only once the stream ends.
        m_redirect    = new ByteArrayOutputStream();

    }

    /*
        Read from input and transfer to output
    */
    public void run() {

        try {

            byte [] buffer = new byte[2048];
            int nBytes;

            // read returns -1 at end of stream; a 0-byte read keeps the loop going.
            while (0 <= (nBytes = m_stream.read(buffer))) {
                if (m_redirect!=null) m_redirect.write(buffer, 0, nBytes);
            }

            m_stream.close();

            if (m_logFileName!=null) {

                // Without a prefix, a time-stamped separator line is written.
                String prefix = (m_logPrefix == null) ? "---- " + Helper.getTimeDate() + " ----" : m_logPrefix;

                // The cast is valid because m_logFileName is set only by the constructor that
                // creates a ByteArrayOutputStream.
                ByteArrayOutputStream baos = 
                    (ByteArrayOutputStream)m_redirect;

                Helper.appendTextFile(m_logFileName,
                    prefix + "\n" +  baos.toString());
            }
        }

        catch (IOException ex) {}
    }

} // class StreamRedirecter
