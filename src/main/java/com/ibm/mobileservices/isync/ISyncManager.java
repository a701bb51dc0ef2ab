package com.ibm.mobileservices.isync;

import java.util.Vector;

/**
 * Keeps the providers that registered when their class was loaded, and finds the one for a URL of
 * the form isync:&lt;device&gt;:serverURL.
 */
public class ISyncManager {

  private static Vector providers = new Vector();

  public static synchronized void registerProvider(ISyncProvider provider) {
    if (!providers.contains(provider)) providers.addElement(provider);
  }

  public static synchronized ISyncProvider getISyncProvider(String url) throws ISyncException {
    for (int i = 0; i < providers.size(); i++) {
      ISyncProvider p = (ISyncProvider) providers.elementAt(i);
      if (p.acceptsURL(url)) return p;
    }
    throw new ISyncException(8, "No provider for " + url);
  }
}
