package com.ibm.mobileservices.messageStore;

import com.ibm.mobileservices.MdspException;
import com.ibm.mobileservices.MdspMsg;
import com.ibm.mobileservices.SyncMsg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * class for LocalFile type message store. 
 */
public class OutputMsgFile extends OutputMsg
{
    private String    adapterName_;
	private String    deviceType_;
	private String    deviceId_;
    private String    subscriptionId_;
    private int       lastMsg_;
    private int       session_;
    private int       messageNumber_;
    private File      msgFile_;

	public static final String copyrightNotice =
		"Licensed Materials - "
			+ "Property of IBM (c) Copyright IBM Corp. 1999, 2003"
			+ "     All Rights Reserved.  US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP "
			+ "Schedule Contract with IBM Corp.";

    /**
     * constructs a new OutputMsgFile object.
     *
     * @param qDirName - queue directory name
     * @param fileName - file name
     * @param adapterName - adapter name
     * @param deviceType - device type
     * @param deviceId - device id
     * @param session - session id number
     * @param subscriptionId - subscription id
     * @param messageNumber - message number
     * @throws MessageStoreException if building OutputMsgFile fails.
     *                                The error code specifies the exact error.
     */
    public OutputMsgFile( String  qDirName,
                          String  fileName,
                                    String  adapterName,
                                    String  deviceType,
                                    String  deviceId,
                                   int     session,
                                   String  subscriptionId,
                                   int     messageNumber)
                                    throws MessageStoreException
    {
        // Call the parent construtor to initialize the instance variables
        super(adapterName,deviceType,deviceId,session,subscriptionId,
                                                messageNumber);

        StringTokenizer   st = new StringTokenizer(fileName,"_");
        if (st.hasMoreTokens())
        {                    
            // The file name is <session>_<messageNumber>, so 12_3 gives session 12 and message 3.
            // A non-numeric part throws NumberFormatException, which is not turned into
            // MessageStoreException.
            this.session_ = Integer.parseInt((String)st.nextElement());
            if (st.hasMoreTokens())
            {                    
                this.messageNumber_ = Integer.parseInt(st.nextToken());
            }
        }

        FileInputStream fis = null;
        try
        {
            // qDirName must not end with a separator, because one is added here.
            this.msgFile_ = new File (qDirName + File.separator + fileName);
            fis = new FileInputStream(this.msgFile_);

            // The file length gives the size of the message.
            this.msgBytes_=new byte [new Long(this.msgFile_.length()).intValue()];
            // This fills msgBytes_, the parent's protected field, so the parent's getMsgBytes and
            // getMdspMsg see the file contents.
            fis.read(this.msgBytes_);
            fis.close();
        }
        catch (FileNotFoundException fnfe)
        {
            // Both I/O failures are reported as MessageStoreException without the original
            // exception attached.
            throw new MessageStoreException(
                                "Message store file not found");
        }
        catch (IOException ioe)
        {
            throw new MessageStoreException(
                                " Message store I/O Exception");
        }
        finally
        {
            try
            {
                if (fis != null)
                {
                    fis.close();
                }
            }
            catch (IOException closeIoe)
            {
            }
        }

        try
        {
            // Unlike the OutputMsg constructor, a parsing failure here is not logged before
            // MessageStoreException is thrown. The parsed object is not stored in the parent, so
            // getMdspMsg parses the bytes again.
            SyncMsg mdspMsg = new MdspMsg(this.msgBytes_);
            // Only the exact string "true" sets the last-message flag.
            if (mdspMsg.getDOMlast_message().equals("true"))
                this.lastMsg_ = 1;
            else
                this.lastMsg_ = 0;
        }
        catch (MdspException me)
        {
            throw new MessageStoreException(
                                "Message store - MDSP parsing error");
        }
    }


    /**
     * The method returns the file of the message which is retrieved.
     *
     * @return msgFile_ - message File
     */
    File getMsgFile()
    {
        return msgFile_;
    }
}
