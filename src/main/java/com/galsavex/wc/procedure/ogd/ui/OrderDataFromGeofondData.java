package com.galsavex.wc.procedure.ogd.ui;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Files of an order from the geofund by name: the procedure sends the documents to sign, the
 * dialog returns each document with its signature.
 */
public class OrderDataFromGeofondData implements Serializable {
  private HashMap<String, byte[]> map;

  public OrderDataFromGeofondData(HashMap<String, byte[]> map) {
    this.map = map;
  }

  public HashMap<String, byte[]> getMap() {
    return map;
  }
}
