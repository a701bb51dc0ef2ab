package com.ibm.mobileservices.isync;

/**
 * This class is a generic exception used by the Sync Package.
 */
public class ISyncException extends Exception {

  /**
   * Stays 0 unless a constructor is given a code.
   */
  private int errCode = 0;
  /**
   * getCause returns this field rather than the one kept by Throwable, so only the (Throwable,
   * int) constructor makes it non-null.
   */
  private Throwable cause = null;

  /**
   * Constructs an ISyncException object without any message.
   */
  public ISyncException() {
  }

  /**
   * Constructs an ISyncException with a specified error code.
   * @param code Error code.
   */
  public ISyncException(int code) {
    this.errCode = code;
  }

  /**
   * Constructs an ISyncException with a specified error message.
   * @param reason The message to be attached to this exception.
   */
  public ISyncException(String reason) {
    super(reason);
  }

  /**
   * Constructs an ISyncException with the specified detail message and a specified error code.
   * @param code Error code.
   * @param reason The message to be attached to this exception.
   */
  public ISyncException(int code, String reason) {
    super(reason);
    this.errCode = code;
  }

  /**
   * Constructs an ISyncException with a specified error code and a reference to the Throwable.
   * @param cause The Throwable to be attached to this Throwable.
   * @param code Error code.
   */
  public ISyncException(Throwable cause, int code) {
    // No message is passed, so getMessage returns null for an exception built this way.
    this.errCode = code;
    this.cause = cause;
  }

  /**
   * Retrieve an error code associated with this exception.
   * @return The error code.
   */
  public int getCode() {
    return this.errCode;
  }

  /**
   * Return a copy of the reference to the Throwable.
   * @return a copy of the reference to the Throwable.
   */
  public Throwable getCause() {
    return this.cause;
  }

}
