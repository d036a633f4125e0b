/*
 * Adapts a PrintWriter to the JspWriter API so that page output goes straight to the servlet
 * writer. Every print, println, write, newLine and flush call is forwarded to the wrapped writer,
 * and this class holds nothing back. The buffer-related methods report and discard nothing,
 * because no buffer exists.
 */
package mellevex.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.jsp.JspWriter;

/**
 * Wraps the servlet output writer to be able to write out data using
 * JspWriter, like via jsp:include
 *
 */
@Deprecated
public class ServletJspWriter extends JspWriter {
  private PrintWriter m_pout;

  public ServletJspWriter(PrintWriter pout) {
    // A buffer size of 0 with autoFlush false declares the writer unbuffered, which matches
    // getRemaining always reporting 0.
    super(0, false);
    m_pout = pout;
  }

  /**
   * With no buffer there is nothing to discard, so clear and clearBuffer do nothing.
   */
  @Override
  public void clear() throws java.io.IOException {
  }

  @Override
  public void clearBuffer() throws java.io.IOException {
  }

  /**
   * close leaves the wrapped PrintWriter open, so its owner stays responsible for closing it.
   */
  @Override
  public void close() throws java.io.IOException {
  }

  @Override
  public void flush() throws java.io.IOException {
    m_pout.flush();
  }

  @Override
  public int getRemaining() {
    return 0;
  }

  /**
   * Writes the PrintWriter's line separator.
   */
  @Override
  public void newLine() throws java.io.IOException {
    m_pout.println();
  }

  @Override
  public void print(boolean value) throws java.io.IOException {
    m_pout.print(value);
  }

  @Override
  public void print(char value) throws java.io.IOException {
    m_pout.print(value);
  }

  @Override
  public void print(int value) throws java.io.IOException {
    m_pout.print(value);
  }

  @Override
  public void print(long value) throws java.io.IOException {
    m_pout.print(value);
  }

  @Override
  public void print(float value) throws java.io.IOException {
    m_pout.print(value);
  }

  @Override
  public void print(double value) throws java.io.IOException {
    m_pout.print(value);
  }

  @Override
  public void print(char[] value) throws java.io.IOException {
    m_pout.print(value);
  }

  @Override
  public void print(String value) throws java.io.IOException {
    m_pout.print(value);
  }

  @Override
  public void print(Object value) throws java.io.IOException {
    m_pout.print(value);
  }

  @Override
  public void println() throws java.io.IOException {
    m_pout.println();
  }

  @Override
  public void println(boolean value) throws java.io.IOException {
    m_pout.println(value);
  }

  @Override
  public void println(char value) throws java.io.IOException {
    m_pout.println(value);
  }

  @Override
  public void println(int value) throws java.io.IOException {
    m_pout.println(value);
  }

  @Override
  public void println(long value) throws java.io.IOException {
    m_pout.println(value);
  }

  @Override
  public void println(float value) throws java.io.IOException {
    m_pout.println(value);
  }

  @Override
  public void println(double value) throws java.io.IOException {
    m_pout.println(value);
  }

  @Override
  public void println(char[] value) throws java.io.IOException {
    m_pout.println(value);
  }

  @Override
  public void println(String value) throws java.io.IOException {
    m_pout.println(value);
  }

  @Override
  public void println(Object value) throws java.io.IOException {
    m_pout.println(value);
  }

  /**
   * PrintWriter reports I/O errors through checkError rather than by throwing, so these methods
   * never pass on an IOException from the wrapped writer.
   */
  @Override
  public void write(char[] cbuf, int off, int len) throws java.io.IOException {
    m_pout.write(cbuf, off, len);
  }
}
