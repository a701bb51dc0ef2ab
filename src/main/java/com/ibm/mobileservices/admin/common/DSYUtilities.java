package com.ibm.mobileservices.admin.common;

import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.trace.AsciiTracer;
import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.util.StrUtil;
import com.ibm.mobileservices.util.TraceMgr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* This class will
* contain generic utility methods for use in various components.  Methods
* for things like tracing, string checking, property handling, etc...
* 
* <br><br>
* General Programming Note:
* <br>
* String variables should be checked for validity using the 
* <i>hasData()</i> methods.  For example:
*  <CODE>if (hasData(s))</CODE>
* vs
*  <CODE>if (s != null && s.length() > 0)</CODE>
* 
*/

public class DSYUtilities {

  private static  Random          random = new SecureRandom();
  // initiate a TraceMgr object for logging
  public static TraceMgr traceManagerInstance = TraceMgr.getSingleInstance();
  
  public static final int DEFAULT_SYNC_WINDOW = 60 * 60; // one hour
  public static final String NULL_SQL_STR = "NULL";

  public static final Boolean    getBoolean(boolean bool) {

    // Returns the shared Boolean constants instead of creating new instances.
    return (bool ? Boolean.TRUE : Boolean.FALSE);
  }

public static void close(ResultSet rs) {

    // Failures on close are swallowed so that cleanup cannot throw over an earlier exception. A
    // null argument does nothing.
    try { 
        if (rs != null) {
            rs.close();
        }
    } catch (Exception trapped) {
    }
}

public static void close(Statement stmt) {

    try { 
        if (stmt != null) {
            stmt.close();
        }
    } catch (Exception trapped) {
    }
}

  /**
   * Checks the String variable for <i>null</i> and if it contains any data.
   *
   * @param	s		String variable to be checked
   * @return	true if the String variable is not <I>null</I> and contains data
  */
  public static boolean hasData(String s) {
    // A string made only of whitespace still counts as having data.
    if (s != null && s.length() > 0) {
        return true;
    }
    return false;
  }

  /**
   * Checks the Vector variable for <i>null</i> and if it contains any data.
   *
   * @param	v		Vector variable to be checked
   * @return	true if the Vector variable is not <I>null</I> and contains data
   */
  public static boolean hasData(Vector v) {
    if (v != null && v.size() > 0)
      return true;
    return false;
  }

  /**
   * Checks to see if the elements of a Vector of String's are unique.  That is is more than 1
   * element exists which have the same String value
   * 
   * @param v Vector of String's
   * @return boolean true if the Vector contains unique String's, false otherwise
   */
  public static boolean uniqueStrings(Vector v) {
    if (!hasData(v))
      // non-existent or empty set is trivially unique
      return true;
    int size = v.size();

    for (int i = 0; i < size; i++) {
      // Null elements are treated as "", so a null and an empty string count as duplicates. Every
      // pair is compared, which is quadratic in size.
      Object s1 = v.elementAt(i);
      if (s1==null)
          s1="";
      for (int ii = 0; ii < size; ii++) {
        if (i != ii) {
          Object s2 = v.elementAt(ii);
          if (s2==null)
              s2="";
          if (s1.equals(s2))
            return false;
        }
      }
    }
    return true;
  }
  
  /**
   * Checks to see if the elements of a Vector of String's are unique.  That is is more than 1
   * element exists which have the same String value
   * 
   * @param v Vector of String's
   * @return null if the Vector contains unique String's, the string that is not unique otherwise
   */
  public static String uniqueStringsString(Vector v) {
  	  
    if (!hasData(v))
      // non-existent or empty set is trivially unique
      return null;
    int size = v.size();

    for (int i = 0; i < size; i++) {
      // Returns the first element found to have a twin. Duplicated nulls are returned as "".
      // Elements must be Strings for the cast.
      Object s1 = v.elementAt(i);
      if (s1==null)
          s1="";
      for (int ii = 0; ii < size; ii++) {
        if (i != ii) {
          Object s2 = v.elementAt(ii);
          if (s2==null)
              s2="";
          if (s1.equals(s2))
            return (String) s1;
        }
      }
    }
    return null;
  }

  /**
   * Checks to see if the String can be <i>notNulls</i>.  IE: null values convert to empty string
   * 
   * @param s String value to process
   * @return String the <i>notNulled</i> value of s
   */
  public static String notNull(String s) {
    if (s != null)
      return s;
    return "";
  }
  
  /**
   * Converts the String to 'Yes' or 'No' depending on the it's value.
   *
   * If s does not start with 'Y' then this will assume that s should be 'No'
   * @param s	String to be checked
   * @return  'Yes' or 'NO'
   */ 
  public static String toYesNo(String s) {
    // Any value not starting with "Y", including null, gives the "No" string.
    return toYesNo(isY(s));
  }
  
  /**
   * Converts boolean value to 'Yes' or 'No' depending on the it's value.
   * @param sw boolean value to be checked
   * @return String 'Yes' if the boolean value is true, 'No' otherwise
   */
  public static String toYesNo(boolean sw) {
    
    // The text comes from the string pool entries, not from literals.
    if (sw)
      return DSYStringPool.get(434);
    return DSYStringPool.get(271);
  }

  /**
    *	Converts boolean values to Y or N values
    *
    *	@param	boolean the value to convert
    *	@return	Y or N
  */
  public static String  toYN(boolean sw) {
    if (sw)
      return "Y";
    return "N";
  }
  
  /**
    *	Converts boolean values to quoted Y or N values
    *
    *	@param	boolean the value to convert
    *	@return	'Y' or 'N'
  */
  public static String  toQuotedYN(boolean sw) {
    if (sw)
      return "'Y'";
    return "'N'";
  }

  /**
    *	Switches a String value of 'Y' to 'N' and vice versa
    *
    *	@param	String the value to switch
    *	@return	opposite of the supplied value.  For example:           <br>
    * <table>
    * <tr> 
    * <td>Input</td>
    * <td>Output</td>
    * </tr>
    * <tr>
    * <td>Y</td>
    * <td>N</td>
    * </tr>
    * <tr>
    * <td>N</td>
    * <td>Y</td>
    * </tr>
    * <tr>
    * <td>N_Whatever</td>
    * <td>Y</td>
    * </tr>
    * <tr>
    * <td>Y_Whatever</td>
    * <td>N</td>
    * </tr>
    * <tr>
    * <td>Whatever</td>
    * <td>Y</td>
    * </tr>
    * </table>
  */
  public static String switchYN(String s) {
    // Anything not starting with "Y", including null, gives "Y".
    return toYN(!isY(s));
  }
  
