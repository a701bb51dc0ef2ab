/*
 * Interactive console driver for an ExpiringHashtable, checked against a plain Hashtable. main
 * builds one instance from the capacity argument, creates the shared static reader, and hands
 * control to getCmd. getCmd reads one command line at a time and dispatches to a helper; each
 * helper then reads its own prompts from the same reader. The reader must exist before getCmd
 * runs, since every command depends on it.
 */
package com.ibm.mobileservices.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;

/** 
 * This class is a simple interactive test driver for the <code>ExpiringHashtable</code> class.
 * Running this class results in the creation of an <code>ExpiringHashtable</code> object,
 * the capacity of the hash table is the input to the class constructor.
 *
 * <p>Output is provided from the main menu item <code>Performance</code>.  A Hashtable has
 * the same capacity and same data set value.  A series of randomly selected gets are
 * performed against both hash tables (the expiring table and an ordinary Hashtable).
 * The correlation of keys is the instance of the <code>Random</code> class.
 *
 * <p>Statistics are collected on the time required to perform the get and put methods
 * for 200,000 loops.  
 */

public class TestExpiringHashtable {
  /**
   * Static and shared by every prompt method; it is assigned only in main, after the instance is
   * constructed, so the constructor must not read input.
   */
  private static BufferedReader  rdr;
  private ExpiringHashtable  table;
  /**
   * Sizes both the expiring table and the reference Hashtable, and also bounds the key range that
   * performance draws from.
   */
  private int      capacity;

  public final static String  copyrightNotice =
            "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003" +
            "     All Rights Reserved." + 
            "  US Government Users Restricted Rights " +
            "- Use, duplication or disclosure restricted" +
            " by GSA ADP Schedule Contract with IBM Corp.";


  /**
   * With no argument it prints usage and exits with status 0. A non-numeric argument makes
   * Integer.parseInt in the constructor throw NumberFormatException, so the program ends before
   * any prompt.
   */
  public static void main( String argv[] )
  {
    TestExpiringHashtable  test;
 
    if( argv.length == 0 )
    {
      System.out.println( "Syntax:" );
      System.out.println( "  java com.ibm.mobileservices.util.ExpiringHashtable size" );
      System.out.println( "" );
      System.out.println( "     where size is an integer defining the capacity of the table." );
      System.out.println( "" );
      System.exit(0);
    }

    test = getInstance(argv[0]);

    rdr = new BufferedReader(new InputStreamReader(System.in));
    test.getCmd();

    System.exit(0);
  } // end main()



  private TestExpiringHashtable(String arg)
  {
    super();
 
    capacity = Integer.parseInt(arg);
    table = new ExpiringHashtable(capacity);
    System.out.println( "Created table with a capacity of " + arg + " elements.");

  } // end TestExpiringHashtable( String arg )



  private static TestExpiringHashtable  getInstance(String arg)
  {
    return new TestExpiringHashtable(arg);

  } // end getInstance  



  /**
   * Loops until Q, end of input (readLine returns null) or an IOException. Each command is
   * compared case-insensitively against the whole line, so "p" works but " p" does not. Any
   * unrecognised line simply shows the menu again.
   */
  private void getCmd()
  {
    String cmd;

    for(;;)
    {
      cmd = null;
      System.out.println("Cmds: (P)ut,(G)et,(R)emove,(C)ontains,(V)iew,per(F)ormance,(Q)uit");
      System.out.print("> ");

      try
      {
        cmd = rdr.readLine();
        // Echoes what was read so that a transcript of piped input shows each command beside its
        // output.
        System.out.println(cmd);
      }

      catch( IOException e )
      {
        System.err.println(e);
        return;
      }

      if( cmd == null )
        return;

      if( cmd.equalsIgnoreCase("P") )
      {
        put();
        continue;
      }


      if( cmd.equalsIgnoreCase("G") )
      {
        get();
        continue;
      }


      if( cmd.equalsIgnoreCase("R") )
      {
        remove();
        continue;
      }


      if( cmd.equalsIgnoreCase("C") )
      {
        contains();
        continue;
      }


      if( cmd.equalsIgnoreCase("V") )
      {
        view();
        continue;
      }


      if( cmd.equalsIgnoreCase("F") )
      {
        performance();
        continue;
      }


      if( cmd.equalsIgnoreCase("Q") )
        break;

    } // end for( ; ; )
 
  } // end getCmd()



  /**
   * Reads a key and then a value; end of input or an I/O error at either prompt returns without
   * changing the table.
   */
  private void put()
  {
    String key, value;
  
    key = null;
    value = null;

    System.out.print( "Key: " );
    
    try
    {
      key = rdr.readLine();
      System.out.println(key);
    }

    catch( IOException e )
    {
      System.err.println(e);
      return;
    }

    if( key == null )
      return;

    System.out.print( "Value: " );

    try
    {
      value = rdr.readLine();
      System.out.println(value);
    }

    catch( IOException e )
    {
      System.err.println(e);
      return;
    }

    if( value == null )
      return;
  
    // The value variable is reused to hold the entry that put returns. The String cast holds
    // because this driver only ever stores Strings.
    value = (String)table.put(key, value);

    if( value != null )
      System.out.println( "Old Value= " + value );

    else
      System.out.println( "No old element being replaced." );
 
  } // end put()



