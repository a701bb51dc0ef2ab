package com.ibm.mobileservices.servlet;

import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;
import com.ibm.mobileservices.isync.midp.TableMetaData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
<i>PublicationRequestContext</i> holds the state of a synchronization request:
the servlet request and response, the output streams, the subscription sets
and the session, command, device and codepage information.<br>

*/
public interface PublicationRequestContext {

	/**
	 * Return the Device Id byte array for the device using this PublicationContext.
	 * @return byte array
	 */
	byte[] getRequesterId();

    /**
     * Return the Properties for this publication.
     * @return Properties
     */
    Properties getPublicationParams();

    /**
     * Get the Properties for this Message. 
     * @return Properties
     */
	Properties getMessageParams(); 

	/**
	 * Get HttpServletRequest
	 * @return HttpServletRequest
	 */
	HttpServletRequest getHttpServletRequest(); 
	
	/**
	 * Set HttpServletRequest
	 * @param r HttpServletRequest
	 */
	void setHttpServletRequest(HttpServletRequest r); 

	/**
	 * Get HttpServletResponse
	 * @return HttpServletResponse
	 */
	HttpServletResponse getHttpServletResponse();

	/**
	 * Set HttpServletResponse
	 * @param r HttpServletResponse
	 */
	void setHttpServletResponse(HttpServletResponse r);
    
	/**
	 * Get the DataOutput for write operations.
     * @return DataOutput
     */
	DataOutput getResponseStream();

	/**
	 * Get the ByteArrayOutputStream for write operations.
     * @return ByteArrayOutputStream
	 */
	ByteArrayOutputStream getByteArrayOutputStream();
	
	/**
	 * Set the DataOutput for write operations
     * @param dout DataOutput
     */
	void setResponseStream(DataOutput dout);

	/**
	 * Set the ByteArrayOutputStream for write operations
     * @param baout ByteArrayOutputStream
	 */
	void setByteArrayOutputStream(ByteArrayOutputStream baout);

	
    /**
     * This method is used to cache any user object in the ISyncPublicationContext.
     * Users can store any kind of object inside of the ISyncPublicationContext. 
     * @param   value      the value you want to save.
     */
    void saveObject(Object value);

    /**
     * This method is used to retrieve saved object stored in the 
     * ISyncPublicationContext, using the <code>saveObject</code> method.
     * @see             #saveObject
     * @return      the objected retrieved
     */
    Object getSavedObject();

    /**
	 * Increment the commandNumber for a synchronization message
	 */
    void incrementCommandNumber();

    /**
	 * Gets the command Number for a synchronization message
     * @return short commandNumber
     */
    short getCommandNumber();

    /**
     * This removes every subscription set. Because addSubscription and addTableMetaData act on the
     * last set and subscription added, add a new set after clearing before adding subscriptions.
     */
    void clearSubscriptionSets() ;
	
    /**
	* Gets the SubscriptionSets for this PublicationContext
    * @return  Vector
    */
    Vector getSubscriptionSets();

	/**
	 * Adds a subscription set to this publication context. Subsequent
	 * additions of subscriptions and table metadata are added
	 * to this SubscriptionSet.
	 * @param subSet Subscription Set
	 */
	void addSubscriptionSet(ISyncSubscriptionSet subSet);

	/**
	 * Adds a ISyncSubscription to the last Subscription set added to this Context.
	 * @param sub
	 */
	void addSubscription(ISyncSubscription sub);

	/**
	 * Adds a TableMetaData to the last ISyncSubscription added to this Context.
	 * @param rs TableMetaData
	 */
	void addTableMetaData(TableMetaData rs);

     /**
     * Set the session number for a read session 
     * @param se session number
     */
	void setSessionNumber(int se);
     /**
     * Gets the session number 
     * @return se session number
     */
	int getSessionNumber();
	
	   /**
     * Set the device id 
     */
	 void setDeviceId(String dev);
   /**
     * Get the device id 
     */
	 String getDeviceId();
	 
	 /**
	  * Set the codepage 
	  */
	 void setCodePage(String cp);
	 /**
	  * Get the codepage 
	  */
	 String getCodePage();  
}
