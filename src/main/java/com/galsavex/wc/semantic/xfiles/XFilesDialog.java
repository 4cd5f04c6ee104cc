/*
 * Shows a four-column table of attached files and lets the user add, download, open or delete
 * rows; it works in one of two modes fixed at construction. In remote mode rows come from the
 * xfiles service for the current fact, and downloads go through saveFileToPath, which unzips
 * folders. In file-system mode rows are the children of parentFolder and loads copy local files.
 * Every constructor runs initTable and then createDialog, which fills the table through
 * updateTable before it wires the buttons; callers then call showWindow. Opening a folder row
 * shows a nested dialog in file-system mode over the extracted or local folder.
 */
package com.galsavex.wc.semantic.xfiles;

import com.galsavex.wc.jdbc.xfiles.XFilesException;
import com.galsavex.wc.kernel.xfiles.XFileDescriptor;
import com.galsavex.wc.kernel.xfiles.XFileId;
import com.galsavex.wc.kernel.xfiles.XFilesInterface;
import com.galsavex.wc.semantic.actions.XFilesAddAction;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.util.FileUtil;
import com.galsavex.wc.wcexception.WCException;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Xfiles dialog to view file list in the fact, and load, delete, open files.
 */
public class XFilesDialog extends EscapeDialog {

    /**
     * Column indices used both for the header vector in initTable and for reading cells; they must
     * match the order of values in updateTable's addRow arrays (id, date, name, folder label).
     */
    private final int ID = 0;
    private final int DATE = 1;
    private final int NAME = 2;
    private final int FOLDER = 3;
    private DefaultTableModel xfilesTableModel;
    private JTable table;
    /**
     * In remote mode updateTable reassigns this from getDescriptors on every refresh; it is null
     * in file-system mode.
     */
    private List<XFileDescriptor> descList;
    /**
     * Folder listed in file-system mode; row names are resolved against it when opening or
     * copying.
     */
    private File parentFolder;
    /**
     * Selects remote mode (false) or file-system mode (true) for listing, loading and opening, and
     * decides whether add and delete are enabled.
     */
    private boolean fromFileSystem = false;

    /**
     *
     * @param descList - list of xfiles descrioptors.
     */
    public XFilesDialog(List<XFileDescriptor> descList) {
        // No owner is passed to super, and fromFileSystem keeps its false initializer, so this
        // dialog runs in remote mode.
        this.descList = descList;
        initTable();
        createDialog();
    }

    /**
     * If descList is null, fills xfiles list from the current fact context.
     * @param frame
     * @param descList - list of xfiles descrioptors.
     */
    public XFilesDialog(Frame frame, List<XFileDescriptor> descList) {
        super(frame);
        this.descList = descList;
        // Remote mode; a null descList makes initTable fetch descriptors from the current fact
        // before the table is built.
        fromFileSystem = false;
        parentFolder = null;
        initTable();
        createDialog();
    }

    /**
     *
     * @param dialog
     * @param descList - list of xfiles descrioptors.
     */
    public XFilesDialog(Dialog dialog, List<XFileDescriptor> descList) {
        super(dialog);
        this.descList = descList;
        fromFileSystem = false;
        parentFolder = null;
        initTable();
        createDialog();
    }

    /**
     *
     * @param frame
     * @param parentFolder - folder whose content will be used by the dialog.
     */
    public XFilesDialog(Frame frame, File parentFolder) {
        super(frame);
        descList = null;
        // File-system mode: createDialog disables add and delete, and the table lists the direct
        // children of parentFolder.
        fromFileSystem = true;
        this.parentFolder = parentFolder;
        initTable();
        createDialog();
    }

    /**
     *
     * @param dialog
     * @param parentFolder - folder whose content will be used by the dialog.
     */
    public XFilesDialog(Dialog dialog, File parentFolder) {
        super(dialog);
        descList = null;
        fromFileSystem = true;
        this.parentFolder = parentFolder;
        initTable();
        createDialog();
    }

    /**
     * Loads a file or a folder into the chosen by the user folder
     * @param fid file id
     * @param name file name to save
     * @param isFolder is folder?
     * @param path path to save the specified file
     */
    private void loadFileFolder(XFileId fid, String name, boolean isFolder, String path) throws CreateException, RemoveException, XFilesException, IOException {
        // In file-system mode fid and isFolder are not passed on; copyFileToPath detects
        // directories itself from the source path.
        if (fromFileSystem == false) {
            saveFileToPath(fid, name, isFolder, path);
        } else {
            copyFileToPath(name, parentFolder.getAbsolutePath(), path);
        }
    }

