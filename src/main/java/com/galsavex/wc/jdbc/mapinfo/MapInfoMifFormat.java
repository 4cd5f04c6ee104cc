/*
 * Exports graphic objects as MapInfo MIF text. MitabConnector first writes a MIF/MID pair into a
 * temporary directory, then both files are copied into the caller's writer and deleted. The output
 * holds the MIF lines first, then a #mid_file# marker, then the MID lines, and each copied line
 * ends with CRLF.
 */
package com.galsavex.wc.jdbc.mapinfo;

import com.galsavex.wc.jdbc.importexport.temp.Format;
import com.galsavex.wc.jdbc.importexport.temp.ImportExportObject;
import com.galsavex.wc.jdbc.importexport.temp.ImportExportSet;
import com.galsavex.wc.util.format.DateTimeFormat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * MapInfo mif export/import format.
 *
 */

public class MapInfoMifFormat extends Format {
    public MapInfoMifFormat() {
        name = "MapInfo MIF";
        fileExt = "mif";
    }


    protected void write(final BufferedWriter p_writer, final ImportExportSet p_objects) throws Exception {
        // Only the graphic object of each import/export object is passed on, in the same order as
        // the set.
        final ArrayList l_graphicObjects = new ArrayList(p_objects.getObjects().size());

        for (int i = 0; i < p_objects.getObjects().size(); i++)
            l_graphicObjects.add(p_objects.getObjects().get(i).getGo());

        // A timestamp in the temporary file name keeps exports started at different moments apart.
        final Date date = new Date(System.currentTimeMillis());
        final DateTimeFormat format = new DateTimeFormat(Locale.ENGLISH);
        final String l_dateTime = format.format(date);

        // The server's temp directory property is used first, and java.io.tmpdir is the fallback
        // when it is unset.
        String l_tempPath = System.getProperty("jboss.server.temp.dir");  //правильная временная папка
        if (l_tempPath == null) l_tempPath = System.getProperty("java.io.tmpdir");

        final String l_mifPath = l_tempPath + File.separator + "export" + l_dateTime + ".mif";
        File l_mifFile = AccessController.doPrivileged(new PrivilegedExceptionAction<File>() {
            public File run() throws FileNotFoundException {
               return new File(l_mifPath);
            }
        });

        // The MID path is the MIF path with its last character replaced, so .../export<stamp>.mif
        // becomes .../export<stamp>.mid.
        final String l_midPath = l_mifFile.getAbsolutePath().substring(0, l_mifFile.getAbsolutePath().length() - 1) + 'd';
        File l_midFile = AccessController.doPrivileged(new PrivilegedExceptionAction<File>() {
            public File run() throws FileNotFoundException {
               return  new File(l_midPath);
            }
        });

        // This call must come before both readers are opened, because they read the files it
        // writes.
        MitabConnector.saveObjects(l_mifFile.getAbsolutePath(), l_graphicObjects, 1);


        final BufferedReader l_mifReader = new BufferedReader(new FileReader(l_mifFile.getAbsolutePath()));
        String l_line = null;

        do {
            l_line = l_mifReader.readLine();
            if (l_line != null)
                p_writer.write(l_line + "\r\n");
        } while (l_line != null);

        l_mifReader.close();

        //MID file processing
        p_writer.write("#mid_file#");

        // No line break is written after the marker, so the first MID line follows it on the same
        // output line.
        final BufferedReader l_midReader = new BufferedReader(new FileReader(l_midFile.getAbsolutePath()));

        do {
            l_line = l_midReader.readLine();
            if (l_line != null)
                p_writer.write(l_line + "\r\n");
        } while (l_line != null);

        l_midReader.close();

        // Both temporary files are removed only after their content has been copied to p_writer.
        l_mifFile.delete();
        l_midFile.delete();
    }


    protected ImportExportSet read(final InputStream p_in) throws Exception {   //not implemented
        return null;
    }
}
