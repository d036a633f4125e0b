package mellevex.dotcom.mixedmode.hl7;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reader which is able to pushback unwanted characters into the stream.
 */
public class PbHl7Reader extends BufferedReader 
{
// @formatter:off

/**
 * Construct the instance...
 * @see BufferedReader#BufferedReader(java.io.Reader)
 * @param reader the target stream
 */
public PbHl7Reader(Reader reader)
{
    super(reader);
}

// @formatter:on

/**
 * Get the next consecutive set of non whitespace characters (the word) from
 * the stream.
 * @return the word that was read or an empty string if the next character
 *         is whitespace or the stream has ended
 * @throws IOException
 */
String readWord() throws IOException
{
    StringBuilder sb= new StringBuilder(512);
    int char2read;
    while (true) {
        // A mark of 1 is enough because at most one character is read before reset, which puts
        // back the whitespace that ends the word.
        this.mark(1);
        char2read= this.read();

        if (Character.isWhitespace(char2read)) {
            this.reset();
            break;

        } else if (-1 == char2read) {
            eof= true;
            break;
        }
        // The word keeps the characters exactly as read; nothing is trimmed or changed.
        sb.appendCodePoint(char2read);
    }
    return sb.toString();
}

/**
 * Skip over the current line.
 * @throws IOException
 */
void skipLine() throws IOException
{
    int char2read;

    while (true) {
        char2read= this.read();

        // A "\r" before the "\n" is not treated specially and stays part of the line.
        if ('\n' == char2read) {
            break;
        } else if (-1 == char2read) {
            eof= true;
            break;
        }
    }
}

/**
 * Get the current line from the reader.
 * @return the line (without the concluding '\n' line separator).
 * @throws IOException
 */
String getLine() throws IOException
{
    StringBuilder sb= new StringBuilder(64);
    int char2read;

    while (true) {
        char2read= this.read();

        if ('\n' == char2read) {
            break;
        } else if (-1 == char2read) {
            eof= true;
            break;
        }
        sb.appendCodePoint(char2read);
    }
    return sb.toString();
}

/**
 * Skip over horizontal space.
 * @throws IOException
 */
void skipBlanks() throws IOException
{
    int char2read;

    while (true) {
        this.mark(1);
        char2read= this.read();

        // At end of stream -1 fails this test, so it resets and breaks before the eof check below;
        // eof is not set here.
        if (!((char2read == ' ') || (char2read == '\t'))) {
            this.reset();
            break;
        }

        if (char2read == -1) {
            eof= true;
            break;
        }

    }
}

/**
 * Skip over "as much whitespace as possible".
 * @throws IOException
 */
void skipSpaces() throws IOException
{
    int char2read;

    while (true) {
        this.mark(1);
        char2read= this.read();

        // -1 is not whitespace, so end of stream also exits here without setting eof.
        if (!Character.isWhitespace(char2read)) {
            this.reset();
            break;
        }

        if (char2read == -1) {
            eof= true;
            break;
        }

    }
}

/**
 * Skip over empty lines.
 * @throws IOException
 */
void skipEmptyLines() throws IOException
{
    int char2read;

    while (true) {
        this.mark(1);
        char2read= this.read();

        // EOF is tested before anything else, so running out while skipping blank or comment lines
        // always sets eof.
        if (char2read == -1) {
            eof= true;
            break;
        }

        if (!Character.isWhitespace(char2read)) {
            // A '#' anywhere outside a word starts a comment that runs to the end of the line.
            if ('#' == char2read) {
                skipLine();
            } else {
                this.reset();
                break;
            }
        }
    }
}

/**
 * Check if the reader reached the end of the stream.
 * @return <code>true</code> if the reader reached the end of the stream, <code>false</code>
 *         otherwise.
 */
boolean isEof()
{
    return eof;
}

/**
 * Set only by the methods above that check for -1; plain read() calls on this reader leave it
 * unchanged.
 */
boolean eof= false;
}
