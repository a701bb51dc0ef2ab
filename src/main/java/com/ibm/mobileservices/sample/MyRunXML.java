/*
 * Reads the XML file named by the first command-line argument and applies it with a tool from
 * XMLToolFactory. The default progress listener and MyNodeValueHandler are attached first, so
 * $name$ values are replaced during the apply. The reader is closed in finally whether or not
 * applying succeeds. Any exception, including a missing file, is printed as a failure message
 * rather than rethrown.
 */
package com.ibm.mobileservices.sample;

import com.ibm.mobileservices.xmlscripting.XMLTool;
import com.ibm.mobileservices.xmlscripting.XMLToolFactory;

import java.io.FileReader;

/**
 * This class applies the input XML file with the XML scripting tool.
 */
public class MyRunXML
{
  public static final String copyrightNotice = 
	"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003 " +
	"    All Rights Reserved.  " +
	"US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with IBM Corp.";

    private MyRunXML()
    {
    }
    public static void main(String args[])
    {
        String filename = null;
        System.out.println("Filename length:" + args.length);
        // With no arguments this throws ArrayIndexOutOfBoundsException outside the try block, so
        // the catch below does not handle it.
        System.out.println("Filename " + args[0]);
        filename = args[0];
        try
        {
            FileReader aReader = new FileReader(filename);
            try
            {
            XMLTool xmlTool = XMLToolFactory.createXMLTool();
            xmlTool.setProgressListener(XMLToolFactory.createDefaultProgressListener());
            xmlTool.setNodeValueHandler(MyNodeValueHandler.createDefaultNodeValueHandler());
            xmlTool.applyXML(aReader);
            }
            finally
            {
                aReader.close();
            }
            System.out.println("Done applying xml file");
        }
        catch (Exception ex)
        {
            System.out.println("Failed to apply xml file");
            System.out.println(ex.getMessage());
        }
    }
}
