/*
 * Exception for XML script processing that keeps an optional cause and the DOM node involved. The
 * three-argument constructor builds its base message from the description plus the node's tag and
 * Name attribute. getMessage wraps that text in a localized message and adds the cause's text,
 * except when there is no cause or it is an SQLException with error code -803.
 */
package com.ibm.mobileservices.xmlscripting;

import com.ibm.mobileservices.util.StrUtil;

import java.sql.SQLException;

import org.w3c.dom.Node;

public class XMLScriptException extends Exception {

  Exception exception;
  Node xmlNode;

  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  XMLScriptException(String desc) {
    super(desc);
  }

  XMLScriptException(String desc, Exception ex) {
    super(desc);
    exception = ex;
  }

  //node is used to make the message
  XMLScriptException(String desc, Node el, Exception ex) {
    super(XMLScriptException.makeMessage(desc, el));
    exception = ex;
    xmlNode = el;
  }

  /**
   * Example: desc "Failed" with a Table node whose Name is T1 gives "Failed\n<Table> Name =
   * 'T1'\n". A null node returns desc unchanged, and a null Name keeps the tag but drops the Name
   * part.
   */
  private static String makeMessage(String desc, Node el) {
    if (el != null) {
      final StringBuffer sb = new StringBuffer(desc);
      sb.append("\n");
      sb.append("<");
      sb.append(el.getNodeName());
      sb.append(">");
      final String name = DBAccess.getStaticAttrib(el, "Name");
      if (name != null) {
        sb.append(" Name = '");
        sb.append(name);
        sb.append("'");
      }
      sb.append("\n");
      return sb.toString();
    }
    return desc;
  }

  public String getMessage() {
    if (exception != null){
      if (exception instanceof SQLException ) {
        SQLException sqlEx = (SQLException) exception;
        // For this error code the cause's text is dropped, so the result matches the no-cause
        // form.
        if ( sqlEx.getErrorCode() == -803 ) {
          return StrUtil.getTextMessage("X_Excpt",super.getMessage());
        }
      }
      return StrUtil.getTextMessage("X_ExcptDtl",super.getMessage(),exception.getMessage());
    } else {
      return StrUtil.getTextMessage("X_Excpt",super.getMessage());
    }
  }

  public Exception getInnerException() {
    return exception;
  }

  public Node getXMLNode() {
    return xmlNode;
  }

}// end class
