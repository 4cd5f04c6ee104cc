/*
 * Lists length and angle units, each tagged with its kind and a factor that converts a value to
 * metres or radians.
 */
package com.galsavex.wc.spatial_referencing.units;

public enum UnitOfMeasure {
  m(Type.Length, 1),
  dm(Type.Length, 0.1),
  cm(Type.Length, 0.01),
  mm(Type.Length, 0.001),
  rad(Type.Angle, 1),
  /**
   * The factor is pi/180, so 90 deg gives about 1.5708 rad.
   */
  deg(Type.Angle, 0.0174532925199433);

  public enum Type {
    Length, Angle
  }

  private Type type; // тип величины
  private double conversionToIso; // коэффициент пересчета единицы в единицу СИ

  UnitOfMeasure(Type type, double conversionToIso) {
    this.type = type;
    this.conversionToIso = conversionToIso;
  }

  public double getConversionToIso() {
    return conversionToIso;
  }

  public Type getType() {
    return type;
  }
}
