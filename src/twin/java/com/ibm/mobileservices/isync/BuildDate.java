package com.ibm.mobileservices.isync;

/**
 * Specifies the date on which the shipping build was created.
 */
public interface BuildDate
{
    /** The date the shipping build was created */
    public static final String buildDate = "2004-10-02";
}
