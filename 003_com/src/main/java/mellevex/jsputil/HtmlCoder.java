package mellevex.jsputil;

import java.util.HashMap;
import java.util.Map;

public class HtmlCoder {
    static Map<String,Character> htmlDecoder = new HashMap<String,Character>();
    static String[] htmlEncoder = new String[256];
    static String[] htmlEncoderNbsp = new String[256];
    static String[] htmlEncoderBr = new String[256];
    static String[] htmlEncoderNbspAndBr = new String[256];
    static {
        //basic code table
        for (int i=0; i<256; i++) {
            // Every byte starts as a numeric reference, so control characters and codes 0x7F-0xFF
            // are encoded even where no later line replaces them.
            htmlEncoder[i] = "&#"+i+";";
        }
        //printable characters (up to DEL)
        for (int i=0x20; i<0x7F; i++) {
            htmlEncoder[i] = String.valueOf((char)i);
        }
        //which of the printable are problematic
        htmlEncoder['"'] = "&quot;";
        htmlEncoder['\'']= "&#39;";
        htmlEncoder['&'] = "&amp;";
        htmlEncoder['<'] = "&lt;";
        htmlEncoder['>'] = "&gt;";
        //covered codes and their values
        htmlDecoder.put("&quot;",new Character('"'));
        htmlDecoder.put("&amp;", new Character('&'));
        htmlDecoder.put("&#39;", new Character('\''));
        htmlDecoder.put("&apos;",new Character('\''));
        htmlDecoder.put("&lt;",  new Character('<'));
        htmlDecoder.put("&gt;",  new Character('>'));
        htmlDecoder.put("&nbsp;",new Character(' '));

        //nbsp and line break variants
        for (int i=0; i<256; i++) {
            // Newline becomes <BR> only in the Br tables; the Nbsp table keeps the base entry,
            // which is the numeric reference.
            if (i==0xa) { //newline -> line break
                htmlEncoderNbsp[0xa] = htmlEncoder[0xa];
                htmlEncoderNbspAndBr[0xa] = htmlEncoderBr[0xa] = "<BR>";
            } else if (i==0x20) { //space -> non-breaking space
                // Space stays literal in the Br table and becomes &nbsp; only in the tables named
                // Nbsp.
                htmlEncoderBr[0x20] = htmlEncoder[0x20];
                htmlEncoderNbsp[0x20] = htmlEncoderNbspAndBr[0x20] = "&nbsp;";
            } else {
                htmlEncoderNbsp[i] = htmlEncoderBr[i] = htmlEncoderNbspAndBr[i] = htmlEncoder[i];
            }
        }
    }

    public static String htmlDecode(String s) {
        return htmlDecode(s,htmlDecoder);
    }

    public static String htmlEncode(String s) {
        return htmlEncode(s,htmlEncoder);
    }

    public static String htmlEncode(String s, boolean replaceSpaces) {
        String[] codeTable = replaceSpaces ? htmlEncoderNbsp : htmlEncoder;
        return htmlEncode(s,codeTable);
    }

    public static String htmlEncode(String s,
                                    boolean replaceSpaces,
                                    boolean replaceNl) {
        String[] codeTable = htmlEncoder;
        if (replaceSpaces) {
            codeTable = replaceNl ? htmlEncoderNbspAndBr : htmlEncoderNbsp;
        } else {
            if (replaceNl) { codeTable = htmlEncoderBr; }
        }
        return htmlEncode(s, codeTable);
    }


    ////////////////////////////////////////////
    // private basis routines

    private static String htmlDecode(String s,Map<String,Character> codeTable) {
        if (s==null) { return ""; }
        int nextCode = s.indexOf('&');
        // Searches from the ampersand, so the semicolon found always lies after it; with no
        // ampersand left the loop never runs.
        int ncEnd = s.indexOf(';',nextCode);
        while (nextCode>-1) {
            try {
                String codeStr = s.substring(nextCode+1,ncEnd);
                char c = ' ';
                // Named entries win; anything else starting with # is read as a decimal number,
                // e.g. "&#65;" gives 'A'. An unknown name still replaces the whole reference with
                // a space.
                if (codeTable.containsKey("&"+codeStr+";")) {
                    c = codeTable.get("&"+codeStr+";").charValue();
                } else if (codeStr.startsWith("#")) {
                    int code = Integer.parseInt(codeStr.substring(1));
                    // The cast keeps only the low 16 bits, so a number above 65535 wraps to a
                    // different character.
                    c = (char)code;
                }
                s = ( (nextCode==0) ? "" : s.substring(0,nextCode) ) +
                    c +
                    ( (ncEnd==(s.length()-1)) ?
                        "" : s.substring(ncEnd+1) );
            } catch (NumberFormatException nfe) {
            } catch (IndexOutOfBoundsException ioobe) {}
            // Restarting one past the replaced character means a decoded '&' is not decoded again,
            // so "&amp;lt;" yields "&lt;".
            nextCode = s.indexOf('&',nextCode+1);
            ncEnd = s.indexOf(';',nextCode);
        }
        return s;
    }

    private static String htmlEncode(String s, String[] codeTable) {
        if (s==null) { return ""; }
        StringBuffer codedSource = new StringBuffer();
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            // Characters above 0xFF fall outside the 256-entry tables and always get a numeric
            // reference.
            if (c>0xff) {
                codedSource.append("&#"+((int)c)+";");
            } else {
                codedSource.append(codeTable[c]);
            }
        }
        return codedSource.toString();
    }

}
