/*
 * Extension-based filters for Swing file choosers, plus ready-made instances for the file types
 * named in their descriptions. A filter matches a file when its extension equals one of its list,
 * ignoring case. It also builds a chooser description from its list and can append the first
 * listed extension to a chosen name.
 */
package com.galsavex.wc.swing;

import com.galsavex.wc.util.FileUtil;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public interface FileFilters {

    class ExtensionFileFilter extends FileFilter {
        private String[] exts;
        private String desc;
        
        public ExtensionFileFilter(String desc, String... exts) {
            this.exts = exts;
            this.desc = desc;
        }
        
        @Override
        public boolean accept(File file) {
            // Anything that is not a plain file, such as a directory, is accepted so the chooser
            // can still open folders.
            if (!file.isFile())
                return true;
            String ext = FileUtil.extractFileExtension(file.toString());
            for (int i = 0; i < exts.length; i++) {
                if (ext.equalsIgnoreCase(exts[i]))
                    return true;
            }
            return false;
        }
        
        @Override
        public String getDescription() {
            // Needs at least one extension; imageJpgFilter gives "JPEG (*.jpg, *.jpeg)" and
            // textFilter gives "Text files (*.txt)".
            StringBuilder descBuf = new StringBuilder( desc + " (*." + exts[0] );
            for (int i = 1; i < exts.length; i++)
                descBuf.append(", *.").append(exts[i]);
            descBuf.append(')');
            return descBuf.toString();
        }
        
        public File appendExtension(File file) {
            String fileStr = file.toString();
            String ext = FileUtil.extractFileExtension(fileStr);
            for (int i = 0; i < exts.length; i++) {
                if (ext.equalsIgnoreCase(exts[i]))
                    return file;
            }
            // A file whose extension is already in the list, in any case, is returned unchanged;
            // otherwise the first extension is added, so xmlFilter turns a name into name.xml.
            return new File(fileStr + '.' + exts[0]);
        }
        
        public String[] getExtensions() {
            // Returns the filter's own array, so changing it changes what the filter accepts.
            return exts;
        }
    }

    FileFilter 
        xmlFilter = new ExtensionFileFilter("XML files", "xml"),
        lrpFilter = new ExtensionFileFilter("LRP files", "lrp", "zip"),
        allLogicFilter = new ExtensionFileFilter("LogicReports files", "lrp", "zip", "xml"),

        imageFilter = new ExtensionFileFilter("Image files", "bmp", "jpg", "jpeg", "gif", "png", "tif", "tiff"),
        imageBmpFilter = new ExtensionFileFilter("Bitmap", "bmp"),
        imageJpgFilter = new ExtensionFileFilter("JPEG", "jpg", "jpeg"),
        imageGifFilter = new ExtensionFileFilter("GIF", "gif"),
        imagePngFilter = new ExtensionFileFilter("PNG", "png"),
        imageTifFilter = new ExtensionFileFilter("TIFF", "tif", "tiff"),
        textFilter = new ExtensionFileFilter("Text files", "txt"),
        xlsFilter = new ExtensionFileFilter("Excel files", "xls");
}
