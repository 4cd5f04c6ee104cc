/*
 * Remote variant of the graphic-source EJB interface, adding one lookup string.
 */
package com.galsavex.wc.kernel.graphic;

public interface GraphicSourceEjbRemoteInterface extends GraphicSourceEjbInterface {
  String JNDI_BINDING = "GEE_EJB3Beans/GraphicSource/remote";
}
