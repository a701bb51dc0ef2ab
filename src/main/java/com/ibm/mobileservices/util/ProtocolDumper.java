/*
 * Prints a readable listing of a binary client/server protocol buffer. First comes a header of a
 * magic int, a version byte and a format byte. Then comes a sequence of commands, each a one-byte
 * id followed by a payload whose shape depends on the id: a length-prefixed byte block, a UTF
 * string, or a result code plus string. Command names come from Debug.getCmdString. dump keeps the
 * running offset in the static bytesRead, and printBytes reads it to label each hex line with its
 * absolute position in the buffer.
 */
package com.ibm.mobileservices.util;

import com.ibm.mobileservices.isync.debug.Debug;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * ProtocolDumper: Routines for dumping ISync protocol streams
 */
public class ProtocolDumper {

    /**
     * Offset of the current command's payload within the buffer. printBytes adds its own line
     * position to it, and dump resets it to 0 when it finishes.
     */
    private static int     bytesRead;

    /**
     * ProtocolDumper.dump(byte[] protocol, PrintStream dout):
     *   Dump the Client/Server Protocol to the given stream
     */
    public static void dump( byte[] protocol, PrintStream dout) {

        bytesRead = 0;
        byte  commandId = 0;
        // Reused for every binary payload. It grows when a longer length arrives and never
        // shrinks.
        byte[] data = new byte[32];
        String sData = "";

        ByteArrayInputStream baiStream =
            new ByteArrayInputStream(protocol);

        DataInputStream din =
            new DataInputStream(baiStream);

        dout.println("=================== Dump Begin ======================");
        int protolen = protocol.length;
        dout.println("ProtocolDumper.dump: protocol size is " + protolen);
        // An empty buffer prints only the banner lines. A null buffer throws a
        // NullPointerException at protocol.length.
        if (protolen <= 0) {
            dout.println("=================== Dump END ======================");
            return;
        }
        try
            {
                int magic = din.readInt();
                dout.println("Magic " + magic);
                byte version = din.readByte();
                dout.println("Version " + version);
                byte structure_format = din.readByte();
                dout.println("Format " + structure_format);

                // 4 bytes of magic int plus 1 version byte plus 1 format byte.
                bytesRead = 6;          // Magic + version + structure_format
                // stop at either end-of-protocol command
                while (commandId != 120 &&   
                       commandId != -12)   { 
                    // Running out of bytes before a terminator ends the loop normally, and the END
                    // banner is still printed.
                    if (din.available() <= 0) {
                        dout.println("EARLY end of Protocol (ok during resume processing)");
                        break;
                    }
                    commandId = din.readByte();
                    bytesRead++;
                    short len = -1;
                    int  newBytesRead = bytesRead;
                    switch(commandId)
                        {
                        case -48:
                        case -47:
                        case -46:
                        case -45:
                        case -31:
                        case -30:
                        case -29:
                        case -25:
                        case -23:
                        case -22:
                        case -21:
                        case -20:
                        case -17:
                        case -13:
                        case -12:
                        case -11:

                            // Signed 16-bit big-endian length, then that many raw bytes. A
                            // negative length is reported through the IOException handler below. A
                            // short read shrinks len to what arrived: a length of 40 with 25 bytes
                            // left gives len 25 and newBytesRead = bytesRead + 25.
                            len = din.readShort();
                            bytesRead += 2;
                            if (len < 0) {
                                throw new IOException("invalid length " + len);
                            }
                            if (data.length < len) {
                                data = new byte[len];
                            }
                            int got = din.read(data, 0, len);
                            if (got < len) {
                                len = (short) Math.max(got, 0);
                            }
                            // Offset of the next command id, applied after printing so that the
                            // printed offset is the start of this payload.
                            newBytesRead = bytesRead + len;
                            sData = null;
                            break;

                        case -33:
                        case -32:
                        case -28:
                        case -27:
                        case -26:
                        case -24:
                        case -16:
                        case -14:
                        case -10:
                        case -9:
                            int availBefore = din.available();
                            // readUTF consumes a 2-byte length plus the encoded bytes. Measuring
                            // available() before and after gives the bytes used, so "abc" advances
                            // the offset by 5.
                            sData = din.readUTF();
                            len = 0;
                            // Advances past the 2-byte length prefix plus the string's encoded bytes.
                            newBytesRead = bytesRead + (availBefore - din.available());
                            break;

                        case -15:
                            availBefore = din.available();
                            int rescode = din.readInt();
                            sData = din.readUTF();
                            len = 0;
                            // Result code, length prefix, then the text's encoded bytes: for a
                            // 5-byte message this is bytesRead + 11.
                            newBytesRead =  bytesRead + (availBefore - din.available());
                            // This command is printed here in its own format, and continue skips
                            // the shared printing below, so bytesRead must be advanced first.
                            dout.println(Debug.getCmdString(commandId) +
                                "\t" +
                                bytesRead +
                                " | " + sData.length() +  "\t | "  + rescode + " " + sData);
                            bytesRead = newBytesRead;
                            continue;
                   }

                    dout.print(Debug.getCmdString(commandId));

                    // Ids matched by no case leave len at -1, so only the name prints and the
                    // offset moves past just the id byte. An empty binary block (len 0, sData
                    // null) also prints only the name.
                    if ((sData != null) && (len == 0)) {
                        dout.print("\t" + bytesRead + " | " +
                                   sData.length() + 
                                   "\t | " + 
                                   sData);
                    } else if (len > 0) {
                        dout.println("\t" + bytesRead + " | " + len + "\t | ");
                        // printBytes labels its lines from bytesRead, which still holds this
                        // payload's start at this point.
                        printBytes(data, len, dout, 32);
                    }
                    dout.println();
                    bytesRead = newBytesRead;
                }
                dout.println("=================== Dump END ======================");
                bytesRead = 0;

            }  catch(IOException e) {
                // The id is printed as unsigned hex, so a byte of -12 shows as "f4".
                dout.println("Error reading protocol, last cmd: " +
                              Debug.getCmdString(commandId) +  ": " +
                              Integer.toHexString( commandId & 0xFF) +
                              " e: " + e.toString());
                e.printStackTrace();
            }
    }


