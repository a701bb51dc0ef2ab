/*
 * Declares only a notice string, which any implementing class inherits as a constant; the
 * interface defines no methods.
 */
package com.ibm.mobileservices.mdsp;

public interface SyncMlConst {
    static final String copyrightNotice = "Licensed Materials - Property of Examplesoft " +
    "(c) Copyright Examplesoft 1999, 2003     All Rights Reserved.  US Government Users " +
    "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with Examplesoft.";
    }
