// Stand-in for the AS/400 toolbox class com.ibm.as400.access.AS400Message (a host message).
package com.ibm.as400.access;

public class AS400Message
{
	private String text_;

	public AS400Message(String text) { text_ = text; }

	public String getText() { return text_; }
}
