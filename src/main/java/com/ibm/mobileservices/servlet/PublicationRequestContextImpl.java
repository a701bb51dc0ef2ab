/*
 * Holds the per-request state of a synchronization request: the servlet request and response, the
 * output streams, the requester id, message and publication properties, the session, command,
 * device and codepage values, and one user object. Subscription sets are built in call order:
 * addSubscriptionSet makes a set current, addSubscription appends to that set, and
 * addTableMetaData appends to the subscription added last. getSubscriptionSets returns the vector
 * of every set added since the last clear.
 */
package com.ibm.mobileservices.servlet;

import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;
import com.ibm.mobileservices.isync.midp.TableMetaData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
Default implementation of PublicationRequestContext.
*/
public class PublicationRequestContextImpl implements PublicationRequestContext {
	
    /**
     * Stays null until setRequesterId is called, and resetPublicationInfo sets it back to null.
     */
    private byte[] requesterId = null;
    private Properties messageParams = new Properties();
    private Properties publicationParams = new Properties();
	private HttpServletRequest request;
	private HttpServletResponse response;
    private DataOutput dout;
    private ByteArrayOutputStream baout;
	private Object someUserObj = null;
	/**
	 * A short, so incrementing past 32767 wraps to -32768.
	 */
	private short commandNumber = 0;
	/**
	 * Starts at 8 and is returned by getSessionNumber until setSessionNumber replaces it.
	 */
	private int sessionNumber = 0x08;
	private String deviceId ;
	private String codepage = "2252" ;

    PublicationRequestContextImpl(
        HttpServletRequest req, HttpServletResponse res,
        DataOutput out, ByteArrayOutputStream baout
    ) throws IOException {
        request = req;
        response = res;
        dout= out;
        this.baout = baout;
    }
 
   /**
    * Leaves baout null, so getByteArrayOutputStream returns null until setByteArrayOutputStream is
    * called.
    */
   PublicationRequestContextImpl(
        HttpServletRequest req, HttpServletResponse res,
        DataOutput out
    ) throws IOException {
        request = req;
        response = res;
        dout = out;
    }
    /*-------------------------package protected methods -------*/
    
    void setRequesterId( byte []Id ) {
        requesterId = Id;
    }    

    /**
     * Clears only the requester id; params, streams, counters and subscription sets are kept.
     */
    void resetPublicationInfo() {
        requesterId = null ;
    }

    /*------------------------public methods --------------------*/
    
 	private Vector subSetInfo = new Vector(1);
	 private int syncMode;
	 private ISyncSubscriptionSet lastSubSet;
	 private ISyncSubscription lastSub;
	 
	 public void clearSubscriptionSets() {
		if( subSetInfo == null ) return;
		subSetInfo.removeAllElements();
	}
	
	 public void addSubscriptionSet(ISyncSubscriptionSet subSet) {
		 if( ServletDebug.SERVLET_DEBUG && ServletDebug.SERVLET_LEVEL > 1 )
			 Trace.traceln(".PublicationRequestContextImpl", "addSubscriptionSet", subSet.toString());
		// Clearing lastSub means metadata added before the next addSubscription is dropped instead
		// of going to a subscription of the previous set.
		lastSubSet = subSet;
		lastSub = null;
		 subSetInfo.addElement(subSet);
	 }
	
	 /**
	  * Needs an earlier addSubscriptionSet call, and the current set must be an ISSSet because of
	  * this cast.
	  */
	 public void addSubscription( ISyncSubscription sub) {
		 ((ISSSet)lastSubSet).addSubscription(sub);
		 lastSub = sub;
   	}
	
	 public void addTableMetaData(TableMetaData rs) {
		 // With no subscription since the last set was added, the metadata is discarded and only
		 // traced.
		 if( lastSub == null )  {
			if( ServletDebug.SERVLET_DEBUG && ServletDebug.SERVLET_LEVEL > 1 )
				Trace.traceln(".PublicationRequestContextImpl", "addSubscriptionSet", "No subscription to add result set to");
			return;
		 }
		lastSub.addTableMetaData(rs);
	}
	 
	 /**
	  * Returns the live vector, so clearSubscriptionSets and later additions show through any
	  * reference a caller keeps.
	  */
	 public Vector getSubscriptionSets() {
		return subSetInfo;
	}
    
    public byte[] getRequesterId() {
        return requesterId;
    }    
    
    public Properties getPublicationParams() {
        return publicationParams;
    }

    public Properties getMessageParams() {
        return messageParams;
    }

	public HttpServletRequest getHttpServletRequest() {
		return request;
	}
	
	public void setHttpServletRequest(HttpServletRequest r)  {
			 request = r;
	}
	
	public HttpServletResponse getHttpServletResponse() {
		return response;
	}
    
	public void setHttpServletResponse(HttpServletResponse r)  {
		 response = r;
	}
    public void setResponseStream(DataOutput dout) {
        this.dout = dout;
    }

	public DataOutput getResponseStream() {
        return dout;
    }

	public void setByteArrayOutputStream(ByteArrayOutputStream bout) {
		baout = bout;
	}
	
	public ByteArrayOutputStream getByteArrayOutputStream() {
		return baout;
	}
	
	public void saveObject(Object value) {
		someUserObj = value;
	}

	public Object getSavedObject() {
		return someUserObj;
	}
	
	public void incrementCommandNumber() {
		commandNumber += 1 ;
		if( ServletDebug.RESUME_DEBUG && ServletDebug.RESUME_LEVEL > 10 )
			Trace.traceln(".PublicationRequestContextImpl", "addSubscriptionSet", "INC "+commandNumber );
	}
	
	public short getCommandNumber() {
		return commandNumber ;
	}
	
	public void setSessionNumber(int se) {
		sessionNumber = se ;
	}
	
	public int getSessionNumber() {
        return sessionNumber;
    }
	public void setDeviceId(String dev) {
		deviceId = dev;
	}
	 public String getDeviceId() {
	 	// Without setDeviceId the fixed value "222" is returned, never null.
	 	if( deviceId == null ) return "222" ;
		return deviceId;
	}
	
	/**
	  * Set the codepage 
	  */
	 public void setCodePage(String cp){
	 	codepage = cp;
	 }
	 /**
	  * Get the codepage 
	  */
	 public String getCodePage() {
	 	return 	codepage ;
	}
	
}
