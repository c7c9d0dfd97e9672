package com.mirorix.vipre.utils;

/**
 * Indicates a problem in the application update process.
 */
public class UpdateException2 extends Exception {

  public UpdateException2() {
    super();
  }

  public UpdateException2(String message) {
    super(message);
  }

  public UpdateException2(String message, Throwable cause) {
    super(message, cause);
  }
}
