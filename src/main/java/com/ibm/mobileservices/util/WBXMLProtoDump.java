/*
 * Decodes a WBXML token stream into a trace of paired lines: one line of raw token hex and, under
 * it, a line of decoded names. Input comes either from a byte array through dumpBinaryBA, read one
 * byte per token, or from text files of whitespace-separated hex tokens. All state is static and
 * shared across calls: the input source, the two line buffers, the indent depth and the codepage.
 * Every output line goes through jcISync.traceln. dumpHeader reads the version, an id token, the
 * language, the string-table length and the table itself. dumpBody then walks tags, attributes and
 * content recursively, flushing the buffers at structural boundaries or whenever a line passes 60
 * characters.
 */
package com.ibm.mobileservices.util;

import com.ibm.mobileservices.isync.debug.MDSPSymDebug;
import com.ibm.mobileservices.isync.shared.JavaCommonISync;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;

/**
 * WBXMLProtoDump: Routines for dumping ISync WBXML protocol streams
 */
public class WBXMLProtoDump {
    /**
     * Token source when binaryDump is set.
     */
    static DataInputStream din;
    /**
     * Token source in text mode: each token is one byte written in hex.
     */
    static StringTokenizer tok;
    static PrintStream ps;
    /**
     * Raw hex of the tokens consumed since the last flush. It is flushed together with decodeBuf,
     * so the two lines stay paired.
     */
    static String tokBuf = "";
    static String decodeBuf = "";
    /**
     * Nesting depth. Each level indents both output lines by two spaces.
     */
    static int indent;
    /**
     * Chooses where getTok reads from. Only dumpBinaryBA sets it.
     */
    static boolean binaryDump;
    static boolean cntTextBytes;
    /**
     * When it is 1013, inline strings are read as two-byte characters ending in a pair of zero
     * bytes.
     */
    static int cp; // codepage
    static JavaCommonISync jcISync;
    /**
     * Attribute and entity lists end with this value.
     */
    final static byte RET_NULL = 1;
    static byte cntRead[] = new byte[2];

    /**
     * Dump a byte array of wbxml data.
     * @param data     byte array of wbxml data.  nothing is dumped if null
     * @param codepage codepage of the wbxml data
     * @param jc       jcISync object which has our traceln routine.  nothing is
     *                 dumped if null
     */

    public static void dumpBinaryBA( byte[] data, int codepage, JavaCommonISync jc) throws IOException {
        // Shared buffers are reset first, so text left over from an earlier dump cannot appear in
        // this one.
        indent = 0;
        tokBuf = "";
        decodeBuf = "";

        jcISync = jc;
        cp = codepage;
        // Null data or a null jc returns before any input is set up, so nothing is dumped.
        if (data == null || jcISync == null) return;
        ByteArrayInputStream bain = new ByteArrayInputStream(data);
        din = new DataInputStream(bain);

        // Any exception, including reaching the end of truncated data, is reported through traceln
        // and not thrown to the caller.
        try {
            binaryDump = true;
            dump();
        } catch (Exception e) {
            jcISync.traceln("dumpBinaryBA", "failed " + e.toString());
        }
    }

    private static void dumpBinaryFile( int avail, String filename) throws IOException {

        FileInputStream fis = new FileInputStream(filename);
        // The buffer is sized by avail, the caller's count of bytes to read from the file.
        byte data[] = new byte[avail];
        fis.read( data, 0, data.length);
        ByteArrayInputStream bain = new ByteArrayInputStream(data);
        din = new DataInputStream(bain);
        ps = new PrintStream(System.out);

        dump();
        try {
            fis.close();
        } catch (IOException ioe) { }
    }

    private static void cntTraceFile( int avail, String filename) throws IOException {

        BufferedReader reader = new BufferedReader( new FileReader(filename) );
        char data[] = new char[avail];
        reader.read( data, 0, data.length);
        String fileData = new String(data);
        ps = new PrintStream(System.out);

        // Splits on spaces, newlines, carriage returns and tabs, so each token is one hex byte and
        // the count below is a byte count.
        tok = new StringTokenizer(fileData, " \n\r\t");
        traceln("\n============================== BEGIN  TRACE ==========================");
        int cnt = 0;
        String s;
        while (tok.hasMoreTokens()) {
            s = tok.nextToken();
            traceln(" tok is " + s);
            cnt++;
        }
        traceln("\n# of bytes : " + cnt);

        traceln("\n============================== END OF TRACE ==========================");
        try {
            reader.close();
        } catch (IOException ioe) { }
    }

