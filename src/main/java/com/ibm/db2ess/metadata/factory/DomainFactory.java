/*
 * Declares a single creator returning a Domain, the base type that metadata classes such as
 * Adapter extend; it takes no Connection, unlike the lookup factories.
 */
package com.ibm.db2ess.metadata.factory;

import com.ibm.db2ess.metadata.Domain;

/**
 * The DomainFactory provides methods to create and read a Domain.<p>
 */
public interface DomainFactory
{
  String copyrightNotice = "Licensed Materials - Property of IBM " +
                           "(c) Copyright IBM Corp. 1999, 2003 " +
                           "    All Rights Reserved.  " +
                           "US Government Users Restricted Rights - " +
                           "Use, duplication or disclosure restricted by " +
                           "GSA ADP Schedule Contract with IBM Corp.";
                                 
  public Domain createObject();
}
