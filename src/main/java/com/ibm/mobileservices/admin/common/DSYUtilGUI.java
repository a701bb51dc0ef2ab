package com.ibm.mobileservices.admin.common;

import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.common.Messages;

import common.Context;
import common.GenericObjectVector;
import common.HotKeyFrame;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import navigator.NavigatorRegistry;

/**
 * Static helpers that show messages and yes/no prompts, owned by the DSY Center window when one is
 * registered.
 */
public abstract class DSYUtilGUI
{
    public static final String copyrightNotice =
      "Licensed Materials -- Property of Example Vendor\n"+
      "(c) Copyright Example Vendor, 2000-2003.\n"+
      "All Rights Reserved.\n"+
      "US Government Users Restricted Rights -\n"+
      "Use, duplication or disclosure restricted by\n"+
      "GSA ADP Schedule Contract with Example Vendor.";

    private static JFrame fallbackFrame;

    /**
     * This method is used by display methods to handle exceptions.
     * It displays the SQL exception of the context, if there is one,
     * to the user.
     */
    public static void handleException(Context context)
    {
        // Shows nothing when the context holds no SQL exception, so callers can call this after
        // any statement.
        if(context.getSQLException() == null)
            return;
        handleException(context.getSQLException());
    }

    /**
     * This method is used by display methods to handle exceptions.
     * It displays the exception to the user.
     */
    public static void handleException(Exception e)
    {
        // The exception text is the only insert for message DSYM075E.
        displayDSYMessage(Messages.DSYM075E, new String[]{e.toString()});
    }

    public static String displayDSYMessage(String messagesCode)
    {
        return displayDSYMessage(messagesCode,(String[])null,(String)null);
    }

    public static String displayDSYMessage(String messagesCode,String[] messageStrings)
    {
        return displayDSYMessage(messagesCode,messageStrings,(String)null);
    }

    public static String displayDSYMessage(String messagesCode,String[] messageStrings,Exception e)
    {
        // With no exception, the message is shown on its own through the two-argument form.
        if(e != null)
            return displayDSYMessage(messagesCode,messageStrings,e.toString());
        return displayDSYMessage(messagesCode,messageStrings);
    }

    public static String displayDSYMessage(String messagesCode,String[] messageStrings,Context context)
    {
        String messageText = null;
        // A null context, or one without an SQL exception, shows the message alone; otherwise the
        // exception's text is added after it.
        if(context != null && context.getSQLException() != null)
            messageText = displayDSYMessage(messagesCode,messageStrings,context.getSQLException());
        else
            messageText = displayDSYMessage(messagesCode,messageStrings,(String)null);
        return messageText;
    }

    /**
     * Builds the message text, shows it and returns it. Exception text, if any, follows a blank
     * line, e.g. "message\n\njava.sql.SQLException: ...".
     */
    private static String displayDSYMessage(String messagesCode,String[] messageStrings,String exception)
    {
        String messageText = null;
        if(messageStrings == null)
            messageText = Messages.getText(messagesCode);
        else
            messageText = Messages.getText(messagesCode,messageStrings);
        if(exception != null)
            messageText = messageText + "\n\n" + exception;
        displayDSYMessageString(messageText);
        return messageText;
    }

    /**
     * This method is used by display methods to output DSY messages
     */
    public static void displayDSYMessageString(String messageText)
    {
        if(DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo("com.ibm.mobileservices.admin.common.DSYUtilities","displayDSYMessageString",messageText);
        // Errors while opening the dialog are dropped, so the caller still gets the message text
        // back.
        try
        {
            new DSYMessageDialog(getJFrame(),messageText);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * This method is used for displaying yes/no popups
     * within a component.
     * @param title window title
     * @param messageText string to display
     * @return true if the user pressed the Yes button
     *         false if the user pressed the No button
     */
    public static boolean displayMessageDialogYesNo(String title,String messageText)
    {
        int choice = JOptionPane.showConfirmDialog(getJFrame(),messageText,title,JOptionPane.YES_NO_OPTION);
        // Closing the window without choosing counts as No.
        if(choice == JOptionPane.YES_OPTION)
            return true;
        else
            return false;
    }

    /**
     * This method is used for displaying yes/no/cancel popups
     * within a component.
     * @param title window title
     * @param messageText string to display
     * @return one of the following:
     *   JOptionPane.YES_OPTION;
     *   JOptionPane.NO_OPTION;
     *   JOptionPane.CANCEL_OPTION;
     */
    public static int displayMessageDialogYesNoCancel(String title,String messageText)
    {
        // Closing the window without choosing returns JOptionPane.CLOSED_OPTION, which is none of
        // the three values above.
        return JOptionPane.showConfirmDialog(getJFrame(),messageText,title,JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * This method returns the DSY Center
     */
    public static DSYCenter getDSYCenter()
    {
        NavigatorRegistry registry = NavigatorRegistry.getSingleInstance();
        // With no registry there is no DSY Center, and getJFrame falls back to a shared frame.
        if(registry == null)
            return null;
        // The tool under this id must be a DSYCenter, or the cast throws ClassCastException.
        DSYCenter dsy = (DSYCenter)registry.getTool(14);
        return dsy;
    }

    /**
     * This method returns the JFrame disregarding what type of
     * frame it was found in
     */
    public static JFrame getJFrame()
    {
        DSYCenter dsycenter = getDSYCenter();
        // The DSY Center must also be a HotKeyFrame for this cast to work. Without a center,
        // dialogs get one shared, never-shown frame as owner.
        if(dsycenter != null)
            return ((HotKeyFrame)getDSYCenter()).getFrame();
        if(fallbackFrame == null)
            fallbackFrame = new JFrame();
        return fallbackFrame;
    }

    /**
     * Use this to take a generic object vector and make it
     * a normal vector.
     * @param objects The GenericObjectVector to make a normal java Vector from.
     * @return A normal java Vector.
     */
    public static Vector toVector(GenericObjectVector objects)
    {
        // Never returns null: null input gives an empty Vector.
        Vector v = new Vector();
        if(objects != null)
        {
            for(int i = 0; i < objects.size(); i++)
                v.addElement(objects.elementAt(i));
            return v;
        }
        else
        {
            return v;
        }
    }

    /**
     * Debug text such as " size[2]  0: a  1: b"; null gives "null".
     */
    public static String toString(GenericObjectVector v)
    {
        if(v == null)
            return "null";
        int size = v.size();
        // Capacity guess of 16 plus 30 per element, e.g. 10 elements give 316 chars; the buffer
        // grows if this is too small.
        StringBuffer sb = new StringBuffer(16+size*30);
        sb.append(" size[");
        sb.append(size);
        sb.append(']');
        for(int i = 0; i < size; i++)
        {
            sb.append("  ");
            sb.append(i);
            sb.append(": ");
            sb.append(v.elementAt(i));
        }
        return sb.toString();
    }
}