    private static void dumpTraceFile( int avail, String filename) throws IOException {

        BufferedReader reader = new BufferedReader( new FileReader(filename) );
        char data[] = new char[avail];
        reader.read( data, 0, data.length);
        String fileData = new String(data);
        ps = new PrintStream(System.out);

        tok = new StringTokenizer(fileData, " \n\r\t");

        // dump traces until the tokens run out
        try {
            // Runs one dump per trace in the file until getTok throws IOException on the last
            // token; that is the normal exit. A token that is not hex throws NumberFormatException
            // instead, which is not caught here.
            while (true) {
                traceln("\n============================== BEGIN  TRACE ==========================");
                dump();
                traceln("\n============================== END OF TRACE ==========================");
            }
        } catch (IOException ioe) { }
        try {
            reader.close();
        } catch (IOException ioe) { }
    }

    public static void dump() throws IOException {

        // Whatever is still buffered after the body is traced by the final flush.
        dumpHeader();
        flushBufs();
    }

    private static void dumpHeader() throws IOException {

        // The version token is shown as a minor number: a token of 3 prints "XMLVER 1.3".
        int wbxmlver = getTok();
        writeDecodeBuf("XMLVER 1." + wbxmlver);
        getTok();           // sometimes pubid, sometimes pubidId
        writeDecodeBuf("filler");

        int lang = getWbInt32();
        writeDecodeBuf("lang: " + lang);

        int strTabSize = getWbInt32();
        writeDecodeBuf("strtabSz:" + strTabSize);

        // Without a string table, the header is flushed straight away so it stands on its own
        // lines.
        if (strTabSize > 0) dumpStringTable(strTabSize);
        else flushBufs();

        // 9999 tells dumpBody to read the opening tag token itself.
        dumpBody( 0, 9999);
    }
    private static void dumpStringTable( int strTabSize) throws IOException {

        flushBufs();
        traceln("STRING TABLE length " + strTabSize);
        // Reads one token per table byte and shows zero bytes as "\0".
        incrIndent();
        while (strTabSize-- > 0) readChar();
        flushBufs();
        decrIndent();
    }
    private static void dumpBody( int level, int tag) throws IOException {

        boolean hasAttrs    = false;
        boolean hasEntities = false;
        String  attrStr, tagStr;

        if (tag == 9999) tag = getTok();
        // Bit 0x80 marks attributes, 0x40 marks content, and the low six bits are the tag id; 0xC5
        // gives tag 5 with both. In binary mode the token is a negative int, but these masks give
        // the same results.
        if ((tag & 0x80) != 0) hasAttrs = true;
        if ((tag & 0x40) != 0) hasEntities = true;
        int savetag = tag;
        tag &= 0x3F;
        tagStr = lookupTag(tag);
        writeDecodeBuf(tagStr);
        if (hasAttrs) {
            flushBufs();
            incrIndent();
        }

        int attr, value, entity;
        // With no attributes, seeding attr with RET_NULL skips the loop.
        attr = hasAttrs ? getTok() : RET_NULL;
        while (attr != RET_NULL) {  // attrs end with RET_NULL
            attrStr = MDSPSymDebug.mdspGetAttribute(attr);
            writeDecodeBuf(attrStr);
            // zero or more values (tokens from 0x80 up, or an inline string) until the next attribute
            while ((value = getTok()) == 3 || (value & 0x80) != 0) readValue( value);
            attr = value;
        }
        if (hasAttrs) writeDecodeBuf("aEND");
        flushBufs();

        if (hasEntities) incrIndent();
        while (hasEntities && (entity = getTok()) != RET_NULL) {  // entitities end with RET_NULL
            // Comparing as bytes matches both the signed binary-mode value (-61) and the text-mode
            // value (195). Any other token opens a nested element one level deeper, with that
            // token as its tag.
            if ((byte)entity == (byte)0xc3) dumpCDATA();
            else if ((byte)entity == 3) readInlineString();
            else dumpBody(level+1, entity);
        }
        if (hasEntities) {
            writeDecodeBuf("eEND");
            decrIndent();
            flushBufs();
        }
        if (hasAttrs) decrIndent();
    }
    private static void dumpCDATA() throws IOException {

        writeDecodeBuf("CDATA");
        // The length is a multi-byte integer, followed by that many raw tokens, each shown as a
        // character or as ". ".
        int length = getWbInt32();
        writeDecodeBuf("len");
        flushBufs();

        traceln("CDATA length: " + length);
        char c;
        while (length-- > 0) {
            c = (char)getTok();
            if ( (c >= 0x20)  && (c <= 0x7F) ||
                 Character.isDigit(c) ||
                 Character.isLowerCase(c) ||
                 Character.isUpperCase(c)) {
                writeDecodeBuf(c);
            } else {
                writeDecodeBuf(". ");
            }
        }
        flushBufs();
    }

