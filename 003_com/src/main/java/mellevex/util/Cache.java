/*
 * Stores values by key, dropping the least recently accessed entry once a put exceeds the size
 * limit, and treating values older than the maximum age in milliseconds as absent. Age counts from
 * the put, so only getAndTouch, which puts the value again, renews it. Expired values met by get
 * or contains are removed and handed to the overridable postInvalidate hook; entries dropped for
 * size are not handed to it.
 */
package mellevex.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Cache<K, V> 
{
	static class CacheElem<CE>
	{
		CE m_value;
		long m_time;
		
		CacheElem(CE value)
		{
			m_value = value;
			m_time = System.currentTimeMillis();
		}
		
		CE getValue()
		{
			return m_value;
		}
		
		long getCreationTime()
		{
			return m_time;
		}
	}

	static class CacheMap<K1, V1> extends LinkedHashMap<K1, V1>
	{
		private static final long serialVersionUID = 1L;
		int m_maxSize;
		
		public CacheMap(int maxSize)
		{
			// A maxSize of 100 gives an initial capacity of 140.
			this(maxSize, (int)(maxSize * 1.4));
		}
		
		public CacheMap(int maxSize, int initSize)
		{
			// The true flag selects access order: each get moves its entry to the end, so the
			// eldest entry is the least recently used one.
			super(initSize, 0.75F, true);
			m_maxSize = maxSize;
		}
		
		@Override
		protected boolean removeEldestEntry(Map.Entry<K1, V1> eldest)
		{
			return size() > m_maxSize;
		}
	}

	protected Map<K, CacheElem<V>> m_cache;
	long m_maxAge;
	
	public Cache(int maxSize, int maxAge)
	{
		m_cache = Collections.synchronizedMap(new CacheMap<K, CacheElem<V>>(maxSize));
		m_maxAge = maxAge;
	}
	
	public Cache(int maxSize, int initSize, int maxAge)
	{
		m_cache = Collections.synchronizedMap(new CacheMap<K, CacheElem<V>>(maxSize, initSize));
		m_maxAge = maxAge;
	}
	
	public V get(K key)
	{
		CacheElem<V> elem = m_cache.get(key);
		if(elem == null)
			return null;
		// The test is strictly greater, so with maxAge 1000 a value put exactly 1000 ms ago is
		// still returned.
		if((System.currentTimeMillis() - elem.getCreationTime()) > m_maxAge)
		{
			invalidate(key);
			return null;
		}
		return elem.getValue();
	}
	
	public boolean contains(K key)
	{
		CacheElem<V> elem = m_cache.get(key);
		if(elem == null)
			return false;
		if((System.currentTimeMillis() - elem.getCreationTime()) > m_maxAge)
		{
			invalidate(key);
			return false;
		}
		return true;
	}

	public V getAndTouch(K key)
	{
		V res;
		// The synchronized wrapper uses itself as its lock, so holding it keeps the read, remove
		// and re-put together as one step for other map calls.
		synchronized (m_cache)
		{
			res = get(key);
			if (res != null)
			{
				removeOnly(key);
				put(key, res);
			}
		}
		return res;
	}
	
	public void put(K key, V value)
	{
		m_cache.put(key, new CacheElem<>(value));
	}
	
	public void invalidate(K key)
	{
		V val = removeOnly(key);
		if(val != null)
			postInvalidate(val);
	}
	
	public void postInvalidate(V item)
	{
	}
	
	final public V removeOnly(K key)
	{
		CacheElem<V> res = m_cache.remove(key);
		return (res == null) ? null : res.m_value;
	}
	
	public void clear()
	{
		synchronized (m_cache)
		{
			// Iterating a view of a synchronized map needs the map's lock held, which the
			// enclosing block provides.
			m_cache.values().forEach(val -> postInvalidate(val.m_value));
			m_cache.clear();
		}
	}
}
