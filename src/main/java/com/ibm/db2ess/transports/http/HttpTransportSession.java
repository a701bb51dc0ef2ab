/*
 * Holds the transport values of one HTTP sync session behind plain getters and setters: an
 * arbitrary object, the Client, an encoding name and two flags. Each setter stores the reference
 * or value it is given, with no checks, so null is accepted and simply returned later.
 */
package com.ibm.db2ess.transports.http;

import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.transports.TransportSession;

/**
 * Transport state of one HTTP sync session.
 */
public class HttpTransportSession implements TransportSession
{
  public static final String copyrightNotice =
    com.ibm.db2ess.db2e.DB2e.copyright;

  private Object object = null;
  private Client client = null;
  private String encoding = null;
  /**
   * Both flags start true and change only through setIsNew and setIsValid.
   */
  private boolean isNew = true;
  private boolean isValid = true;

  public Object getObject() { return object; }

  public void setObject(Object object) { this.object = object; }

  public Client getClient() { return client; }

  public void setClient(Client client) { this.client = client; }

  public String getEncoding() { return encoding; }

  public void setEncoding(String encoding) { this.encoding = encoding; }

  public boolean isNew() { return isNew; }

  public void setIsNew(boolean boISNew) { isNew = boISNew; }

  public boolean isValid() { return isValid; }

  public void setIsValid(boolean boISValid) { isValid = boISValid; }
}
