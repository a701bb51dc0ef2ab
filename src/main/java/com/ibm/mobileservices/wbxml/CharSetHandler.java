package com.ibm.mobileservices.wbxml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the null-terminated strings of one character set. UTF-16BE (1013) and
 * UTF-16LE (1014) end with two zero bytes on a character boundary, all others with one.
 */
public class CharSetHandler
{
    private int mibEnum_;
    private String encoding_;
    private int nullSize_;

    CharSetHandler(int mibEnum, String encoding)
    {
        mibEnum_ = mibEnum;
        encoding_ = encoding;
        nullSize_ = (mibEnum == 1013 || mibEnum == 1014) ? 2 : 1;
    }

    public int getMIBEnum()
    {
        return mibEnum_;
    }

    /**
     * Java name of the character set.
     */
    public String getEncoding()
    {
        return encoding_;
    }

    /**
     * Writes the string's bytes followed by the terminator.
     */
    public void writeString(String str, OutputStream out) throws IOException
    {
        out.write(str.getBytes(encoding_));
        for (int i = 0; i < nullSize_; i++)
            out.write(0);
    }

    /**
     * Reads up to and including the terminator; the terminator is not part of the result.
     */
    public String readString(InputStream in) throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        while (true)
        {
            int b1 = in.read();
            int b2 = nullSize_ == 2 ? in.read() : 0;
            if (b1 < 0 || b2 < 0)
                throw new IOException("unterminated string");
            if (b1 == 0 && b2 == 0)
                break;
            buf.write(b1);
            if (nullSize_ == 2)
                buf.write(b2);
        }
        return new String(buf.toByteArray(), encoding_);
    }
}
