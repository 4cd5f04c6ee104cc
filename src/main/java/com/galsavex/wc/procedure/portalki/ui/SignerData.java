/*
 * Holds either an XML string or signature bytes; each constructor sets one field and leaves the
 * other null.
 */
package com.galsavex.wc.procedure.portalki.ui;

public class SignerData {
  private String xml;
  private byte[] sign;
  
  public SignerData(String xml) {
    super();
    this.xml = xml;
  }

  public SignerData(byte[] sign) {
    super();
    this.sign = sign;
  }

  public String getXml() {
    return xml;
  }

  public byte[] getSign() {
    return sign;
  }

}
