package com.ibm.mobileservices.common;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

//
//  Class : DSYProperties
//  Descr : Container for the properties files.
//
public class DSYProperties {

   private final static String  dsyClassName    = "DSYProperties";
   private Properties           properties      = null;
   private String               properties_Name = null;

   public final static String copyrightNotice = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Example Vendor.";

   //
   //  Construct a DSYProperties.
   //
   public DSYProperties()
   {
      load();
   }


   //
   //  Construct a DSYProperties passing in the name of the properties file to load.
   //
   //  Parms: String aProperties_Name containing the bundle name to load.
   //
   public DSYProperties (String aProperties_Name)
   {
      // The name must be set before load, which reads it.
      properties_Name = aProperties_Name;

      // Allow subclasses to override the loading of the resource.
      load();
   }


   //
   //  Method  : load
   //  Descrip : Loads the properties file.
   //
   //  Parms   : None
   //  Returns : None
   public void load()
   {
      // Dots in the name become slashes, so "com.ibm.x.Foo" loads /com/ibm/x/Foo.properties from
      // the classpath.
      InputStream ris = getClass().getResourceAsStream("/" + getProperties_Name().replace('.', '/') + ".properties");

      Properties p = new Properties();

      try {
        // properties is replaced by p even when reading fails, so a failed read leaves whatever
        // entries were read before the error.
        p.load(ris);
      }
      catch (IOException ioe) {
        DSYUtilities.traceException(dsyClassName, "load", ioe);
      }
      finally {
        if (ris != null) {
          try {
            ris.close();
          }
          catch (IOException ioe) {
          }
        }
      }

      properties = p;
   }


   //
   //  Method  : loadEnvironmentProperties
   //  Descrip : Load into this properties object, any system
   //            properties that begin with the specified prefix.
   //
   //  Parms   : String prefix: prefix of system properties to look for
   //  Returns : None
   public void loadEnvironmentProperties (String prefix)
   {
      Properties sysProps = System.getProperties();

      String currKey = null;
      String currValue = null;
      // The prefix is cut from matching keys: with prefix "DSY.", the system property
      // DSY.Trace.Level is stored as Trace.Level and overrides any loaded value.
      int len = prefix.length();

      Enumeration keys = sysProps.keys();

      while (keys.hasMoreElements())   {
        currKey = (String)keys.nextElement();

        if (currKey.startsWith(prefix))        {
          currValue = System.getProperty(currKey);

          currKey = currKey.substring(len);

          properties.setProperty(currKey,currValue);
        }
      }
   }


   //
   //  Method  : save
   //  Descrip : Save properties to a file
   //  Parms   : none
   //  Returns : none
   public void save() throws IOException
   {
      Vector v = new Vector();

      // Writes key=value lines in Hashtable order, using getString's trimmed and space-replaced
      // values. The original order and comment lines are not kept.
      for (Enumeration e = getKeys(); e.hasMoreElements(); )
      {
         String ekey = (String)e.nextElement();
         String text = ekey + "=" + getString(ekey, "");

         v.addElement(text);
      }
      save(v);
   }


   //
   //  Method  : save
   //  Descrip : Write the properties back out to the file using the specified vector
   //  Parms   : Vector of data to write out to file
   //  Returns : none
   public void save(Vector v) throws IOException
   {
      // The path is relative to the working directory, not the classpath: "com.ibm.x.Foo" gives
      // com/ibm/x/Foo.properties.
      String filename = DSYUtilities.replace(getProperties_Name(), ".", File.separator) + ".properties";

      if (DSYUtilities.tracingInfo())
      {
         // Mask password values before they reach the trace
         Vector masked = new Vector();
         for (int i = 0; i < v.size(); i++)
         {
            String line = (String)v.elementAt(i);
            // Any line containing PASSWORD in any case has its value masked in the trace only; the
            // file still receives the real value. A line without '=' becomes just the mask.
            if ((line != null) && (line.toUpperCase().indexOf("PASSWORD") > -1))
            {
               line = line.substring(0, line.indexOf('=') + 1) + "********";
            }
            masked.addElement(line);
         }
         DSYUtilities.traceInfo(getClass().getName(), "save", "saving file " + filename + "; " + DSYUtilities.toString(masked));
      }

      // FileWriter truncates any existing file before the lines are written.
      FileWriter file = new FileWriter(filename);
      BufferedWriter buff = new BufferedWriter(file);
      try {

      String text;
      String lineSeparator = System.getProperty("line.separator", "\n");

      int j = v.size();

      for (int i = 0; i < j; i++)
      {
         text = (String)v.elementAt(i)+lineSeparator;
         buff.write(text, 0, text.length());
      }

      buff.flush();
      }
      finally {
        buff.close();
        file.close();
      }
   }


   //
   //  Method  : getProperties_Name
   //  Descrip : Get the properties file name.
   //
   //  Parms   : None
   //
   //  Returns : String properties_Name
   public String getProperties_Name()
   {
      return properties_Name;
   }


   //
   //  Method  : getKeys
   //  Descrip : Returns an Enumeration of the keys in the properties.
   //
   //  Parms   : None
   //
   //  Returns : Enumeration of keys in the properties
   public Enumeration getKeys()
   {
      // Returns null when no properties are held.
      return (properties == null ? null : properties.keys());
   }

   //
   //  Method  : handleGetObject
   //  Descrip : Returns the object associated with the specified key.
   //
   //  Parms   : String key that we seek
   //
   //  Returns : Object associate with the key or null if not found
   public Object handleGetObject(String key)
   {
      // Returns the raw value, without the control-character replacement and trimming that
      // getString applies.
      return (properties == null ? null : properties.get(key));
   }


