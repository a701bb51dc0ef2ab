package com.ibm.mobileservices.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ProtocolIO {

    /**
     * device_name 10 reads a readUTF string. device_name 1 reads a length-prefixed,
     * zero-terminated string. Any other value returns null.
     */
    public static  String readString( DataInput din, int device_name) throws IOException {

        String res = null;

        if (device_name == 10) {
            res = din.readUTF();
        } else if (device_name == 1) {
            // The length counts the terminator, so at most len-1 content bytes fit. len below 1
            // leaves no room for it.
            short len = din.readShort();
            if (len < 1) {
                throw new IOException("invalid string length " + len);
            }
            byte[] strBytes = new byte[len-1];
            byte b;
            int  i = 0;
            b = din.readByte();
            // read up to the 0 terminator, don't read past it
            while (b != 0) {
                if (i >= strBytes.length) {
                    throw new IOException("string exceeds length " + len);
                }
                strBytes[i] = b;
                i++;
                b = din.readByte();
            }
            // The result holds only the bytes read before the terminator.
            res =  new String( strBytes, 0, i);
        }

        return res;
    }


    public static  void writeString( String val, int device_name, DataOutput dout) throws IOException {

        if (device_name == 10) {
            dout.writeUTF( val);
        } else if (device_name == 1) {
            // Need to preceed text with 2 bytes giving len of entire string + 1
            // and be 0 terminated
            byte[] strBytes = val.getBytes();
            int len = strBytes.length + 1;
            dout.writeShort( len);
            for ( int i = 0; i < strBytes.length; i++)
                dout.writeByte( strBytes[i]);
            dout.writeByte( 0);
        }
    }
    /**
     * Writes a length of 4, then the int big-endian. 0x01020304 gives 00 04 01 02 03 04.
     */
    public static  void writeBytes( int i, int device_name, DataOutput dout) throws IOException {

        // write the 4 bytes of the int in big endian order
        dout.writeShort(  4); // 4 bytes
        dout.writeByte( (byte)(i >>24));
        dout.writeByte( (byte)(i >>16));
        dout.writeByte( (byte)(i >>8));
        dout.writeByte( (byte)(i & 0xff));

    }

    public static  int convertToInt(byte[] intAsBytes, int device_name) {

        // get 4 byte the int in big endian order
        int a = (intAsBytes[0] << 24) & 0xFF000000;
        int b = (intAsBytes[1] << 16) & 0x00FF0000;
        int c = (intAsBytes[2] << 8)  & 0x0000FF00;
        int d =  intAsBytes[3]        & 0x000000FF;
        int i = a | b | c | d;
        
        return i;
    }
}
