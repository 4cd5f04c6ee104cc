/*
 * Gives eight document-type constants fixed code strings, which RequestType uses; no lookup by
 * code is offered here.
 */
package com.galsavex.wc.procedure.portalki.ui.data;

public enum RequestDocType {
  PT("659008001002"),
  ZU("659008001001"),
  OKS("659008003002"),
  PN("659008002001"),
  SPN("659008002004"),
  KUZU("659001002000"),
  KUOKS("659009001000"),
  KUDOC("659007002000");

  private String code;

  private RequestDocType(String code) {
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
