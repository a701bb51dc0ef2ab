package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.Primitives;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.StringTokenizer;

/** Structure to provide a common way to support functional code levels for
 * both the MobileServices jar files and devices.
 */
public class CodeLevel
{
  public static final String copyrightNotice = "Licensed Materials - Property of IBM " +
      "(c) Copyright IBM Corp. 1999, 2003 " +
      "    All Rights Reserved.  US Government Users Restricted Rights - " +
      "Use, duplication or disclosure restricted by GSA ADP Schedule " +
      "Contract with IBM Corp.";

  /** Name of this class, used for traces. */
  private static final String className_ = "CodeLevel";

  /** Map of support objects by name.  If a requested CodeLevel was previously
   * created, the previous instance is returned.  Otherwise, a new instance is
   * created and added to this map and returned.
   */
  private static AbstractMap codeLevels_ = null;

  /** Values of the version, revision, modification, and suffix of this
   * support level.
   */
  private int version_, revision_, modification_;
  /**
   * Null when there is no suffix. An empty suffix is turned into null by getInstance.
   */
  private String suffix_;

  /** Standard objects used for several methods. */
  public static final CodeLevel CLIENT_UNKNOWN =
      getInstance(7,2,0,null);

  public static final CodeLevel CLIENT_7_2_1_ =
      getInstance(7,2,1,null);

  public static final CodeLevel CLIENT_8_0_1_ =
      getInstance(8,0,1,null);

  /**
   * At or above this level, nonce and md5 values are kept in the Client instead of the
   * ClientSubscription.
   */
  public static final CodeLevel CLIENT_8_0_2_ =
      getInstance(8,0,2,null);   // nonces for MC

  public static final CodeLevel CLIENT_8_0_3_ =
      getInstance(8,0,3,null);

  public static final CodeLevel CLIENT_8_1_0_ =
      getInstance(8,1,0,null);

  public static final CodeLevel CLIENT_8_1_1_ =
      getInstance(8,1,1,null);

  /** Constructs an instance of this class with the specified version levels.
   * The constructor is private because creating an instance of this class uses
   * the @ link(CodeLevel.getInstance())
   */
  private CodeLevel(int iVersion, int iRevision, int iModification,
      String iSuffix)
  {
    version_ = iVersion;
    revision_ = iRevision;
    modification_ = iModification;
    // Copied so the instance holds its own String.
    if (iSuffix != null)
      suffix_ = new String(iSuffix);

    if (DSYUtilities.tracingConstructor())
      DSYUtilities.traceConstructor(
        className_,
        new Object[] {new Integer(iVersion), new Integer(iRevision),
          new Integer(iModification), iSuffix});
  }

  /** Returns an instance of a CodeLevel construct with the specified values.
   * If the object already exists, then the existing object is returned.
   * Otherwise, a new instance is created.
   */
  public static CodeLevel getInstance(int iVersion, int iRevision, int
      iModification, String iSuffix)
  {
    CodeLevel ret = null;

    // create/retrieve the dictionary used to store/retrieve previously created
    // CodeLevel objects.  create/populate the next hash key used to
    // identify this CodeLevel
    StringBuffer sb = new StringBuffer();
    sb.append(iVersion);
    sb.append('.');
    sb.append(iRevision);
    sb.append('.');
    sb.append(iModification);
    // An empty suffix counts as no suffix, so getInstance(8,0,1,"") returns the same instance as
    // getInstance(8,0,1,null).
    if ((iSuffix != null) && (iSuffix.length() == 0))
      iSuffix = null;
    if (iSuffix != null) {
        sb.append('.');
        sb.append(iSuffix);
    }

    // The map is created here because the constants above call getInstance during class
    // initialization. codeLevels_ must stay declared before them, or its "= null" initializer
    // would run after them and discard the map.
    synchronized (CodeLevel.class) {
    if (codeLevels_ == null)
      codeLevels_ = new HashMap(23);

    // retrieve a previously created CodeLevel from codeLevels_,
    // otherwise create a new CodeLevel and add it to codeLevels_
    ret = (CodeLevel) codeLevels_.get(sb.toString());
    if (ret == null) {
      ret = new CodeLevel(iVersion, iRevision, iModification, iSuffix);
      codeLevels_.put(ret.toString(), ret);
    }
    }
    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(className_, "getInstance", new Object[] {ret});

    return ret;
  }

