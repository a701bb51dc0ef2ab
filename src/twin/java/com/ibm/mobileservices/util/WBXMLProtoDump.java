package com.ibm.mobileservices.util;

import com.ibm.mobileservices.isync.debug.MDSPSymDebug;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.StringTokenizer;

/**
 * Dump a wap binary xml byte array as supplied by IBM Mobilie Server
 *
 * Format of output is two lines per protocol line, separated 
 * by white space. First line is the binary protocol tokens,
 * second lines is a parsed version.
 */
 

public class WBXMLProtoDump {

    static DataInputStream din;

    static StringTokenizer tok;

    static PrintStream ps;

    static String tokBuf = "";

    static String decodeBuf = "";

    static int indent = 0;

    static boolean binaryDump;

    static boolean cntTextBytes = false;

    static int cp = 0; // char pagecode

    /**
     * dump a wap binary xml byte array to an OutputStream
     * 
     * @param barr
     *            wap binary xml byte array
     * @param pagecode
     *            page code set by command 0x24 if present otherwise 0
     * @param os
     *            the OutputStream to write the dump to
     */
    public static void dumpBinaryBA(byte[] barr, int pagecode, OutputStream os)
            throws IOException {
        // indent and cp are reset before the null check, so even a null array clears state left by
        // an earlier dump. All state here is static, so dumps share the same buffers and streams.
        indent = 0;
        tokBuf = "";
        decodeBuf = "";
        cp = pagecode;

        if (barr == null) return;

        ByteArrayInputStream bain = new ByteArrayInputStream(barr);
        din = new DataInputStream(bain);
        ps = new PrintStream(os);
        try {
            binaryDump = true;
            dump();
        } catch (Exception e) {
            ps.println("dumpBinaryBA failed " + e.toString());
        }
    }

    // **************************************************************************
    // static private methods
    // **************************************************************************

    // test only to dump a binary file.
    // reads the content of the file in one read() of fileSize bytes
    private static void dumpBinaryFile(int fileSize, String filename) throws IOException {
        FileInputStream fis = new FileInputStream(filename);
        byte[] byteBuf = new byte[fileSize];
        fis.read(byteBuf, 0, byteBuf.length);
        ByteArrayInputStream bain = new ByteArrayInputStream(byteBuf);
        din = new DataInputStream(bain);
        ps = new PrintStream(System.out);
        dump();
        try {
            fis.close();
        } catch (IOException ioe) {
        }
    }

    // test only to count the tokens of binary xmlfile protocol trace files.
    // reads contents of the file in one read() of fileSize chars
    private static void cntTraceFile(int fileSize, String filename) throws IOException {
        BufferedReader fis = new BufferedReader(new FileReader(filename));
        char[] fileBuf = new char[fileSize];
        fis.read(fileBuf, 0, fileBuf.length);
        String strBuf = new String(fileBuf);
        ps = new PrintStream(System.out);
        // One whitespace-separated hex token stands for one byte, so the count equals the number
        // of bytes in the trace.
        tok = new StringTokenizer(strBuf, " \n\r\t");
        ps.println("\n============================== BEGIN  TRACE ==========================");
        String s;
        int cnt = 0;
        while (tok.hasMoreTokens()) {
            s = tok.nextToken();
            ps.println(" tok is " + s);
            cnt++;
        }
        ps.println("\n# of bytes : " + cnt);
        ps.println("\n============================== END OF TRACE ==========================");
        try {
            fis.close();
        } catch (IOException ioe) {
        }
    }

    // test only to dump a binary xmlfile protocol trace files.
    // reads contents of the file in one read() of fileSize chars
    private static void dumpTraceFile(int fileSize, String filename) throws IOException {
        BufferedReader fis = new BufferedReader(new FileReader(filename));
        char[] fileBuf = new char[fileSize];
        fis.read(fileBuf, 0, fileBuf.length);
        String strBuf = new String(fileBuf);
        ps = new PrintStream(System.out);
        tok = new StringTokenizer(strBuf, " \n\r\t");
        // This loop ends only when getTok throws because the tokens have run out. Each pass dumps
        // one header and body from the trace.
        while (true) {
            try {
                ps.println("\n============================== BEGIN  TRACE ==========================");
                dump();
                ps.println("\n============================== END OF TRACE ==========================");
            } catch (IOException ioe) {
                break;
            }
        }
        try {
            fis.close();
        } catch (IOException ioe) {
        }
    }

    /**
     * dump a wbxml stream using global param "din" (DataInputStream) and
     * "ps"(PrintStream) "din" is either from a wbxml binary file or a protocol
     * trace file, which is a strings of text hex 01 A2 03 ...
     */
    public static void dump() throws IOException {
        dumpHeader();
        flushBufs();
    }

