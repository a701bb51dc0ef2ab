/*
 * Command-line tool that loads the stored session information through the inherited
 * readSessionInfo and prints it. When flags are given, it overwrites the device id, session number
 * or server group id and saves the result with persistSessionInfo. main drives patch, which always
 * reads and displays first and only then hands the arguments to writeSessionInfo. That method lets
 * parseArgs fill the three new* fields and copies each non-null one onto the inherited session
 * state. The nonce read from the file is written back unchanged.
 */
package com.ibm.mobileservices.isync.db2j;

class PatchSessionInfo extends DB2jSyncDriver {

  /**
   * Values parsed from the -deviceId, -sessionNumber and -serverGroupId flags; null means the flag
   * was absent and the stored value is kept.
   */
  private String newDeviceId = null;
  private String newSessionNumber = null;
  private String newServerGroupId = null;

  public static void main(String[] args) {
    PatchSessionInfo psi = new PatchSessionInfo();

    try {
      psi.patch(args);
    } catch (Exception e) {
      System.out.println("PatchSessionInfo failed " + e.toString());
      e.printStackTrace();
    }
  }

  private void patch(String[] args) throws Exception {
    System.out.println("With no parameters will read the 'sessinfo' file and display contents");
    try {
      // usage only prints, so its declared exception is never raised here; the call just shows the
      // flag syntax.
      usage("With parameters");
    } catch (Exception e) {
    }

    int sessionNumber = 1;
    try {
      sessionNumber = readSessionInfo();
      // sessNoSE is seeded from the file so that, without -sessionNumber, the existing number is
      // the one persisted.
      sessNoSE = sessionNumber;
    } catch (Exception e) {
      System.out.println("Failed to readSessionInfo " + e.toString());
      e.printStackTrace();
      // A read failure ends the run before anything is displayed or written.
      return;
    }

    // Display current session info found in file
    System.out.println("deviceId " + deviceId);
    System.out.println("sessionNumber " + sessionNumber);
    System.out.println("nonce " + nonce);
    System.out.println("grpid " + serverGroupId);
    System.out.println("syncOpID " + syncOpID);
    System.out.println("pruneCount " + pruneCount);

    // Without arguments the tool only displays and writes nothing.
    if (args.length > 0) {
      writeSessionInfo(args);
    }
  }

  private void writeSessionInfo(String[] args) throws Exception {
    System.out.println("\nWrite Session Information to file \n");

    if (!parseArgs(args)) return;

    if (newDeviceId != null) {
      System.out.println("newDeviceId = '" + newDeviceId + "'");
      deviceId = newDeviceId;
      backUpDeviceId = null;
    }

    if (newSessionNumber != null) {
      System.out.println("newSessionNumber = '" + newSessionNumber + "'");

      try {
        // A non-numeric value such as abc returns before persistSessionInfo, so the device id and
        // group id changes made above are not saved either.
        sessNoSE = Integer.parseInt(newSessionNumber);
      } catch (Exception e) {
        System.out.println("Bad numeric value " + newSessionNumber);
        return;
      }

    }

    if (newServerGroupId != null) {
      System.out.println("newServerGroupId = '" + newServerGroupId + "'");
      serverGroupId = newServerGroupId;
    }

    try {
      // Failures here are printed, not rethrown, so main does not report them.
      persistSessionInfo(sessNoSE, deviceId, nonce, serverGroupId);
    } catch (Exception e) {
      System.out.println("persistSessionInfo failed " + e.toString());
      e.printStackTrace();
    }
  }

  private boolean parseArgs(String[] args) throws Exception {

    if (args.length <= 0) return true;
    int argIndex = 0;

    for (argIndex = 0; argIndex < args.length; argIndex++) {
      // Flag names after the dash match case-insensitively, so -DEVICEID works; each flag takes
      // the next argument as its value, and a flag with no value left returns false so nothing is
      // written.
      if (args[argIndex].charAt(0) == '-') {
        String sel = args[argIndex].substring(1);

        if (sel.equalsIgnoreCase("deviceId")) {
          argIndex++;
          if (argIndex >= args.length) {
            usage("Must supply deviceId name with -deviceId flag");
            return false;
          }
          newDeviceId = args[argIndex];
          System.out.println("deviceId is " + newDeviceId);
        } else if (sel.equalsIgnoreCase("sessionNumber")) {
          argIndex++;
          if (argIndex >= args.length) {
            usage("Must supply sessionNumber with -sessionNumber flag");
            return false;
          }
          newSessionNumber = args[argIndex];
          System.out.println("sessionNumber is " + newSessionNumber);
        } else if (sel.equalsIgnoreCase("serverGroupId")) {
          argIndex++;
          if (argIndex >= args.length) {
            usage("Must supply serverGroupId name with -serverGroupId flag");
            return false;
          }
          newServerGroupId = args[argIndex];
          System.out.println("serverGroupId is " + newServerGroupId);

        } else {
          // An unknown flag or a bare value only prints usage; parsing continues and the remaining
          // flags still apply.
          usage("Bad flag -" + sel);
        }
      } else {
        usage("Bad parameter " + args[argIndex]);
      }
    }
    return true;
  }

  private void usage(String msg) throws Exception {
    System.out.println(msg);
    String usageMsg =
      "com.ibm.mobileservices.isync.db2j.PatchSessionInfo "
        + " [-deviceId devId] [-sessionNumber sessionNumber] "
        + " [-serverGroupId grpId]\n\n";

    System.out.println(usageMsg);
    
  }
}
