/*
 * Tags replication events and adds nothing to the base event implementation.
 */
package com.ibm.mobileservices.admin.server.events;

public class SyncServerReplicationEvent extends SyncServerEventImpl
{
}
