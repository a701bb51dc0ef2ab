package com.ibm.pvc.ent.us;

/**
 * This interface represents a group of users, groups, or mixed users and groups stored in the
 * registry.
 */
public interface Group extends Member
{
}
