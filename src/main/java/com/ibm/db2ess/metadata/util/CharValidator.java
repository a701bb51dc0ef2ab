package com.ibm.db2ess.metadata.util;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * CharValidator class is used by the name validation and correction
 * facility.  Instead of maintaining a list of accepted characters, the
 * characters are categorised into ranges and each range is simply
 * represented; single extra characters are tested for inclusion on a list.
 *
 * For simplicity, this name changing facility assumes non-delimited
 * identifiers.
 */

public class CharValidator
{
  //  It is assumed that no database uses any non-English characters.
  //   this could be corrected by adding other ranges, but it would be an
  //   'approximation'
  Range[]   validRanges_ = Util.EMPTY_RANGE_ARRAY;
  String    validChars_ = "";

  public static final String copyrightNotice =
     "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003  "
    +"   All Rights Reserved.  US Government Users Restricted Rights - Use,"
    +" duplication or disclosure restricted by GSA ADP Schedule Contract with"
    +" IBM Corp." ;


	/**
	 * Both arguments are kept by reference, not copied. A character passes if any range holds it
	 * or it appears in validChars.
	 */
	public CharValidator(Range[] validRanges, String validChars)
	{
    validRanges_ = validRanges;
    validChars_ = validChars;
	}

	public boolean isValid(char c)
	{
    for (int i=0,n=validRanges_.length;  i<n;  ++i)
    {
      if (validRanges_[i].isInRange(c)) return true;
    }
    return (validChars_.indexOf(c) != -1);
	}

  public static final CharValidator createCaseInsensitiveSQLValidator(DatabaseMetaData metadata)
  throws SQLException
  {
    Range[] ranges = new Range[]{ Util.RANGE_A_Z, Util.RANGE_a_z, Util.RANGE_0_9 };

    // JDBC reports only characters beyond letters, digits and underscore, so underscore is added
    // here; a null result counts as none.
    String extraChars = metadata.getExtraNameCharacters();
    if (extraChars == null) extraChars = "";
    extraChars = '_' + extraChars;
    return new CharValidator(ranges, extraChars);
  }

  public static final CharValidator createCaseSensitiveSQLValidator(DatabaseMetaData metadata)
  throws SQLException
  {
    //  Letters are allowed only in the case(s) the database stores
    //  identifiers in; digits, _ and the vendor's extra name characters
    //  are always allowed.

    ArrayList ranges = new ArrayList();

    // A database that reports neither upper- nor lower-case storage gets no letter range, so only
    // digits, underscore and the extra characters pass.
    if (metadata.storesUpperCaseIdentifiers())
    {
      ranges.add(Util.RANGE_A_Z);
    }

    if (metadata.storesLowerCaseIdentifiers())
    {
      ranges.add(Util.RANGE_a_z);
    }
    ranges.add(Util.RANGE_0_9);

    String extraChars = metadata.getExtraNameCharacters();
    if (extraChars == null) extraChars = "";
    extraChars = '_' + extraChars;
    // always allow an underscore
    return new CharValidator((Range[])ranges.toArray(new Range[ranges.size()]),extraChars);
  }

}
