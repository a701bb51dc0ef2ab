/*
 * Caches Domain objects in three linked structures: a list in insertion order, a map keyed by name
 * and a map keyed by id. Every put and remove keeps all three in step. The id decides identity, so
 * putting a domain whose id is present evicts the old entry everywhere and then notifies listeners
 * of a replace rather than an add. Listeners are held through WeakReference and do not stay alive
 * because of the cache; each notification pass drops references whose listener has been collected.
 * The data methods synchronize on the cache, but getListeners and setListeners do not.
 */
package com.ibm.db2ess.metadata.util;

import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.events.CacheListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DomainCache
{
  protected ArrayList list_ = new ArrayList();
  protected HashMap mapByName_ = new HashMap();
  protected HashMap mapById_ = new HashMap();

  WeakReference[] listeners_ = Util.EMPTY_WEAK_REFERENCE_ARRAY;

  // =====================================

  public static final String copyrightNotice =
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003  "
   +"   All Rights Reserved.  US Government Users Restricted Rights - Use,"
   +" duplication or disclosure restricted by GSA ADP Schedule Contract with"
   +" IBM Corp." ;


  /**
   * A null key returns null without a map lookup; getByName behaves the same way.
   */
  public synchronized Object getById(String id)
  {
    if (id == null) return null;
    return mapById_.get(id);
  }

  public synchronized Object getByName(String name)
  {
    if (name == null) return null;
    return mapByName_.get(name);
  }

  public synchronized void put(Domain item)
  {
    if (item == null) return;
    // The old entry's own name is removed, not the new one's, so a rename leaves no stale key.
    // Example: stored id A with name X, put id A with name Y, and the name map ends with Y only.
    Object old = mapById_.get(item.getId());
    if (old != null)
    {
      Domain oldDomain = (Domain) old;
      mapById_.remove(oldDomain.getId());
      mapByName_.remove(oldDomain.getName());
      list_.remove(oldDomain);
    }
    mapById_.put(item.getId(), item);
    mapByName_.put(item.getName(), item);
    list_.add(item);
    if (old == null) notifyListenersOnAdd(item);
    else             notifyListenersOnReplace((Domain)old, item);
  }

  public synchronized void remove(Domain item)
  {
    if (item == null) return;

    // The lookup uses the passed item's id, while the name removed is that of the stored object.
    // Listeners receive the passed item, and an unknown id does nothing and notifies no one.
    Object o = mapById_.remove(item.getId());
    if (o != null)
    {
      mapByName_.remove(((Domain) o).getName());
      list_.remove(o);
      notifyListenersOnRemove(item);
    }
  }

  /**
   * Every element must be a Domain or a ClassCastException is thrown. Elements are put in list
   * order, so a later element with the same id replaces an earlier one.
   */
  public synchronized void putAll(List list)
  {
    Iterator iter = list.iterator();
    while (iter.hasNext())
    {
      put((Domain) iter.next());
    }
  }

  /**
   * Empties all three structures without notifying any listener.
   */
  public synchronized void clear()
  {
    mapById_.clear();
    mapByName_.clear();
    list_.clear();
  }

  /**
   * Returns a read-only view of the live list, so later puts and removes show through it; map()
   * returns the same kind of view of the name map.
   */
  public synchronized List list()
  {
    return Collections.unmodifiableList(list_);
  }

  public synchronized Map map()
  {
    return Collections.unmodifiableMap(mapByName_);
  }

  public synchronized int size()
  {
    return list_.size();
  }


  // ===================== listeners ===============================================

  public WeakReference[] getListeners() {
    return listeners_;
  }

  public void setListeners(WeakReference[] listeners) {
    listeners_ = listeners;
  }

  /**
   * No duplicate check is made, so a listener added twice is held twice.
   */
  public synchronized void addListener(CacheListener l) {
     WeakReference ref = new WeakReference(l);
     listeners_ =  (WeakReference[]) Util.grow(listeners_, ref);
  }

  public synchronized void removeListener(CacheListener l) {
     for (int i=0;  i<listeners_.length;  i++)
     {
        WeakReference ref = listeners_[i];
        // Matching is by identity, not equals. The index steps back after each removal so the
        // array is checked again at the same position once it shrinks.
        if (l == ref.get())
        {
          listeners_ =  (WeakReference[]) Util.remove(listeners_,i);
          i--;
        }
     }

  }

  /**
   * Listeners are called synchronously while the cache lock is held. Any cleared reference found
   * during the pass is removed, with the same index step-back as removeListener.
   */
  public synchronized void notifyListenersOnAdd(Domain aDomain) {
    for (int  i=0;  i<listeners_.length;  i++)
    {
       WeakReference ref = listeners_[i];
       CacheListener l = (CacheListener) ref.get();
       if (l != null) {
          l.onAddedToCache(aDomain);
       }
       else
       {   // Garbage collected somewhere else.  Remove from here.
          listeners_ =  (WeakReference[]) Util.remove(listeners_,i);
          i--;
       }
    }
  }

  public synchronized void notifyListenersOnRemove(Domain aDomain) {
    for (int  i=0;  i<listeners_.length;  i++)
    {
       WeakReference ref = listeners_[i];
       CacheListener l = (CacheListener) ref.get();
       if (l != null)
       {
          l.onRemovedFromCache(aDomain);
       }
       else
       {   // Garbage collected somewhere else.  Remove from here.
          listeners_ =  (WeakReference[]) Util.remove(listeners_,i);
          i--;
       }
    }
  }

  public synchronized void notifyListenersOnReplace(Domain oldItem, Domain newItem)
  {
    for (int  i=0;  i<listeners_.length;  i++)
    {
      WeakReference ref = listeners_[i];
      CacheListener l = (CacheListener) ref.get();
      if (l != null)
      {
        l.onReplacedInCache(oldItem, newItem);
      }
      else
      {   // Garbage collected somewhere else.  Remove from here.
        listeners_ =  (WeakReference[]) Util.remove(listeners_,i);
        i--;
      }
    }
  }

}
