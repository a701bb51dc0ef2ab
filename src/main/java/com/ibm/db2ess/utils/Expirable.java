package com.ibm.db2ess.utils;

/**
 * Interface is implemented by classes that can be managed within a expirable container.
 */
public interface Expirable
{
  /**
   * Implementations are held in an ExpirableContainer, which supplies the list, its lock and the
   * expiration interval.
   */
  public static final String copyrightNotice =
    com.ibm.db2ess.db2e.DB2e.copyright;
    
  /**
   * Get the last used timemillis.
   */
    public long getLastUsedTimemillis();
    
    /**
     * Put in place any logic which should take place before the Expirable object is
     * expired within the container.
     */
    public void expire();

}
