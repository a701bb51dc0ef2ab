package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import java.util.HexFormat;

public class InNOutMsgHandler {
    public final static String copyrightNotice = "Licensed Materials - Property of Acme (c) Copyright Acme Ltd. 1999, 2003"
            + "     All Rights Reserved.  US Government Users Restricted Rights - Use, "
            + "duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.";

    /**
     *
     * Reads the wbxml chunk from the stream and returns its bytes, or null when
     * no chunk length was found. Take note. The passed in stream is sourced from
     * the HttpServletRequest.
     *
     */
    
    public static byte[] getWbxmlChunk(InputStream iStream, int iWbxmlByteNum, boolean singleMsg) throws Exception {
        byte wbxmlData[] = null;
        int totalBytes = 0, bytesRead = 0, length = 0;

        // Read data from input stream till all data is read
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry("InNOutMsgHandler", "getWbxmlChunk", new Object[] {
               "iStream.available()=" + iStream.available(),
               "cLen=" + iWbxmlByteNum, "isChunked=" + singleMsg});
        }
        
        if (singleMsg) {
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo("InNOutMsgHandler", "getWbxmlChunk", "SINGLE PHASE MESSAGE PHASE EXCHANGE IN EFFECT!");
            
            // read in the wbxml chunk size
            length = readMultiByteInt(iStream);
            
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo("InNOutMsgHandler", "getWbxmlChunk", "wbxmlLen=" + length);

        } else {
            length = iWbxmlByteNum;
            
            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo("InNOutMsgHandler", "getWbxmlChunk", "Not using single message exchange!");
            }
            
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo("InNOutMsgHandler", "getWbxmlChunk", "wbxmlLen=" + length);
        }
      
        if (length >= 0) {
            DSYUtilities.traceInfo("InNOutMsgHandler", "getWbxmlChunk", "Length of chunk: " + length);
            // Grow the buffer as data actually arrives rather than trusting the announced length
            ByteArrayOutputStream chunkBuffer = new ByteArrayOutputStream(Math.min(length, 8192));
            byte block[] = new byte[8192];
            
                    while (totalBytes < length) {
                        bytesRead = iStream.read(block, 0, Math.min(block.length, length - totalBytes));
                DSYUtilities.traceInfo("InNOutMsgHandler", "getWbxmlChunk", "Read " + bytesRead + " bytes");
                
                        if (bytesRead == -1) {
                    DSYUtilities.traceInfo("InNOutMsgHandler", "getWbxmlChunk", "Stream was closed too soon!");
                    DSYUtilities.traceInfo("InNOutMsgHandler", "getWbxmlChunk", "Only read " + totalBytes + " of " + length);
                            throw new IOException("Stream was closed too soon, only read " + totalBytes + " of " + length);
                        }
                        
                        chunkBuffer.write(block, 0, bytesRead);
                        totalBytes += bytesRead;
                    }
            wbxmlData = chunkBuffer.toByteArray();
                } else {
            DSYUtilities.traceInfo("InNOutMsgHandler", "getWbxmlChunk", "End of wbxml chunks found - not necessarily the last wbxml chunk");
                }
       
               if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit("InNOutMsgHandler", "getWbxmlChunk",
                    new Object[] {"iStream.available()=" + iStream.available(),
                                  "totalBytes=" + totalBytes,
                                  "wbxmlLen=" + length});
               }
                

        return wbxmlData;
    }
    
    // Reads a multi-byte integer: 7 bits per byte, high bit set on all but the last byte
    private static int readMultiByteInt(InputStream iStream) throws IOException {
        int i = 0;
    	byte b[] = new byte[1];
        int secs = 0;
        
        while (iStream.read(b, 0, 1) != -1) {
            secs++;
            i = (i << 7) | (b[0] & 0x7f);
            
            if ((b[0] & 0x80) == 0x00)
                break;
        }
        if (secs == 0)
            i = -1;
        
        DSYUtilities.traceExit("InNOutMsgHandler", "readMultiByteInt",
                new Object[] {"multiByteInt=" + i});
        
        return i;
    }
    
    public static void putWbxmlChunk(byte[] wbxmlData, OutputStream oStream) throws Exception {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry("InNOutMsgHandler", "putWbxmlChunk", new Object[] {"length=" + wbxmlData.length});
        }
        byte mByte[] = null;
        byte oStreamData[] = null;
        
        // write out the wbxml chunk size
            mByte = writeMultiByteInt(wbxmlData.length);
            oStreamData = new byte[mByte.length + wbxmlData.length];
            System.arraycopy(mByte, 0, oStreamData, 0, mByte.length);
            System.arraycopy(wbxmlData, 0, oStreamData, mByte.length, wbxmlData.length);

            oStream.write(oStreamData);
        
        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit("InNOutMsgHandler", "putWbxmlChunk", null);
        }
    }

    // Encodes an int as a multi-byte integer, most significant 7-bit group first
    private static byte[] writeMultiByteInt(int i) throws IOException {
        byte mByte[] = null;
        int size = 0;
        
        if (i >= (1<<28)-1 || i < 0) {
            if (mByte == null)
                mByte = new byte[5];
            
            mByte[size] = (byte) (0x80 | (i>>>28)&0x0f);
            i = (i&0x0fffffff);
            
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo("InNOutMsgHandler", "writeMultiByteInt", "multibyte[" + size + "]=" + ((byte) (0x80 | (i>>>28)&0x0f)));
            
            size++;
        }
        
        if (i >= (1<<21)-1) {
            if (mByte == null)
                mByte = new byte[4];
            
            mByte[size] = (byte) (0x80 | (i>>>21)&0x7f);
            
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo("InNOutMsgHandler", "writeMultiByteInt", "multibyte[" + size + "]=" + ((byte) (0x80 | (i>>>21)&0x0f)));
            
            size++;
        }
        
        if (i >= (1<<14)-1) {
            if (mByte == null)
                mByte = new byte[3];
            
            mByte[size] = (byte) (0x80 | (i>>>14)&0x7f);
            
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo("InNOutMsgHandler", "writeMultiByteInt", "multibyte[" + size + "]=" + ((byte) (0x80 | (i>>>14)&0x0f)));
            
            size++;
        }
        
        if (i >= (1<<7)-1) {
            if (mByte == null)
                mByte = new byte[2];
            
            mByte[size] = (byte) (0x80 | (i>>>7)&0x7f);
            
            if (DSYUtilities.tracingInfo())
                DSYUtilities.traceInfo("InNOutMsgHandler", "writeMultiByteInt", "multibyte[" + size + "]=" + ((byte) (0x80 | (i>>>7)&0x0f)));
            
            size++;
        }
        
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo("InNOutMsgHandler", "writeMultiByteInt", "multibyte[" + size + "]=" + ((byte) (i&0x7f)));
        
        if (mByte == null)
            mByte = new byte[1];
        
        mByte[size++] = (byte) (i&0x7f);
        
        if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo("InNOutMsgHandler", "writeMultiByteInt", "multibyteSize=" + size);
        
        return mByte;
    }

    /**
     * Utility method that can be used to log incoming data with some extra
     * logging information like headers and parameters.
     *
     * @param   bytes   The incoming data to log.
     * @param   cs      The client session for which this logging will record data for.
     * @param   req     The servlet request object associated with the incoming data.
     */
    public static void logIncoming(byte[] bytes, ClientSession cs, HttpServletRequest req) throws Exception {
      if (DSYUtilities.tracingMsgdump()) {
            String header = null;
            RandomAccessFile raf = null;
            Enumeration hdrNames = null, hdrValues = null;
            String hdrName = null;
            Enumeration paramNames = null;
            String paramName = null;
            String[] paramValues = null;

            header = "INCOMING - " + Thread.currentThread().getName() + " (" + (new java.util.Date()).toString() + ")\r\n";

            try {
                raf = getRandomAccessFileAtEnd(cs);
                raf.write(header.getBytes());

                // Write out the headers
                if (req != null) {
                    hdrNames = req.getHeaderNames();
                    paramNames = req.getParameterNames();
                    while (hdrNames.hasMoreElements()) {
                        hdrName = hdrNames.nextElement().toString();
                        raf.writeBytes(hdrName + ": ");
                        hdrValues = req.getHeaders(hdrName);
                        while (hdrValues.hasMoreElements()) {
                            raf.writeBytes(hdrValues.nextElement().toString());
                            if (hdrValues.hasMoreElements()) {
                                raf.writeBytes(", ");
                            }
                        }
                        raf.writeBytes("\r\n");
                    }
                    while (paramNames.hasMoreElements()) {
                        paramName = paramNames.nextElement().toString();
                        raf.writeBytes(paramName + ": ");
                        paramValues = req.getParameterValues(paramName);
                        for (int i=0; i<paramValues.length; i++) {
                            raf.writeBytes(paramValues[i]);
                            if (i + 1 < paramValues.length) {
                                raf.writeBytes(", ");
                            }
                        }
                        raf.writeBytes("\r\n");
                    }
                }

                dumpBytesToFile(bytes, raf, cs);
            } catch (Exception e) {}
        }
    }

    /**
     * Utility method that records outgoing data to the message dumps file.
     *
     * @param   bytes   The outgoing data to log.
     * @param   cs      The client session for which this logging will record data for.
     */
    public static void logOutgoing(byte[] bytes, ClientSession cs) throws Exception {
        if (DSYUtilities.tracingMsgdump()) {
            try {
                String header = null;
                RandomAccessFile raf = null;

                header = "OUTGOING - " + Thread.currentThread().getName() + " (" + (new java.util.Date()).toString() + ")\r\n";
                raf = getRandomAccessFileAtEnd(cs);
                raf.write(header.getBytes());
                dumpBytesToFile(bytes, raf, cs);
            } catch (Exception e) {}
        }
    }

    /**
     * Gets access to a file which should be appended with more data.
     *
     * @param   cs    The client session to get the file for.
     * @return  A {@link java.io.RandomAccessFile} to a file.
     */
    private static RandomAccessFile getRandomAccessFileAtEnd(ClientSession cs) throws java.io.IOException {
        StringBuffer dirName = null;
        String fileName = null;
        RandomAccessFile raf = null;

        dirName = new StringBuffer(DSYGdfltProperties.getSingleInstance().getString("Trace.Path"));
        if (dirName.length() == 0) {
            dirName.append('.');
        }

        dirName.append(File.separator);
        dirName.append("MSGDUMPS");
        dirName.append(File.separator);

        fileName = cs.getUser() + ".log";
        try {
            raf = getRandomAccessFileAtEnd(fileName, dirName.toString());
        } catch (FileNotFoundException fnfEx) {
            fileName = cs.getDeviceName() + "_" + cs.getDeviceId() + ".log";
            raf = getRandomAccessFileAtEnd(fileName, dirName.toString());
        }

        return raf;
    }

    private static RandomAccessFile getRandomAccessFileAtEnd(String fileName, String dirName) throws java.io.IOException {
        RandomAccessFile raf = null;
        File dir = null;
        File file = null;

        dir = new File(dirName);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        file = new File(dir, fileName);
        raf = new RandomAccessFile(file, "rw");
        raf.skipBytes((int)raf.length());
        return raf;
    }

    /**
     * Utility method that is used to dump bytes to a file and convert them to their
     * hexadecimal reprepresentation.
     *
     * @param   bytes   The bytes of data to write to the file.
     * @param   raf     Access to the file to write the data to.
     * @param   cs      The client session to dump data for.
     */
    public static void dumpBytesToFile(byte[] bytes, RandomAccessFile raf, ClientSession cs) throws Exception {
        FileOutputStream foStream = null;
        ByteArrayInputStream bais = null;

        try {
            foStream = new FileOutputStream(raf.getFD());
            // Use a byte array input stream and a hex dump encoder to write the data into the file
            bais = new ByteArrayInputStream(bytes);
            foStream.write(HexFormat.ofDelimiter(" ").formatHex(bais.readAllBytes()).getBytes());
            bais.close();

            // Now write out the XML representation of the WBXML data
            try {
                raf.write(MDSSServlet.WBXMLtoXML(bytes, cs).getBytes());
                raf.write(new String("\r\n\r\n").getBytes());
            } catch (Exception e) {
                DSYUtilities.traceWarning("InNOutMsgHandler", "dumpBytesToFile", "Unable to convert WBXML to XML");
                raf.write(new String("Unable to convert WBXML to XML\r\n\r\n").getBytes());
            }

        } finally {
            foStream.close();
            raf.close();
        }
    }
}
