/*
 * Buffers the configuration maps as the ConfigMsgEncoder callbacks arrive and writes nothing until
 * end(). end() then opens the document and sequence and emits three sections in fixed order:
 * CONFIG, MISC and FILES. configList interleaves each subscription set's optional property map
 * with a list that later subscriptions are appended to, while tables and files go to flat lists.
 * Before each map is written, a size estimate is checked against the maximum message size. When it
 * would overflow, the current message is closed and a new one opened, restoring the same section
 * and any open subscription-set wrapper from curSection and subSetStarted.
 */
package com.ibm.db2ess.engines.mdsp.config;

import com.ibm.db2ess.engines.ConfigMsgEncoder;
import com.ibm.db2ess.engines.mdsp.MdspEncoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ConfigMdspEncoder collects subscription sets, subscriptions, tables and
 * files and encodes them into the CONFIG, MISC and FILES sections of an
 * MDSP message sequence.
 */
public class ConfigMdspEncoder extends MdspEncoder implements ConfigMsgEncoder {
  // Collection for objects to encode
  private List configList = new ArrayList();
  /**
   * Tables in the order added, each written in its own wrapper in the MISC section.
   */
  private List tablesList = new ArrayList();
  /**
   * Files in the order added, each written in its own wrapper in the FILES section.
   */
  private List filesList = new ArrayList();

  /**
   * True while the two wrapper tags opened by startSubscriptionSet are open, so repeated starts
   * open them once and endSubscriptionSet closes them at most once, including across a message
   * rollover.
   */
  private boolean subSetStarted = false;

  // Message encoder state
  private String curSection;

  public static final String copyrightNotice =
    "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     "+
    "All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or "+
    "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";


  public ConfigMdspEncoder() {}
   

  // ConfigMsgEncoder implementation methods ---------------------------------------

  public void addSubscriptionSet(Map subSetProperties) {
    // A null or empty set map is dropped, but the list below is still added so that following
    // subscriptions attach to this set; for example, a set with properties A then subscriptions s1
    // and s2 leaves configList as [A, [s1, s2]].
    if((subSetProperties != null) && (subSetProperties.size() > 0)) {
      configList.add(subSetProperties);
    }
    configList.add(new ArrayList());
  }

  public void addRelSubscription(Map subProperties) {
    addSubscription(subProperties);
  }

  public void addFileSubscription(Map subProperties) {
    // file subscriptions are not encoded
  }

  public void addCustomSubscription(Map subProperties) {
    addSubscription(subProperties);
  }

  private void addSubscription(Map subProperties) {
    if((subProperties != null) && (subProperties.size() > 0)) {
      // Appends to the list added by the latest addSubscriptionSet call, so that call must come
      // first; with configList empty, get(-1) throws IndexOutOfBoundsException.
      List subList = (List)configList.get(configList.size()-1);
      subList.add(subProperties);
    }
  }

  public void addTable(Map tableProperties) {
    if((tableProperties != null) && (tableProperties.size() > 0)) {
      tablesList.add(tableProperties);
    }
  }

  public void addFile(Map fileProperties) {
    if((fileProperties != null) && (fileProperties.size() > 0)) {
      filesList.add(fileProperties);
    }
  }

  /**
   * Does nothing; the document is started in end()
   */
    public void start() throws IOException
    {
    }
   
  /**
   * Called to build the config document and close it
   * once all of the data has been added to the MsgEncoder
   */
  public void end() throws IOException
    {
      // call the MdspEncoder.start_Sequence method to prepare to write messages
      super.start();
      super.start_Sequence();

      // build the CONFIG section
      buildSection("CONFIG");
      // A Map entry opens the set wrapper and writes the set's properties, and the List after it
      // writes each subscription inside that same wrapper and then closes it; a set with no
      // properties and no subscriptions writes nothing, since its empty list neither starts a
      // wrapper nor, with subSetStarted false, ends one.
      int configCount = configList.size();
      for(int i=0; i<configCount; i++) {
        Object obj = configList.get(i);
        if(!(obj instanceof Map)) {
          List list = (List)obj;
          int size = list.size();
          // If a Map entry came just before this list, the wrapper is already open and this call
          // changes nothing.
          if(size > 0) {
            startSubscriptionSet();
          }
          for(int subIndex=0; subIndex<size; subIndex++) {
            buildSubscription((Map)list.get(subIndex));
          }
          endSubscriptionSet();
        } else {
          startSubscriptionSet();
          buildSubscriptionSet((Map)obj);
        }
      }      
      endSection("CONFIG");

      // build the MISC section
      buildSection("MISC");
      int tableCount = tablesList.size();
      for(int i=0; i<tableCount; i++) {
        buildTable((Map)tablesList.get(i));
      }
      endSection("MISC");

      // build the FILES section
      buildSection("FILES");
      int fileCount = filesList.size();
      for(int i=0; i<fileCount; i++) {
        buildFile((Map)filesList.get(i));
      }
      endSection("FILES");

      // close the sequence and the document
      super.end_Sequence();
      // Only here is the base end() used; the rollovers in the build methods close their messages
      // with end(false) instead.
      super.end();
    }

  // Private encoding methods for building the Config data ---------------

  private void buildSection(String section) throws IOException {
    // Recorded so that a rollover in the build methods can reopen the same section in the next
    // message.
    curSection = section;
    // section tag with a header tag carrying the section name
    docBuilder.startTag(15, 0);
    docBuilder.startTag(16, 0);
    docBuilder.addAttribute(33,"data");
	docBuilder.addAttribute(21,section);
    docBuilder.endTag();
  }

