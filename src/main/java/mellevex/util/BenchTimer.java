/*
 * Measures laps in nanoseconds, starting from construction. Each benchTime call stores the time
 * since the previous call under a name, and getNumbers reports the total elapsed time followed by
 * every lap as "name:nanos", separated by semicolons.
 */
package mellevex.util;

import java.util.ArrayList;

public class BenchTimer {
  
  private static class Entry {
    String m_name;
    long   m_time;
    
    Entry( String name, long time ) {
      m_name = name;
      m_time = time;
    }
  }
  
  ArrayList<Entry> m_times = new ArrayList<Entry>( 64 );
  long             m_startTime = System.nanoTime();
  long             m_lastTime = m_startTime;
  
  public void benchTime( int n ) {
    long currentTime = System.nanoTime();
    // Laps are relative, not cumulative; calls at 5 ms and 12 ms after construction store 5 ms and
    // 7 ms.
    m_times.add( new Entry( String.valueOf( n ), currentTime - m_lastTime )) ;
    m_lastTime = currentTime;
  }
  
  public void benchTime( String s ) {
    long currentTime = System.nanoTime();
    m_times.add( new Entry( s, currentTime - m_lastTime ));
    m_lastTime = currentTime;
  }
  
  public void storeTime( int n ) {
    
  }
  
  public String getNumbers() {
    StringBuilder ben = new StringBuilder();
    ben.append( " BENCHTIMES " );
    ben.append( System.nanoTime() - m_startTime );
    for ( Entry e : m_times ) {
      ben.append( ";" ).append( e.m_name ).append( ":" ).append( e.m_time );
    }
    return ben.toString();
  }
}
