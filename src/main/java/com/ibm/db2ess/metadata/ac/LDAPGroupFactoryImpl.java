/*
 * Makes the inherited group loading work on LDAPGroup objects: createGroup supplies the instances,
 * and the three SQL overrides sort groups, their properties and their applications by
 * ldap_securityname.
 */
package com.ibm.db2ess.metadata.ac;

import com.ibm.db2ess.metadata.factory.GroupFactory;

/**
 GroupFactory that creates LDAPGroup objects and orders groups by their ldap_securityname.
 LDAP groups are always 'enabled'
*/

public class LDAPGroupFactoryImpl extends DefaultGroupFactoryImpl implements GroupFactory {

    public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Inc. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

    public LDAPGroupFactoryImpl(){
        super();
    }

    /**
     creates an LDAPGroup instance (not loaded.)
     @return a new LDAPGroup object.
     */
    public Group createGroup() {
        return new LDAPGroup();
    }

    /**
     * Column order matches LDAPGroup.construct, which reads ldap_UID at position 5 and
     * ldap_securityname at 6 past the offset.
     */
    protected String getLoadGroupsSQL () {
        return "select  g.id, g.name, g.description, g.enabled, g.ldap_UID, g.ldap_securityname, g.data_level "+
               " from dsy.groups g order by g.ldap_securityname";
    }
    /**
     * groupname is taken from ldap_securityname, not the name column, which for LDAP groups holds
     * the UID; the applications query aliases it the same way.
     */
    protected String getLoadGroupPropsSQL () {
        return "select p.group_id, p.name as propname, value, g.ldap_securityname as groupname from dsy.group_properties as p, dsy.groups as g "+
                "where p.group_id=g.id "+
                "order by g.ldap_securityname, p.name";
    }
    protected String getLoadGroupAppsSQL () {
        return "select g.ldap_securityname as groupname, ga.application_id, ga.order "+
               "from dsy.groups as g, dsy.group_applications ga where ga.group_id=g.id order by g.ldap_securityname, ga.order";
    }

}