    /**
     * dump the Wap binary xml header
     */
    private static void dumpHeader() throws IOException {
        int tok = getTok();

        writeDecodeBuf("XMLVER 1." + tok);
        // The second header byte is read only so it appears in the token line. Its value is not
        // used.
        tok = getTok();
        writeDecodeBuf("filler");

        int lang = getWbInt32();
        writeDecodeBuf("lang: " + lang);

        int strTabSize = getWbInt32();
        writeDecodeBuf("strtabSz:" + strTabSize);

        // An empty string table still flushes here so that the header lines are printed before the
        // body.
        if (strTabSize > 0)
            dumpStringTable(strTabSize);
        else
            flushBufs();

        dumpBody(0, 9999);
    }

    /**
     * dump the string table of the Wap Binary xml stream the string table is a
     * strtabSz length array of 1 byte tokens
     */
    private static void dumpStringTable(int strTabSize) throws IOException {

        flushBufs();
        ps.println("STRING TABLE length " + strTabSize);
        incrIndent();
        while (strTabSize-- > 0) {
            readChar();
        }
        flushBufs();
        decrIndent();

    }

    /**
     * dump a the body of the Wap Binary xml stream nested deeper and deeper as
     * it recurses on each new tag. If the previous tag byte has the content bit
     * (6) set, then call self to recurse to deal with any or all of
     * attributes,content,CDATA then loop back for next tag or END tag
     */
    private static void dumpBody(int indent, int tag) throws IOException {

        boolean hasAttrs = false;
        boolean hasEntities = false;
        int tok;

        // The value 9999 means no tag has been read yet, so the next token is taken as the tag.
        // Recursive calls pass the content token they already read.
        if (tag == 9999) tag = getTok(); // for recursing case

        // Bit 0x80 marks an attribute list and bit 0x40 marks content. Because these are bit
        // tests, a negative byte from binary mode gives the same result as its 0-255 value.
        if ((tag & 0x80) != 0) hasAttrs = true;
        if ((tag & 0x40) != 0) hasEntities = true;

        int savetag = tag;
        // The low 6 bits are the tag id. For example, 0xC5 has attributes, has content and is tag
        // 5.
        tag = tag & 0x3F;
        String tagStr = lookupTag(tag);

        writeDecodeBuf(tagStr);

        // if there is a list of name / value pair attributes
        if (hasAttrs) {
            flushBufs();
            incrIndent();
        }

        // while there more in name / value list collect tokens and keep state
        while (hasAttrs) {
            tok = getTok();
            // 0x01 ends the attribute list. Any other token is an attribute id followed by one
            // value token.
            if (tok == 0x01) break;

            String attrStr = MDSPSymDebug.mdspGetAttribute(tok);

            writeDecodeBuf(attrStr);

            tok = getTok();
            readValue(tok);
        }
        if (hasAttrs) writeDecodeBuf("aEND");

        flushBufs();
        // end of while loop, we are done with any/all attributes

        if (hasEntities) incrIndent();
        // now if any/all content and CDATA points
        while (hasEntities) {
            tok = getTok();
            // 0x01 ends the content, 0xC3 starts CDATA and 0x03 starts an inline string. Any other
            // token is a nested tag and is handled by recursion. Printed nesting follows the
            // static indent, not the indent parameter.
            if (tok == 0x1) break;
            else if ((byte) tok == (byte) -61) dumpCDATA();
            else if ((byte) tok == (byte) 0x3) readInlineString();
            else dumpBody(indent + 1, tok);
        }
        if (hasEntities) {
            writeDecodeBuf("eEND");
            decrIndent();
            flushBufs();
        }

        if (hasAttrs) decrIndent();
    }

    private static void dumpCDATA() throws IOException {
        char c;
        writeDecodeBuf("CDATA");
        int length = getWbInt32();
        writeDecodeBuf("len");
        flushBufs();
        ps.println("CDATA length: " + length);
        // CDATA is a length-prefixed run of bytes. Bytes that are not printable are shown as ". "
        // so they keep the column width.
        while (length-- > 0) {
            c = (char) getTok();
            if ((c >= 0x20 && c <= 0x7f) || Character.isDigit(c)
                    || Character.isLowerCase(c) || Character.isUpperCase(c))
                writeDecodeBuf(c);
            else
                writeDecodeBuf(". ");
        }
        flushBufs();
    }

    private static void readValue(int tok) throws IOException {
        if (tok == 0x3) readInlineString();
        else {
            String tokStr = MDSPSymDebug.mdspGetValue(tok);
            writeDecodeBuf(tokStr);
        }
    }