  /**
   *	Indicates if the supplied value is a Y (checks for first character)
   *
   *	@param	s value to check
   *	@return	true if the value starts with a Y, false otherwise
  */
  public static boolean isY(String s) {
    return isChar("Y", s);
  }
  
  /**
   *	Indicates if the supplied value is a N (checks for first character)
   *
   *	@param	s value to check
   *	@return	true if the value starts with a N, false otherwise
  */
  public static boolean isN(String s) {
    return isChar("N", s);
  }
  
  /** 
   *	Indicates if the supplied value starts with the specified string m, and is not null.
   *
   *	@param	s value to check
   *	@return	true if the value starts with m, false otherwise
  */
  public static boolean isChar(String m, String s) {
    // This is a prefix test, so "Yes" and "Y_x" both count for "Y". A null s is false.
    if (s != null && (s.equals(m) || s.startsWith(m))) {
        return true;
    }
    return false;
  }

  /**
    *	Returns empty string on null String
	*
	*	@param	String the string to check
	*	@return an empty String on null String or the original String
  */
  public static String display(String str) {
    if (str == null) {
        str = "";
    }
    return str;
  }

  /**
    *	Returns a SQL <i>where (column = data)</i> clause using the column and data.
    *	Will quote token for use in a SQL statement.
	*
    * @param col the column name to compare against
    * @param id the column value to compare against
    * @param nullable is the value allowed to be null (IE: generates <i>where (ID is null)</i> clause)
	* @return SQL <i>where (column = data)</i> clause
  */
  public static String whereId(String col, String id, boolean nullable) {
    StringBuffer sql = new StringBuffer();
    sql.append(" WHERE(");
    sql.append(col);
    String quoted = quoteId(id, nullable);
    if (quoted == null) {
      sql.append(" is null");
    } else {
      sql.append('=');
      sql.append(quoted);
    }
    sql.append(") ");
    return sql.toString();
  }

  /**
    *	Returns a SQL <i>where (ID = data)</i> clause using the id specified.
    *	Will quote token for use in a SQL statement.
	*
	* @param ID the value of the ID
	* @return SQL <i>where (ID = id)</i> clause
  */
  public static String whereId(String id) {
    return whereId("ID", id, false);
  }
  
  /**
   * Quotes the id value for use as an id in a SQL statement incuding the <i>x<i> indicating that this is a SQL ID.
   * The id will not be quoted if it is NULL.
   * @param id the value to be quoted
   * @param nullable is the value allowed to be null (IE: generates NULL) 
   * @return	the input id quoted as 'id' preceded by an <i>x</i> to indicate ID for SQL
   */
  public static String quoteId(String id, boolean nullable) {
    // A null or empty id with nullable returns null and not the text NULL. Otherwise the quoted
    // value gets an x prefix: "ab" gives x'ab', and an empty id without nullable gives x''.
    if ((id == null || id.length() == 0) && nullable) {
        return null;
    }

    StringBuffer sql = new StringBuffer();
    sql.append('x');
    sql.append(quote(id, nullable));
    return sql.toString();
  }

  /**
    *	Quotes a string value for use in a SQL statement.
    * Strings of 'whatever' become <i>'whatever'</i>
    *
    * SQL quote escaping will taken care of, that is strings with 
    * internal quotes will be escaped off.  For example <i>Zoo'n</i>
    * becomes <I>'Zoo''n'</I>
    * 
    *	@param	str the string to quote
    *	@param 	nullable create a <i>null</i> if str does not have data, otherwise an empty string is created.
    * <table>
    * <tr> 
    * <td>Input</td>
    * <td>nullable = true</td>
    * <td>nullable = false</td>
    * </tr>
    * <tr>
    * <td>abc</td>
    * <td>'abc'</td>
    * <td>'abc'</td>
    * </tr>
    * <tr>
    * <td>abc's</td>
    * <td>'abc''s'</td>
    * <td>'abc''s'</td>
    * </tr>
    * <tr>
    * <td>""</td>
    * <td>null</td>
    * <td>''</td>
    * </tr>
    * </table>
    *
	*	
	*	@return	the supplied string quoted for use in a SQL statement
  */
  public static String quote(String str, boolean nullable) {
    // Null or empty input gives null when nullable, else ''. Apostrophes inside are doubled:
    // "abc's" gives 'abc''s'.
    if (str == null || str.length() == 0) {
        return (nullable ? null:"''");
    }
    StringBuffer sql = new StringBuffer();
    sql.append('\'');
    sql.append(quoteApostrophes(str));
    sql.append('\'');
    return sql.toString();
  }

  private static String quoteApostrophes(String str) {
    return replace(str, '\'', "''");
  }
  
  /**
    *	Returns the SQL expression that generates a unique value.  This could be used
    *	in a SQL statement thusly:
    * 
    * SET timestamp = DSYUtilities.generateUnique()
    *
	*	@return	the SQL expression GENERATE_UNIQUE()
  */
  public static String generateUnique() {
  	// Returns SQL text for the database to evaluate, not a generated value.
  	return "GENERATE_UNIQUE()";
  }
  
  /**
   * Returns true if the two Vectors of String values contain the same elements.
   * 
   * @param v1 Vector of String values
   * @param objects Array of Object values that will be converted to String using there object.toString() methods
   * @return false if the vectors do not contain the same elements, true if they do
   */
  public static boolean equalSloshBucket(Vector v1, Object[] objects) {
  	
  	// Sizes and membership are compared through toString, and counts of each value are not.
  	// {"a","a","b"} and {"a","b","b"} are therefore equal. Both null is equal, but only one null
  	// is not.
  	if (v1 != null && objects != null) {
  		Vector v2 = toVector(objects);
  		if (v1.size() != v2.size())
  			return false;
  		
  		// look for v1's elements in v2
  		for (int i = 0; i < v1.size(); i++) {
  			
  			String avail = v1.elementAt(i).toString();
  			boolean found = false;
  			for(int j = 0; j < v2.size(); j++) {
  				if (v2.elementAt(j).toString().equals(avail)) {
  					found = true;
  					break;
  				}
  			}
  			if (found == false)
  				return false;
  		}
  		return true;
  	}
  	else if (v1 == null && objects == null) {
  		return true;
  	}
  	
  	return false;
  }
  
