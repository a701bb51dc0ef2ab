package com.ibm.mobileservices.isync;

/**
 * A sync service, created by an ISyncProvider for one server; it opens the configuration store of a
 * device.
 */
public interface ISyncService {

  /**
   * Opens the configuration store kept in the given directory.
   */
  public ISyncConfigStore getConfigStore(String targetDir) throws ISyncException;

  public String getHost();

  public String getPort();

  public String getCharEncoding() throws ISyncException;

  public void close();
}