  private void get()
  {
    String key, value;

    key = null;
    value = null;

    System.out.print( "Key: " );

    try
    {
      key = rdr.readLine();
      System.out.println(key);
    }

    catch( IOException e )
    {
      System.err.println(e);
      return;
    }

    if( key == null )
      return;

    value = (String)table.get(key);
    System.out.println( "Value= " + value );
 
  } // end get()



  private void remove()
  {
    String key, value;

    key = null;
    value = null;

    System.out.print( "Key: " );

    try
    {
      key = rdr.readLine();
      System.out.println(key);
    }

    catch( IOException e )
    {
      System.err.println(e);
      return;
    }

    if( key == null )
      return;

    value = (String)table.remove(key);

    if( value != null )
      System.out.println( "Old Value = " + value );

    else
      System.out.println( "No element removed." );
 
  } // end remove()



  /**
   * A first line chooses key or value lookup; any answer other than K or V does nothing.
   * contains(value) searches the values, while containsKey searches the keys.
   */
  private void contains()
  {
    String kv;
    boolean flag;

    kv = null;
    flag = false;

    System.out.print( "(K)ey or (V)alue: " );

    try
    {
      kv = rdr.readLine();
      System.out.println(kv);
    }

    catch( IOException e )
    {
      System.err.println(e);
      return;
    }

    if( kv == null )
      return;


    if( kv.equalsIgnoreCase("K") )
    {
      String key;

      key = null;

      System.out.print( "Key: " );

      try
      {
        key = rdr.readLine();
        System.out.println(key);
      }
   
      catch( IOException e )
      {
        System.err.println(e);
        return;
      }

      if( key == null )
        return;

      flag = table.containsKey(key);

      if( flag )
        System.out.println( "Table contains key " + key + "." );

      else
        System.out.println( "Table does not contain key " + key + "." );
    }


    // This is not chained to the K test by else, but a single line cannot equal both letters
    // case-insensitively, so at most one branch runs.
    if( kv.equalsIgnoreCase("V") )
    {
      String value;

      value = null;

      System.out.print( "Value: " );

      try
      {
        value = rdr.readLine();
        System.out.println(value);
      }
   
      catch( IOException e )
      {
        System.err.println(e);
        return;
      }

      if( value == null )
        return;

      flag = table.contains(value);

      if( flag )
        System.out.println( "Table contains value " + value + "." );

      else
        System.out.println( "Table does not contain value " + value + "." );
    }
 
  } // end contains()

  private void view()
  {
  table.view();
  }

  /**
   * Clears the expiring table, then fills it and a fresh Hashtable with the same entries, keys "0"
   * to capacity-1 each mapped to "test". It then times 200000 gets, followed by 200000 puts, on
   * each table using one shared random key sequence.
   */
  private void performance()
  {
    Hashtable  ref;
    String value;
    long  start, stop, tabletime, reftime;

    final int ITERATIONS = 200000;
    String[] rand;

    value = "test";

    // Initialize the hash tables
    table.clear();
    ref = new Hashtable(capacity);

    // Add the elements to both tables
    for( int i=0; i<capacity; i++ )
    {
      table.put( String.valueOf(i), value );
      ref.put( String.valueOf(i), value );
    } // end for( int i=0; i<capacity; i++ )

    // Generate the correlation of keys
    Random gen = new Random();

    // The random keys are generated before any timing starts, so their creation cost stays out of
    // both measurements and both tables see identical lookups.
    rand = new String[ITERATIONS];

    for( int i=0; i<ITERATIONS; i++ )
      rand[i] = String.valueOf( (int)Math.floor(capacity*gen.nextDouble()) );

    // Timing uses currentTimeMillis, so short runs can measure 0 ms. A reftime of 0 makes the
    // float ratio Infinity, or NaN when both times are 0.
    start = System.currentTimeMillis();

    for( int i=0; i<ITERATIONS; i++ )
      table.get( rand[i] );

    stop = System.currentTimeMillis();
    tabletime = stop - start;
    start = System.currentTimeMillis();

    for( int i=0; i<ITERATIONS; i++ )
      ref.get( rand[i] );

    stop = System.currentTimeMillis();
    reftime = stop - start;

    System.out.println("For " + String.valueOf(ITERATIONS) + " get invocations:");
    System.out.println("  Expiring Table time: " + String.valueOf(tabletime) + " ms");
    System.out.println("  Base Hashtable time: " + String.valueOf(reftime) + " ms");
    System.out.println("  Performance impact factor: " + String.valueOf(((float)tabletime)/((float)reftime)) );

    start = System.currentTimeMillis();

    // Every key already exists, so these puts replace entries rather than grow either table.
    for( int i=0; i<ITERATIONS; i++ )
      table.put( rand[i], value );

    stop = System.currentTimeMillis();
    tabletime = stop - start;
    start = System.currentTimeMillis();

    for( int i=0; i<ITERATIONS; i++ )
      ref.put( rand[i], value );

    stop = System.currentTimeMillis();
    reftime = stop - start;

    System.out.println("For " + String.valueOf(ITERATIONS) + " put invocations:");
    System.out.println("  Expiring Table time: " + String.valueOf(tabletime) + " ms");
    System.out.println("  Base Hashtable time: " + String.valueOf(reftime) + " ms");
    System.out.println("  Performance impact factor: " + String.valueOf(((float)tabletime)/((float)reftime)) );
 
  } // end performance()


} // end class TestExpiringHashtable
