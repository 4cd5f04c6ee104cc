/*
 * Chooses the raster .tab files to import and builds the raster exporter. For import, it lists
 * every .tab file in a folder with the named table first, and gives that list, with an input
 * factory rooted at the folder, to the importer. For export, it passes the target path, the image
 * source and the image path; setGsi and setImagePath must supply the last two before
 * openExportFile is called.
 */
package com.galsavex.wc.jdbc.importexport.mapinforaster;

import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.jdbc.importexport.FileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.FileInputFactory;
import com.galsavex.wc.jdbc.importexport.FileWriterFactory;
import com.galsavex.wc.jdbc.importexport.ImportExportFactory;
import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapInfoRasterFileGraphicDAO extends FileGraphicDAO {

  private String imagePath;
  private GraphicSourceInterface gsi;

  @Override
  protected void openImportFile() throws GraphicException {

    // путь может быть именем таблицы или именем каталога таблиц
    // получим имя файла по пути
    String basename = null;
    File f = new File(path);
    // For a file path, the folder is its parent and the file name is kept, so that table can be
    // read first.
    if(!f.isDirectory()) {
      basename = f.getName();
      f = f.getAbsoluteFile().getParentFile();
    }

    String[] sa = f.list(new FilenameFilter() {

      public boolean accept(File file, String s) {
        // The extension check ignores case, so ".TAB" files are listed too.
        return s.toLowerCase().endsWith(".tab");
      }
    });
    List<String> ls = new ArrayList<String>(sa.length);
    ls.addAll(Arrays.asList(sa));
    if(basename != null) {
      int ii = ls.indexOf(basename);
      // Index 0 is already first, and -1 means the name is not among the listed tables, so only a
      // later position is moved to the front.
      if(ii > 0) {
        ls.remove(ii);
        ls.add(0, basename);
      }
    }
    importer = ImportExportFactory.newImporterMapInfoRaster(ls, new FileInputFactory(f.getAbsolutePath()));

    super.openImportFile();
  }

  @Override
  protected void closeImportFile() {
    super.closeImportFile();
  }

  @Override
  protected void openExportFile() throws GraphicException {
    exporter = ImportExportFactory.newExporterMapInfoRaster(new FileWriterFactory(path), getGsi(), getImagePath());
  }

  public String getImagePath() {
    return imagePath;
  }

  public void setImagePath(String imagePath) {
    this.imagePath = imagePath;
  }

  public GraphicSourceInterface getGsi() {
    return gsi;
  }

  public void setGsi(GraphicSourceInterface gsi) {
    this.gsi = gsi;
  }
}
