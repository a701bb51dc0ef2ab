package com.ibm.mobileservices.isync;

import java.sql.SQLException;

/**
 * Thrown by the JDBC objects of the library for operations they do not support.
 */
public class ISyncUnsupportedOperationException extends SQLException {

  public ISyncUnsupportedOperationException() {
    super();
  }

  public ISyncUnsupportedOperationException(String message) {
    super(message);
  }
}
