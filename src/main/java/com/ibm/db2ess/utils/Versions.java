package com.ibm.db2ess.utils;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Version numbers of the form ver.rev.mod[.suffix] and comparisons
 * between them.
 */
public class Versions {



  /**
   * Cache of Versions objects keyed by their string form, so that each
   * distinct version is constructed only once.
   */
  private static Map /* <String, Versions> */ verMap = null;

  private int version_;
  private int revision_;
  private int modification_;

  /** Optional fourth component of the version, e.g.: 'build20020131'
   * in '8.1.4.build20020131'.
   */
  private String suffix_;

  // Version used when none can be determined.
  public static final Versions vUNKNOWN = getInstance(7, 2, 0, null);

  public static final String v7_2_0_ = "7.2.0";
  public static final String v7_2_1_ = "7.2.1";
  public static final String v8_0_1_ = "8.0.1";
  public static final String v8_0_2_ = "8.0.2";
  public static final String v8_0_3_ = "8.0.3";
  public static final String v8_1_0_ = "8.1.0";
  public static final String v8_1_1_ = "8.1.1";
  public static final String v8_1_2_ = "8.1.2";

  // Minimum level of client this driver supports.
  public static final String MIN_CLIENT_VER = Versions.v7_2_1_;

    public static final String copyrightNotice =
    "Licensed Materials - Property of Examplesoft " +
    "(c) Copyright Examplesoft 1999, 2003 " +
    "    All Rights Reserved.  " +
    "US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft.";


  /**
   * Construct a Versions object.
   */
  private Versions( int iVersion,
                    int iRevision,
                    int iModification,
                    String iSuffix )
  {
    version_       = iVersion;
    revision_      = iRevision;
    modification_  = iModification;
    if(iSuffix != null)
      suffix_ = new String(iSuffix);
  }


  /**
   * Return a Versions object.  Objects are cached, so that each distinct
   * version is represented by a single shared Versions object.
   */
  public static Versions getInstance( int iVersion,
                                      int iRevision,
                                      int iModification,
                                      String iSuffix )
  {
    Versions ret = null;
    StringBuffer sb = new StringBuffer();

    sb.append(iVersion);
    sb.append('.');
    sb.append(iRevision);
    sb.append('.');
    sb.append(iModification);
    // Sometimes the caller specifies an empty suffix, we need to change it
    // to null so that we don't append an extra '.' which is not necessary.
    if ( (iSuffix != null) && (iSuffix.length() == 0) ) iSuffix = null;
    if (iSuffix != null)
    {
      sb.append('.');
      sb.append(iSuffix);
    }

    if (verMap == null)
    {
      verMap = new HashMap /* <String, Versions> */(23);
    }

    ret = (Versions)verMap.get(sb.toString());

    if (ret == null)
    {
      ret = new Versions(iVersion, iRevision, iModification, iSuffix);
      verMap.put(ret.toString(), ret);
    }
    return ret;
  }


  /**
   * Compare two versions for equality.
   * @return boolean
   */
  public static boolean equalTo( String left,
                                 String right )
  {
    boolean ret = false;
    ret = equalTo(parse(left), parse(right));
    return ret;
  }


  /**
   * Compare two versions for equality.
   * @return boolean
   */
  public static boolean equalTo( Versions left,
                                 Versions right )
  {
    if ( (left == null) && (right != null) )
      return false;
	else if ( (left != null) && (right == null) )
	  return false;
    else if ( (left == null) & (right == null) )
      return true;

    if ((left.version_       == right.version_ ) &&
        (left.revision_      == right.revision_) &&
        (left.modification_  == right.modification_))
      return true;
    else return false;
  }


  /**
   * Return a Versions object modification level.
   */
  public int getModification()
  {
    return this.modification_;
  }


  /**
   * Return a Versions object revision level.
   */
  public int getRevision()
  {
    return this.revision_;
  }


  /**
   * Return a Versions object version level.
   */
  public int getVersion()
  {
    return this.version_;
  }


  public String getSuffix()
  {
    return this.suffix_;
  }