  /**
   * Converts the contents of the supplied Vector to a String of comma separated values
   * @param v The Vector to process
   * @return The String of comma separated values
   */
  public static String asCommaSeperatedList(Vector v) {
    // An empty Vector gives "", and [a, b] gives "a, b". The Vector must not be null.
    String list = "";
    for (int i = 0; i < v.size(); i++) {
      if (i > 0)
        list += ", ";
      list += v.elementAt(i).toString();
    }
    return list;
  }
  
  /**
   * Converts the supplied Enumeration to a Vector
   * @param objects Enumeration to be converted to a Vector
   * @return Vector containing the elements from the supplied Enumeration
   */
  public static Vector toVector(Enumeration objects) {
    // Always returns a Vector, which is empty for a null input.
    Vector v = new Vector();
    if (objects != null) {
      for (; objects.hasMoreElements();) {
        v.addElement(objects.nextElement());
      }
      return v;
    }
    return v;
  }
  
  /**
   * Converts the supplied object array to a Vector
   * @param objects object array to be converted to a Vector
   * @return Vector containing the elements from the supplied object array
   */
  public static Vector toVector(Object[] objects) {
    Vector v = new Vector();
    if (objects != null) {
      for (int i = 0; i < objects.length; i++) {
        v.addElement(objects[i]);
      }
      return v;
    }
    return v;
  }
  
  /**
   * Converts the supplied Vector of String values to a String array
   * @param v Vector of String values
   * @return String array with the elements of the Vector, empty for a null Vector
   */
  public static String[] toArray(Vector v) {
    String[] a = new String[v == null ? 0 : v.size()];
    if (v != null)
      v.copyInto(a);
    return a;
  }
  
  public static int[] toIntArray( String foo ) {
     int[] ia = null;
     try {
        // The array is allocated before parsing. At the first character that is not a digit, the
        // digits parsed so far are returned with zeros after them: "305" gives {3,0,5}, and "3x5"
        // gives {3,0,0}. A null input returns null.
        ia = new int[foo.length()];
        for (int i=0; i<foo.length(); i++) {
           String substring = foo.substring(i, i+1);
           ia[i] = Integer.parseInt(substring);
        }
     } catch (Exception e) { ; }
     return ia;
  }
  
  /**
   * Returns true if the supplied value is contained in the supplied Vector.
   * The test is not case sensitive.
   * 
   * @param v Vector to test against
   * @param s String to test for
   * @return true if the supplied value is contained in the supplied Vector, false otherwise.
   */
  public static boolean containsIgnoreCase(Vector v, String s) {
    // Null arguments give false, and elements are compared through toString.
    if (v != null && s != null) {
      int size = v.size();
      for (int i = 0; i < size; i++)
        if (v.elementAt(i).toString().equalsIgnoreCase(s))
          return true;
      return false;
    }
    return false;
  }
  
  /**
   * Returns true if the supplied value is contained in the supplied List.
   * The test is exact and is case sensitive.
   * 
   * @param v List to test against
   * @param s String to test for
   * @return true if the supplied value is contained in the supplied List, false otherwise.
   */
  public static boolean contains(List v, String s) {
    if (v != null && s != null) {
      int size = v.size();
      for (int i = 0; i < size; i++)
        if (v.get(i).toString().equals(s))
          return true;
      return false;
    }
    return false;
  }
  
  /**
   * Returns true if the supplied value is contained in the supplied array.
   * The test is exact and is case sensitive.
   * 
   * @param v Object array to test against
   * @param s String to test for
   * @return true if the supplied value is contained in the supplied array, false otherwise.
   */
  public static boolean contains(Object[] v, String s) {
    if (v != null && s != null) {
      for (int i = 0; i < v.length; i++)
        if (v[i].toString().equals(s))
          return true;
      return false;
    }
    return false;
  }
  
  /**
   * Returns a String of each elements in the supplied Vector, suited for
   * tracing/logging the Vector.  Each element is preceded by its index.
   * 
   * @param v The Vector to convert
   * @return A String containing each of the elements in the Vector
   */
  public static String toString(Vector v) {
  	if (v == null) {
  		return "null";
  	}
    int size = v.size();
    // The 16 + 30-per-element capacity is only a starting size. The output has the form " size[2]
    // 0: a  1: b".
    StringBuffer sb = new StringBuffer(16 + (size * 30));
    sb.append(" size[");
    sb.append(size);
    sb.append(']');
    for (int i = 0; i < size; i++) {
      sb.append("  ");
      sb.append(i);
      sb.append(": ");
      sb.append(v.elementAt(i));
    }
    return sb.toString();
  }
  
  public static String toString(Enumeration e) {
    if (e == null) {
        return "null";
    }
    StringBuffer sb = new StringBuffer();
    sb.append("[ ");
    // Reads the Enumeration to the end, so it cannot be walked again afterwards.
    while (e.hasMoreElements()) {
      sb.append(e.nextElement());
      if (e.hasMoreElements())
        sb.append(", ");
    }
    sb.append(" ]");
    return sb.toString();
  }

  public static String toString(Iterator e) {
    if (e == null) {
        return "null";
    }

    StringBuffer sb = new StringBuffer();
    sb.append("[ ");
    // Reads the Iterator to the end, so it cannot be walked again afterwards.
    while (e.hasNext()) {
      sb.append(e.next());
      if (e.hasNext())
        sb.append(", ");
    }
    sb.append(" ]");
    return sb.toString();
  }
  

  /**
    *	Returns a stringified version of any array with a elements displayed as <br>
    *	<pre>
    *		index: value
    *	</pre>
    *	with an intro sting of <pre>size[Total Size]</pre>
    *	
    *	@param	a the array to be stringified
    *	@return a string version of the specified array
  */
  public static String toString(Object[] a) {
    if (a == null) {
        return "null";
    }

    int size = a.length;
    StringBuffer sb = new StringBuffer(16 + (size * 30));
    sb.append(" size[");
    sb.append(size);
    sb.append(']');

    for (int i = 0; i < size; i++) {
      sb.append("  ");
      sb.append(i);
      sb.append(": ");
      sb.append(a[i]);
    }
    return sb.toString();
  }
  

