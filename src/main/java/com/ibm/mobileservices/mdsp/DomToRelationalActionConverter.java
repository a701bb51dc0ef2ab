package com.ibm.mobileservices.mdsp;

import com.ibm.mobileservices.CodeLevel;
import com.ibm.mobileservices.DomInputIterator;
import com.ibm.mobileservices.MdspException;
import com.ibm.mobileservices.adapter.rdb.RejectAction;
import com.ibm.mobileservices.adapter.rdb.SessionMonitorException;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.wbxml.CharSetHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides support to convert client's DOM input into a sequence of
 * relational action.
 * 
 * Each client DOM contains a set of relational data (data associated with a
 * relation), and each of these sets are processed in turn and broken down into
 * RelationalAction(s).
 * 
 * This class handles the parsing of the Dom and WBXML documents sent from the
 * device.
 *  
 */
public class DomToRelationalActionConverter
{

    /**
     * Each DOM holds sets of relational data, one set per relation, and each set is broken down
     * into relational actions.
     */
    public static final String copyrightNotice = "Licensed Materials - Property of Acme " +
                                                 "(c) Copyright Acme Corp. 1999, 2003     All Rights Reserved.  " +
                                                 "US Government Users Restricted Rights - " +
                                                 "Use, duplication or disclosure restricted " +
                                                 "by GSA ADP Schedule Contract with Acme Corp.";  

    /**
     * Variable to hold the client's SessionInfo
     */
    protected SessionInfo fSessionInfo;

    /**
     * Variable to handle character set encoding
     */
    protected CharSetHandler fCharsetHandler;

    /**
     * Variable to indicate a long client version
     */
    protected boolean longClientDeleteElement_;
    
    /**
     * Constructor to initialize instance variables.  
     * 
     * @param sessionInfo Session Information
     * @param charsetHandler Variable handling the character encoding
     */
    public DomToRelationalActionConverter(SessionInfo sessionInfo, CharSetHandler charsetHandler)
    {
        if (DSYUtilities.tracingConstructor())
        {
            DSYUtilities.traceConstructor("DomToRelationalActionConverter", new Object[] { sessionInfo, charsetHandler });
        }

        fCharsetHandler = charsetHandler;
        fSessionInfo = sessionInfo;

    }

