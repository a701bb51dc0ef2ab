package com.ibm.db2ess.transports;

import com.ibm.db2ess.metadata.ac.Client;

/**
 * Per-session transport state: an opaque object, the resolved client, the encoding, and new/valid
 * flags. The authenticators read getClient() first and only look the client up when it is null.
 */
public interface TransportSession
{
  public static final String copyrightNotice =
    com.ibm.db2ess.db2e.DB2e.copyright;

 /**
  * Method getObject.
  * @return Object
  */
  public Object getObject();
  
 /**
  * Method setObject.
  * @param object
  */
  public void setObject(Object object);
  
 /**
  * Method getClient.
  * @return Client
  */
  public Client getClient();
  
 /**
  * Method setClient.
  * @param client
  */
  public void setClient(Client client);
  
 /**
  * Method getEncoding.
  * @return String
  */
  public String getEncoding();
  
 /**
  * Method setEncoding.
  * @param encoding
  */
  public void setEncoding(String encoding);
  
 /**
  * Method isNew.
  * @return boolean
  */
  public boolean isNew();
  
 /**
  * Method setIsNew.
  * @param boISNew
  */
  public void setIsNew(boolean boISNew);
  
 /**
  * Method isValid.
  * @return boolean
  */
  public boolean isValid();
  
 /**
  * Method setIsValid.
  * @param boISValid
  */
  public void setIsValid(boolean boISValid);
  
}
