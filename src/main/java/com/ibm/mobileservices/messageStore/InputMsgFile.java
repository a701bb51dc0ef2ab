/*
 * An input message whose bytes are read from a file during construction. It uses the constructor
 * that does no parsing, so the subscription ID stays null. A missing file or a read error is
 * logged and turned into a MessageStoreException with its own error text.
 */
package com.ibm.mobileservices.messageStore;

import com.ibm.mobileservices.util.LogErrorMgr;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class InputMsgFile extends InputMsg {

  protected File msgFile_;

  public static final String copyrightNotice = "Licensed Materials - Property of Examplesoft " +
  "(c) Copyright Examplesoft 1999, 2003     All Rights Reserved.  US Government Users " +
  "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule " +
  "Contract with Examplesoft.";

  public InputMsgFile(String adapterName,
                  String qName,
                  String deviceType,
                  String deviceId,
                  int session,
                  int messageNumber,
                  File msgFile)
                  throws MessageStoreException {
      super(adapterName, qName, deviceType, deviceId, session, messageNumber);
      msgFile_ = msgFile;

  	  // Extract the message bytes from  file
  	  byte[] result = null;
      FileInputStream fis = null;
  	  try
      {
        fis = new FileInputStream(msgFile_);
        int msgFileLength = new Long(msgFile_.length()).intValue();
        // BufferedInputStream rejects a buffer size of zero, so an empty file still gets a
        // one-byte buffer and yields a zero-length message array.
        BufferedInputStream bis = new BufferedInputStream (fis,  Math.max(1, msgFileLength));
      	msgBytes_ = new byte[msgFileLength];
      	// A single read call fills the array, which is sized from the file length taken just
      	// before.
      	bis.read (msgBytes_, 0, msgFileLength);
      	
      	fis.close();
      }
     catch (FileNotFoundException fnfe)
     {
     LogErrorMgr.logError(1, 1,
          new Object[] { getClass().getName() + ".InputMsg constructor" },
            "MobileServices.exception", null, fnfe);
      throw new MessageStoreException(
          MessageStoreException.C_MESSAGE_STORE_FILE_NOT_FOUND);
     }
     catch (IOException ioe)
     {
     LogErrorMgr.logError(1, 1,
          new Object[] { getClass().getName() + ".InputMsg constructor" },
            "MobileServices.exception", null, ioe);
      throw new MessageStoreException(
          MessageStoreException.C_MESSAGE_STORE_IOEXCEPTION);
     }
     finally
     {
       // This close covers the failure paths; closing an already closed FileInputStream has no
       // effect, and errors from close are ignored.
       if (fis != null)
       {
         try
         {
           fis.close();
         }
         catch (IOException closeIoe)
         {
         }
       }
     }


  }

  File getMsgFile() {
    return msgFile_;
  }

}
