/*
 * Command-line tool that writes descriptor text files for a mobile application: with -j it writes
 * JAD files, with -m a single manifest. The constructor parses the arguments with a small state
 * machine and checks that the options fit together. For -j it then reads per-application settings
 * from a resource bundle, measures the jar, and writes one base file plus one numbered file per
 * client; for -m it writes one manifest. Parsed options live in instance fields that
 * generateOneFile reads, so parsing must finish before any file is written. The loaded bundle is
 * cached in static fields.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

class DeployManifest {
  private PrintWriter pw;
  private String jarFile = null;   // Name of input JAR file
  private String outFile = null;   // Prefix od generated files

  // Subscription properties
  private Properties props;     // Hold all properties

  // App specific properties, keys based on app name
  private String Host = "localhost"; // HTTP target server
  private String Port = "8080";      // HTTP target port
  /**
   * After parsing, exactly one of makeJadFile and makeManifest must be true; the constructor
   * rejects both or neither, and generateOneFile picks its branch from them.
   */
  private boolean makeJadFile = false;// Generate a JAD file
  private boolean makeManifest = false;// Generate a MANIFEST file
  // Transfer limits for UP/DOWN direction
  private int xferDownSize = -1;
  private int xferUpSize = -1;
  /**
   * When userName or password is null, each JAD file gets a default built from that file's client
   * number instead.
   */
  private String userName; // database connect user name
  private String password; // Password to sync connection
  /**
   * Number of numbered JAD files written in addition to the base file.
   */
  private int numClients = 1;
  private String lang;
  private String appName;
  private String className;
  private String pngName;
  /**
   * Set by readProperties when the Phone property matches one value, ignoring case; it adds extra
   * configuration, URL and data-size lines to JAD files.
   */
  private boolean kddi = false;
  /**
   * Used as the data-size value unless the DataSize property overrides it.
   */
  private String maxDataSize = "12000";

  /**
   * Definition of the properties file holding the values for URIs 
   * for our application
   */
  private static final String PROP_FILE = "JadSettings";

  /**
   * Static cache shared by all instances; loadProperties fills it once and then sets loaded.
   */
  private static PropertyResourceBundle configProps;

  // Various constants (States for command line processing)
  private final static int APPNAME = 1;
  /**
   * Positional-argument states; after OUTFILE the state becomes -1, so any further positional
   * argument is rejected.
   */
  private final static int CLASSNAME = APPNAME+1;
  private final static int PNGNAME = CLASSNAME+1;
  private final static int OUTFILE = PNGNAME+1;

  private static boolean loaded = false;

  public static void main(String[] args)
  {
    try {
      new DeployManifest(args);
    } catch(Exception e) {
      System.out.println("DeployManifest failed: "+e.toString());
      e.printStackTrace();
    }
  }

  /**
   * Always throws after printing the message, so every call ends the run; main catches the
   * exception and prints it with the usage text.
   */
  private void usage(String error)
    throws Exception
  {
    System.out.println(error);
    throw new Exception("\n\tjava DeployManifest { -j jarFileName  \\ \n"+
			" [ -p Subscription_password ] [ -u Subscription_userName ] \\ \n"+
			" [ -n numclients ] [ -D Down_maxTransferSize] \\ \n"+
			" [ -U Up_maxTransferSize] [ -l lang] AppName outFileName } \\\n"+
			"\tor\n{ -m AppName ClassName PngFileName outFileName }\n"+
			" -j and -n overrides user/password flag");
  }

  /**
   * Runs the command line parser 
   */
  public DeployManifest(String[] args)
    throws Exception
  {
    // The shortest accepted form, "-j Jar App out", has four arguments.
    if (args.length < 4)
      usage("Too few arguments");

    int state = APPNAME;

    for (int a = 0 ; a < args.length ; a++) {
      // Any argument starting with '-' is a flag, and its second character selects which one.
      if (args[a].charAt(0) == '-') {
	switch (args[a].charAt(1)) {
	case 'D' : // get limit for down direction
	  // Flags that take a value advance a to consume the next argument; the bounds check makes
	  // sure that argument exists.
	  a++;
	  if (a >= args.length)
	    usage("Must supply length with -D flag");
	  // Integer.parseInt throws NumberFormatException on non-numeric text, which ends the
	  // constructor and is reported by main.
	  xferDownSize = Integer.parseInt(args[a]);
          System.out.println("xferDownSize is "+xferDownSize);
	  break;
	case 'U' : // get limit for up direction
	  a++;
	  if (a >= args.length)
	    usage("Must supply length with -U flag");
	  xferUpSize = Integer.parseInt(args[a]);
          System.out.println("xferUpSize is "+xferUpSize);
	  break;
	case 'j' : // supply name of jar file from which to calculate size
	  makeJadFile = true;
	  a++;
	  if (a >= args.length)
	    usage("Must supply jarname with -j flag");
	  jarFile = args[a];
	  break;
	case 'l' : // supply language for application
	  a++;
	  if (a >= args.length)
	    usage("Must supply language (jp, en, es, fr) with -l flag");
	  lang = args[a];
	  break;
	case 'm' : // generate manifest file
	  makeManifest = true;
	  break;
	case 'n' : // supply number of clients
	  a++;
	  if (a >= args.length)
	    usage("Must supply number of clients with -n flag");
	  numClients = Integer.parseInt(args[a]);
          System.out.println("numClients is "+numClients);
	  break;
	case 'p' : // supply password for sync
	  a++;
	  if (a >= args.length)
	    usage("Must supply password with -p flag");
	  password = args[a];
          System.out.println("password is set");
	  break;
	case 'u' : // supply sync user name
	  a++;
	  if (a >= args.length)
	    usage("Must supply user name with -u flag");
	  userName = args[a];
          System.out.println("userName is "+userName);
	  break;
	default :
	  usage("Bad flag -"+args[a].charAt(1));
	}
      } else {
	if (makeJadFile && makeManifest)
	  usage("Must specify only one of -j or -m flag");
	// For "-j x.jar App out" the states run APPNAME then OUTFILE; for "-m App Cls icon.png out"
	// they run APPNAME, CLASSNAME, PNGNAME, OUTFILE.
	if (state == APPNAME) {
	  appName = args[a];
	  // The choice is made when the application name is read, so -j must come before the
	  // positional arguments to skip the class and png names.
	  if(makeJadFile)
	    state = OUTFILE;
	  else
	    state = CLASSNAME;
	} else if (state == CLASSNAME) {
	  className = args[a];
	  state = PNGNAME;
	} else if (state == PNGNAME) {
	  pngName = args[a];
	  state = OUTFILE;
	} else if (state == OUTFILE) {
	  outFile = args[a];
	  state = -1;
	} else
	  usage("Wrong number of args "+a);
      }
    }

    if (makeJadFile)
      System.out.println("makeJadFile to "+outFile);
    if(makeManifest)
      System.out.println("makeManifest to "+outFile);

    if(makeJadFile && makeManifest)
      usage("Must specify only one of -j or -m flag");
    if(!makeJadFile && !makeManifest)
      usage("Must specify the -j or -m flag");
    if(appName == null || outFile == null)
      usage("Must give required application Name and output file arguments");
    if(makeManifest && (pngName==null || className == null))
      usage("Must give application png and class names to -j");

    int jarSize = -1;

    if(makeJadFile) {
      // Get properties for this application
      readProperties(appName);
      FileInputStream in = new FileInputStream(jarFile);
      // available() on the freshly opened stream is taken as the jar size written to
      // MIDlet-Jar-Size.
      jarSize = in.available();
      in.close();
      System.out.println("jar size is "+jarSize);
      // With outFile "app" and numClients 2 this writes app.jad, app1.jad and app2.jad; the base
      // file uses client number 1, so it matches app1.jad.
      generateOneFile(outFile+".jad", 1, jarSize);
      for (int a = 1 ; a <= numClients ; a++) {
	generateOneFile(outFile+a+".jad", a, jarSize);
      }
    } else {
      // The manifest is written to outFile exactly as given; the -1 client number and size are not
      // used by the manifest branch.
      generateOneFile(outFile, -1, -1);
    }
  }

  /**
   * Writes one descriptor file from the parsed fields; a is the client number used for default
   * credentials and jarSize the measured jar length.
   */
  private void generateOneFile(String outFile, int a, int jarSize) 
	throws Exception
  {
    System.out.println("generateOnefile "+outFile);
    // The pw field is replaced on every call and closed at the end, so each file gets its own
    // writer.
    pw = createOutputFile(outFile);
    pw.println("MIDlet-Name: "+appName);
    pw.println("MIDlet-Version: 1.0");
    pw.println("MIDlet-Vendor: IBM Corp");
    pw.println("MIDlet-Description: Visiting Nurse Demo");
    // The manifest branch is checked first, so its lines come only from the application, png and
    // class names.
    if (makeManifest) {
      pw.println("MIDlet-1: "+appName+", "+pngName+", "+className);
      pw.println("MicroEdition-Profile: MIDP-1.0");
      pw.println("MicroEdition-Configuration: CLDC-1.0");
    } else if (makeJadFile == true) {
      pw.println("MIDlet-Jar-URL: "+appName+".jar");
      pw.println("MIDlet-Jar-Size: "+jarSize);
      if(xferDownSize > 0)
	pw.println("PacketDownSize: "+xferDownSize);
      if(xferUpSize > 0)
        pw.println("PacketUpSize: "+xferUpSize);
      if(userName != null)
	pw.println("Db2eSyncUserName: "+userName);
      else {
	// Without -u, client 3 for example gets a user name ending in 3, so each numbered file has its
	// own account.
	pw.println("Db2eSyncUserName: nurse"+a);
      }
      if(password != null)
	pw.println("Db2eSyncPassword: "+password);
      else {
	pw.println("Db2eSyncPassword: nurse"+a);
      }

      String uri = "http://"+Host;
      if (Port != null) {
        uri += ":"+Port;
      }
      pw.println("Db2eSyncURI: "+uri);
      if (lang != null) {
	pw.println("Db2eSyncLang: "+lang);
      }
      if (kddi) {
        pw.println("MicroEdition-Configuration: CLDC-1.0");
        pw.println("MicroEdition-Profile: MIDP-1.0");
	pw.println("MIDlet-X-AllowURL-1: http://"+Host+":"+Port+"/");
        pw.println("MIDlet-Data-Size: "+maxDataSize);
      }
    }
    // Closing flushes the PrintWriter's buffer; without it the file could be left empty or cut
    // short.
    pw.close();
  }
  /**
   * Returns handle to stream for the output file
   */
  private PrintWriter writeOutputFile(String fileName)
  {
    PrintWriter out;
    FileOutputStream o = null;

    try {
      o = new FileOutputStream(fileName);
    } catch( Exception ex ) {
      System.out.println("Could not open output file: "+fileName+"\n\t"+ex.toString());
      return null;
    }

    out = new PrintWriter(o);

    return out;
  }

  /**
   * Returns handle to stream for the output file
   */
  private PrintWriter createOutputFile(String fileName)
    throws Exception
  {
    PrintWriter out;
    FileOutputStream o = null;

    try {
      o = new FileOutputStream(fileName);
    } catch( Exception ex ) {
      throw new Exception("Could not open output file: "+fileName+"\n\t"+ex.toString());
    }

    out = new PrintWriter(o);

    return out;
  }

  /**
   * Keys are built by prefixing the application name, so for app "Foo" the host and port come from
   * FooHost and FooPort; keys that are missing leave the defaults unchanged.
   */
  private void readProperties(String app)
  {
    configProps = loadProperties();
    if (configProps == null)
      return;
    System.out.println("Loaded properties");
    System.out.println("readProp: "+app);

    String tmp = getProp("Phone");
    if(tmp != null) {
      if(tmp.equalsIgnoreCase("KDDI")) 
	kddi = true;
    }
    tmp = getProp("DataSize");
    if (tmp != null)
      maxDataSize = tmp;
    tmp = getProp(app+"Host");
    if(tmp != null)
      Host = tmp;

    tmp = getProp(app+"Port");
    if(tmp != null)
      Port = tmp;
    System.out.println("Config: Host "+Host+" Port "+Port);
  }

  /**
   * Returns null both when no bundle is loaded and when the key is missing, so callers only have
   * to check for null.
   */
  private String getProp(String name) {
    try {
      if(configProps==null)
	return null;
      return configProps.getString(name);
    } catch (MissingResourceException e) {
      return null;
    }
  }

  /**
    * Opens the properties file, and loads it into memory if necessary.
    *
    * @exception MissingResourceException Occurs if the properties file can't be found.
    * @returns java.util.PropertyResourceBundle
    */

  private static PropertyResourceBundle loadProperties() {
    // ResourceBundle.getBundle throws MissingResourceException if the bundle cannot be found; it
    // is not caught here and reaches main through readProperties.
    if (!loaded) {
      configProps = (PropertyResourceBundle)ResourceBundle.getBundle(PROP_FILE);
      loaded = true;
    }
    return configProps;
  }
}
