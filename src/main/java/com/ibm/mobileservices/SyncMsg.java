package com.ibm.mobileservices;

import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.TraceMgr;

import java.io.ByteArrayInputStream;

import org.w3c.dom.Document;

import java.util.HexFormat;

/**
 * 
 * this is an abstract class that models a Synchronization Protocol message.
 * It has various attributes and methods to get a msg broken down from xml or wbxml
 * format into a java Document Object Model.
 * 
 */
public abstract class SyncMsg
{

	private static final boolean DEBUG = true;

	/**
	 * clientSession_ used for trace/error logging
	 */
	protected TraceMgr tr_			= null;
 protected LogErrorMgr lm_         = null; 
	protected ClientSession clientSession_ = null;
	

 	public static final String copyrightNotice="Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems."; 



	protected boolean wbxml_ = true;
	protected String version_ = null;
	protected String session_ = null;
	protected String message_id_ = null;
	protected String max_message_size_ = null;
	protected String last_message_ = null;
	protected String userName_ = null;
	protected String userPassword_ = null;
	protected String deviceName_ = null;
	protected String deviceUniqueId_ = null;
	protected String client_ = null;
	protected String targetSubscription_ = null;
	protected String targetAdapter_ = null;
	protected byte[] msgBytes_;
	protected CodeLevel clientCodeLevel_ = null;

	protected boolean firstSubscriptionInSync_ = false;

	
	/**
	 * constructor
	 */
	public SyncMsg()
	{
  tr_ = TraceMgr.getInstance(); 	
		TraceMgr.traceEntry(
			1,
			1,
			this.getClass().getName() +".constructor",
			

			null,null);

   reset();
		TraceMgr.traceExit(
			1,1,
			this.getClass().getName() +".constructor",
			null, null);

	}

	/**
	 * constructor
	 * 
	 * @param isWbxml
	 */
	public SyncMsg(boolean isWbxml)
	{
  tr_ = TraceMgr.getInstance();
		TraceMgr.traceEntry(
			1,1,
			this.getClass().getName() +".constructor",
			 null,null);

                reset();

		wbxml_ = isWbxml;
		TraceMgr.traceExit(
			1,1,
			this.getClass().getName() +".constructor",
			null, null);

	}

