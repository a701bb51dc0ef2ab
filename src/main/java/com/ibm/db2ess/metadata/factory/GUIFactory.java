/*
 * Declares one accessor per kind of metadata object that returns that kind's GUI, typed only as
 * Object so this interface names no windowing classes. Adapter.getGUI, for example, returns
 * getAdapterGUI from the factory that MetaDataFactory.getGUIFactory supplies.
 */
package com.ibm.db2ess.metadata.factory;

public interface GUIFactory
{
  String copyrightNotice = "Licensed Materials - Property of IBM " +
                           "(c) Copyright IBM Corp. 1999, 2003 " +
                           "    All Rights Reserved.  " +
                           "US Government Users Restricted Rights - " +
                           "Use, duplication or disclosure restricted by " +
                           "GSA ADP Schedule Contract with IBM Corp.";
                                 
  public Object getAdapterGUI();
  public Object getJdbcSubGUI();
  public Object getUploadSubGUI();
  public Object getDProprSubGUI();
  public Object getFileSubGUI();
  public Object getAppGUI(); 
  public Object getClientGUI();
  public Object getDeviceGUI();
  public Object getGroupGUI();
  public Object getTableGUI();
  public Object getColumnGUI();
  public Object getIndexGUI();
  public Object getJdbcMirrorGUI();
  public Object getJdbcMasterGUI();
  public Object getDProprMirrorGUI();
  public Object getDProprMasterGUI();
  public Object getServerGUI();
}