  /**
   * The section name is ignored and only the innermost open tag is closed, so any subscription-set
   * wrapper must already be closed.
   */
  private void endSection(String section) throws IOException {
    docBuilder.endTag();
  }

  private void startSubscriptionSet() throws IOException {
    if(!subSetStarted) {
      docBuilder.startTag(17,0);
      docBuilder.startTag(37,0);
      subSetStarted = true;
    }
  }

  private void buildSubscriptionSet(Map props) throws IOException {
    // When the set's properties would overflow, the wrapper, section, sequence and message are
    // closed inner to outer and the same structure is reopened, so the properties become the first
    // content of the new message.
    if(!willPropMapFit(props)) {
      endSubscriptionSet();
      endSection(curSection);
      super.end_Sequence();
      super.end(false);

      // super.start is needed because start() in this class does nothing.
      super.start();
      super.start_Sequence();
      buildSection(curSection);
      startSubscriptionSet();
    }
    addPropertyMap(props);
  }

  private void endSubscriptionSet() throws IOException {
    if(subSetStarted) {
      docBuilder.endTag();
      docBuilder.endTag();
      subSetStarted = false;
    }
  }

  private void buildSubscription(Map props) throws IOException {
    // Same rollover as for a set; each subscription then gets its own tag around its property
    // group inside the set wrapper.
    if(!willPropMapFit(props)) {
      endSubscriptionSet();
      endSection(curSection);
      super.end_Sequence();
      super.end(false);

      super.start();
      super.start_Sequence();
      buildSection(curSection);
      startSubscriptionSet();
    }

    docBuilder.startTag(37,0);
    addPropertyMap(props);
    docBuilder.endTag();
  }

 
  private void buildFile(Map props) throws IOException {
    // Files and tables are written outside any subscription set, so a rollover here only closes
    // and reopens the section, sequence and message.
    if(!willPropMapFit(props)) {
      endSection(curSection);
      super.end_Sequence();
      super.end(false);

      super.start();
      super.start_Sequence();
      buildSection(curSection);
    }

    docBuilder.startTag(17,0);
    docBuilder.startTag(37,0);    
    addPropertyMap(props);
    docBuilder.endTag();
    docBuilder.endTag();
  }

  private void buildTable(Map props) throws IOException {
    // Same rollover and per-item wrapping as buildFile, applied within the MISC section.
    if(!willPropMapFit(props)) {
      endSection(curSection);
      super.end_Sequence();
      super.end(false);

      super.start();
      super.start_Sequence();
      buildSection(curSection);
    }

    docBuilder.startTag(17,0);
    docBuilder.startTag(37,0);
    addPropertyMap(props);
    docBuilder.endTag();
    docBuilder.endTag();
  }

  private void addPropertyMap(Map map) throws IOException {
    String key = null;
    Object val = null;
    // A null or empty map writes no group tag at all.
    if((map != null) && !map.isEmpty()) {
      Iterator it = map.keySet().iterator();
      // property group containing one property tag per entry
      docBuilder.startTag(30,0);
      while(it.hasNext()) {
        key = (String)it.next();
        val = map.get(key);
        docBuilder.startTag(29,0);
        docBuilder.addAttribute(21, key);
        docBuilder.startTag(14,0);
        // Only a schema value may be a byte array, written as opaque data; every other value is
        // cast to String, so a non-String value throws ClassCastException.
        if(key.equals("schema")) {
          if(val instanceof String) {
            docBuilder.write((String)val);
          } else {
            docBuilder.writeOpaque((byte[])val);
          }
        } else {
          docBuilder.write((String)val);
        }
        docBuilder.endTag();
        docBuilder.endTag();
      }
      docBuilder.endTag();
    }
  }

  /**
   * Estimates each entry as key length plus 10 plus the value's length, where values that are
   * neither String nor byte[] add nothing; for example, key name with value abc gives 4 + 10 + 3 =
   * 17, and the map fits when the current document size plus the estimate is at most
   * getMaxMsgSize().
   */
  private boolean willPropMapFit(Map map) {
    boolean fits = false;
    int curSize = 0;
    int mapSize = 0;

    curSize = docBuilder.size();
    if(map != null) {
      Iterator it = map.keySet().iterator();
      String name = null;
      Object value = null;
      while(it.hasNext()) {
        name = (String)it.next();
        mapSize += name.length();
        value = map.get(name);
        mapSize += 10;
        if(value instanceof String) {
          mapSize += ((String)value).length();
        } else if(value instanceof byte[]) {
          mapSize += ((byte[])value).length;
        }
      }
    }
    if((curSize + mapSize) > getMaxMsgSize()) {
      fits = false;
    } else {
      fits = true;
    }
    return fits;
  }

  private int getPropertyMapSize(Map map)
  {
    if (map == null || map.size() == 0)
      return 0;
    String key = null;
    Object obj = null;
    int size = 0;

    Iterator it = map.keySet().iterator();
    while(it.hasNext()) {
      key = (String)it.next();
      size ++ ;                         // initial property tag
      size ++ ;                         // name attribute (21)
      size += key.length()+2;           // key string length
      size ++;       // end tag for NAME attrib
      if (key.equals("schema")) {
        obj = map.get(key);
        if(obj instanceof String)
          size += ((String)obj).length() + 2;  // String, len+data
        else
          size += ((byte[])map.get(key)).length + 1; // Opaque, len + data
      }
      else
        size += ((String)map.get(key)).length() + 2;  // String, len+data
        size++;      // end tag for the value
        size++;     // end tag for property
    }
    size++;    // end tag for property group
    return size;
  }

} // end ConfigMdspEncoder class
