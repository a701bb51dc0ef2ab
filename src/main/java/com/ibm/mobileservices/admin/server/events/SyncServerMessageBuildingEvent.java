/*
 * Tags message-building events and adds nothing to the inherited synchronization event fields.
 */
package com.ibm.mobileservices.admin.server.events;

public class SyncServerMessageBuildingEvent extends SyncServerSyncronizationEvent
{
}
