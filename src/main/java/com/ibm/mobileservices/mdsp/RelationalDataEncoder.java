/*
 * Encodes relational tuples into length-prefixed byte fields and hands them to an
 * RdbOutputIterator in chunks that fit the iterator's available data space. Callers write a
 * tuple's fields with writeString and writeByteArray, which append to a tuple buffer. They then
 * call finishedTuple, which moves the tuple into the pending output, or first flushes the pending
 * output if the tuple will not fit. close sends whatever output is pending, so each tuple must be
 * finished before close or its bytes are never sent.
 */
package com.ibm.mobileservices.mdsp;

import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.TraceMgr;
import com.ibm.mobileservices.wbxml.CharSetHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RelationalDataEncoder {
  protected RdbOutputIterator   fRdbs;
  protected String              fRelationName;
  protected String              fVerbString;
  protected String              fErrorString;
  protected CharSetHandler      fCharsetHandler;
  protected int                 fFirstFreeSpace;
  protected int                 fLaterFreeSpace;
  protected int                 fMessageNum;
  /**
   * Scratch space for one length prefix; five bytes hold the 7-bit groups of any non-negative int,
   * since 5 × 7 = 35 bits covers the 31 value bits.
   */
  protected byte[]              fLengthBuffer;
  protected ByteArrayOutputStream fOutput;
  protected ByteArrayOutputStream fTupleBuffer;
  /**
   * Reused for each string's charset encoding and reset after every call, so it never carries
   * bytes from one string into the next.
   */
  protected ByteArrayOutputStream fOutForString;

  /**
   * Sentinel passed to writeLength to mark a null value; it is encoded as the single byte 0x80.
   */
  protected static final int LENGTH_NULL      = -1;
  public static final String copyrightNotice = "Licensed Materials - Property of Examplesoft " +
  "(c) Copyright Examplesoft 1999, 2003     All Rights Reserved.  US Government Users " +
  "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule " +
  "Contract with Examplesoft.";
  
  public RelationalDataEncoder(RdbOutputIterator rdbs,
                               CharSetHandler charsetHandler,
                               String relationName,
                               String verbString,
                               String errorString,
                               int firstMessageNumber,
                               int firstFreeSpace,
                               int laterFreeSpace) {

    fRdbs             = rdbs;
    fCharsetHandler   = charsetHandler;
    fRelationName     = relationName;
    fVerbString       = verbString;
    fErrorString      = errorString;
    fFirstFreeSpace   = firstFreeSpace;
    fLaterFreeSpace   = laterFreeSpace;
    fMessageNum       = firstMessageNumber;

    fOutput           = new ByteArrayOutputStream();
    fTupleBuffer      = new ByteArrayOutputStream();
    fOutForString     = new ByteArrayOutputStream();
    fLengthBuffer     = new byte[5];
  }

  public void close() {
    // Sends only fOutput; bytes still sitting in fTupleBuffer from an unfinished tuple are not
    // included.
    fRdbs.addRelationalData(fRelationName,
                            fVerbString,
                            fErrorString, fOutput.toByteArray());
  }

  public void finishedTuple() {
    TraceMgr.getInstance().traceEntry(1, 1,
                 getClass().getName() + ".finishedTuple", new Object [0] , null);
    // if there is sufficient room in the current message,
    //    copy the buffer to the current Output
    // else
    //    create a new Output
    //    copy the buffer to the new Output
    int tupleSize = fTupleBuffer.size();
    int existingSize = fOutput.size();

    // Example: with 900 bytes pending, a 200-byte tuple and 1000 bytes available, 1100 > 1000, so
    // the 900 bytes are sent and the tuple starts the next chunk.
    if ((tupleSize + existingSize) > fRdbs.getAvailableDataSpace()) {
      // the tuple does not fit, so flush the current data and
      // make the tuple the start of the next output
      fRdbs.addRelationalData(fRelationName,
                              fVerbString,
                              fErrorString, fOutput.toByteArray());
      // The filled tuple buffer becomes the new output without a copy, which is why a fresh tuple
      // buffer must be allocated right after.
      fOutput = fTupleBuffer;
      fTupleBuffer = new ByteArrayOutputStream();
      fMessageNum++;
      // if the data no longer fits in this message, start a new one
      if (fRdbs.getAvailableDataSpace() < fOutput.size()) {
        fRdbs.startNewMessageIflastNotEmpty();
      }
    } else {
      fOutput.write(fTupleBuffer.toByteArray(), 0, tupleSize);
      // Clearing the tuple buffer after the copy keeps the next tuple's fields from being appended
      // to this one.
      fTupleBuffer.reset();
    }
    TraceMgr.getInstance().traceExit(1, 1,
                    getClass().getName() + ".finishedTuple", new Object [0] , null);
  }


  public  int     getCurrentMessageNumber() {
    // Reports the iterator's message number, not the fMessageNum counter that finishedTuple
    // advances.
    return fRdbs.getCurrentMessageNumber();
  }
  public void writeByteArray(byte[] value) throws IOException {
    // A null array is written as the null marker with no data bytes, so it stays distinct from an
    // empty array, which is written as length 0.
    if (value == null) {
      writeLength(RelationalDataEncoder.LENGTH_NULL);
    } else {
      writeLength(value.length);
      writeBytes(value, 0, value.length);
    }
  }

  protected void writeBytes(byte[] dataBuffer, int offset, int size) throws IOException {
    fTupleBuffer.write(dataBuffer, offset, size);
  }

  /**
   * Writes the length as 7-bit groups, most significant first, with the high bit set on every byte
   * but the last; for 300 the groups are 2 and 44, giving 0x82 then 0x2C. The null marker is a
   * lone 0x80, which no length produces because a length's final byte always has its high bit
   * clear.
   */
  protected void writeLength(int length) throws IOException {
    int count = 0;

    if (length != RelationalDataEncoder.LENGTH_NULL) {
      do {
        byte nextByte = (byte)(length & 0x7f);

        // The first group collected is the least significant and is written last, so it alone
        // keeps a clear high bit to end the field.
        if (count != 0) {
          nextByte |= 0x80;
        }

        fLengthBuffer[count++] = nextByte;

        length >>= 7;
      } while (length != 0);
    } else {
      fLengthBuffer[count++] = (byte)0x80;
    }
    // bytes were collected least significant first; write them most significant first
    for (int i = count-1; i>=0; --i) {
      writeBytes(fLengthBuffer, i, 1);
    }
  }

  public void writeString(String value) throws IOException {
    if (value == null) {
      writeLength(RelationalDataEncoder.LENGTH_NULL);
    } else {
      byte[] data = null;
      try {
        // The handler's output must end in a null terminator; the finally block empties the shared
        // buffer even when encoding fails.
        fCharsetHandler.writeString(value, fOutForString);
        data = fOutForString.toByteArray();
      } catch (Exception e) {
        throw new IOException(e.getMessage());
      } finally {
        fOutForString.reset();
      }

    // data *must* be null terminated
    if (data[data.length -1] != 0) {
        LogErrorMgr.getInstance().logError(1, 1, null, "writeString: string not null terminated", null, null);
        throw new IOException();
      }

      // do not include the null in the length field
      int skip = 1;
      int mibEnum = fCharsetHandler.getMIBEnum();
      // two-byte encodings end with a two-byte null
      if ((mibEnum == 1013) || (mibEnum == 1014)) {
        skip = 2;
      }
      writeLength(data.length - skip);
      writeBytes(data, 0, data.length - skip);
    }
  }
}
