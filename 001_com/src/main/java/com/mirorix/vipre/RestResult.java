package com.mirorix.vipre;

/**
 * 
 * This class represents the general result of a REST service invocation.
 * 
 */
enum RestResult {

  /**
   * Request still in progress.
   */
  INPROGRESS,
  /**
   * Successful request.
   */
  SUCCESS,
  /**
   * Failed request.
   */
  ERROR,
  /**
   * Failed request because a required record is missing.
   */
  RECORD_NOT_FOUND
}
