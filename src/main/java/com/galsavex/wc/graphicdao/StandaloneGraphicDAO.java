package com.galsavex.wc.graphicdao;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicAbilities;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Read-only DAO over a pair of bank files opened by setBankPath. Only getGraphicObject reads data.
 */
public class StandaloneGraphicDAO implements FeatureGraphicDAO {

  /* Constants. */
  /* Contour type. */
  protected static final int CONT_POLYGON = 0;

  protected static final int CONT_POLYLINE = 1;

  protected static final int CONT_POINT = 2;

  protected static final int CONT_TEXT = 3;

  protected static final int CONT_BITMAP = 4;

  protected static final int CONT_FMTTEXT = 5;

  /* Point mode flags. */
  protected static final int PTS_H = 1;

  protected static final int PTS_LINK = 2;

  /**
   * Single bit, 1 << 29.
   */
  protected static final int TXT_FMT_HAVEFONTFACE = 0x20000000;

  private RandomAccessFile iFile;

  private InputStream mFile;

  private long lRec;

  private long nRec;

  private long nRecA;

  /**
   * Passed to every object read. setScale changes it, but getPrecision stays at 0.001.
   */
  private double scale = 0.001;

  public void setBankPath(String path) throws GraphicException {
    try {
      File mBankFile = new File(path);
      // The index file path is the given path with its last character replaced by "l", for example
      // "bank.m" becomes "bank.l". An empty path throws, and that error surfaces as 6040.
      path = path.substring(0, path.length() - 1) + "l";
      File iBankFile = new File(path);
      if (!mBankFile.exists()) {
        throw new GraphicException(6048);
      }
      if (!iBankFile.exists()) {
        throw new GraphicException(6049);
      }

      FileInputStream metricFile = new FileInputStream(mBankFile);
      // The whole metric file is read into memory, so object reads later go through the in-memory
      // stream rather than the file.
      int fls = (int) mBankFile.length();
      byte[] content = new byte[fls];
      int index = 0;
      int len;
      // read may return fewer bytes than asked, so the loop advances index and shrinks fls until
      // the buffer is full or the stream ends.
      while (((len = metricFile.read(content, index, fls)) != -1) && (fls > 0)) {
        index = index + len;
        fls = fls - len;
      }
      metricFile.close();
      mFile = new ByteArrayInputStream(content);
      if (iFile != null) {
        iFile.close();
      }
      iFile = new RandomAccessFile(iBankFile, "r"); // NOI18N
      // Skips the first 16 bytes. The three values after them are read in this order and passed
      // unchanged to each object read.
      iFile.seek(16);
      lRec = CpsBinaryFileSource.readLongFromBinaryFile(iFile);
      nRec = CpsBinaryFileSource.readLongFromBinaryFile(iFile);
      nRecA = CpsBinaryFileSource.readLongFromBinaryFile(iFile);
    } catch (Exception e) {
      throw new GraphicException(6040, e);
    }
  }

  public void setScale(double scale) {
    this.scale = scale;
  }

  public void getGraphicObjects(Map<SC_CrsId, BoundRect> bounds, Map<SC_CrsId, Double> scales) throws GraphicException {
    throw new UnsupportedOperationException("Method getGraphicObjects() not yet implemented.");
  }

  public GraphicAbilities getAbilities() {
    GraphicAbilities res = new GraphicAbilities();
    res.canWrite = false;
    res.canWorkAtClient = false;
    res.allowObjectAttributes = false;
    // A single set holding every contour kind.
    res.supportedContours = Collections.singletonList(EnumSet.allOf(GraphicAbilities.Contour.class));
    return res;
  }

  public void setSpatialRestrictions(Map<SC_CrsId, GraphicObject> objs) {
    throw new UnsupportedOperationException("setSpatialRestrictions");
  }

  @NotNull
  public List<Object> getGraphIdsByBound(Map<SC_CrsId, BoundRect> bounds, Map<SC_CrsId, Double> scales,
                                         boolean limitDone) throws GraphicException {
    throw new UnsupportedOperationException("Method getGraphIdsByBound() not yet implemented.");
  }

  public void getGraphicObjects(List<Object> ids) throws GraphicException {
    throw new UnsupportedOperationException("Method getGraphicObjects() not yet implemented.");
  }