  /**
    *	Returns a stringified version of any Domain array with a elements displayed as <br>
    *	<pre>
    *		index: value
    *	</pre>
    *	with an intro sting of <pre>size[Total Size]</pre>
    * using each element's compare string.
    * 
    *	@param	a the array to be stringified
    *	@return a string version of the specified array
  */
  public static String toCompareString(Domain[] a) {
    if (a == null) {
      return "null";
    }

    int size = a.length;
    StringBuffer sb = new StringBuffer(16 + (size * 30));
    sb.append(" size[");
    sb.append(size);
    sb.append(']');
    
    for (int i = 0; i < size; i++) {
      sb.append("  ");
      sb.append(i);
      sb.append(": ");
      sb.append(a[i].toCompareString());
    }
    return sb.toString();
  }

  public static String logify(Object obj) {
    if (obj == null)
      return null;
    String text = obj.toString();
    if (text != null) {
      // '\r' becomes ';' and '\n' becomes a space, so "a\r\nb" gives "a; b" on one log line.
      text = text.replace('\r', ';');
      text = text.replace('\n', ' ');
    }
    return text;
  }

   /**
    * Strips all special java characters 
    * <UL>
	* <li><BR>\n      - Replace with ' '</LI>
	* <li><BR>\r      - Replace with ' '</LI>
	* <LI><BR>\t      - Replace with ' '</LI>
    * <LI><BR>\f      - Replace with ' '</LI>
	* <LI><BR>\b      - Replace with ' '</LI>
	* </UL>
	* @param param	the string to strip off any special characters
	* @return the stripped string
    */
   public static String stripSpecialJavaSlashCharacters(String param) {

	  if (param == null || param.length() == 0) {
		return param;
	  }
   
	  // Each control character is replaced by one space, so the length stays the same.
	  param = param.replace('\b', ' ');
	  param = param.replace('\f', ' ');
	  param = param.replace('\n', ' ');
	  param = param.replace('\r', ' ');
	  param = param.replace('\t', ' ');

	  return param;
	} 
 
	public static String replace( String aText, String aSource, String aTarget, boolean isSQL ){
	    return DSYUtilities.replace(aText, aSource, aTarget, isSQL, false );
	}
	
	  public static String replace( String aText, String aSource, String aTarget, boolean isSQL, boolean ignoreCase ){

        if ((isSQL == false || aSource.charAt(0) == ':') && ignoreCase == false) 
            return StrUtil.replace(aText, aSource, aTarget);
        
        if (aText == null || aText.length() == 0 || aSource.length() == 0)
            return aText;
        
        boolean kickOut = false;
        int lastIndex = -1;
        String validChars = " '%\n,|<>=()";
        
        if( isSQL == false )
            validChars = "";
        
        
        // In SQL mode a match is replaced only when the characters on both sides are in validChars
        // or are the ends of the text. For example, replacing "ID" in "WHERE ID=1" matches, but in
        // "VALID=1" it does not. Without SQL mode, validChars is empty and every match is
        // replaced.
        while (kickOut == false) {
            
            int index = -1;
            try {
                String preChar = "";
                String postChar = "";
                
                // With ignoreCase, the search runs on upper-cased copies. The splice at the end
                // still cuts the original text at the index found there.
                if (ignoreCase)
                    index = aText.toUpperCase().indexOf(aSource.toUpperCase(), lastIndex);
                else
                    index = aText.indexOf(aSource, lastIndex);
                int preIndex = index - 1;
                int postIndex = index + aSource.length();
                
                // A skipped match resumes the search just after it. A replaced match resumes
                // just after the inserted target.
                lastIndex = postIndex;
                                                        
                if( index == -1 ) break; // break out of the loop
                
                if( preIndex > -1 ) preChar = aText.substring( preIndex, preIndex + 1 );
                
                if( postIndex > -1 && postIndex + 1 <= aText.length()) postChar = aText.substring( postIndex, postIndex + 1 );
                
                // if we are looking just for the source, don't worry if it's in a word
                if( validChars.equals("") == false ) {
                    if( preIndex != -1 && validChars.indexOf(preChar) == -1) continue;
                    
                    if(postChar != "" && validChars.indexOf(postChar) == -1) continue;
                } 
                
                aText = aText.substring(0, index) + aTarget + 
                        aText.substring(index + aSource.length());
                if( aSource.length() > aTarget.length() ) lastIndex = lastIndex - (aSource.length() - aTarget.length());
                else if( aTarget.length() > aSource.length() ) lastIndex = lastIndex + (aTarget.length() - aSource.length());
                
            } catch (Exception e) {
                index = -1;
            }      
            
            if (index == -1) {
                kickOut = true;
            }
        }
        
        return aText;
            
    }

	public static String stripDoubleQuotes(String source) {
	    // Only one outer pair of quotes is removed, and quotes inside are kept.
	    if (source != null && source.startsWith("\"") &&
	        source.endsWith("\"")) {
	        String target = source.substring(1, source.length()-1);
	        return target;
	    } else
	        return source;
	}
	
	/**
	 * Same as getProperty, except it returns all but the nots specified
	 */
	public static String getPropertyNot(String properties, String[] nots) {
		// Kept entries are written back each with a trailing ';', for example "A=1;B=2" with nots
		// {"A"} gives "B=2;". This differs from setProperty, which joins entries without one.
		// Returns null when nothing is kept. nots must not be null.
		if (properties == null)
			return null;

		StringTokenizer st = new StringTokenizer(properties, ";");
		String notstring = "";
		int nNots = nots.length;
		while (st.hasMoreTokens()) {
			String foo = st.nextToken();
			if (foo.length() > 0) {
				boolean found = false;
				String propName = getPropertyName(foo);
				for (int i=0; i<nNots; i++) {
					if (propName.equals(nots[i])) {
						found = true;
						break;
					}
				}
				if (!found)
					notstring += ""+foo+';';
			}
		}

		if (notstring.length() == 0) {
			return null;
		} else {
			return notstring;
		}
	}

	/**
	 * Extract the value of a property such as CJEPREFIX given the properties string.
	 * The properties string may look like this:  CJEPREFIX=synch;CJLOCADDRESS=someaddress
	 * In that example, passing a name (for instance, "CJEPREFIX") will return the value "synch".
	 * The string is assumed to be key=value;key=value (at least one key=value is assumed)
	 * @param properties The string of key value pairs to operate on
	 * @param name The key value to search for
	 * @return    The appropriate value, null if name is not found in properties information or if properties is null.
	 */
	public static String getProperty(String properties, String name) {
		if (properties == null)
			return null;
		
		// The first entry whose name equals name exactly, with case significant, wins. Empty
		// segments between ';' are skipped by StringTokenizer.
		StringTokenizer st = new StringTokenizer(properties, ";");
		for (; st.hasMoreTokens();) {
			String foo = st.nextToken();
			if (foo.length() > 0) {
				String pname = getPropertyName(foo);
				if (pname != null && pname.equals(name)) {
					return getPropertyValue(foo);
				}
			}   
		}
		return null;
	}

