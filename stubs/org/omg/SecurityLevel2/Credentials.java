// Stand-in for the CORBA security interface org.omg.SecurityLevel2.Credentials (only checked for null).
package org.omg.SecurityLevel2;

public interface Credentials {
}
