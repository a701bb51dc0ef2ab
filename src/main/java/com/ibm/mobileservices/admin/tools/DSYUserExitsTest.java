/*
 * Command-line check that looks up a message by its id and sends it through the database log. main
 * compares the first argument, case-insensitively, with the text before the first space of each
 * Messages.getContents entry. With no argument or no match, it lists every id through
 * printMessageIds. After a match it initializes the TraceMgr and DSYDatabase singletons, stops if
 * there is no connection, and both prints and logs the message.
 */
package com.ibm.mobileservices.admin.tools;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.TraceMgr;

public class DSYUserExitsTest
{
    public final static String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    public static void main (String[] args)
    {
        if ((args == null) || (args.length == 0))
        {
            System.out.println("\n\nDSYUserExitsTest " + DSYStringPool.get(167));
            printMessageIds();
            return;
        }

        Messages           m            = new Messages();
        String             msgid        = args[0];
                                          msgid        = msgid.toUpperCase();
        int                msgIndex     = -1;
        // In each row, [0] is the key passed to getText and log, and [1] is the text whose leading
        // token serves as the id.
        Object[][]         contents     = m.getContents();

        for (int i = 0; i < contents.length; i++)
        {
            String foo = (String) contents[i][1];
            foo        = foo.substring(0, foo.indexOf(" "));
            if (foo.equalsIgnoreCase(msgid))
            {
                msgIndex = i;
                break;
            }
        }

        if (msgIndex == -1)
        {
            System.out.println("\n\nDSYUserExitsTest " + DSYStringPool.get(168,
                                                                           new String[]{msgid}));
            printMessageIds();
            return;
        }

        TraceMgr.getSingleInstance(false);
        DSYDatabase db = DSYDatabase.getSingleInstance();
        if (!db.isConnected())
        {
            System.out.println("...not connected! exiting");
            return;
        }
        // Ten distinct placeholder values fill the message parameters, so the printed text shows
        // where each one lands.
        String[] parms = new String[]{"parm1", "parm2", "parm3", "parm4", "parm5", "parm6", "parm7", "parm8", "parm9", "parm10"};
        System.out.println("\n\nDSYUserExitsTest " + DSYStringPool.get(240) + ": " + Messages.getText((String) contents[msgIndex][0], parms, false));
        db.log((String) contents[msgIndex][0], parms);
    }

    /**
     * Prints a header, then every id separated by ", " on one line, with no separator after the
     * last id.
     */
    private static void printMessageIds()
    {
        System.out.println(DSYStringPool.get(169));
        Messages           m            = new Messages();
        Object[][]         contents     = m.getContents();

        for (int i = 0; i < contents.length; i++)
        {
            String foo = (String) contents[i][1];
            System.out.print(foo.substring(0, foo.indexOf(" ")));
            if (i < (contents.length-1))
            {
                System.out.print(", ");
            }
        }
    }
}
