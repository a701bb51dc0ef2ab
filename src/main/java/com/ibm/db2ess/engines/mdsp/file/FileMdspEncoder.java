package com.ibm.db2ess.engines.mdsp.file;

import com.ibm.db2ess.engines.FileMsgEncoder;
import com.ibm.db2ess.engines.mdsp.MdspEncoder;

import java.io.IOException;
import java.io.InputStream;

public class FileMdspEncoder extends MdspEncoder implements FileMsgEncoder 
{

  private String target   = null;
  private int    fileSize = 0;
  public static final String copyrightNotice =  "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     "+
							    "All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or "+
							    "disclosure restricted by GSA ADP Schedule Contract with Example Corp."; 


/*************************************************************************
 *  file: 
 *        subName:        name written into each data tag
 *        targetFileName: Destination fileName + path
 *        fileSize:       size of file in bytes
 *        iStream:        inputStream for file
 *************************************************************************/
public void addFile( String subName, String targetFileName, int fileSize, InputStream iStream ) throws IOException
{
   /* write every tag until inside ByteData */
   docBuilder.startTag( 15,0 );
   docBuilder.addAttribute( 29, subName );
   docBuilder.addAttribute( 27,     String.valueOf(fileSize) );
   docBuilder.startTag( 17,0 );
   docBuilder.startTag( 14,0 );

   int   curSize = docBuilder.size();
   // The chunk size is fixed from the space left in the first message and capped at fileSize. With
   // a 4096 maximum, 96 bytes used and a 10000-byte file, the messages carry 4000, 4000 and 2000
   // bytes.
   int   howMuchToAdd = getMaxMsgSize() - curSize;
   int   totalBytesRead = 0;             /* bytes read */
   int   bytesRead = 0; 

   //Total file size smaller than msg size. No sequence required
   if (howMuchToAdd>fileSize) {
     howMuchToAdd = fileSize; 
   }

   //howMuchToAdd now contains maximum can be read from stream
   byte[] tmpBytes = new byte[howMuchToAdd];  /* allocate chunk of memory on Doc size */

   // stream can be null
   while ( iStream != null && howMuchToAdd !=0 && (bytesRead = iStream.read(tmpBytes)) != -1 ) {                                          

      totalBytesRead +=bytesRead;
      docBuilder.writeOpaque( tmpBytes, 0, bytesRead );

      // Need to cope with sequencing
      if ( totalBytesRead < fileSize ) {
      	docBuilder.endTag();    // end ByteData 
      	docBuilder.endTag();    // end MAP
      	docBuilder.endTag();    // end Data tag
        end(false); 
        start();
        docBuilder.startTag( 15,0 );
        docBuilder.addAttribute( 29, subName );
        docBuilder.addAttribute( 27,     String.valueOf(fileSize) );
        docBuilder.startTag( 17,0 );
        docBuilder.startTag( 14,0 );
      }
   }

   docBuilder.endTag();    // end ByteData
   docBuilder.endTag();    // end MAP
   docBuilder.endTag();    // end Data tag
} 

/**
 * The sequence must be closed before the document ends; isLastMsg false marks a message that
 * another will follow.
 */
protected void end( boolean isLastMsg ) throws IOException
{
  // close the sequence and end the document
  super.end_Sequence();
  super.end( isLastMsg ); 
}

public void end( ) throws IOException
{
  end( true ); 
}

 /**
  * Every message, including each one started during a split, gets its own sequence.
  */
 public void start( ) throws IOException
 {
    super.start( );
    super.start_Sequence( );
 }
 public void start_ERROR_LIST( ) throws IOException
 {
    // The open sequence is closed before the error list starts.
    super.end_Sequence( );
    super.start_ERROR_LIST( );
 }



} // end FileMdspEncoder class
