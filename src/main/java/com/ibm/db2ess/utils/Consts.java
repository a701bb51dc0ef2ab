/*
 * Gathers shared constants: punctuation strings, row operation codes in char, int and word forms,
 * reject reason labels and negative status codes for UpDel objects. As an interface, its fields
 * are implicitly public static final, so classes can use them by implementing or importing it.
 */
package com.ibm.db2ess.utils;

/**
 * This interface acts as a container for constants used internally by DB2ESync classes.
 */
public interface Consts
{
  // Character constants
  public static final String UNDERSCORE = "_";
  public static final String DASH = "-";
  public static final String COMMA = ",";
  public static final String DOLLAR = "$";
  public static final String SINGLEQUOTE = "'";
  public static final String DOUBLEQUOTE = "\"";
  public static final String RIGHTPAREN = ")";
  public static final String LEFTPAREN = "(";
  public static final String PERIOD = ".";
  public static final String EMPTYSTRING = "";
  public static final String SEMICOLON = ";";

  // Operation codes.  Use them for operation related values that are stored as chars
  public static final char OP_CHAR_UNKNOWN         = '?';
  /**
   * Each operation has an uppercase and a lowercase char form using the same letter, so a
   * case-insensitive comparison matches both; REMOVE has a char code but no integer code.
   */
  public static final char OP_CHAR_UPPERCASE_REMOVE    = 'R';
  public static final char OP_CHAR_UPPERCASE_DELETE    = 'D';
  public static final char OP_CHAR_UPPERCASE_INSERT    = 'I';
  public static final char OP_CHAR_UPPERCASE_UPDATE    = 'U';
  public static final char OP_CHAR_UPPERCASE_NONE    = 'N';
  public static final char OP_CHAR_LOWERCASE_REMOVE    = 'r';
  public static final char OP_CHAR_LOWERCASE_DELETE    = 'd';
  public static final char OP_CHAR_LOWERCASE_INSERT    = 'i';
  public static final char OP_CHAR_LOWERCASE_UPDATE    = 'u';
  public static final char OP_CHAR_LOWERCASE_NONE    = 'n';

  // Operation codes.  Use them for operation related values that are store as java.lang.ints
  public static final int  OP_INTEGER_UNKNOWN = -1;
  /**
   * NUM_OPS counts only the real operations DELETE=1, INSERT=2 and UPDATE=3, so the values 1
   * through NUM_OPS cover them, while NONE (0) and UNKNOWN (-1) fall outside that range.
   */
  public static final int  OP_INTEGER_NONE    = 0;
  public static final int  OP_INTEGER_DELETE  = 1;
  public static final int  OP_INTEGER_INSERT  = 2;
  public static final int  OP_INTEGER_UPDATE  = 3;
  public static final int  NUM_OPS            = 3;

  // Operation codes as strings
  public static final String OP_STRING_UPPERCASE_DELETE = "DELETE";
  /**
   * Mirrors the char codes one to one in both cases, REMOVE included.
   */
  public static final String OP_STRING_UPPERCASE_INSERT = "INSERT";
  public static final String OP_STRING_UPPERCASE_REMOVE = "REMOVE";
  public static final String OP_STRING_UPPERCASE_UPDATE = "UPDATE";
  public static final String OP_STRING_UPPERCASE_NONE = "NONE";
  public static final String OP_STRING_LOWERCASE_DELETE = "delete";
  public static final String OP_STRING_LOWERCASE_INSERT = "insert";
  public static final String OP_STRING_LOWERCASE_REMOVE = "remove";
  public static final String OP_STRING_LOWERCASE_UPDATE = "update";
  public static final String OP_STRING_LOWERCASE_NONE = "none";

  // Reject Strings
  public static final String REJECT_STRING_MASTER_CONFLICT          = "Master Conflict";
  /**
   * Five reject reasons; only master conflict, custom logic and database error have a matching
   * ST_ACCEPT status code below.
   */
  public static final String REJECT_STRING_PEER_CONFLICT  = "Peer Conflict";
  public static final String REJECT_STRING_UNAUTHORIZED_OPERATION     = "Unauthorized Operation";
  public static final String REJECT_STRING_CUSTOM_LOGIC      = "Custom Logic";
  public static final String REJECT_STRING_DATABASE_ERROR = "Database Error";

  // Status codes for use with UpDel object
  public static final int ST_ACCEPT_MASTER_CONFLICT = -1;
  /**
   * The codes are negative and run -1, -2, -3 for master conflict, custom logic and database
   * error, though they are declared out of that order.
   */
  public static final int ST_ACCEPT_DATABASE_ERROR = -3;
  public static final int ST_ACCEPT_CUSTOM_LOGIC = -2;

  public static final String copyrightNotice =
    com.ibm.db2ess.db2e.DB2e.copyright;
}