	/** Given a string such as "CJL=carrierJedi", it will return "CJL"
	 * @param Name=Value pair (i.e. xxx=yyy) property string
	 * @return Name value (i.e. xxx)
	 */
	public static String getPropertyName(String foo) {
		if (foo == null)
			return null;
		int index = foo.indexOf((int)'=');
		if (index < 0)
			return null;
		return foo.substring(0, index);
	}

	/** Given a string such as "CJL=carrierJedi", it will return "carrierJedi"
	 * @param Name=Value pair (i.e. xxx=yyy) property string
	 * @return Value (i.e. yyy)
	 */
	public static String getPropertyValue(String foo) {
		if (foo == null)
			return null;
		// The split is at the first '=', so the value may contain '=': "K=a=b" gives "a=b". "K="
		// gives "" and an entry with no '=' gives null.
		int index = foo.indexOf((int)'=');
		if (index < 0)
			return null;
		if (index == foo.length()-1)
			return "";
		return foo.substring(index+1);
	}

	public static Vector getPropertiesAsVector(String properties) {
		// Create a vector of the name=value strings
		Vector v = new Vector();

		// properties must not be null. setProperty turns null into "" before calling this.
		StringTokenizer st = new StringTokenizer(properties, ";");
		for (; st.hasMoreTokens();) {
			String foo = st.nextToken();
			v.addElement(foo);
		}
		return v;
	}
	
	/** Returns a new string representation of properties describing the new name=newvalue affected on the supplied properties 
	 * @param properties Original properties
	 * @param name Name to set
	 * @param value Value to set name to
	 * @return New instance of properties with name set to value
	 */
	public static String setProperty(String properties, String name, String value) {
		// A null value removes the entry. Only the first entry with a matching name is changed.
		// For example, setProperty("A=1;B=2", "B", "3") gives "A=1;B=3". An empty result returns
		// null, not "".
		if (properties == null)
			properties = "";
			
		Vector v = getPropertiesAsVector(properties);
		boolean found = false;
		for (int i=0; (i < v.size()); i++) {
			String p = (String) v.elementAt(i); 
			if (getPropertyName(p).equals(name)) {
				// Found it
				found = true;
				if (value == null) {
					// User is asking to remove it
					v.removeElementAt(i);
				} else {
					p = "" + name + '=' + value;
					v.setElementAt(p, i);
				}
				break;
			}
		}
		if (!found && value != null) {
			// Not found, and we were called to add it
			v.addElement("" + name + '=' + value);
		}
		
		String newproperties = "";
		for (int i=0; i < v.size(); i++) {
			newproperties += (String) v.elementAt(i);
			if (i < (v.size()-1)) {
				newproperties += ';';
			}
		}

		if (newproperties.length() == 0) {
			return null;
		} else {
			return newproperties;
		}
	}

	/**
	 * Return the last string in a string that has delimiter token applied to it
	 * 
	 * For example, token=/
	 * /synch/20/2020/22429672RUW:6E702269ABPC:23LJ/22468432FEM:5D65AF2AABU/22468432FEL:5D65AFCDABU
	 * Results in:
	 * 22468432FEL:5D65AFCDABU
	 *  
	 * Empty tokens (like //) are not counted.
	 * 
	 * @param foo String to get the last token of
	 * @param token Token to use as a delimiter
	 * @return The last token in foo using token as the delimiter, null if
	 * foo is null or contains no tokens.  
	 * Case will be significant.
	 */
	public static String getLastStringByToken(String foo, String token) {
		String lastString = null;
		
		if (foo == null) 
			return null;

		// token is a set of delimiter characters, not a string, so "/:" splits on either
		// character. Empty tokens are skipped.
		StringTokenizer st = new StringTokenizer(foo, token);
		for (; st.hasMoreTokens();) {
			lastString = st.nextToken();
		}
		return lastString;
	}
	
    public static void saveProperty(String propFileName, String key, String value)
        throws FileNotFoundException, IOException {
        
        //to provide support for an environment like Websphere, the path in which our 
        //properties file resides needs to be based on the STRK installation directory
        String serverDir = DSYIdfltProperties.getSingleInstance().getString("DSYINSTDIR"); 
        // With DSYINSTDIR set, the file is looked up under
        // <DSYINSTDIR>/Server/properties/com/ibm/mobileservices. Otherwise it is looked up under
        // ../properties/....
        String filename = "properties"+File.separator+"com"+File.separator+
            "ibm"+File.separator+"mobileservices"+File.separator+propFileName;
        //if serverDir is not null, then our properties file should be relative to serverDir
        if(serverDir != null && serverDir.length() != 0) 
            filename = serverDir+File.separator+"Server"+File.separator+filename;
        else //properties file is relative to the parent directory of the STRK installation
            filename = ".."+File.separator+filename;
        
        File file = new File(filename);
        // If the file is not found there, the path falls back to
        // com/ibm/mobileservices/<propFileName> relative to the working directory.
        if (!file.exists()){
            filename = "com"+File.separator+
                "ibm"+File.separator+"mobileservices"+File.separator+propFileName;
            file = new File(filename);
        }
        
        String s, newValue="";
        Vector v=new Vector();
        BufferedReader buffIn = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
        while ((s=buffIn.readLine()) != null){
            v.addElement(s);
        }
        buffIn.close();
        boolean foundProp = false;
        int foundPropIndex = -1;
        for(int i=0;i<v.size();i++){
            String line = (String)v.elementAt(i);
            line= line.trim();
            // The first trimmed line holding key followed by a separator or the line end is
            // replaced, so a key "A" does not match a line "AB=1". When no line matches, key=value
            // is appended at the end.
            if (line.startsWith(key) && (line.length() == key.length() ||
                    "=: \t".indexOf(line.charAt(key.length())) >= 0)){
                foundProp = true;
                foundPropIndex = i;
                break;
            }
        }
        newValue=key+"="+value;
        if (!foundProp){
            v.addElement(newValue);
        } else {
            v.setElementAt(newValue,foundPropIndex);
        }
        // The whole file is rewritten from the lines read, so every line ending becomes the
        // platform separator.
        writeFile(filename,v);
    }
    
