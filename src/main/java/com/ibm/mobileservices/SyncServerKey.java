package com.ibm.mobileservices;

import java.io.Serializable;
import java.util.Date;

/** 
 *  SyncServerKey holds the version and license Info for the server.
 */
public class SyncServerKey implements Serializable {

 	public static final String copyrightNotice="Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems."; 


    // local version. Change if major change the class definition.
    static final String oldVersion1_ = "7.2";
    static final String version_ = "8.1";
        static final long serialVersionUID = 4788099207803934245L;

    /**
     * type of this key:
     * EVALUATION [ default ]
     * STANDARD
     */
    private short type_ = 0;
    private final short EVALUATION = 0;
    private final short STANDARD   = 1;

    /**
     * state of this key:
     * DISABLED [ default ]
     * ENABLED
     * EXPIRED ( only for evaluation type )
     */
    private short state_ = 0;
    private final short DISABLED   = 0;
    private final short ENABLED    = 1;
    private final short EXPIRED    = 2;

    /**
     * expiration date [ ignore it if type is STANDARD ].
     */
    private Date expirationDate_ = null;

    /** 
     * getRemainingDays
     * Return
     *   -1 if never expire
     *   days( >= 0 ) remained
     * 
     * Will not guarantee each day have 24 hours on the 
     * Daylight Saving Time starts or ends.
     */
    public long getRemainingDays() {
        Date tDate = new Date();
        if ( type_ == STANDARD || state_ == DISABLED )
          return -1;
        if ( state_ == EXPIRED )
          return 0;
        long left = (expirationDate_.getTime() - tDate.getTime())/ (1000 * 24 * 60 * 60);
        System.out.println("Remaining Days: " + left);
        if ( left < 0 )
           left = 0;
        return left;
   }

    /**
     * isDisabled
     * return true if DISABLED.
     */
    public boolean isDisabled() {
        if ( state_ == DISABLED )
            return true;
        else
            return false;
    }

    /**
     * isEnabled
     * return true if ENABLED.
     */
    public boolean isEnabled() {
        if ( state_ == ENABLED )
            return true;
        else
            return false;
    }

    /**
     * isEvaluation
     * return true if EVALUATION.
     */
    public boolean isEvaluation() {
        if ( type_ == EVALUATION)
            return true;
        else
            return false;
    }
   
    /**
     * isExpired
     * return true if EXPIRED.
     */
    public boolean isExpired() {
        if ( state_ == EXPIRED)
            return true;
        else
            return false;
    }

    /**
     * isStandard
     * return true if STANDARD.
     */
    public boolean isStandard() {
        if ( type_ == STANDARD)
            return true;
        else
            return false;
    }

    /**
     * setExpired
     * set state_ to EXPIRED and type_ EVALUATION.
     */
    public void setExpired() {
        type_ = EVALUATION;
        state_ = EXPIRED;
        expirationDate_ = null;
    }

    /**
     * setPeriod
     * set period for evaluation.
     */
    public void setPeriod(long iDays) {
       Date tDate = new Date();
       tDate.setTime( tDate.getTime() + iDays * 24*60*60*1000 );
       expirationDate_ = tDate;
       state_ = ENABLED;
       type_ = EVALUATION;
       System.out.println("Set Evaluation license, expires "+tDate);   
    }

    /**
     * setStandard
     * set state to ENABLED
     * set type to STANDARD
     */
    public void setStandard() {
        type_ = STANDARD;
        state_ = ENABLED;
        expirationDate_ = null;
    }
}