  /** Performs an equality test against another code level.  The version,
   * revision and modification must be identical; the suffix is not compared.
   * If this instance is equal to the specified instance, then
   * returns true.  Otherwise, returns false.
   */
  public boolean equalTo(CodeLevel iCodeLevel)
  {
    boolean ret = false;

    ret = equalToNoTrace(iCodeLevel);

    if (DSYUtilities.tracingInfo())
      DSYUtilities.traceInfo(className_, "equalTo",
          "("+toString()+" == "+iCodeLevel.toString()+") --> "+
          Primitives.getBooleanString(ret));

    return ret;
  }

  private boolean equalToNoTrace(CodeLevel iCodeLevel)
  {
    boolean ret = false;

    // The suffix is ignored, so 8.0.1.a equals 8.0.1.b even though they are different instances.
    if ((version_ == iCodeLevel.version_) &&
        (revision_ == iCodeLevel.revision_) &&
        (modification_ == iCodeLevel.modification_)) {
      ret = true;
    }

    return ret;
  }

  /** Returns the modification level for this CodeLevel. */
  public int getModification() { return modification_; }

  /** Returns the release level for this CodeLevel. */
  public int getRevision() { return revision_; }

  /** Returns the version level for this CodeLevel. */
  public int getVersion() { return version_; }

  /** Returns the suffix for the code level.  If there is no
   * suffix, then returns null. */
  public String getSuffix() { return suffix_; }

  /** Tests whether this instance is considered greater than the specified
   * version.  Using the version.release.modification order (or priority), a
   * simple integer mathematical comparison is performed to determine the
   * results.  The suffix is not considered.
   */
  public boolean greaterThan(CodeLevel iCodeLevel)
  {
    boolean ret = false;

    ret = greaterThanNoTrace(iCodeLevel);

    if (DSYUtilities.tracingInfo())
      DSYUtilities.traceInfo(className_, "greaterThan",
          "("+toString()+" > "+iCodeLevel.toString()+") --> "+
          Primitives.getBooleanString(ret));

    return ret;
  }

  private boolean greaterThanNoTrace(CodeLevel iCodeLevel)
  {
    boolean ret = false;

    // Compared part by part from the left. For example, 8.0.3 > 7.9.9 and 8.1.0 > 8.0.9.
    if ((version_ > iCodeLevel.version_) ||
        ((version_ == iCodeLevel.version_) &&
              ((revision_ > iCodeLevel.revision_) ||
               ((revision_ == iCodeLevel.revision_) &&
                    (modification_ > iCodeLevel.modification_))))) {
      ret = true;
    }

    return ret;
  }

  /** Asks whether this instance is greater than or equal to the
   * specified code level.  This ordering is established by using the numerical
   * characteristics of the constructs along the version.release.modification
   * hierarchy.  If this instance is greater than or equal to the specified
   * level, then returns true.  Otherwise, returns false.
   */
  public boolean greaterThanOrEqualTo(CodeLevel iCodeLevel)
  {
    boolean ret = false;

    ret = greaterThanOrEqualToNoTrace(iCodeLevel);

    if (DSYUtilities.tracingInfo())
      DSYUtilities.traceInfo(className_, "greaterThanOrEqualTo",
          "("+toString()+" >= "+iCodeLevel.toString()+") --> "+
          Primitives.getBooleanString(ret));

    return ret;
  }

  private boolean greaterThanOrEqualToNoTrace(CodeLevel iCodeLevel)
  {
      boolean ret = false;

      if (greaterThanNoTrace(iCodeLevel)) {
          ret = true;
      } else if (equalToNoTrace(iCodeLevel)) {
          ret = true;
      }

      return ret;
  }

  /** Tests whether this instance is considered less than the specified
   * version.  Using the version.release.modification order (or priority), a
   * simple integer mathematical comparison is performed to determine the
   * results.  Other considerations like suffix do not exist for less than.
   */
  public boolean lessThan(CodeLevel iCodeLevel)
  {
    boolean ret = false;

    ret = lessThanNoTrace(iCodeLevel);

    if (DSYUtilities.tracingInfo())
      DSYUtilities.traceInfo(className_, "lessThan",
          "("+toString()+" < "+iCodeLevel.toString()+") --> "+
          Primitives.getBooleanString(ret));

    return ret;
  }

  private boolean lessThanNoTrace(CodeLevel iCodeLevel)
  {
      boolean ret = false;

      // Defined as "not greater than or equal". For example, 8.0.1 < 8.0.2 is true, and 8.0.2 <
      // 8.0.2 is false.
      if (greaterThanOrEqualToNoTrace(iCodeLevel) == false) {
          ret = true;
      }

      return ret;
  }