    public static void writeFile(String filename,Vector v) throws IOException{
        FileWriter file = new FileWriter(filename);
        BufferedWriter buff = new BufferedWriter(file);
        // Uses the platform line separator, with "\n" when the property is not set. Each line,
        // including the last, ends with one separator.
        String lineSeparator = System.getProperty("line.separator", "\n"); 
        for(int i=0;i<v.size();i++){
            String text = (String)v.elementAt(i)+lineSeparator;
            buff.write(text, 0, text.length());
        }
        buff.flush();
        buff.close();
        file.close();
    }
  public static void traceDisable() {
  	AsciiTracer.traceDisable();
	}

	public static void traceEnable() {
		AsciiTracer.traceEnable();
	}

	public static boolean isTraceEnabled() throws Exception {
		return AsciiTracer.isTraceOn();
	}
        
        
	public static void setTraceLevel(String iLevel)throws Exception{
		AsciiTracer.setTraceLevel(iLevel);
	}

  
  /**
   * Several checks share one mask. Constructor, entry and exit use 4, and info, general and
   * warning use 16, so enabling one enables the others in the same group.
   */
  public static boolean tracingConstructor() {
    return TraceMgr.supportsLogging(4L);
  }

  public static boolean tracingEntry() {
    return TraceMgr.supportsLogging(4L);
  }

  public static boolean tracingData() {
    return TraceMgr.supportsLogging(512L);
  }

  public static boolean tracingExit() {
    return TraceMgr.supportsLogging(4L);
  }

  public static boolean tracingError() {
    return TraceMgr.supportsLogging(8L);
  }

  public static boolean tracingInfo() {
    return TraceMgr.supportsLogging(16L);
  }

  public static boolean tracingGeneral() {
    return TraceMgr.supportsLogging(16L);
  }

  public static boolean tracingWarning() {
    return TraceMgr.supportsLogging(16L);
  }

  public static boolean tracingSQL() {
    return TraceMgr.supportsLogging(1024L);
  }

  public static boolean tracingException() {
    return TraceMgr.supportsLogging(8L);
  }

  public static boolean tracingMsgdump() {
    return TraceMgr.supportsLogging(128L);
  }

  public static boolean tracingRequest() {
    return TraceMgr.supportsLogging(256L);
  }

  public static boolean tracingMQE() {
    return TraceMgr.supportsLogging(32L);
  }

  public static boolean tracingPerformance() {
    return TraceMgr.supportsLogging(64L);
  }

  public static boolean tracingPerform() {
    return TraceMgr.supportsLogging(64L);
  }

  public static boolean tracingAll() {
    return TraceMgr.supportsLogging(TraceMgr.ALL);
  }

  public static boolean tracingConsole() {
    return TraceMgr.supportsLogging(TraceMgr.CONSOLE);
  }


  public static void traceConstructor(String aClass, Object[] msgArgs) {
    TraceMgr.log(4L, traceToString(aClass, "constructor"), msgArgs);
  }

  public static void tracePerformance(String method, Object[] msgArgs) {
    TraceMgr.tracePerformance(method, msgArgs);
  }

  public static void traceEntry(String aClass, String method, Object[] msgArgs) {
    TraceMgr.log(4L, 'E', method, aClass, msgArgs);
  }


  public static void traceWarning(String aClass, String method, String msg) {
    TraceMgr.log(16L, 'W', method, aClass, msg);
  }

  public static void traceInfo(String aClass, String method, String msg) {
    TraceMgr.log(16L, 'I', method, aClass, msg);
  }

  public static void traceData(String aClass, String method, String msg) {
    TraceMgr.log(512L, 'D', method, aClass, msg);
  }

  public static void traceMsgdump(String aClass, String method, String msg) {
    TraceMgr.log(128L, 'M', method, aClass, msg);
  }

  public static void traceRequest(String aClass, String method, String msg) {
    TraceMgr.log(256L, 'R', method, aClass, msg);
  }

  public static void traceExit(String aClass, String method, Object[] msgArgs) {
    TraceMgr.log(4L, 'X', method, aClass, msgArgs);
  }

  public static void traceError(String aClass, String method, String msg) {
    TraceMgr.log(8L, '%', method, aClass, msg);
  }


  public static void traceSQL(String aClass, String method, Object[] msgArgs, String msg) {
      // The message is joined to the method name after a ':' and logged under mask 1024 with code
      // 'S'.
      TraceMgr.log(1024L, 'S', method + ":" + msg, aClass, msgArgs);
  }


  public static void traceException(String aClass, String method, Throwable e) {
    if (e != null) {
        // The stack trace is written into memory and logged as one error message with the '%' code
        // under mask 8.
        StringWriter sw = new StringWriter(8092); 
        PrintWriter ps = new PrintWriter(sw);
        e.printStackTrace(ps);
        traceError(aClass, method, sw.getBuffer().toString());
    }
  }