  public List<GraphicObject> next(int num) throws GraphicException {
    throw new UnsupportedOperationException("Method next() not yet implemented.");
  }

  public void closeRead() throws GraphicException {
  }

  public GraphicObject getGraphicObject(int id) throws GraphicException {
    // setBankPath must have run first, because it opens both files and reads the three header
    // values used here.
    return (CpsBinaryFileSource.readObjectFromMetricFile(mFile, iFile, id, lRec, nRec, nRecA, scale)).toAdvanced();
  }

  public GraphicObject createGraphicObject(GraphicObject obj, boolean copyRef, String user) throws GraphicException {
    throw new UnsupportedOperationException("Method createGraphicObject() not yet implemented.");
  }

  /**
   * Change graphic object.
   * @param obj Graphic object.
   * @return    Changed graphic object.
   * @throws GraphicException On error.
   */
  public GraphicObject changeGraphicObject(GraphicObject obj) throws GraphicException {
    throw new UnsupportedOperationException("Method changeGraphicObject() not yet implemented.");
  }

  /**
   * Delete graphical object.
   * @param id Graphical object 'id'.
   * @throws GraphicException On error.
   */
  public void deleteGraphicObject(int id) throws GraphicException {
    throw new UnsupportedOperationException("Method deleteGraphicObject() not yet implemented.");
  }

  /**
   * Get object CRS.
   * @param id Object identifier.
   * @return   CRS.
   * @throws GraphicException On error.
   */
  public SC_CrsId getObjectCrsId(int id) throws GraphicException {
    return null;
  }

  /**
   * Set object CRS.
   * @param id    Object identifier.
   * @param crsId CRS.
   * @throws GraphicException On error.
   */
  public void setObjectCrsId(int id, SC_CrsId crsId) throws GraphicException {

  }

  public Map<SC_CrsId, BoundRect> getLayerBound() throws GraphicException {
    throw new UnsupportedOperationException("Method getLayerBound() not yet implemented.");
  }

  public BoundRect getCrsBound(SC_CrsId id) throws GraphicException {
    return null;
  }

  /**
   * Get objects maximal spatial object.
   * @return       Objects size by CRS.
   * @throws GraphicException On error.
   */
  public Map<SC_CrsId, double[]> getMaximumObjectsSize() throws GraphicException {
    return null;
  }

  /**
   * Whether the layer may hold the archive versions.
   * @return true if supports archive versions.
   * @throws GraphicException On error.
   */
  public boolean hasArchive() throws GraphicException {
    return false;
  }

  /**
   * Get archive version of object.
   * @param id  Object identifier.
   * @param ver Version of object.
   * @return    Archive object.
   * @throws GraphicException On error.
   */
  public GraphicObject getArchGraphicObject(int id, int ver) throws GraphicException {
    return null;
  }

  /**
   * Get archive information for object.
   * @param id Object identifier.
   * @return   Archive information for all object versions.
   * @throws GraphicException On error.
   */
  public List<ArchInfo> getArchInfos(int id) throws GraphicException {
    return null;
  }

  /**
   * Repair last version of archive object.
   * @param id  Object identifier.
   * @param ver Archive version.
   * @return    Archive object after repair.
   * @throws GraphicException On error.
   */
  public GraphicObject repairArchGraphicObject(int id, int ver) throws GraphicException {
    return null;
  }

  public void initialize(SessionInstanceInterface session, GraphicCartridgeValue cartridge,
                                         LayerValue mmbLayer) throws GraphicException {
    throw new UnsupportedOperationException("Method initialize() not yet implemented.");
  }

  public void closeDAO() throws GraphicException {
    if (iFile != null) {
      try {
        iFile.close();
      } catch (IOException e) {
        // Nothing more can be done with a read-only index file that fails to close.
      }
      iFile = null;
    }
  }

  public List<Object> getUsedBeans() {
    return null;
  }

  public void beginTransaction() throws GraphicException {
  }

  public void commit() throws GraphicException {
  }

  public void rollback() throws GraphicException {
  }

  @Override
  public double getPrecision() {
    // Fixed value that does not follow the scale field.
    return 0.001d;
  }
  
}
