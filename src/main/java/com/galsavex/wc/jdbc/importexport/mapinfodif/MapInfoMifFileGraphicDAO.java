/*
 * Opens the paired MapInfo MIF and MID files of one table, given the path of either one, and hands
 * their readers or output streams to the DIF importer or exporter. The path and the importer and
 * exporter fields come from the superclass. The open methods here create the streams, and the
 * matching close methods release them after the superclass close has run.
 */
package com.galsavex.wc.jdbc.importexport.mapinfodif;

import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.jdbc.importexport.FileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.ImportExportFactory;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class MapInfoMifFileGraphicDAO extends FileGraphicDAO {

    /**
     * These stay null until the matching open method runs, so the close methods check for null
     * before closing.
     */
    FileReader mid = null;
    FileReader mif = null;
    FileOutputStream mid_os = null;
    FileOutputStream mif_os = null;

    @Override
    protected void openImportFile() throws GraphicException {
        try {
            // The sibling name is formed by replacing the last character: "plan.mid" gives
            // "plan.mif", and "plan.mif" gives "plan.mid".
            if (path.endsWith("mid")) { // открыть и mif, и mid файл
                mid = new FileReader(path);
                mif = new FileReader(path.substring(0, path.length() - 1) + 'f');
            } else {
                mif = new FileReader(path);
                mid = new FileReader(path.substring(0, path.length() - 1) + 'd');
            }

        } catch (FileNotFoundException e) {
            // If either file of the pair is missing, the whole open fails with code 2056.
            throw new GraphicException(2056);
        }
        importer = ImportExportFactory.newImporterMapInfoDIF(mid, mif);
        super.openImportFile();
    }

    @Override
    protected void closeImportFile() {
        super.closeImportFile();

        // One try covers both closes, so an IOException from mid skips closing mif; the exception
        // is only printed.
        try {
            if (mid != null) {

                mid.close();
            }

            if (mif != null) {

                mif.close();
            }
        } catch (IOException e) {
            e.printStackTrace();

        }

    }

    @Override
    protected void openExportFile() throws GraphicException {
        try {
            if (path.endsWith("mid")) { // записать и mif, и mid файл
                mid_os = new FileOutputStream(path);
                mif_os = new FileOutputStream(path.substring(0, path.length() - 1) + 'f');
            } else {
                mif_os = new FileOutputStream(path);
                mid_os = new FileOutputStream(path.substring(0, path.length() - 1) + 'd');
            }

        } catch (FileNotFoundException e) {
            throw new GraphicException(2056);
        }
        exporter = new ExporterMapInfoDIF();
        ((ExporterMapInfoDIF) exporter).init(new OutputStreamWriter(mid_os), new OutputStreamWriter(mif_os), true);
    }

    @Override
    protected void closeExportFile() throws GraphicException {
        try {
            super.closeExportFile();
        } finally {
            // Both streams are closed in finally, even when the superclass close throws; a close
            // error is only printed.
            if (mif_os != null)
                try {
                    mif_os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (mid_os != null)
                try {
                    mid_os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
