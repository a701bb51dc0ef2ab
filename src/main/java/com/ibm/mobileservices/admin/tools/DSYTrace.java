/*
 * Command-line tool that rewrites the Trace.Level entry of a DSYGdflt.properties file. main joins
 * the arguments into one lowercase string and shows usage through displayInstructions when there
 * are none or help is asked for. From that string it derives two flags: tracing is on unless a '0'
 * appears, and console output is on unless "-c" appears. It then finds the file under the
 * Server.InstDir system property or a relative path and reads every line into a Vector. It
 * replaces or appends the Trace.Level line, and writeFile writes the whole Vector back.
 */
package com.ibm.mobileservices.admin.tools;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.common.Messages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class DSYTrace
{
   public final static String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

   public static void main (String[] args)
   {
      // With no arguments, usage is printed and nothing is read or written.
      if ((args == null) || (args.length == 0))
      {
         displayInstructions();
         return;
      }

      // Each argument is followed by a space, and the result is lowercased below, so every later
      // test is a substring search over the whole command line; for example {"0","-C"} becomes "0
      // -c ".
      StringBuffer tracelevel = new StringBuffer();
      String currargs = "";
      if ((args != null) && args.length > 0)
      {
         for (int i = 0; i < args.length; i++)
         {
            tracelevel.append(String.valueOf(args[i]));
            tracelevel.append(' ');
         }
         currargs = tracelevel.toString().toLowerCase();
      }

      // A '?' or "help" anywhere in the joined text, even inside a longer word, shows usage and
      // stops.
      if ((currargs.indexOf('?') > -1) ||
          (currargs.indexOf("help") >= 0))
      {
         displayInstructions();
         return;
      }

      System.out.println("DSYTrace " + currargs + '\n');
      boolean trace = true;
      boolean console = true;

      // Any '0' character anywhere in the arguments switches the level to ERROR.
      if (currargs.indexOf('0') > -1)
      {
         trace = false;
      }

      if ((currargs.indexOf("-c") > -1) ||
          (currargs.indexOf("-C") > -1))
      {
         console = false;
      }

      boolean found = false;
      String serverDir = System.getProperty("Server.InstDir"); // Server install directory
      String filename = "properties" + File.separator +
              "com" + File.separator +
              "ibm" + File.separator +
              "mobileservices" + File.separator +
              "DSYGdflt.properties";
      File file = null;

      // Without an install directory, the path is taken one level above the working directory;
      // with one, it is <dir>/Server/properties/com/ibm/mobileservices/DSYGdflt.properties.
      if ((serverDir == null) || (serverDir.length() == 0))
      {
         filename = ".." + File.separator + filename;
      }
      else
      {
         filename = serverDir + File.separator +
                    "Server" + File.separator +
                    filename;
         System.out.println (filename);
      }

      file = new File (filename);
      if (file.exists())
      {
         found = true;
      }

      // Second try: com/ibm/mobileservices/DSYGdflt.properties relative to the working directory.
      if (!found)
      {
         filename = "com" + File.separator +
                    "ibm" + File.separator +
                    "mobileservices" + File.separator +
                    "DSYGdflt.properties";
         file = new File (filename);
         if (file.exists())
         {
            found = true;
         }
      }

      if (!found)
      {
         // The message names the last path tried, and the tool exits without writing anything.
         System.out.println (Messages.getText(Messages.DSYG011E, new String[]{filename}));
         return;
      }

      try
      {
         String oldTraceLevel = "";
         String newTraceLevel = "";
         // All lines are kept in order, so that only the trace line changes when the file is
         // written back.
         Vector v = new Vector();
         BufferedReader buffIn = new BufferedReader (new InputStreamReader (new FileInputStream (filename)));
         String s;
         while ((s = buffIn.readLine()) != null)
         {
            v.addElement (s);
         }
         buffIn.close();

         boolean foundTraceLevel = false;
         int foundTraceLevelIndex = -1;
         String line;
         for (int i = 0; i < v.size(); i++)
         {
            line = (String)v.elementAt(i);
            // Only the first line starting with "Trace.Level" is replaced.
            if (line.startsWith("Trace.Level"))
            {
               oldTraceLevel = line;
               foundTraceLevel = true;
               foundTraceLevelIndex = i;
               break;
            }
         }

         // With the defaults this builds "Trace.Level=*|CONSOLE"; with arguments "0 -c" it builds
         // "Trace.Level=ERROR".
         newTraceLevel = "Trace.Level=";

         if (trace)
         {
            newTraceLevel += "*";
         }
         else if (!trace)
         {
            newTraceLevel += "ERROR";
         }

         if (console)
         {
            newTraceLevel += "|CONSOLE";
         }

         // If the key is absent, it is added as the last line.
         if (!foundTraceLevel)
         {
            v.addElement (newTraceLevel);
         }
         else
         {
            v.setElementAt(newTraceLevel, foundTraceLevelIndex);
         }

         writeFile (filename, v);

         // One of four string-pool messages is chosen by the trace/console flag pair, then the new
         // line is printed.
         if (trace && console)
         {
            System.out.println (DSYStringPool.get(159) + '\n' + newTraceLevel);
         }
         else if (trace && !console)
         {
            System.out.println (DSYStringPool.get(160) + '\n' + newTraceLevel);
         }
         else if (!trace && console)
         {
            System.out.println (DSYStringPool.get(157) + '\n' + newTraceLevel);
         }
         else if (!trace && !console)
         {
            System.out.println (DSYStringPool.get(158) + '\n' + newTraceLevel);
         }
         else
         {
            System.out.println (oldTraceLevel);
         }
      }
      catch (Exception e)
      {
         // Any failure while reading or writing is printed, and main returns normally.
         System.out.println (e);
      }
   }

   private static void displayInstructions()
   {
      System.out.println(DSYStringPool.get(156));
   }

   /**
    * Truncates the file and writes each Vector element followed by the platform line separator
    * ("\n" if unset), so the original line endings are replaced. Every element must be a String,
    * or the cast fails.
    */
   private static void writeFile(String filename, Vector v) throws IOException
   {
       FileWriter file = new FileWriter(filename);
       BufferedWriter buff = new BufferedWriter(file);

       String text;
       String lineSeparator = System.getProperty("line.separator", "\n");

       for (int i = 0; i < v.size(); i++)
       {
           text = (String)v.elementAt(i)+lineSeparator;
           buff.write(text, 0, text.length());
       }

       buff.flush();
       buff.close();
       file.close();
   }
}