  /**
   * Compare two versions.
   * @return true If left is greater than right.
   */
  public static boolean greaterThan( String left,
                                     String right )
  {
    boolean ret = false;
    ret = greaterThan(parse(left), parse(right));
    return ret;
  }


  /**
   * Compare two versions.
   * @return true If left is greater than right.
   */
  public static boolean greaterThan( Versions left,
                                     Versions right )
  {
    boolean ret = false;
    if ( (left.version_ > right.version_) ||
         ((left.version_ == right.version_) && (
           (left.revision_      > right.revision_     ) ||
           ((left.revision_      == right.revision_    ) && (
             (left.modification_  > right.modification_ ))))))
      ret = true;

    return ret;
  }


  /**
   * Compare two versions.
   * @return true If left is greater than or equal to right.
   */
  public static boolean greaterThanOrEqualTo( String left,
                                              String right )
  {
    boolean ret = false;
    ret = greaterThanOrEqualTo(parse(left), parse(right));
    return ret;
  }


  /**
   * Compare two versions.
   * @return true If left is greater than or equal to right.
   */
  public static boolean greaterThanOrEqualTo( Versions left,
                                              Versions right )
  {
    boolean ret = false;
    if (greaterThan(left, right) || equalTo(left, right))
      ret = true;

    return ret;
  }


  /**
   * Compare two versions.
   * @return true If left is less than right.
   */
  public static boolean lessThan( String left,
                                  String right )
  {
    boolean ret = false;
    ret = lessThan(parse(left), parse(right));
    return ret;
  }


  /**
   * Compare two versions.
   * @return true If left is less than right.
   */
  public static boolean lessThan( Versions left,
                                  Versions right )
  {
    boolean ret = false;
    if (!greaterThanOrEqualTo(left, right))
      ret = true;

    return ret;
  }


  /**
   * Compare two versions.
   * @return true If left is less than or equal to right.
   */
  public static boolean lessThanOrEqualTo( String left,
                                           String right )
  {
    boolean ret = false;
    ret = lessThanOrEqualTo(parse(left), parse(right));
    return ret;
  }


  /**
   * Compare two versions.
   * @return true If left is less than or equal to right.
   */
  public static boolean lessThanOrEqualTo( Versions left,
                                           Versions right )
  {
    boolean ret = false;
    if (!greaterThan(left, right))
      ret = true;

    return ret;
  }


  /**
   * Parse a String of the form (specifically): 7.1.1, 8.1.2, etc...
   */
  public static Versions parse( String iVersionUtil )
  {
    Versions cl = vUNKNOWN;
    StringTokenizer st = null;

    /** Temps used to load the parsed elements */
    int verInt = 0;
    int relInt = 0;
    int modInt = 0;
    String sufStr = null;

    if(iVersionUtil == null)
    {
      return null;
    }

    cl = (Versions)verMap.get(iVersionUtil);

    if (cl != null)
    {
      // Found in the cache.
      return cl;
    }

    try
    {
      // Tokenise the passed in string (delimiter == '.')
      st = new StringTokenizer(iVersionUtil, ".");
      if (st.hasMoreTokens())
      {
        verInt = Integer.parseInt(st.nextToken());

        if (st.hasMoreTokens())
        {
          relInt = Integer.parseInt(st.nextToken());

          if (st.hasMoreTokens())
          {
            modInt = Integer.parseInt(st.nextToken());

            if (st.hasMoreTokens())
              sufStr = st.nextToken();
          }
        }

        cl = getInstance(verInt, relInt, modInt, sufStr);
      }
      else
        cl = vUNKNOWN;

      return cl;
    }
    catch (NumberFormatException nfe)
    {
      throw new InvalidParameterException("Version strings must be of the format (ver.rev.mod.suffix - EG. '8.1.4.build20020131')");
    }
  }


  /**
   * Return a string of the format '7.5.2'
   */
  public String toString(){
    return ""+version_+"."+revision_+"."+modification_+(suffix_!=null?"."+suffix_:"");
  }


}