  private static String traceToString(String aClass, String method) {

      // Only the simple class name after the last '.' is kept, so "a.b.C" with "constructor" gives
      // "C.constructor".
      if (aClass != null)
        aClass = aClass.substring(aClass.lastIndexOf('.') + 1);
      if (method != null)
        aClass = aClass + '.' + method;
      return aClass;
  }



   
  /**
   * Generates a random key that may be used for in formation of created ids, to hard to guess
   * user passwords, etc...
   * 
   * @param len length of the key to return
   * @return a random key
   */
  public static String generateKey(int len) {

      // A length below 1 returns null, not an empty string.
      if (len < 1) {
	    return null;
	  }
      
      String key = "";
      long foo;
	  // Each pass puts the decimal digits of a new random value in front of the key until it has
	  // at least len characters. The key is then cut to its first len characters. For example, len
	  // 4 and a first value of 1234567 give "1234".
	  while (key.length() < len) {
	    
      	// Values come from the shared SecureRandom held in the static field.
      	foo = random.nextLong();
        try {
          foo = foo * len;
        }
        catch (Exception ee) {
        ;
      	}
	    if (foo < 0)
	      foo = foo * -1;
	    
	    
	    // prepend the digits of the random value
	    key = foo + key;
	  }
	  
	  int start = 0; 
      key= key.substring(start, len);
      return key;
   }
  
  
  public static String nullableSQLString(String s) {
    
      // A non-null s is returned as is, without quotes.
      if (s == null)
        return NULL_SQL_STR;
      return s;
  }



  
  /**
   * Find a value in the first column of the supplied two dimension array and return the matching pair
   * Example:
   * matchFirst(values, "M7") with this two dimension array
   * {{"DAILY","EVERY_DAY"},
   *  {"WEEKLY","EVERY_WEEK"},
   *  {"MBW","EVERY_OTHER_WEEK"},
   *  {"M1","EVERY_MON"},
   *  {"M2","EVERY_TUE"},
   *  {"M3","EVERY_WED"},
   *  {"M4","EVERY_THU"},
   *  {"M5","EVERY_FRI"},
   *  {"M6","EVERY_SAT"},
   *  {"M7","EVERY_SUN"},
   *  {"FIRSTDAY","FIRST_DAY_OF_MONTH"},
   *  {"LASTDAY","LAST_DAY_OF_MONTH"},
   *  {"ONCE","ONCE_ONLY"}
   * }
   * 		
   * will result in "EVERY_SUN"
   * 
   * @param array the pairs to search
   * @param matchWith the value to match.  Considered to be case sensitive
   * @return the matched value or null if none match
   */
  public static String matchFirst(String[][] array, String matchWith) {
  	
  	// The first row that matches wins. Each row needs at least two entries, and the comparison is
  	// case sensitive.
  	for (int i=0; i< array.length; i++) {
  		
  		if (array[i][0].equals(matchWith))
  			return array[i][1];
  	}
  	
  	return null;
  }
  
  /**
   * Find a value in the second column of the supplied two dimension array and return the matching pair
   * Example:
   * matchSecond(values, "EVERY_SUN") with this two dimension array
   * {{"DAILY","EVERY_DAY"},
   *  {"WEEKLY","EVERY_WEEK"},
   *  {"MBW","EVERY_OTHER_WEEK"},
   *  {"M1","EVERY_MON"},
   *  {"M2","EVERY_TUE"},
   *  {"M3","EVERY_WED"},
   *  {"M4","EVERY_THU"},
   *  {"M5","EVERY_FRI"},
   *  {"M6","EVERY_SAT"},
   *  {"M7","EVERY_SUN"},
   *  {"FIRSTDAY","FIRST_DAY_OF_MONTH"},
   *  {"LASTDAY","LAST_DAY_OF_MONTH"},
   *  {"ONCE","ONCE_ONLY"}
   * }
   * 		
   * will result in "M7"
   * 
   * @param array the pairs to search
   * @param matchWith the value to match.  Considered to be case sensitive
   * @return the matched value or null if none match
   */
  public static String matchSecond(String[][] array, String matchWith) {
  	
  	// The reverse lookup: the first row whose second entry matches returns its first entry.
  	for (int i=0; i< array.length; i++) {
  		
  		if (array[i][1].equals(matchWith))
  			return array[i][0];
  	}
  	
  	return null;
  }

  /**
   * Escapes the (trimmed) string for use in XML.  Quotes, ampersands and angle
   * brackets become entities, carriage returns and line feeds become numeric
   * character references.
   *
   * @param s the string to escape
   * @return the escaped string
   */
  public static String escape(String s) {
    if (s == null || s.length() == 0)
      return s;

    // Leading and trailing whitespace is removed before escaping, so escape followed by unescape
    // may not give back the input.
    s = s.trim();
    StringBuffer str = null;
    char[] chr = s.toCharArray();
    int len = chr.length;
    int firstIndexToStart = 0;
    // The output buffer is created only when the first character needs escaping. If none does, the
    // trimmed string itself is returned.
    for (int i = 0; i < len; i++) {
      char ch = chr[i];
      String replacement;
      switch (ch) {
        case '\n':
        case '\r':
          // A CR or LF becomes a decimal reference: '\n' gives "&#10;" and '\r' gives "&#13;". For
          // example, "a<b" gives "a&lt;b".
          replacement = "&#" + Integer.toString(ch) + ';';
          break;
        case '"':
          replacement = "&quot;";
          break;
        case '&':
          replacement = "&amp;";
          break;
        case '<':
          replacement = "&lt;";
          break;
        case '>':
          replacement = "&gt;";
          break;
        default:
          continue;
      }
      if (str == null)
        str = new StringBuffer(len + 16);
      // firstIndexToStart marks the first character not yet copied. Each run of plain characters
      // is copied in one append, just before its replacement.
      str.append(chr, firstIndexToStart, i - firstIndexToStart);
      str.append(replacement);
      firstIndexToStart = i + 1;
    }
    if (str == null)
      return s;
    if (firstIndexToStart <= len - 1)
      str.append(chr, firstIndexToStart, len - firstIndexToStart);
    return str.toString();
  }

  /**
   * Reverses {@link #escape(String)}: entities and numeric character references
   * are converted back to their characters.
   *
   * @param s the string to unescape
   * @return the unescaped string
   */
  public static String unescape(String s) {
    if (s == null || s.length() == 0)
      return s;

    // &lt; and &gt; are replaced before &amp;, so "&amp;lt;" becomes "&lt;" and not "<".
    s = replace(s, "&lt;", '<');
    s = replace(s, "&gt;", '>');
    s = replace(s, "&quot;", '"');

    int index = s.indexOf("&#", 0);
    if (index < 0)
      return replace(s, "&amp;", '&');

    int len = s.length();
    int maxIndex = len - 1;
    int prevIndex = 0;
    char[] chr = s.toCharArray();
    StringBuffer sb = new StringBuffer(len);
    // Decodes decimal references such as "&#10;" into a newline, or "a&#65;b" into "aAb". At the
    // first reference with no ';' or no valid number, decoding stops and the rest of the string is
    // copied unchanged.
    do {
      // a reference needs at least one digit and the closing ';'
      if (index + 2 >= maxIndex)
        break;
      sb.append(chr, prevIndex, index - prevIndex);
      prevIndex = index;
      int end = s.indexOf(';', index + 2);
      if (end <= -1)
        break;
      int ascii;
      try {
        ascii = Integer.parseInt(s.substring(index + 2, end));
      } catch (NumberFormatException ex) {
        break;
      }
      sb.append((char) ascii);
      prevIndex = end + 1;
    } while ((index = s.indexOf("&#", prevIndex)) > -1);
    sb.append(chr, prevIndex, len - prevIndex);
    return replace(sb.toString(), "&amp;", '&');
  }

