package com.ibm.db2ess.metadata;

/**
 * Describes a Subscription Object which has been changed and which must be
 * processed.
 */
public interface ChangeDescriptor 
{
	
    /**
     * Fields declared in an interface are implicitly public, static and final. Every implementing
     * class therefore inherits this one constant string. It carries no per-change data and is not
     * one of the descriptor's accessors.
     */
    public final String copyrightNotice = "Licensed Materials - Property of " +
    "Northwind (c) Copyright Northwind Systems 1999, 2003 " +
    "    All Rights Reserved.  US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with Northwind Systems.";

    /**
     * Returns the type of change that caused this entry to be placed on the
     * queue.
     */
    public char getState();
    
    /**
     * Returns the type of the object that has changed.
     */
    public char getObjectType();
    
    /**
     * Returns the name of the object that has changed.
     */
    public String getObjectName();
    
    /**
     * Return the ID of the object that has changed.
     */
    public String getObjectId();
    
    /**
     * Returns the type of the parent of the object that has changed.
     */
    public char getParentObjectType();
    
    /**
     * Returns the name of the parent of the object that has changed.
     */
    public String getParentObjectName();
    
    /**
     * Returns the id of the parent of the object that has changed.
     */
    public String getParentObjectId();
    
    /**
     * Returns the configuration level for this change.
     */
    public int getConfigLevel();
    
}
