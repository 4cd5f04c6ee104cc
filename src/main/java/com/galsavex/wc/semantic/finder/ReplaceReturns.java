/*
 * Result codes of a replace: success, insufficient rights, exception, parse error.
 */
package com.galsavex.wc.semantic.finder;

public enum ReplaceReturns {

  NoError,
  NoEnoughRights,
  Exception,
  ParseError;
}
