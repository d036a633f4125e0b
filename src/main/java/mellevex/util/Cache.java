package mellevex.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Cache<K, V> {
  
  /**
   * The creation time is fixed when the element is built; reading it never refreshes it.
   */
  static class CacheElem<CE> {
    long m_time;
    CE m_value;
    
    CacheElem( CE value ) {
      m_value = value;
      m_time = System.currentTimeMillis();
    }
    
    CE getValue() {
      return m_value;
    }
    
    long getCreationTime() {
      return m_time;
    }
  }
 
  
  static class CacheMap<K1, V1> extends LinkedHashMap<K1, V1> {
    
    private static final long serialVersionUID = 1L;
    int m_maxSize;
    
    public CacheMap( int maxSize ) {
      // An initial capacity of 1.4 times the maximum stays above the 0.75 load-factor threshold,
      // e.g. 100 entries gives capacity 140, threshold 105.
      this( maxSize, (int)( maxSize * 1.4 ));
    }

    
    public CacheMap( int maxSize, int initSize ) {
      //  Note: 'accessOrder==true' makes this map operate like LRU list  
      super(  initSize, 0.75f, true );
      m_maxSize = maxSize;
    }
    
    
    @Override
    protected boolean removeEldestEntry( Map.Entry<K1, V1> eldest ) {
      // Evicts the least recently accessed entry once the size exceeds m_maxSize; evicted values
      // do not go through postInvalidate.
      return size() > m_maxSize;
    }
  }
  
  
  protected Map<K, CacheElem<V>> m_cache;
  /**
   * Maximum age in milliseconds, measured from insertion.
   */
  long m_maxAge;
  
  
  public Cache( int maxSize, int maxAge ) {
    m_cache = Collections.synchronizedMap( new CacheMap<K,CacheElem<V>>( maxSize ));
    m_maxAge = maxAge;
  }
  
  
  public Cache( int maxSize, int initSize, int maxAge ) {
    m_cache = Collections.synchronizedMap( new CacheMap<K,CacheElem<V>>( maxSize, initSize ));
    m_maxAge = maxAge;
  }
  
  
  public V get( K key ) {
    final CacheElem<V> elem = m_cache.get( key );
    if ( elem == null ) {
      return null;
    }
    //  Check time
    if ( System.currentTimeMillis() - elem.getCreationTime() > m_maxAge ) {
      invalidate( key );
      return null;
    }
    return elem.getValue();
  }
  
  
  public boolean contains( K key ) {
    final CacheElem<V> elem = m_cache.get( key );
    if ( elem == null ) {
      return false;
    }
    //  Check time
    if ( System.currentTimeMillis() - elem.getCreationTime() > m_maxAge ) {
      invalidate( key );
      return false;
    }
    return true;
  }
  
  
  /**
   * Use when the time-aging is used on top of normal LRU - meaning that if
   * a value gets queried, it gets 'touched', and will stay in the cache
   * if it's not too old.
   */
  public V getAndTouch( K key ) {
    V res;
    // The lock on the synchronized map keeps the remove and put together so no other thread sees
    // the key missing.
    synchronized ( m_cache ) {
      res = get( key );
      if ( res != null ) {
        removeOnly( key );
        // Putting again gives the element a new creation time, restarting its age.
        put( key, res );
      }
    }
    return res;
  }
  
  
  public void put( K key, V value ) {
    m_cache.put( key, new CacheElem<V>( value ));
  }
  
  
  public void invalidate( K key ) {
    final V val = removeOnly( key );
    if ( val != null ) {
      postInvalidate( val );
    }
  }
  
  
  /**
   * Invoked after an element was invalidated
   */
  public void postInvalidate( V item ) {}
  
  
  /**
   * Removes an element from the cache without invoking postInvalidate.
   */
  public final V removeOnly( K key ) {
    CacheElem<V> res = m_cache.remove( key );
    return ( res == null ) ? null : res.m_value;
  }
  
  
  public void clear() {
    synchronized ( m_cache ) {
      // postInvalidate runs for every value, expired or not, before the map is emptied.
      m_cache.values().forEach( val -> postInvalidate( val.m_value ));
      m_cache.clear();
    }
  }
  
  public int size() {
    return m_cache.size();
  }
}