    /**
     * This method processes the Dom and WBXML document received from a client 
     * and inserts their content into a set of relational actions.
     * 
     * RelationalActionOutputIterators take care of buffering actions and commit
     * actions.  This method converts the input into relational actions then adds
     * the actions into this iterator, and they get inserted into the database by 
     * this iterator when it is committed.
     * 
     * @param doms Input documents received from a client
     * @param actions Output relational action iterator which will be adding the
     *                actions into the database
     * @param convertInsertToUpdate flag indicating if insert actions should be 
     *                              converted to update actions (used if the input
     *                              data is full-data/client background sync)
     * @param isCancelledSession  True if the client cancelled the session
     * @exception MdspException An exception occurred within the protocol
     * @exception SessionMonitorException An exception occurred within the Session monitor
     * @exception IOException An IO Exception occurred
     * @exception Exception An exception occurred processing the client data
     */
    public void convertDomsToActions( DomInputIterator doms, RelationalActionOutputIterator actions, boolean convertInsertToUpdate, boolean isCancelledSession ) throws MdspException, SessionMonitorException, IOException, Exception
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry("DomToRelationalActionConverter", "convertDomToActions", new Object[] { "client=" + fSessionInfo.getClient() });
        }

        RdbInputIterator rdbs = null;
        String relationName = null;
        RDbTableInfo table = null;
        RelationalDataDecoder decoder = null;

        //  Look for client DOMs in the input documents

        Vector tables = null;
        RDbTableInfo ti = null;

        // Only the first document's message header is read here; blocks in later documents are
        // reached by RdbInputIterator, which advances the same DomInputIterator itself.
        if (doms.gotoNextDom())
        {
            Document dom = doms.getCurrentDom();
            // The first child must be the DSY_MDSP_MESSAGE element, or this cast fails.
            Element message = (Element) dom.getFirstChild();

            // Must run before the operation check below, because it sets the session's operation
            // and client code level from this message.
            processMdspMessage(message, isCancelledSession);

            // 1 = synchronize operation
            if (fSessionInfo.getOperation() == 1)
            {
                // Built only after gotoNextDom succeeded, because its constructor reads the
                // current document's SYNCHRONIZE element. Refresh sessions (operation 0) produce
                // no actions from the input.
                rdbs = new RdbInputIterator(doms);

                //  Go through all of the (RELATION) data in sets

                relationName = null;
                table = null;

                while (rdbs.gotoNextRelationalData())
                {
                    // A new decoder for each series, reading the stream of the block rdbs now
                    // points at.
                    decoder = new RelationalDataDecoder(rdbs, fCharsetHandler);

                    //  Look for new table
                    if (relationName == null || !relationName.equals(rdbs.getCurrentRelationName()))
                    {
                        // The table is looked up only when the relation name changes, so
                        // consecutive series of one relation reuse it.
                        relationName = rdbs.getCurrentRelationName();
                        tables = fSessionInfo.getDbInfo().getTables();
                        table = null;
                        // The loop does not stop at a match, so with duplicate target names the
                        // last one wins. Only relationName is trimmed. If no table matches, table
                        // stays null and the series is skipped.
                        for (int i = 0; i < tables.size(); i++)
                        {
                            ti = (RDbTableInfo) tables.elementAt(i);
                            if (ti.getTargetTableName().equals(relationName.trim()))
                            {
                                table = ti;
                            }
                        }
                    }
                    if (table != null)
                    {
                        processRelationalData(decoder, actions, table, rdbs, convertInsertToUpdate);
                    }
                }
            }
        }

        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit("DomToRelationalActionConverter", "convertDonToActions",null);
        }

    }

     /**
     * This method converts a DB2e timestamp String to a JDBC timestamp object
     * 
     * DB2e timestamps are accurate to 6 places (microseconds) after the decimal.
     * The JDBC timestamp has 9 places after the decimal (nanoseconds).  This method
     *  takes the date and any additional milli, micro and nano-second places and 
     *  converts to a JDBC timestamp object.
     * 
     * TODO cleaner solution needed
     * 
     * @param db2eTimestamp The DB2e timestamp String to convert
     * @param devTypeInt The device type, which selects the timestamp format
     * @return Timestamp The corresponding JDBC timestamp value 
     * @exception java.lang.IllegalArgumentException An exception occurred parsing the client
     *            timestamp because it was not in a proper format
     */
    public java.sql.Timestamp db2eToJdbcTimestamp( String db2eTimestamp, int devTypeInt ) throws IllegalArgumentException
    {
        java.sql.Timestamp retTS = null;
        SimpleDateFormat sdf = null;
        ParsePosition ppos = null;
        Date date = null;
        String tsNanos = null;
        int nanos = 0;
        int nanosLen = 0;

        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry("DomToRelationalActionConverter", "db2eToJdbcTimestamp", new Object[] { "db2e=" + db2eTimestamp });
        }

        // The default layout separates time fields with dots and puts a dash between date and
        // time; device type 11 uses a space and colons. Neither layout covers the fraction.
        String fmt = "yyyy-MM-dd-HH.mm.ss";
        if( devTypeInt == 11)
            fmt = "yyyy-MM-dd HH:mm:ss";

        // set the format
        sdf = new SimpleDateFormat(fmt);

        // setup the parse position
        ppos = new ParsePosition(0);

        // The fraction is the text after the last '.'. Without a '.', lastIndexOf gives -1 and the
        // whole string is taken, so parseInt throws NumberFormatException, a subclass of
        // IllegalArgumentException.
        tsNanos = db2eTimestamp.substring(db2eTimestamp.lastIndexOf(".") + 1, db2eTimestamp.length());

        nanosLen = tsNanos.length();

        nanos = Integer.parseInt(tsNanos);

        // Scales the fraction to nanoseconds: "123456" has 6 digits, so it is multiplied by 10
        // three times to 123456000. A fraction of 9 or more digits is left as parsed.
        for (int i = 0; i < (9 - nanosLen); i++)
        {
            nanos *= 10;
        }

        // parse the date
        date = sdf.parse(db2eTimestamp, ppos);

        retTS = new Timestamp(date.getTime());

        // The parsed date holds whole seconds, so the nanos start at 0 and end up equal to the
        // scaled fraction. setNanos throws IllegalArgumentException if the sum exceeds 999999999.
        retTS.setNanos(retTS.getNanos() + nanos);

        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit("DomToRelationalActionConverter", "db2eToJdbcTimestamp", new Object[] { "db2e=" + db2eTimestamp, "jdbc=" + retTS });
        }

        return retTS;
    }

    /**
     * Utility method to get the operation (REFRESH/SYNCHRONIZE) 
     * from the Dom document.
     * 
     * @param dom  Posted document from client browser 
     * 
     * @return the operation (REFRESH/SYNCHRONIZE) in the Dom document
     */
    public static String getOperationFromDom( Document dom )
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry("DomToRelationalActionConverter", "getOperationFromDom", new Object[] { dom });
        }

        String ret = null;
        Element message = null;
        NodeList nodeList = null;
        Element opElement = null;
        String opName = null;

        // Every child of the message is cast to Element, so the message must hold only element
        // children.
        message = (Element) dom.getFirstChild();
        nodeList = message.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++)
        {
            opElement = (Element) nodeList.item(i);
            opName = opElement.getNodeName();
            // The first REFRESH or SYNCHRONIZE child wins. Null is returned when there is none.
            if (opName.equals("REFRESH") || opName.equals("SYNCHRONIZE"))
            {
                ret = opName;
                break;
            }
        }

        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit("DomToRelationalActionConverter", "getOperationFromDom", new Object[] { ret });
        }

        return ret;
    }

    /**
     * Utility method to get the subscription from a Dom document.
     *  
     * @param dom Posted document from client browser
     * 
     * @return the subscription value in the Dom document
     */
    public static String getSubscriptionFromDom( Document dom )
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry("DomToRelationalActionConverter", "getSubscriptionFromDom", new Object[] { dom });
        }

        String ret = null;
        Element message = null;
        NodeList nodeList = null;
        Element opElement = null;
        String opName = null;

        message = (Element) dom.getFirstChild();
        nodeList = message.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++)
        {
            opElement = (Element) nodeList.item(i);
            opName = opElement.getNodeName();

            // Unlike getOperationFromDom this loop does not break, so the last REFRESH or
            // SYNCHRONIZE child supplies the target. A missing target attribute yields the empty
            // string, not null.
            if (opName.equals("REFRESH") || opName.equals("SYNCHRONIZE"))
            {
                ret = opElement.getAttribute("target");
            }
        }

        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit("DomToRelationalActionConverter", "getSubscriptionFromDom", new Object[] { ret });
        }

        return ret;
    }
    
    /**
     * Utility method to log a device specific unsupported java.sql.Type global table error
     *  
     * @param devType  device type
     * @param type   java.sql.Type name
     */
    private void logUnsupportedByDevice( int devType, String type )
    {
        // The message goes to both the trace and the error log.
        String logMsg = "DeviceType ("+devType+") does not support java.sql.Type (" + type + ")"; 
        DSYUtilities.traceWarning("DomToRelationalActionConverter", "logUnsupportedByDevice", logMsg );
        LogErrorMgr.getInstance().logError(1, 1, null, logMsg, null, null);
    }
    
    /**
     * Processes the DSY_MDSP_MESSAGE tag to extract out
     * some global session information	  
     * 
     * The client code level and the requested operation
     * (SYNCHRONIZE/REFRESH) are stored in the session info.
     * 
     * In the case that the client has cancelled the session,
     * the message does not provide the code level, so the 
     * device id is extracted from the target and a lookup 
     * done to determine the code level.
     * 
     * @param mdspMessage Received DSY_MDSP_MESSAGE MDSP message
     * @param isCancelledSession True if client has cancelled session
     * 
     * @exception MdspException   An exception occurred within the MDSP protocol
     * @exception SessionMonitorException An exception occurred within the Session
     * 						      monitor
     */
    protected void processMdspMessage( Element mdspMessage, boolean isCancelledSession ) throws MdspException, SessionMonitorException
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry("DomToRelationalActionConverter", "processMdspMessage", new Object[] { "client=" + fSessionInfo.getClient() });
        }
        
        CodeLevel cl = null;
        String devId = null;
        String devType = null;
        
        if( isCancelledSession )
        {
        	//  Code level is not parsed for a cancelled session,
        	//  except in the case of long clients.
        	devId = mdspMessage.getAttribute("target");
        	if( devId != null )
        	{
        		// The target is expected as "<type>_<id>" and is split at the first '_': "10_A_B"
        		// gives type "10" and id "A_B". Without a '_' the index is -1 and substring
        		// throws.
        		int index = devId.indexOf('_');
        		devType = devId.substring(0,index);
        		
        		String devIdString = devId.substring(index+1,devId.length());
        		
        		// Get a Device Object with the same ID and TYPE
        		Device device = DSYDatabase.getSingleInstance().getDeviceByIdType(devIdString,devType);	
        		
        		// The stored device version supplies the code level that a cancelled message
        		// leaves out.
        		cl = CodeLevel.parse(device.getVersion());
        		
        	}
        }
        else
        {
            cl = CodeLevel.parse(mdspMessage.getAttribute("client_version"));
        }
        // Must be stored before the next line, which reads the level back from the session.
        fSessionInfo.setClientCodeLevel(cl);
        // True for clients below 7.2.1, which send every column of a delete rather than only the
        // key columns. processRelationalData decodes deletes according to this flag.
        longClientDeleteElement_ = fSessionInfo.getClientCodeLevel().lessThan(CodeLevel.CLIENT_7_2_1_);
        
        NodeList nodeList = mdspMessage.getChildNodes();
        Node currNode = null;
        
        // If both elements appear, the later one decides. If neither appears, the session's
        // operation is left unchanged.
        for(int i=0; i<nodeList.getLength(); i++)
        {
            currNode = nodeList.item(i);
          
            // 1 = synchronize, 0 = refresh
            if( currNode.getNodeName().equals("SYNCHRONIZE"))
            {
                fSessionInfo.setOperation(1);
            }
            else if( currNode.getNodeName().equals("REFRESH"))
            {
                fSessionInfo.setOperation(0);
            }
        } 
        
        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit("DomToRelationalActionConverter", "processMdspMessage", null);
        }
    }
    
    /**
     * Processes the description of the Dom document.
     * 
     * The user name and password are extracted if not already
     * available in the session info.  The device unique id
     * and the device name are extracted and stored in the 
     * session info if there is no device name yet.
     * 
     * @param description The element containing the description 
     * 
     * @exception org.w3c.dom.DOMException An exception occurred processing the device description
     * @exception MdspException   An exception occurred within the MDSP protocol
     */
    protected void processMessageDescription( Element description ) throws MdspException
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry("DomToRelationalActionConverter", "processDescription", new Object[] { "client=" + fSessionInfo.getClient() });
        }
        // A missing ID attribute reads as "", so neither branch matches and nothing is stored.
        String attrValue = description.getAttribute("ID");

        //  Find the user password from description

        if (attrValue.equals("user")) //TODO ("symbolic vs. defined constants")
        {
            //  Only take the user name and password if none are set yet
            if (fSessionInfo.getUserName() == null && fSessionInfo.getUserPassword() == null)
            {
                fSessionInfo.setUserName(description.getAttribute("name"));
                fSessionInfo.setUserPassword(description.getAttribute("password"));
            }
        }

        //  Find a device name from description unless we already have one 

        else if (attrValue.equals("device") && fSessionInfo.getDeviceName() == null) //TODO ("symbolic vs. defined constants")
        {
            // Both values are taken only while no device name is stored. processRelationalData
            // later parses the device name as the integer device type.
            fSessionInfo.setClient(description.getAttribute("unique_id"));
            fSessionInfo.setDeviceName(description.getAttribute("name"));
        }

        //TODO don't we need to check for duplicate users,devices

        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit("DomToRelationalActionConverter", "processDescription", null);
        }
    }

    /**
     * Processes a single set of relational data.  A set of relation
     * data is taken from the RELATION stream, it represents a snapshot
     * of the device database (or the client side changes for background
     * synch).  Each set of relational data is represented as an
     * entry in the output iterator.
     * 
     * @param decoder Device-specific record decoder
     * @param actions Collection of actions to add a set of actions to
     * @param table Table we're processing relational data for
     * @param rdbs Relational data source from the device
     * @param convertInsertToUpdate Flag indicating if insert actions should be converted to updates
     * 
     * @exception IOException An IO Exception occurred
     * @exception Exception An exception occurred processing the client data
     */
    protected void processRelationalData( RelationalDataDecoder decoder, RelationalActionOutputIterator actions, RDbTableInfo table, RdbInputIterator rdbs, boolean convertInsertToUpdate ) throws IOException, Exception
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry("DomToRelationalActionConverter", "processRelationalData", new Object[] { "table=" + table.getTargetTableName() });
        }
        // Device type 10 sends values in binary form, read with readUTF, readInt and similar;
        // other device types send text read with readString. A device name that is not a number
        // makes parseInt throw before any row is read.
        RelationalAction action = null;
        Vector columns = null;
        RDbColumnInfo column = null;
        Object value = null;

        //  Process data from each block in the series 
        
        String verbString = rdbs.getCurrentVerbString();
        String errorString = rdbs.getCurrentErrorString();
        char verb = '\0';

        // Switch on verb
        if (verbString.equals("remove"))
        {
            verb = 'D';
        }
        else if (verbString.equals("insert"))
        {
            verb = 'I';
        }
        else if (verbString.equals("update"))
        {
            verb = 'U';
        }
        else
        {
            // An unknown verb is only logged. Its rows are still decoded and added with verb '\0'.
            LogErrorMgr.getInstance().logError(1, 1, new Object[] { "table=" + table.getTargetTableName(), "verb=" + verbString },
                                               "Verb string not recognized", fSessionInfo.getUserName(),
                                               null);
        }

        // Process all the columns for each row of data type, length, etc...
        columns = table.getSubscribedColumns();

        // Get the device type as an integer
        int devTypeInt = Integer.parseInt( fSessionInfo.getDeviceName() );

        //  Process data for each row in the series 

        while (decoder.hasMoreData())
        {
            // Get a RelationalAction object
            action = actions.makeAction();

            // Set verb in the action
            action.setVerb(verb);

            //  Set the table info

            action.setTableInfo(table);

            //  Set the error string

            if (errorString != null && errorString.length() > 0)
            {
                // When a block carries an error code, makeAction must return a RejectAction, or
                // this cast fails. Each such row starts with two strings, and both are read so the
                // column values that follow stay aligned.
                RejectAction rAction = (RejectAction) action;
                rAction.setErrorCode(errorString);
                // Error message is returned as part of response on gateway exceptions (WEB client)
                if(devTypeInt==10)
                {
                	// Read the error description
                    rAction.setErrorDescription( decoder.readUTF() );
                    
                    // Read the data4d as well...as a String...ignore before image
                    decoder.readUTF();
                }
                else
                {
                 	// Read the error description
                    rAction.setErrorDescription( decoder.readString() );
                    
                    // Read the data4d as well...as a String...ignore before image
                    decoder.readString();
                }   
            }
            
            //	Read the null-indicator byte for non-delete actions
            
            if( devTypeInt==10 && verb != 'D' )
            {
            	// read the null-indicator byte (do nothing with it)
            	decoder.readByte();
            }
            
            // Process each column

            for (int i = 0; i < columns.size(); i++)
            {
                // Columns are decoded in subscription order, which must match the order in which
                // the device wrote them.
                column = (RDbColumnInfo) columns.elementAt(i);
                // Deletes decode only key columns unless the client is older than 7.2.1.
                // isFieldNull is only called for nullable columns that pass the first test, so
                // nothing is read for the other columns. Skipped and null columns keep this null
                // and are still set on the action.
                value = null;

                //  Only process primary key values for DELETE operations,
                //  and only process non nulls

                if ((verb != 'D' || longClientDeleteElement_ || column.isPrimaryKey())
                    && (!column.isNullable() || !decoder.isFieldNull( devTypeInt )))
                {
                    //  Decode each column in the block into the action

                    switch (column.getType()) // Get the java.sql.Type
                    {
                        // The binary types fall through to one reader: device type 10 uses
                        // readBytes and other devices use readByteArray.
                        case Types.BINARY:
                            // byte[]
                        case Types.LONGVARBINARY:
                            // byte[]
                        case Types.VARBINARY:
                            // byte[]		                     	
                            if(devTypeInt==10)
                            {
                                value = decoder.readBytes();
                                break;
                            }
                            else
                            {
                                value = decoder.readByteArray();
                                break;
                            }

                        case Types.DECIMAL:
                            // java.math.BigDecimal
                        case Types.NUMERIC:
                            // java.math.BigDecimal
                            if( devTypeInt==10 )
                            {
                                value = new BigDecimal( decoder.readUTF() );
                                break;							
                            }
                            else
                            {
                                value = new BigDecimal( decoder.readString() );
                                break;
                            }    

                        case Types.DOUBLE:
                            // java.lang.Double
                        case Types.FLOAT:
                            // java.lang.Double
                            if(devTypeInt==10)
                            {
                                value = Double.valueOf( decoder.readUTF() );
                                break;							
                            }
                            else
                            {
                                value = Double.valueOf( decoder.readString() );
                                break;
                            }   

                        case Types.REAL:
                            // java.lang.Float
                            if(devTypeInt==10)
                            {
                                value = Float.valueOf( decoder.readUTF() );
                                break;							
                            }
                            else
                            {
                                value = Float.valueOf( decoder.readString() );	    
                                break;						
                            }

                        case Types.DATE:
                            // java.sql.Date
                            if(devTypeInt==10)
                            {
                            	// The packed date holds the year in the high 16 bits, the month in
                            	// bits 8-15 and the day in bits 0-7. For example, 0x07D3070F is
                            	// 2003-07-15.
                            	int dt = decoder.readInt();
                            	int year = dt >> 16;
                            	int mon = (dt >> 8) & 255;
                            	int day = dt & 255;
                            	
                            	//  The constructor takes the year as an offset from 1900 and a zero-based month
                            	value = new java.sql.Date( year -1900, mon - 1, day); 
                                break;							
                            }
                            else
                            {
                                value = java.sql.Date.valueOf( decoder.readString() );
                                break;
                            }  

                        case Types.TIME:
                            // java.sql.Time
                            if(devTypeInt==10)
                            {
                            	// Time uses the same packing for hour, minute and second, so
                            	// 0x000A141E is 10:20:30. No fraction of a second is carried.
                            	int tm = decoder.readInt();
                            	int hour = tm >> 16;
                            	int min = (tm >> 8) & 255;
                            	int sec = tm & 255; //TODO milliseconds?
                            	value = new Time(hour, min, sec); 
                            	break;
                            }
                            else
                            {
                                value = Time.valueOf( decoder.readString() );
                                break;
                            }   
                            
                        case Types.TIMESTAMP:
                            // java.sql.Timestamp
                            if(devTypeInt==10)
                            {
                            	// The high 32 bits hold a packed date and the low 32 bits a packed
                            	// time, as in the DATE and TIME cases. 0x07D3070F000A141E gives
                            	// 2003-07-15 10:20:30 with zero nanoseconds.
                            	long ts = decoder.readLong();
                            	int dt = (int) (ts >> 32);
                            	int year = dt >> 16;
                            	int mon = (dt >> 8) & 255;
                            	int day = dt & 255;
                            	int tm = (int) (ts & 0xFFFFFFFFL);
                            	int hour = tm >> 16;
                            	int min = (tm >> 8) & 255;
                            	int sec = tm & 255; 
                            	
                            	//  The Timestamp constructor takes the year as an offset
                            	//  from 1900 and a zero-based month. This is deprecated, but
                            	//  needed to pass in the date parameters individually
                            	value = new java.sql.Timestamp( year -1900, mon - 1, day, hour, min, sec, 0);                            
                                break;							
                            }
                            else
                            {
                                // Text timestamps carry a decimal fraction, which
                                // db2eToJdbcTimestamp handles; the device type picks the layout.
                                value = db2eToJdbcTimestamp( decoder.readString(), devTypeInt );
                                break;
                            }    

                        // From CHAR through TINYINT, device type 10 reads its own encoding and
                        // breaks. Every other device falls through all these cases into default
                        // and reads one string. Any case added to this chain needs the same shape,
                        // or other devices would run its code.
                        case Types.CHAR:
                            // java.lang.String
                            if(devTypeInt==10)
                            {
                                value = String.valueOf(decoder.readUTF());
                                break;
                            }
                        case Types.LONGVARCHAR:
                            // java.lang.String
                            if(devTypeInt==10)
                            {
                                value = decoder.readUTF();
                                break;
                            }
                        case Types.VARCHAR:
                            // java.lang.String
                            if(devTypeInt==10)
                            {
                                value = decoder.readUTF();
                                break;
                            }
                        // For device type 10 the integer cases turn the binary value into a
                        // String, so the action holds text for these columns, as it does for other
                        // devices.
                        case Types.INTEGER:
                            // Java int
                            if(devTypeInt==10)
                            {
                            	//	Insure int read method only called for long (LE26)
                            	//	clients.                      	
                                value = String.valueOf(decoder.readInt());
                                break;
                            }
                        case Types.BIGINT:
                            // Java long 
                            if(devTypeInt==10)
                            {
                                value = String.valueOf(decoder.readLong());
                                break;
                            }
                        case Types.SMALLINT:
                            // Java short
                            if(devTypeInt==10)
                            {
                                value = String.valueOf(decoder.readShort());
                                break;
                            }
                        case Types.TINYINT:
                            // Java byte
                            if(devTypeInt==10)
                            {
                                value = String.valueOf(decoder.readByte());
                                break;
                            }

                        // BIT, CLOB, BLOB and unknown types are all read as one string.
                        case Types.BIT:
                            // java.lang.Boolean (?) TODO

                        case Types.CLOB:
                            // java.sql.Clob

                        case Types.BLOB:
                            // java.sql.Blob

                        default:
                            // Everything's decoded as a string anyway.. so if it's unknown or for CHAR or VARCHAR ... it's a string

                            if(devTypeInt==10)
                            {
                                value = decoder.readUTF();
                            }
                            else
                            {
                                value = decoder.readString();
                            }
                    }

                } //	End of column processing if block

                //  Set the column value

                action.setValueForColumn(value, column);
            } //	End of "for" column blocks

            if (DSYUtilities.tracingInfo())
            {
                DSYUtilities.traceInfo("DomToRelationalActionConverter", "processRelationalData", "action=" + action.toString());
            }
            // The flag is passed through, and the iterator decides whether an insert becomes an
            // update.
            actions.addAction(action, convertInsertToUpdate);

        }
        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit("DomToRelationalActionConverter", "processRelationalData", null);
        }
    }

}