  /**
   * Replaces every occurrence of from in src with to.
   *
   * @param src the string to process
   * @param from the text to replace
   * @param to the replacement text
   * @return the resulting string, or src if nothing was replaced
   */
  public static final String replace(String src, String from, String to) {
    // Matches do not overlap, because the search resumes after each match. Replacing "aa" in "aaa"
    // gives one replacement. src itself is returned when there is no match.
    if (src == null)
      return src;
    int index = src.indexOf(from);
    if (index == -1)
      return src;

    char[] str = src.toCharArray();
    StringBuffer sb = new StringBuffer(str.length);
    int indexOfWhatsLeft = 0;
    int fromLen = from.length();
    do {
      sb.append(str, indexOfWhatsLeft, index - indexOfWhatsLeft);
      sb.append(to);
      indexOfWhatsLeft = index + fromLen;
    } while ((index = src.indexOf(from, indexOfWhatsLeft)) != -1);
    sb.append(str, indexOfWhatsLeft, str.length - indexOfWhatsLeft);
    return sb.toString();
  }

  /**
   * Replaces every occurrence of from in src with the character to.
   *
   * @param src the string to process
   * @param from the text to replace
   * @param to the replacement character
   * @return the resulting string, or src if nothing was replaced
   */
  public static final String replace(String src, String from, char to) {
    if (src == null)
      return src;
    int index = src.indexOf(from);
    if (index == -1)
      return src;

    char[] str = src.toCharArray();
    StringBuffer sb = new StringBuffer(str.length);
    int indexOfWhatsLeft = 0;
    int fromLen = from.length();
    do {
      sb.append(str, indexOfWhatsLeft, index - indexOfWhatsLeft);
      sb.append(to);
      indexOfWhatsLeft = index + fromLen;
    } while ((index = src.indexOf(from, indexOfWhatsLeft)) != -1);
    sb.append(str, indexOfWhatsLeft, str.length - indexOfWhatsLeft);
    return sb.toString();
  }

  /**
   * Replaces every occurrence of the character from in src with to.
   *
   * @param src the string to process
   * @param from the character to replace
   * @param to the replacement text
   * @return the resulting string, or src if nothing was replaced
   */
  public static final String replace(String src, char from, String to) {
    if (src == null)
      return src;
    // Single-character form: each occurrence of from is replaced with the string to, as quote uses
    // to double apostrophes.
    int index = src.indexOf(from);
    if (index == -1)
      return src;

    char[] str = src.toCharArray();
    StringBuffer sb = new StringBuffer(str.length);
    int indexOfWhatsLeft = 0;
    do {
      sb.append(str, indexOfWhatsLeft, index - indexOfWhatsLeft);
      sb.append(to);
      indexOfWhatsLeft = index + 1;
    } while ((index = src.indexOf(from, indexOfWhatsLeft)) != -1);
    sb.append(str, indexOfWhatsLeft, str.length - indexOfWhatsLeft);
    return sb.toString();
  }
  
  /**
   * Upper-case digit table used by toHex to map each 4-bit value to a character.
   */
  static final char[]  digits = {
  '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'
  };
  
  /**
   * This method is used to convert a string of hex digits to bytes.
   *
   * @param hexStr    a string of digits in hex format
   * @return byte[]   the bytes, two digits per byte
   */
  public static final byte[] toDecimal(final String hexStr)
  {
   byte[] retbyte = null;

   if (hexStr != null)
   {
     final int  k = hexStr.length();
     // Each pair of characters gives one byte, and with an odd length the last character is
     // ignored. With digits only, "12" gives (1 << 4) + 2 = 18.
     final int  n = (k >> 1);
     byte[]     b = new byte[n];
     int        i = 0;
     int        j = 0;

     for (  ;  i < n;  ++i)
     {
        j = i + i;
        b[i] = (byte) ((Character.digit(hexStr.charAt(j), 16) << 4) +
                       Character.digit(hexStr.charAt(j + 1), 16));
     }
     retbyte = b;
     return b;
   }
   else
     return retbyte;
  }


  /**
   * This method is used to convert a string of digits in hex format
   * to a string of digits in decimal format.
   *
   * @param hexStr   a string of digits in hex format
   * @return String  a new string of digits
   */
  public static final String  toDecimalStr(final String hexStr)
  {
    String  retstr = null;

    if (hexStr != null)
      {
      final char[]  hex = hexStr.toCharArray();
      final int     k = hex.length;
      // Each pair of characters gives one char, and with an odd length the last character is
      // ignored. For example, "4142" gives (4 << 4) + 1 = 65 and then 66, which is "AB".
      final int     n = (k >> 1);
      char[]        c = new char[n];
      int           i = 0;
      int           j = 0;

      for ( ; i < n; ++i)
        {
        j = i + i;
        c[i] = (char) ((Character.digit(hex[j], 16) << 4) +
                       Character.digit(hex[j + 1], 16));
        }
      retstr = new String(c);
      return  retstr;
      }
    else
      return  retstr;
  }
	
	public static final	String  copyrightNotice = 
    "Licensed Materials -- Property of Acme Software\n" +
    "(c) Copyright Acme Software, 2000-2003.\n" +
    "All Rights Reserved.\n" +
    "US Government Users Restricted Rights -\n" +
    "Use, duplication or disclosure restricted by\n" +
    "GSA ADP Schedule Contract with Acme Software.";

  /**
   * This method is used to convert a byte array into a String that is hex digits
   * of the bytes.
   *
   * @param b         byte array of binary data
   * @return String   the byte array converted to hex digits
   */
  public static final String  toHex(final byte[] b)
  {
    String  retstr = null;

    if (b != null)
      {
      final int   n = b.length;
      char[]      hex = new char[n + n];
      int         i = 0;
      int         j = 0;

      for (  ;  i < n;  ++i)
        {
        j = i + i;
        final byte  a = b[i];
        // The mask removes the sign bits that the shift carries in, so byte -1 (0xFF) gives "FF"
        // and not an index out of range. Byte 0x0A gives "0A".
        final int d = ((a >> 4) & 0xF);  //guarantee a positive value   
        hex[j] = digits[d];
        hex[j + 1] = digits[a & 0xF];
        }
      retstr = new String(hex);
      return  retstr;
      }
     else
      return  retstr;
  }

}
