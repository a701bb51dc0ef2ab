/*
 * Adds nothing to SyncServerSynchronizationEvent and serves as the parent of the message-building
 * event.
 */
package com.ibm.mobileservices.admin.server.events;

public class SyncServerSyncronizationEvent extends SyncServerSynchronizationEvent
{
}
