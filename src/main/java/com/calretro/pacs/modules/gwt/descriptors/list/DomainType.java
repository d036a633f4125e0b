/*
 * Keeps a named map of values sorted by key and offers views of it: lookups, item lists, and a
 * key's position scaled to the status grid. The map is a TreeMap using natural String order or the
 * given DomainComparator, and every loop below follows that order. Instances go into and come out
 * of the static Domain registry by domainName.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import com.calretro.pacs.modules.gwt.session.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class DomainType<T> implements Serializable
{
   private static final long serialVersionUID = 1L;

   protected String domainName;
   protected TreeMap<String, T> map;

   public DomainType()
   {
      this(null, null);
   }

   public DomainType(String domainName)
   {
      this(domainName, null);
   }

   public DomainType(DomainComparator comparator)
   {
      this(null, comparator);
   }

   public DomainType(String domainName, DomainComparator comparator)
   {
      this.domainName = domainName;
      // Without a comparator, natural String order applies, so "B" sorts before "a".
      this.map = comparator == null ? new TreeMap<String, T>() : new TreeMap<String, T>(comparator);
   }

   public String getDomainName()
   {
      return domainName;
   }

   public void addToDomain()
   {
      Domain.add(domainName, this);
   }

   public DomainType<?> getFromDomain()
   {
      return Domain.get(domainName);
   }

   public void addElem(String key, T value)
   {
      map.put(key, value);
   }
   
   public void delElem(String key)
   {
     map.remove(key);
   }

   public T getElem(String key)
   {
      // A null key returns null early, since a TreeMap with natural ordering throws
      // NullPointerException on get(null).
      return key == null ? null : map.get(key);
   }

   public int getSize()
   {
      return map.size();
   }

   //availble value 0-10
   public int getNum(String key)
   {
      // Counts the key's position in sorted order and then scales it; a null or missing key gives
      // -1.
      if (key == null)
         return -1;
      int i = 0;
      for (Map.Entry<String, T> s: map.entrySet())
      {
         if (key.equals(s.getKey()))
         {
            i = getNumStatusPercent(i);
            return i;
         }
         ++i;
      }
      return -1;
   }

   public int getNumStatusPercent(int keyNum)
   {
      // Divides by size - 1 so the last key maps to the top. For example, with 6 keys, index 3
      // gives 3/5 = 0.6, and 0.6 × 10 = 6. With a single key, 0/0 is NaN in double arithmetic, and
      // the int cast turns NaN into 0.
      double percent = (double)keyNum / (double)(map.size() - 1);
      int resultNumber = (int)((double)(Const.STATUS_GRID_SIZE - 1) * percent);
      return resultNumber;
   }

   public List<ListItemString> getListString()
   {
      List<ListItemString> list = new ArrayList<ListItemString>();
      for (Map.Entry<String, T> entry: map.entrySet())
         list.add(new ListItemString(entry.getKey(), entry.getKey()));
      return list;
   }

   public List<ListItem<T>> getListType()
   {
      return getListType(null);
   }

   public List<ListItem<T>> getListType(Comparator<ListItem<T>> comparator)
   {
      List<ListItem<T>> list = new ArrayList<ListItem<T>>();
      for (Map.Entry<String, T> entry : map.entrySet())
         list.add(new ListItem<T>(entry.getKey(), entry.getValue()));
      if (comparator != null)
         Collections.sort(list, comparator);
      return list;
   }

   public List<ListItem<T>> getListTypeForWorkList(Comparator<ListItem<T>> comparator, User user)
   {
      List<ListItem<T>> list = new ArrayList<ListItem<T>>();
      String userId = user.getUserId();
      // A key is kept if it starts with the user id, with "#" plus the primary group id, or with
      // "@system". Both user and its primary group must be non-null.
      String primaryGroupId = "#" + user.getPrimaryGroup().getId();
      for (Map.Entry<String, T> entry : map.entrySet())
      {
         String key = entry.getKey();
         if (key.startsWith(userId) || key.startsWith(primaryGroupId) || key.startsWith("@system"))
            list.add(new ListItem<T>(key, entry.getValue()));
      }
      if (comparator != null)
         Collections.sort(list, comparator);
      return list;
   }
}
