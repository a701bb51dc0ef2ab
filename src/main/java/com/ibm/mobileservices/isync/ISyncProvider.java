package com.ibm.mobileservices.isync;

/**
 * This interface creates ISyncService objects.
 */
public interface ISyncProvider {
  
  /**
   * Creates an instance of ISyncService.
   * @param url Server Address.
   * @param userId User ID.
   * @param password Account password.
   * @param delegate Notifier object.
   * @return An instance of ISyncService implementation.
   * @throws ISyncException In case of an error.
   */
  public ISyncService createSyncService(String url, String userId, String password, String delegate) throws ISyncException;
  
  /**
   * Returns a reference to an instance of ISyncService implementation.
   * @param url Server Address
   * @param store The store object
   * @return An instance of ISyncService implementation.
   * @throws ISyncException In case of an error.
   */
  public ISyncService createSyncService(String url, Object store) throws ISyncException;
    
  /**
   * Returns the version of this product.
   * @return The version of this product as integer. \n
   * e.g. 1.3.0 = 130 -- 2.5.0 = 250 etc.
   * @throws ISyncException In case of an error.
   */
  public int getVersion() throws ISyncException;
    
  /**
   * Returns the release date of this product.
   * @return The release date of this product. (yyyy-mm-dd)
   * @throws ISyncException In case of an error.
   */
  public String getBuildDate() throws ISyncException;

  /**
   * Returns whether this provider handles the given URL (isync:&lt;device&gt;:serverURL).
   */
  public boolean acceptsURL(String url);
    
}