	/**
	 * dumpBytes
	 * 
	 * dump msgBytes_ in HEX ASCII format to stdout
	 */
	public void dumpBytes()
	{
		if (DEBUG == false)
			return;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(getMsgBytes());
			System.out.println(HexFormat.ofDelimiter(" ").formatHex(bais.readAllBytes()));

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * dumpBytes
	 * 
	 * dump given in HEX ASCII format to stdout
	 */
	public static void dumpBytes(byte[] msgBytes)
	{
		if (DEBUG == false)
			return;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(msgBytes);
			System.out.println(HexFormat.ofDelimiter(" ").formatHex(bais.readAllBytes()));

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * getDOM
	 * 
	 * converts object to DOM
	 */
	public abstract Document getDOM();
	  

	/**
	 * getDOMClient
	 * 
	 * @return
	 */
	public String getDOMClient()
	{
		return client_;
	}

	public CodeLevel getDOMClientCodeLevel()
	{
		return clientCodeLevel_;
	}

	/**
	 * getDeviceUniqueId
	 * 
	 * @return
	 */
	public String getDOMDeviceId()
	{
		return deviceUniqueId_;
	}

	/**
	 * getDeviceName
	 * 
	 * @return
	 */
	public String getDOMDeviceName()
	{
		return deviceName_;
	}

	/**
	 * @return firstSubscriptionInSubSync
	 */
	public boolean getDOMFirstSubscriptionInSync()
	{
		return firstSubscriptionInSync_;
	}
	/**
	 * getDOMlast_message
	 * 
	 * @return last message header of this message
	 * @throws MdspException
	 */
	public String getDOMlast_message() throws MdspException
	{
		return last_message_;
	}

	/**
	 * getDOMmax_message_size
	 * 
	 * @return max message size header of this message
	 * @throws MdspException
	 */
	public String getDOMmax_message_size() throws MdspException
	{
		return max_message_size_;
	}

	/**
	 * getMessageID
	 * 
	 * @return
	 */
	public String getDOMmessage_id()
	{
		return message_id_;
	}

	/**
	 * getPassword
	 * 
	 * @return
	 */
	public String getDOMPassword()
	{
		return userPassword_;
	}

	/**
	 * getSession
	 * 
	 * @return session header of this message
	 */
	public String getDOMSession()
	{
		return session_;
	}

	/**
	 * getTargetAdapter
	 * 
	 * @return
	 */
	public String getDOMTargetAdapter()
	{
		return targetAdapter_;
	}

	/**
	 * getTargetSubscription
	 * 
	 * @return
	 */
	public String getDOMTargetSubscription()
	{
		return targetSubscription_;
	}

	/**
	 * getUser
	 * 
	 * @return
	 */
	public String getDOMUser()
	{
		return userName_;
	}

	/**
	 * getVersion
	 * 
	 * @return version header of this message
	 */
	public String getDOMVersion()
	{
		return version_;
	}

	/**
	 * get the subscription MIB enum 
	 */
	public abstract int getMibEnum();
 
	/**
	 * getMsgBytes
	 * 
	 * @return Return the msgBytes_.
	 */
	public byte[] getMsgBytes()
	{
		return msgBytes_;
	}

	/**
	 * isWbxml
	 * 
	 * @return true iff wbxml_ is true
	 */
	public boolean isWbxml()
	{
		return wbxml_;
	}

	/**
	 * parse
	 * 
	 * breaks down the message and saves its info in this object.
	 * subclasses implement this for the particular protocol message; the parsing
	 * result can be accessed by the getXXX methods.
	 *  
	 */
	public abstract void parse() throws Exception;

	/**
	 * resets all the member variables
	 */
	public void reset()
	{
  clientSession_      = null;        
		wbxml_              = true;
		version_            = "-1";
		session_            = "-1";
		message_id_         = "-1";
 	        max_message_size_   = "-1";
            last_message_       = "false";
		userName_           = null;
		userPassword_       = null;
                deviceName_         = null;
		deviceUniqueId_     = null;
		client_             = null;
		targetSubscription_ = null;
		targetAdapter_      = null;
	        msgBytes_           = null;
 	}

	/**
	 * saveMsgInfo
	 * 
	 * extracts and saves the appropriate fields into this object for later retrieval.
	 * 
	 */
	protected abstract void saveMsgInfo();

	/**
	 * set the clientSession for trace/error logging
	 */
	public void setClientSession(ClientSession clientSession)
	{
 
			TraceMgr.traceEntry(
				1,
				1,
				this.getClass().getName() +".setClientSession",
				
				 null,
				client_);

		clientSession_ = clientSession;

			TraceMgr.traceExit(
				1,
				1,
				this.getClass().getName() +".setClientSession",
			 new Object[]{ clientSession_ }, client_);

	}

	/*
	 * setDOMClient()
	 */
	public void setDOMClient(String client)
	{

		client_ = client;
	}

	public void setDOMClientCodeLevel(CodeLevel codeLevel)
	{

		clientCodeLevel_ = codeLevel;
	}

	/*
	 * setDOMDeviceId()
	 */
	public void setDOMDeviceId(String did)
	{

		deviceUniqueId_ = did;
	}

	/*
	 * setDOMDeviceName()
	 */
	public void setDOMDeviceName(String dn)
	{

		deviceName_ = dn;
	}

	/**
	 * @param firstSubsubscriptionInSync
	 */
	public void setDOMFirstSubscriptionInSync(boolean firstSubsubscriptionInSync)
	{
		firstSubscriptionInSync_ = firstSubsubscriptionInSync;
	}
	/*
	 * setDOMlast_message()
	 */
	public void setDOMlast_message(String last)
	{

		last_message_ = last;
	}

	/*
	 * setDOMmax_message_size()
	 */
	public void setDOMmax_message_size(String max)
	{

		max_message_size_ = max;
	}

	/*
	 * setDOMmessage_id()
	 */
	public void setDOMmessage_id(String msgId)
	{

		message_id_ = msgId;
	}

	/*
	 * setDOMPassword()
	 */
	public void setDOMPassword(String passwd)
	{

		userPassword_ = passwd;
	}

	/*
	 * setDOMSession()
	 */
	public void setDOMSession(String sess)
	{

		session_ = sess;
	}

	/*
	 * setDOMTargetAdapter()
	 */
	public void setDOMTargetAdapter(String ta)
	{

		targetAdapter_ = ta;
	}

	/*
	 * setDOMTargetSubscription()
	 */
	public void setDOMTargetSubscription(String ts)
	{

		targetSubscription_ = ts;
	}

	/*
	 * setDOMUser()
	 */
	public void setDOMUser(String user)
	{

		userName_ = user;
	}

	/*
	 * setDOMVersion()
	 */
	public void setDOMVersion(String version)
	{

		version_ = version;
	}
	/**
	 * setIsWbxml
	 * 
	 * @param isWbxml
	 */
	public void setIsWbxml(boolean isWbxml)
	{
		wbxml_ = isWbxml;
	}

	/**
	 * setMsgBytes
	 * 
	 * @param bytes The msgBytes_ to set.
	 */
	public void setMsgBytes(byte[] bytes)
	{
		msgBytes_ = bytes;
	}

	/**
	 * setWbxml
	 * 
	 * @param b
	 */
	public void setWbxml(boolean b)
	{
		wbxml_ = b;
	}

	/**
	 * toString
	 * 
	 * @return String
	 */
	public String toString()
	{
		return "["
			+ version_
			+ ", "
			+ session_
			+ ", "
			+ message_id_
			+ ", "
			+ last_message_
			+ ", "
			+ max_message_size_
			+ ", "
			+ userName_
			+ ", "
			+ (userPassword_ == null ? null : "****")
			+ ", "
			+ deviceName_
			+ ", "
			+ deviceUniqueId_
			+ ", "
			+ client_
			+ ", "
			+ targetAdapter_
			+ ", "
			+ targetSubscription_
			+ "]";
	}

}