    /**
     * copy file in current file system
     *
     * @param name
     * @param sourcePath
     * @param targetPath
     */
    private void copyFileToPath(String name, String sourcePath, String targetPath) throws IOException {
        // Recurses for directories; for example copying folder "a" containing "b.txt" from /src to
        // /dst creates /dst/a, then copies /src/a/b.txt to /dst/a/b.txt.
        File source = new File(sourcePath, name);
        if (source.isDirectory()) {
            File root = new File(targetPath, name);
            root.mkdirs();
            String absSourcePath = source.getAbsolutePath();
            String absTargetPath = root.getAbsolutePath();
            File[] children = source.listFiles();
            for (int i = 0; i < children.length; i++) {
                copyFileToPath(children[i].getName(), absSourcePath, absTargetPath);
            }
        } else {
            // Writes only the r bytes read on each pass, so a final partial chunk of fewer than
            // 1024 bytes is not padded.
            byte[] buffer = new byte[1024];
            FileInputStream in = new FileInputStream(source);
            FileOutputStream out = new FileOutputStream(new File(targetPath, name));
            try {
                int r;
                while ((r = in.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, r);
                }
            } finally {
                out.close();
                in.close();
            }
        }
    }

    /**
     *
     * @param is input stream
     * @param filename target file name
     * @param pathDir target directory
     * @return the written file
     */
    private File writeFile(InputStream is, String filename, File pathDir) throws IOException {
        int r;
        byte[] buffer = new byte[1024];
        // The name is checked to stay under pathDir, and missing parent folders are created
        // because the name may contain subfolders.
        File dir = resolveInside(pathDir, filename);
        dir.getParentFile().mkdirs();
        FileOutputStream fout = new FileOutputStream(dir);
        // Copies until the stream reports end of data (-1).
        while ((r = is.read(buffer, 0, buffer.length)) != -1) {
            fout.write(buffer, 0, r);
        }
        fout.close();
        return dir;
    }

