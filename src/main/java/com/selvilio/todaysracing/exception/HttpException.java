/*
 * Checked exception that keeps a message string and returns it alone from toString.
 */
package com.selvilio.todaysracing.exception;

@SuppressWarnings("serial")
public class HttpException extends Exception {
	  private String errorMsg;

	  public HttpException(String s) {
	    this.errorMsg = s;
	  }
	  
	  public String toString() {
		    return this.errorMsg;
	  }
}