    /**
     * ProtocolDumper.printBytes(byte[] data, int size, PrintStream out, int maxLen):
     *   Pretty Print bytes to the stream
     */
    public static void printBytes( byte[] data, int size, PrintStream out, int maxLen) {
        // A size of 0 prints nothing. Each output line holds up to maxLen bytes as two-digit hex,
        // then the same bytes as characters.
        if (size == 0) return;

        StringBuffer hexLine  = new StringBuffer();
        StringBuffer charLine = new StringBuffer();
        hexLine.setLength(0);
        charLine.setLength(0);
        char b;
        int i,
            count = 0,
            startCount = 0;

        for( i=0; i<size; i++) {
            // Masking gives the unsigned value 0..255, so a byte of -1 is shown as "ff" and not as
            // a negative number.
            b = (char) (data[i] & 0xFF);
            if (b < 0x10) hexLine.append('0');
            hexLine.append( Integer.toHexString(b) );
            hexLine.append( ' ');
            // Bytes from 0x20 to 0x7F print as themselves, and so do letters and digits above that
            // range (for example 0xE9). Everything else prints as '.'.
            if ( (b >= 0x20)  && (b <= 0x7F) ||
                 Character.isDigit(b) ||
                 Character.isLowerCase(b) ||
                 Character.isUpperCase(b)) {
                charLine.append( b);
            } else {
                charLine.append( '.');
            }
            count++;
            // A line is emitted when it reaches maxLen bytes or when the last byte is reached.
            if (count >= maxLen || i==size-1) {
                while (count++ < maxLen) hexLine.append("   ");
                hexLine.append(' ');
                hexLine.append( charLine.toString());
                String pad = "";
                // Pads the offset to four characters for offsets under 1000. With bytesRead 9 and
                // maxLen 32, the second line is labelled "  41".
                if ((bytesRead + startCount) < 10) pad = "   ";
                else if ((bytesRead + startCount) < 100) pad = "  ";
                else if ((bytesRead + startCount) < 1000) pad = " ";
                out.println( pad + Integer.toString(bytesRead + startCount) +
                              ": " + 
                              hexLine.toString());
                // Index of the first byte of the next line. Added to bytesRead, it gives that
                // line's label.
                startCount = i+1;
                hexLine.setLength(0);
                charLine.setLength(0);
                count = 0;
            }
        }
    }
}
