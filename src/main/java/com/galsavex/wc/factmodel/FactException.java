/*
 * Fact-layer exception that carries an integer error code, with optional details and a cause. Each
 * constructor passes these unchanged to WCException.
 */
package com.galsavex.wc.factmodel;

import com.galsavex.wc.wcexception.WCException;

public class FactException extends WCException implements FactErrors
{
  public FactException(int error_code, String details)
  {
    super(error_code, details);
  }

  public FactException(int error_code)
  {
    super(error_code);
  }

  public FactException(int error_code, Throwable cause)
  {
    super(error_code, cause);
  }

  public FactException(int error_code, String details, Throwable cause)
  {
    super(error_code, details, cause);
  }
}