  /** Asks whether this instance is less than or equal to the specified code level.
   */
  public boolean lessThanOrEqualTo(CodeLevel iCodeLevel)
  {
    boolean ret = false;

    ret = lessThanOrEqualToNoTrace(iCodeLevel);

    if (DSYUtilities.tracingInfo())
      DSYUtilities.traceInfo(className_, "lessThanOrEqualTo",
          "("+toString()+" <= "+iCodeLevel.toString()+") --> "+
          Primitives.getBooleanString(ret));

    return ret;
  }

  private boolean lessThanOrEqualToNoTrace(CodeLevel iCodeLevel)
  {
      boolean ret = false;

      // less than or equal to is the same as if greater than returns false
      if (greaterThanNoTrace(iCodeLevel) == false) {
          ret = true;
      }

      return ret;
  }

  /** Parses a String to provide a CodeLevel instance.  The String is
   * tokenized on the '.' character within the specified String.  If an
   * exception occurs while parsing the String, an illegal client version
   * message is logged and the CLIENT_UNKNOWN CodeLevel is returned.
   *
   * ex: "8.0.1.Devicename" -> ver=8, rel=0, mod=1, sfx=Devicename.
   */
  public static CodeLevel parse(String iCodeLevel)
  {
    // Returned when the input is null, empty, or has a part that is not a number.
    CodeLevel cl = CLIENT_UNKNOWN;
    StringTokenizer st = null;

    int verInt = 0;
    int relInt = 0;
    int modInt = 0;
    String sufStr = null;

    if (iCodeLevel != null)
      {
      try {
        st = new StringTokenizer(iCodeLevel, ".");
        // Missing parts default to 0: "8" gives 8.0.0 and "8.1" gives 8.1.0. An empty string has
        // no tokens and returns CLIENT_UNKNOWN without logging. Tokens after the fourth are
        // ignored.
        if (st.hasMoreTokens()) {
          verInt = Integer.parseInt(st.nextToken());
          if (st.hasMoreTokens()) {
            relInt = Integer.parseInt(st.nextToken());
            if (st.hasMoreTokens()) {
              modInt = Integer.parseInt(st.nextToken());

              if (st.hasMoreTokens()) {
                sufStr = st.nextToken();
              }
            }
          }
          cl = getInstance(verInt, relInt, modInt, sufStr);
        }
      } catch (NumberFormatException nfe) {
          // Any non-numeric part, such as "8.x", yields CLIENT_UNKNOWN (7.2.0), even when earlier
          // parts parsed.
          LogErrorMgr.logError(1, 1,
              null, "MDSP MDSP_MESSAGE illegal client version", null, nfe);
      }
    }     // end if (iCodeLevel != null)
    return cl;
  }

  /** Returns the String representation of this CodeLevel in the version.revision.modification.suffix form.
   */
  public String toString()
  {
    // This string also serves as the key in codeLevels_, so its format must match the key built in
    // getInstance.
    return String.valueOf(version_) + "." + String.valueOf(revision_) + "." +
        String.valueOf(modification_) +
        (suffix_ != null ? ("." + suffix_) : "");
  }


  private static void main(String[] args) throws Exception
  {
    String arg1 = null;
    String arg2 = null;

    try
      {
      // Arguments are lowercased, so suffixes are shown in lowercase. Fewer than two arguments
      // prints the usage text.
      arg1 = args[0].toLowerCase();
      arg2 = args[1].toLowerCase();
      boolean result = false;

      result = parse(arg1).lessThan(parse(arg2));
      System.out.println("("+arg1+" < "+arg2+") = "+result);

      result = parse(arg1).greaterThan(parse(arg2));
      System.out.println("("+arg1+" > "+arg2+") = "+result);

      result = parse(arg1).lessThanOrEqualTo(parse(arg2));
      System.out.println("("+arg1+" <= "+arg2+") = "+result);

      result = parse(arg1).greaterThanOrEqualTo(parse(arg2));
      System.out.println("("+arg1+" >= "+arg2+") = "+result);

      result = parse(arg1).equalTo(parse(arg2));
      System.out.println("("+arg1+" == "+arg2+") = "+result);
    }
    catch (ArrayIndexOutOfBoundsException ex)
      {
      System.out.println("usage: <version> <version>");
      System.out.println("<version> is of the form 8.1.0.mySuffix");
    }   // end try/catch
  }   // end main

}   // end class CodeLevel