    private static void readValue( int value) throws IOException {

        // Token 3 starts an inline string. Other values are looked up by
        // MDSPSymDebug.mdspGetValue.
        if (value == 3) readInlineString();
        else {
            String valStr = MDSPSymDebug.mdspGetValue(value);
            
            writeDecodeBuf(valStr);
        }
    }
    private static void readInlineString() throws IOException {

        writeDecodeBuf("STR_I");     
        char c1, c2;

        // two-byte characters, terminated by two zero bytes
        if (cp == 1013) {
            c1 = 0; c2 = 0;
            do {
                c1 = (char)getTok();
                c2 = (char)getTok();
                if (c1 != 0 || c2 != 0) {
                    writeDecodeBuf(c1);
                    writeDecodeBuf(c2);
                }
            } while ((c1 != 0 || c2 != 0)); 
            writeDecodeBuf("\\0");
            writeDecodeBuf("\\0");
        } else {
            while ((c1 = (char)getTok()) != 0) writeDecodeBuf(c1);
            writeDecodeBuf("\\0");     // terminator
        }

    }
    private static String lookupTag( int tag) {

        return MDSPSymDebug.mdspIDtoString(1, tag);
    }

    private static void readChar() throws IOException {

        char c;
        if (((c = (char)getTok()) == 0)) writeDecodeBuf("\\0");
        else writeDecodeBuf(c);
    }

    // get token
    private static int getTok() throws IOException {

        // Binary mode records two hex digits and returns the signed byte, so 0xC3 is recorded as
        // "c3" and returned as -61.
        if (binaryDump) {
            byte b;
            b = din.readByte();
            int t = (int)b;
            String intStr = Integer.toHexString( t & 0xFF);
            if (intStr.length() < 2) intStr = "0" + intStr;
            writeTokBuf(intStr);
            return (int) b;
        }

        if (tok == null) 
            throw new IOException("no more data");

        // Text mode parses the token as hex, so "c3" returns 195.
        if (tok.hasMoreTokens()) {
            String intStr = tok.nextToken();
            writeTokBuf(intStr);
            Integer i = Integer.valueOf(intStr, 16);
            int val = i.intValue();

            return val;
        } else {
            throw new IOException("no more data");
        }
    }
    // get variable  length encoded ulong
    private static int getWbInt32() throws IOException {

        return getWbInt32( null);  
    }
    /**
     * Multi-byte integer: 7 bits per token, with the high bit meaning that more tokens follow.
     * 0x81 0x20 gives (1 << 7) | 0x20 = 160. A single leading 0x80 is taken as 128 on its own.
     * When cntRead is given, cntRead[0] gets the token count and cntRead[1] is set to 1 for that
     * special case.
     */
    private static int getWbInt32( byte[] cntRead) throws IOException {

        int ret = 0;
        int i;
        byte numRead = 0;

        if (cntRead != null) cntRead[1] = 0;
        do {
            i = getTok();

            if (numRead == 0 && ((i & 0xFF) == 0x80)) {
                // special handling of a single leading 0x80 byte
                numRead++;
                ret = 0x00000080;
                if (cntRead != null) cntRead[1] = 1;
                break;
            }

            numRead++;
            if ((i & 0x80) != 0) {
                ret = ((ret << 7) | (i & 0x7F));
            } else {
                // The last token has its high bit clear, so it is added without masking.
                ret = ((ret << 7) | (i));
            }
        } while (( i & 0x80) != 0);

        if (cntRead != null) cntRead[0] = numRead;

        return ret;
    }
    private static void writeDecodeBuf( String s) {

        // Null names are shown as "NUL". tokBuf is padded by the name's length minus 2, which
        // keeps the hex line roughly under the decoded line; "STR_I" adds three spaces.
        if (s == null) s = "NUL";
        decodeBuf = (decodeBuf += s + " ");
        padTokBuf(s.length()-2);
        checkForFlush();
    }
    private static void writeDecodeBuf( char c) {

        if (c == 0) { writeDecodeBuf((String)null); return; }
        // Zero shows as "NUL". A character plus two spaces matches the three-character width of
        // one hex token such as "c3 ".
        decodeBuf += c + "  ";
        checkForFlush();
    }
    private static void writeTokBuf( String s) {
        tokBuf += s + " ";
    }
    private static void padTokBuf( int i) {
        while (i-- > 0) tokBuf += " ";
    }
    private static void checkForFlush() {

        // Either line passing 60 characters flushes both, so the lines stay paired.
        if (tokBuf.length() > 60 || decodeBuf.length() > 60) flushBufs();
    }
    /**
     * Traces the hex line, then the decoded line, both at the current indent, then empties both
     * buffers.
     */
    private static void flushBufs() {
        String indent = getIndentStr();
        traceln(indent + tokBuf);
        traceln(indent + decodeBuf);
        tokBuf = "";
        decodeBuf = "";
    }

    private static void incrIndent() { indent++; }
    private static void decrIndent() { indent--; }
    private static String getIndentStr() {
        if (indent == 0) return "";
        String indentStr = "";
        for (int i = 0; i < indent; i++) indentStr += "  ";
        return indentStr;
    }
    private static void traceln( String msg) {

        // jcISync must be set before any trace. dumpBinaryBA sets it from its jc argument.
        jcISync.traceln( "WBXML", msg);
    }
}
