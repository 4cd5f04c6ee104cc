/*
 * Gives the dda package its own exception type on top of WCException; DataSet methods declare it,
 * so callers can catch failures from this package apart from other WCException errors.
 */
package com.galsavex.wc.dda;

import com.galsavex.wc.wcexception.WCException;

public class DDAException extends WCException
{
  /**
   * Constructors come in two forms: code first, or a description before the code. Both pass their
   * arguments unchanged to WCException.
   */
  public DDAException(int error_code)
  {
    super(error_code);
  }

  /**
   * The argument order decides what a string means: (5, "x") passes "x" as details, while ("x", 5)
   * at the description-first forms passes it as the description.
   */
  public DDAException(int error_code, String details)
  {
    super(error_code, details);
  }

  public DDAException(int error_code, String details, Throwable cause)
  {
    super(error_code, details, cause);
  }

  public DDAException(int error_code, Throwable cause)
  {
    super(error_code, cause);
  }

  /**
   * The params array is handed on as the same reference; nothing here copies it.
   */
  public DDAException(int error_code, Object[] params)
  {
    super(error_code, params);
  }

  public DDAException(int error_code, Throwable cause, Object[] params)
  {
    super(error_code, cause, params);
  }

  public DDAException(String description, int error_code, Throwable cause, Object[] params)
  {
    super(description, error_code, cause, params);
  }
  
  public DDAException(String description, int error_code) {
      super(description, error_code);
  }
  
  public DDAException(String description, int error_code, String details) {
      super(description, error_code, details);
  }
  
  public DDAException(String description, int error_code, Throwable cause) {
      super(description, error_code, cause);
  }
  
  public DDAException(String description, int error_code, String details, Throwable cause) {
      super(description, error_code, details, cause);
  }
}
