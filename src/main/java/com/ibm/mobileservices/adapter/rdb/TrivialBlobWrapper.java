/*
 * A read-only Blob that forwards each read to the wrapped Blob and, when info tracing is on, logs
 * most calls with their arguments. The write methods refuse with UnsupportedOperationException.
 * That exception is unchecked, so callers catching only SQLException will not handle it.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * TrivialBlobWrapper
 */
public class TrivialBlobWrapper implements Blob {

  public static final String copyrightNotice = "Licensed Materials - Property of Examplesoft (c) Copyright Examplesoft Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.";

  protected Blob blob_              = null;

  /**
   * The wrapped Blob is not checked for null, and every forwarding call dereferences it.
   */
  public TrivialBlobWrapper(Blob iBlob) {

    if (DSYUtilities.tracingInfo()) 
        DSYUtilities.traceInfo(this.getClass().getName(), "Constructor", null);

    blob_  =iBlob;
  }


  //--------------------------- java.sql.Blob implementation------------------------------
  
  public long length() throws SQLException
  {
    long length = blob_.length();
    
    if (DSYUtilities.tracingInfo()) 
        DSYUtilities.traceInfo(getClass().getName(), "length", "blob_.length()="+length);
    
    return length;
  }
  
  /**
   * pos follows the Blob convention of starting at 1 and is handed to the wrapped Blob unchanged,
   * along with length.
   */
  public byte[] getBytes(long pos, int length) throws SQLException
  {
    if (DSYUtilities.tracingInfo()) 
        DSYUtilities.traceInfo(getClass().getName(), "getBytes", "pos="+pos+" length="+length);
    
    return blob_.getBytes(pos, length);
  }
  
  public InputStream getBinaryStream() throws SQLException
  {
    if (DSYUtilities.tracingInfo()) 
      DSYUtilities.traceInfo(getClass().getName(), "getBinaryStream", null);
    
    return blob_.getBinaryStream();
  }
  
  public long position(byte[] pattern, long start) throws SQLException
  {    
    if (DSYUtilities.tracingInfo()) 
        DSYUtilities.traceInfo(getClass().getName(), "position", "(byte pattern[], long start="+start);
    
    return blob_.position(pattern,start);
  }
  
  public long position(Blob pattern, long start) throws SQLException
  {
      if (DSYUtilities.tracingInfo()) 
          DSYUtilities.traceInfo(getClass().getName(), "position", "(Blob pattern, long start="+start);
    
    return blob_.position(pattern,start);
  }
  
  
  public OutputStream setBinaryStream(long pos) throws SQLException
  {
      throw new UnsupportedOperationException();
  }

  public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException
  {
    throw new UnsupportedOperationException();
  }
  
  public int setBytes(long pos, byte[] bytes) throws SQLException
  {
      throw new UnsupportedOperationException();
  }    
  
  public void truncate(long len) throws SQLException
  {
      throw new UnsupportedOperationException();
  }

  /**
   * Unlike the other reads, this overload and free forward without tracing.
   */
  public InputStream getBinaryStream(long pos, long length) throws SQLException
  {
    return blob_.getBinaryStream(pos, length);
  }

  public void free() throws SQLException
  {
    blob_.free();
  }

}
