/*
 * Holds a stored object's instance UID, class UID, image flag, date and time, and converts it to
 * the text form "<uid|date|time>", to digest input and from an RMI parameter. Only the UID, date
 * and time take part in the text form, the digest and comparison. readFrom parses the fields of
 * that form but does not skip a leading '<', so any such character becomes part of the UID.
 */
package mellevex.jsputil;

import com.calretro.rmisubstitute.param.RmiObjectFingerprint;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;

/**
 * Structure which holds finger print of an object
 */
class ObjectFingerPrint implements Serializable  {
    
    private static final long serialVersionUID = 1L;
    
    String m_sopiuid;
    String m_sopcluid;
    boolean m_isImage;
    String m_date;
    String m_time;
    
    /**
     * The UID is required; null date or time become "", so later comparisons, writing and hashing
     * never meet null there.
     */
    ObjectFingerPrint(String sopiuid, String sopcluid, boolean isImage, String date, String time){
        if (sopiuid == null) {
            throw new NullPointerException("sopiuid cannot be null");
        }
        m_sopiuid = sopiuid;
        m_sopcluid = sopcluid;
        m_isImage = isImage;
        m_date = (date == null) ? "" :  date;
        m_time = (time == null) ? "" :  time;
    }
    
    ObjectFingerPrint(String sopiuid, String date, String time){
        this(sopiuid,null,false,date, time);
    }
    
    /**
     * Compares only date and time, not the UIDs.
     */
    boolean compareDates(ObjectFingerPrint orig) {
        if (!m_date.equals(orig.m_date)) return false;
        return m_time.equals(orig.m_time);
    }
    
    String getSopIUID() { return m_sopiuid; }
    
    String getSopClassUID() { return m_sopcluid; }
    
    boolean isImage() { return m_isImage; }
    
    String getDate() { return m_date; }
    
    String getTime() { return m_time; }
    
    /**
     * Class UID and image flag are not written, so a fingerprint read back has a null class UID
     * and isImage false.
     */
    void writeTo(Writer writer) throws IOException {
        writer.write("<");
        writer.write(m_sopiuid);
        writer.write("|");
        writer.write(m_date);
        writer.write("|");
        writer.write(m_time);
        writer.write(">");
    }
    
    String getFingerPrint(){
        return "<".concat( m_sopiuid).concat("|").concat(m_date).concat("|").concat( m_time).concat(">");
    }
    
    /**
     * Feeds UID, date and time into the digest with no separators, using the platform default
     * charset.
     */
    void toETag(MessageDigest md) {
        md.update(m_sopiuid.getBytes());
        md.update(m_date.getBytes());
        md.update(m_time.getBytes());
    }
    
    @Override
    public String toString() {
        return getFingerPrint();
    }
    
    /**
     * Reads up to endSeparator, switching field at each '|'. With '>' as separator, "x|y|z>" gives
     * UID "x", date "y", time "z". Missing fields stay "", a third '|' throws
     * StreamCorruptedException, and end of stream before the separator throws EOFException.
     */
    static ObjectFingerPrint readFrom(Reader reader, int endSeparator) throws IOException {
        
        int ch = 0;
        int curWriter = 0;
        StringWriter[] writers = new StringWriter[3];
        writers[0] = new StringWriter(64);
        writers[1] = new StringWriter(16);
        writers[2] = new StringWriter(16);
        
        while (-1 != (ch = reader.read()) && ch != endSeparator) {
            if (ch == '|') {
                if (++curWriter > 2) { // we have enough
                    throw new StreamCorruptedException();
                }
            } else {
                writers[curWriter].write(ch);
            }
        }
        if (ch == -1) {
            throw new EOFException();
        }
        return new ObjectFingerPrint(writers[0].toString(), writers[1].toString(), writers[2].toString());
    }
    
    static ObjectFingerPrint fromRmi(RmiObjectFingerprint rmiOFP) {
        return new ObjectFingerPrint(rmiOFP.m_sopiuid, rmiOFP.m_sopcluid, rmiOFP.m_isImage, rmiOFP.m_date, rmiOFP.m_time);
    }
}