   //
   //  Method  : getObject
   //  Descrip : Returns the object associated with the specified key.
   //
   //  Parms   : String key that we seek
   //
   //  Returns : Object associate with the key or null if not found
   public Object getObject(String key)
   {
      return (properties == null ? null : properties.get(key));
   }


   //
   //  Method  : getString
   //  Descrip : Returns the string associated with the specified key.
   //
   //  Parms   : String key that we seek
   //
   //  Returns : String associated with the key or the default value
   public String getString(String key, String defaultValue)
   {
      if (properties == null)  {
        return defaultValue;
      }

      // Empty values count as missing and return defaultValue.
      String value = properties.getProperty(key, defaultValue);

      if ((value == null) || value.equals("")) {
        return defaultValue;
      }

      if (value != null) {
        // Control characters become spaces before the trim, so "a\tb " yields "a b". A value made
        // only of spaces returns "", not the default.
        value = stripSpecialJavaSlashCharacters(value);
        value = value.trim();
      }
      return value;
   }


   //
   //  Method  : getString
   //  Descrip : Returns the string associated with the specified key.
   //
   //  Parms   : String key that we seek
   //
   //  Returns : String associated with the key
   public String getString(String key)
   {
      return getString(key, null);
   }


   //
   //  Method  : getInt
   //  Descrip : Returns the integer associated with the specified key.
   //
   //  Parms   : String key that we seek
   //
   //  Returns : Integer associated with the key
   public int getInt(String key, int defaultValue)
   {
      // A missing or empty entry parses the default. A non-numeric value throws
      // NumberFormatException.
      return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
   }


   //
   //  Method  : getInt
   //  Descrip : Returns the integer associated with the specified key.
   //            Defaults to zero.
   //
   //  Parms   : String key that we seek
   //
   //  Returns : Integer associated with the key
   public int getInt(String key)
   {
      return getInt(key, 0);
   }


   //
   //  Method  : getLong
   //  Descrip : Returns the long associated with the specified key.
   //
   //  Parms   : String key that we seek
   //
   //  Returns : Long associated with the key
   public long getLong(String key, long defaultValue)
   {
      return Long.parseLong(getString(key, String.valueOf(defaultValue)));
   }


   //
   //  Method  : getLong
   //  Descrip : Returns the long associated with the specified key.
   //            Defaults to zero.
   //
   //  Parms   : String key that we seek
   //
   //  Returns : Long associated with the key
   public long getLong(String key)
   {
      return getLong(key, 0);
   }


  //
  //  Method  : getStringIgnoreCase
  //  Descrip : Returns the string associated with the specified key, ignoring case.
  //
  //  Parms   : String key of value we seek
  //
  //  Returns : String associated with the key
  public String getStringIgnoreCase(String key)
   {
      String currKey = null;

      // This assumes properties is not null, unlike the other readers.
      Enumeration keys = properties.keys();

      while (keys.hasMoreElements()) {
        currKey = (String)keys.nextElement();

        if (key.equalsIgnoreCase(currKey))        {
          // If several keys differ only in case, the first one in Hashtable order wins.
          return getString(currKey);
        }
      }

      return null;
   }


   //
   //  Method  : hasKeyLike
   //  Descrip : Does the properties have any keys that begin with the specified fragment.
   //            Case insensitive.
   //  Parms   : String fragment of key to match
   //
   //  Returns : boolean indicating matching key(s) exists
   public boolean hasKeyLike(String key)
   {
      if (key == null) {
        return false;
      }
      // Prefix match ignoring case: "trace" matches Trace.Level.
      key = key.toUpperCase();

      Vector keys = DSYUtilities.toVector(getKeys());
      String akey;

      for (int i = 0; i < keys.size(); i++) {
        akey = ((String)keys.elementAt(i)).toUpperCase();

        if (akey.startsWith(key)) {
          return true;
        }
      }

      return false;
   }


   //
   //  Method  : toString
   //  Descrip : Returns a string representation of this properties object.
   //
   //  Parms   : None
   //
   //  Returns : A string containing all of the properties key-value pairs.
   public String toString() {

     if ((properties == null) || (getKeys() == null))
     {
        return getProperties_Name() + ".properties: null";
     }

     String tostring = "";
     int cntr = 0;
     String key;
     String value;

     for (Enumeration keys = getKeys(); keys.hasMoreElements(); )
     {
       key = (String)keys.nextElement();
       value = getString(key);
       // Values whose key contains PASSWORD in any case are masked in the output.
       if (key.toUpperCase().indexOf("PASSWORD") > -1)
       {
          value = "********";
       }

       cntr++;
       // Produces, for example, "Foo.properties: [2] 1: a=x; 2: b=y; ".
       tostring += cntr + ": " + key + '=' + value + "; ";
     }

     return getProperties_Name() + ".properties: [" + cntr + "] " + tostring;
   }


   //
   //  Method  : stripSpecialJavaSlashCharacters
   //  Descrip : Converts backspace, formfeed, newline, carriage return and
   //            horizontal tab characters into blank spaces.
   //
   //  Parms   : String to strip
   //
   //  Returns : String stripped of special characters
   public String stripSpecialJavaSlashCharacters(String param)
   {
     if ((param == null) || (param.length() == 0)) {
        return param;
     }
     else {
        // Properties.load has already decoded escapes, so a "\t" in the file arrives here as a
        // tab. Only these five characters are changed.
        param = param.replace((char)8, ' ');     //  backspace
        param = param.replace((char)12, ' ');    //  formfeed
        param = param.replace((char)10, ' ');    //  newline
        param = param.replace((char)13, ' ');    //  carriage return
        param = param.replace((char)9, ' ');     //  horizontal tab

        return param;
     }
   }
}