    /**
     * Resolves a relative name against a base folder and makes sure the result
     * lies within that folder.
     * @param base the base folder
     * @param name the relative name
     * @return the resolved file
     * @throws java.io.IOException if the name points outside of the base folder
     */
    private File resolveInside(File base, String name) throws IOException {
        // Canonical paths resolve "." and ".." segments; for example base /tmp/x with name "../y"
        // gives /tmp/y, which is neither /tmp/x nor under "/tmp/x/", so an IOException is thrown.
        File target = new File(base, name);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Appending the separator stops a sibling such as /tmp/xy from passing the prefix test for
        // /tmp/x; a base that already ends with it, such as a filesystem root, is used unchanged.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target folder: " + name);
        }
        return target;
    }

    /**
     * Unzips input file to the specified folder.
     * @param zipfis  the file (stream) to extract
     * @param filename file name
     * @param parentFile the folder to unzip in
     * @return the folder the file was extracted
     * @throws java.io.IOException
     */
    private File unzipFile(InputStream zipfis, String filename, File parentFile) throws IOException {
        // Extracts entries directly into parentFile and returns it, unlike unzipFolder, which adds
        // a subfolder.
        int r;
        byte[] buffer = new byte[1024];
        ZipInputStream zis = new ZipInputStream(zipfis);
        ZipEntry zentry;
        while ((zentry = zis.getNextEntry()) != null) {
            // Each entry name goes through resolveInside, so an entry escaping parentFile throws
            // and ends extraction, leaving earlier entries already written.
            File targetFile = resolveInside(parentFile, zentry.getName());
            if (zentry.isDirectory()) {
                targetFile.mkdirs();
            } else {
                // Parent folders are created here because an archive need not contain separate
                // directory entries.
                targetFile.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(targetFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                // zis.read returns -1 at the end of the current entry, not at the end of the
                // archive, so each entry is copied separately.
                while ((r = zis.read(buffer, 0, buffer.length)) != -1) {
                    bos.write(buffer, 0, r);
                }
                zis.closeEntry();
                bos.flush();
                bos.close();
                zis.closeEntry();
            }
        }
        zis.close();
        return parentFile;
    }

    /**
     * Unzips input file into a subfolder named filename of the specified folder.
     * @param zipfis  the file (stream) to extract
     * @param filename folder name
     * @param parentFile the folder to unzip in
     * @return the folder the file was extracted
     * @throws java.io.IOException
     */
    private File unzipFolder(InputStream zipfis, String filename, File parentFile) throws IOException {
        int r;
        byte[] buffer = new byte[1024];
        ZipInputStream zis = new ZipInputStream(zipfis);
        ZipEntry zentry;
        // For name "docs" and parentFile /out, entry "a/b.txt" is written to /out/docs/a/b.txt,
        // and /out/docs is returned, which openFileFolder shows in a nested dialog.
        File targetFolder = new File(parentFile, filename);
        while ((zentry = zis.getNextEntry()) != null) {
            // Entries are checked against targetFolder, so they cannot land beside it in
            // parentFile.
            File targetFile = resolveInside(targetFolder, zentry.getName());
            if (zentry.isDirectory()) {
                targetFile.mkdirs();
            } else {
                targetFile.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(targetFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                while ((r = zis.read(buffer, 0, buffer.length)) != -1) {
                    bos.write(buffer, 0, r);
                }
                zis.closeEntry();
                bos.flush();
                bos.close();
                zis.closeEntry();
            }
        }
        zis.close();
        return targetFolder;
    }

    /**
     * saves file/folder to a specified folder
     * @param fid  file id
     * @param name file/folder name to save
     * @param path path to save
     * @return saved file
     */
    private File saveFileToPath(XFileId fid, String name, boolean isFolder, String path) throws CreateException, RemoveException, IOException, XFilesException {
        File result;
        // A null or empty path falls back to the relative folder "XFILES", resolved against the
        // process working directory; openFileFolder always passes null.
        if (path == null || path.equals("")) {
            path = "XFILES";
        }
        FactInternalFacade fi = Kernel.getInstance().getCurrentInternalFacade();
        // Without a current fact facade nothing is fetched and null is returned.
        if (fi == null) {
            return null;
        }
        Object bankId = fi.getBankId();
        // A service handle is obtained for the fact's bank id and closed again after the transfer.
        XFilesInterface remote = Kernel.getInstance().getSessionInstance().getXFilesRemote(bankId);
        InputStream is = remote.get(fid);
        File pathDir = new File(path);
        pathDir.mkdirs();
        // Folders arrive as a zip stream and are unpacked under a subfolder named after the row;
        // files are written as they are.
        if (isFolder == true) {
            result = unzipFolder(is, name, pathDir);
        } else {
            result = writeFile(is, name, pathDir);
        }
        // A failure to close the handle is only printed, so the already written file or folder is
        // still returned.
        try {
            Kernel.getInstance().getSessionInstance().closeXFiles(remote);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Loads a file or a folder, and opens it.
     * @param fid file id
     * @param name file name
     * @param isFolder is folder?
     */
    private void openFileFolder(XFileId fid, String name, boolean isFolder) throws CreateException, RemoveException, XFilesException, IOException {
        File curFile;
        // Remote mode downloads into the default XFILES folder first and opens that copy;
        // file-system mode uses the existing file under parentFolder.
        if (fromFileSystem == false) {
            curFile = saveFileToPath(fid, name, isFolder, null);
        } else {
            curFile = new File(parentFolder, name);
        }
        if (isFolder == true) {
            // Folders open in a nested modal dialog in file-system mode; files are handed to
            // FileUtil.execFile.
            new XFilesDialog(this, curFile).showWindow();
        } else {
            FileUtil.execFile(curFile);
        }
    }

    /**
     * Deletes a file/folder from xfiles.
     * @param fid - the file id to delete.
     */
    private void deleteFileFolder(XFileId fid) throws CreateException, RemoveException, XFilesException {
        // With no current fact facade the delete is skipped without any message.
        FactInternalFacade fi = Kernel.getInstance().getCurrentInternalFacade();
        if (fi == null) {
            return;
        }
        Object bankId = fi.getBankId();
        XFilesInterface remote = Kernel.getInstance().getSessionInstance().getXFilesRemote(bankId);
        // Removes by id only; the caller refreshes the table afterwards.
        remote.remove(fid);
        try {
            Kernel.getInstance().getSessionInstance().closeXFiles(remote);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initializes the xfiles descriptions table.
     */
    private void initTable() {
        // Fetches only in remote mode when no list was given; a failure is shown and descList
        // stays null.
        if ((descList == null) && fromFileSystem == false) {
            try {
                descList = getDescriptors();
            } catch (Exception ex) {
                Kernel.getInstance().showError(ex);
            }
        }
        
        // All cells are read-only, so a double click opens rows instead of starting an edit.
        xfilesTableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        Vector columns = new Vector();
        // setSize fills the vector with four nulls so set by index works; set on an empty vector
        // would throw.
        columns.setSize(4);
        columns.set(ID, LocaleResource.getString("dialog.xfiles.tableCols.id"));
        columns.set(DATE, LocaleResource.getString("dialog.xfiles.tableCols.date"));
        columns.set(NAME, LocaleResource.getString("dialog.xfiles.tableCols.name"));
        columns.set(FOLDER, LocaleResource.getString("dialog.xfiles.tableCols.isFolder"));
        xfilesTableModel.setColumnIdentifiers(columns);
        table = new JTable();
        table.setModel(xfilesTableModel);
        table.setShowGrid(true);
    }

    /**
     * Gets xfiles descriptions list from the current fact context
     * @return the files list.
     */
    private List<XFileDescriptor> getDescriptors() throws Exception {
        FactInternalFacade fi = Kernel.getInstance().getCurrentInternalFacade();
        // The attachment list is keyed by the fact's table id and the primary key of the current
        // record.
        Object rootValue = fi.getCurrentPkValue();
        Object bankId = fi.getBankId();
        Integer factId = fi.getFactDscr().getTableId();
        XFilesInterface remote = Kernel.getInstance().getSessionInstance().getXFilesRemote(bankId);
        List<XFileDescriptor> docs = remote.list(factId, rootValue);
        try {
            Kernel.getInstance().getSessionInstance().closeXFiles(remote);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return docs;
    }

    /**
     * Updates the xfiles descriptions table.
     */
    private void updateTable() {
        try {
            String isFile = LocaleResource.getString("dialog.xfiles.isFile");
            String isFolder = LocaleResource.getString("dialog.xfiles.isFolder");
            table.removeAll();
            // setRowCount(0) is what empties the rows before they are added again.
            xfilesTableModel.setRowCount(0);

            // Remote refresh queries the service again each time, so rows reflect adds and deletes
            // made through the buttons.
            if (fromFileSystem == false) {
                descList = getDescriptors();
                for (XFileDescriptor curDesc : descList) {
                    xfilesTableModel.addRow(new Object[]{curDesc.getFileId(), curDesc.getFileDate(), curDesc.getFileName(), curDesc.isFolder() ? isFolder : isFile});
                }
            } else {
                File[] fileList = parentFolder.listFiles();
                // Local rows all share one id of -1 because local files have no service id;
                // loading and opening in this mode go by name.
                XFileId fid = XFileId.newInstance(-1);
                for (int i = 0; i < fileList.length; i++) {
                    // The FOLDER column holds a localized label, which openFilesInTable and the
                    // load listener compare with dialog.xfiles.isFolder to recover the flag.
                    xfilesTableModel.addRow(new Object[] {fid, new java.util.Date(fileList[i].lastModified()), fileList[i].getName(), fileList[i].isDirectory() ? isFolder : isFile});
                }
            }
            table.updateUI();
        } catch (Exception ex) {
            Kernel.getInstance().showError(ex);
        }
    }

    /**
     * Opens selected file(s) in the table.
     */
    private void openFilesInTable() {
        // Each selected row is opened on its own; an error on one row is shown and the loop
        // continues with the next.
        int[] selected = table.getSelectedRows();
        for (int i = 0; i < selected.length; i++) {
            try {
                XFileId fid = (XFileId) table.getValueAt(selected[i], ID);
                boolean isFolder;
                // The folder flag is recovered from the displayed label, so the isFolder and
                // isFile texts must differ.
                if (((String) table.getValueAt(selected[i], FOLDER)).equals(LocaleResource.getString("dialog.xfiles.isFolder"))) {
                    isFolder = true;
                } else {
                    isFolder = false;
                }
                String fileName = (String) table.getValueAt(selected[i], NAME);
                openFileFolder(fid, fileName, isFolder);
            } catch (Exception ex) {
                Kernel.getInstance().showError(ex);
            }
        }
    }

    /**
     * Creates the dialog.
     */
    private void createDialog() {
        JPanel mainPane = (JPanel) getContentPane();
        Box box = new Box(BoxLayout.Y_AXIS);
        // The table is filled before the buttons are built, so pack in showWindow sizes the dialog
        // with rows present.
        updateTable();
        final JPanel buttons = new JPanel();
        JButton addFileFolder = new JButton(LocaleResource.getString("dialog.xfiles.addFileFolder"));
        JButton loadFileFolder = new JButton(LocaleResource.getString("dialog.xfiles.load"));
        JButton deleteFileFolder = new JButton(LocaleResource.getString("dialog.xfiles.delete"));
        JButton openFileFolder = new JButton(LocaleResource.getString("dialog.xfiles.open"));

        if (fromFileSystem == true) {
            addFileFolder.setEnabled(false);
            deleteFileFolder.setEnabled(false);
        }

        addFileFolder.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // The shared add action is given this dialog as its frame, and the table is
                // refreshed after the action returns.
                XFilesAddAction xa = (XFilesAddAction) Kernel.getInstance().getActionController().getXFilesAddAction();
                xa.setFrame(XFilesDialog.this);
                xa.actionPerformed(evt);
                updateTable();
            }
        });

        deleteFileFolder.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                int[] selected = table.getSelectedRows();
                // One try covers the whole loop, so the first failed delete stops the remaining
                // ones; the table is refreshed either way.
                try {
                    for (int i = 0; i < selected.length; i++) {
                        XFileId fid = (XFileId) table.getValueAt(selected[i], ID);
                        deleteFileFolder(fid);
                    }
                } catch (Exception ex) {
                    Kernel.getInstance().showError(ex);
                }
                updateTable();
            }
        });

        openFileFolder.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                openFilesInTable();
            }
        });

        loadFileFolder.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                JFileChooser chooser = new JFileChooser();
                try {
                    // The last chosen folder is kept in the user property xFilesLoadDialogPath; a
                    // WCException is ignored and the chooser keeps its default folder.
                    String lastKey = Kernel.getInstance().getSessionInstance().getUserProperty("xFilesLoadDialogPath", null);
                    if (lastKey != null) {
                        chooser.setCurrentDirectory(new File(lastKey));
                    }
                } catch (WCException wce) {
                }
                chooser.setDialogTitle(LocaleResource.getString("dialogTitle.chooseFilesForLoad"));
                // Only directories can be chosen; the chosen folder is the target for every
                // selected row.
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                if (chooser.showDialog(XFilesDialog.this, LocaleResource.getString("button.select")) == JFileChooser.APPROVE_OPTION) {
                    try {
                        Kernel.getInstance().getSessionInstance().setUserProperty("xFilesLoadDialogPath", chooser.getSelectedFile().getAbsolutePath());
                    } catch (WCException wce) {
                    }
                    String path = chooser.getSelectedFile().getAbsolutePath();
                    int[] selected = table.getSelectedRows();
                    // Each row has its own try, so one failed load is shown without stopping the
                    // others.
                    for (int i = 0; i < selected.length; i++) {
                        try {
                            boolean isFolder;
                            if (((String) table.getValueAt(selected[i], FOLDER)).equals(LocaleResource.getString("dialog.xfiles.isFolder"))) {
                                isFolder = true;
                            } else {
                                isFolder = false;
                            }
                            String fileName = (String) table.getValueAt(selected[i], NAME);
                            loadFileFolder((XFileId) table.getValueAt(selected[i], ID), fileName, isFolder, path);
                        } catch (Exception ex) {
                            Kernel.getInstance().showError(ex);
                        }
                    }
                }
            }
        });

        buttons.add(addFileFolder);
        buttons.add(loadFileFolder);
        buttons.add(openFileFolder);
        buttons.add(deleteFileFolder);

        final JPanel close = new JPanel();
        close.setLayout(new FlowLayout());
        final JButton closeButton = new JButton(LocaleResource.getString("dialog.xfiles.close"));
        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                escapeAction();
            }
        });
        close.add(closeButton);
        close.setBounds(closeButton.getBounds());

        box.add(new JScrollPane(table));
        box.add(buttons);
        box.add(close);
        mainPane.add(box);


        // A double click opens every selected row, not only the row that was clicked.
        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() >= 2) {
                    openFilesInTable();
                }
            }
        });
    }

    /**
     * Shows the dialog window with specified title.
     */
    public void showWindow() {
        Toolkit t = Toolkit.getDefaultToolkit();

        this.pack();
        // Centers the dialog; a 1920x1080 screen and a 400x300 dialog give the location (760,
        // 390).
        this.setLocation((int) t.getScreenSize().getWidth() / 2 - this.getWidth() / 2, (int) t.getScreenSize().getHeight() / 2 - this.getHeight() / 2);
        this.setTitle(LocaleResource.getString("menu.data.xfilesDialog"));
        // Being modal, setVisible blocks the caller until escapeAction or the close button hides
        // the dialog.
        setModal(true);
        this.setVisible(true);
    }

    /**
     * Handles the closing window event.
     */
    public void escapeAction() {
        // Hides the dialog without disposing it.
        this.setVisible(false);
    }
}