    private static void readInlineString() throws IOException {
        char c;

        writeDecodeBuf("STR_I");
        // Code page 1013 stores two bytes per char. Its string ends only when both bytes of a pair
        // are zero, so a single zero byte inside a pair does not end it.
        if (cp != 1013) { // 1-byte per char base case
            c = 0;
            while ((c = (char) getTok()) != 0) { // read until '\0'
                writeDecodeBuf(c);
            }
            writeDecodeBuf("\\0");
        } else { // 2-byte per char used by 1013UCS2 pagecode
            char c1 = 0, c2 = 0;
            do { // read until 2 \0's at end
                c1 = (char) getTok();
                c2 = (char) getTok();
                if (!(c1 == 0 && c2 == 0)) {
                    writeDecodeBuf(c1);
                    writeDecodeBuf(c2);
                }
            } while ((c1 != 0) || (c2 != 0));
            writeDecodeBuf("\\0");
            writeDecodeBuf("\\0");
        }
    }

    private static String lookupTag(int tag) {
        String tagStr = MDSPSymDebug.mdspIDtoString(1, tag);

        return tagStr;
    }

    /**
     * read a char as 1 token from wbxml byte stream
     */
    private static void readChar() throws IOException {
        char c;
        c = (char) getTok();
        if (c == 0) writeDecodeBuf("\\0");
        else writeDecodeBuf(c);
    }

    /* reading next 1 byte WBXML token from byte steream buffer */
    private static int getTok() throws IOException {

        String intStr;

        if (binaryDump) {
            byte b = din.readByte();
            // In binary mode the signed byte is returned, so bytes 0x80-0xFF come back negative
            // (0xC3 as -61). Hex text tokens come back as 0-255. Callers mask the value or cast it
            // to byte so that either form matches.
            int t = b;
            intStr = Integer.toHexString(t & 0xFF);
            // Each token is padded to two hex digits so that every byte takes 3 columns.
            if (intStr.length() < 2) intStr = "0" + intStr;
            writeTokBuf(intStr);
            return b;
        }

        if (tok == null) throw new IOException("no more data");

        if (tok.hasMoreTokens()) {
            intStr = tok.nextToken();
            writeTokBuf(intStr);
            int val = Integer.parseInt(intStr, 16);
            return val;
        }

        throw new IOException("no more data");
    }

    /* reading next WBintXML token from wbxml byte stream */
    private static int getWbInt32() throws IOException {
        int ret = 0;
        int intToks = 0;
        int i;

        do {
            i = getTok();
            intToks++;
            // This is a multi-byte integer: 7 bits per byte, high bit set on every byte but the
            // last. For example, 0x81 0x20 gives (1 << 7) | 0x20 = 160. Masking with 0x7F also
            // handles the negative bytes from binary mode.
            if ((i & 0x80) != 0)
                ret = (ret << 7) | (i & 0x7F);
            else
                ret = (ret << 7) | i;
        } while ((i & 0x80) != 0);
        return ret;
    } 

    private static void writeDecodeBuf(String str) {
        if (str == null) str = "NUL";
        decodeBuf = decodeBuf + str + " "; // blank terminates string
        // This keeps the hex line in step with the decoded line. "XMLVER 1.3 " takes 11 columns,
        // while the token "03 " takes 3, so 8 spaces are added. A char write adds no padding
        // because "c  " already takes 3 columns.
        padTokBuf(str.length() - 2); // if its single char, should be 1 less
        checkForFlush();
    }

    private static void writeDecodeBuf(char c) {
        if (c == 0) {
            // A zero char is printed as "NUL" instead of being added to the line.
            writeDecodeBuf(null);
            return;
        }
        decodeBuf = decodeBuf + c + "  ";
        checkForFlush();
    }

    private static void writeTokBuf(String str) {
        tokBuf = tokBuf + str + " ";
    }

    private static void padTokBuf(int pad) {
        while (pad > 0) {
            tokBuf = tokBuf + " ";
            pad--;
        }
    }

    private static void checkForFlush() {
        // Both lines are always printed and cleared together, so each token line stays paired with
        // its decoded line.
        if (tokBuf.length() > 60 || decodeBuf.length() > 60) flushBufs();
    }

    private static void flushBufs() {
        String istr = getIndentStr();
        ps.println(istr + tokBuf);
        ps.println(istr + decodeBuf);
        tokBuf = "";
        decodeBuf = "";
    }

    private static void incrIndent() {
        indent++;
    }

    private static void decrIndent() {
        indent--;
    }

    private static String getIndentStr() {
        if (indent == 0) return "";
        String s = "";
        for (int i = 0; i < indent; i++)
            s = s + "  ";
        return s;
    }
}
