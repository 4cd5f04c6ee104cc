/*
 * Keeps the files attached to table records as folders on disk: one numbered folder per item holds
 * its content and a properties descriptor, and ids come from one counter file at the root. The
 * constructor resolves the root, table folder and trash from the bank and records their state in
 * the shared settings info. Every operation then passes checkInit or itemDir, which refuse when
 * setup failed or the id has no descriptor. Adding creates the folder and descriptor first and
 * fills the content afterwards, from a text value or through a tracked stream whose close records
 * the last added descriptor. Replacing, recoding and removing first move the old content to the
 * trash when one is set, and cleanUp closes streams a caller left open.
 */
package com.galsavex.wc.jdbc.xfiles;

import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.xfiles.XFileDescriptor;
import com.galsavex.wc.kernel.xfiles.XFileId;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.securitymodel.XFilesSettingsInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Store of the files attached to the records of one table, in folders: the bank parameter
 * XFILES_root names the root, the table has its folder ROOT/TABLE, and each file (or folder,
 * kept as the stream it came in) its own folder ROOT/TABLE/ID holding "content" and
 * "descriptor.properties" (record, name, folder flag). Ids come from ROOT/TABLE/.lastid. Replaced
 * and removed content goes to the folder named by XFILES_trash when it is set.
 */
public class XFilesImpl implements XFilesStoreInterface {
    private static final String CONTENT = "content";
    private static final String DESCRIPTOR = "descriptor.properties";
    private static final String LAST_ID = ".lastid";
    private static final String PK = "pk";
    private static final String NAME = "name";
    private static final String FOLDER = "folder";
    private static final String LINK = "link";

    private final Object tableId;
    private final XFilesSettingsInfo info;
    /**
     * Set by the constructor on every path that records no initError, so code behind checkInit can
     * use it.
     */
    private File tableDir;
    /**
     * Null when no trash is configured; replaced content is then overwritten and removed content
     * deleted.
     */
    private File trashDir;
    /**
     * Set once an added item is complete: at once for a text add, and only when its stream closes
     * for a stream add. Each later add overwrites it.
     */
    private XFileDescriptor lastAdded;
    /**
     * Content streams not yet closed; each one removes itself on close, and cleanUp closes the
     * rest.
     */
    private final List<OutputStream> open = new ArrayList<OutputStream>();

    /**
     * Reads the settings of the bank into info; a store whose root is not set or not readable
     * has info.initError and refuses every operation.
     */
    public XFilesImpl(SessionInstanceInterface si, Object bankId, Object tableId, XFilesSettingsInfo info) throws XFilesException {
        this.tableId = tableId;
        this.info = info;
        String root;
        String trash;
        String tableName;
        try {
            MetaModelManager mmm = si.getMetaModelManager(bankId);
            BankValue bank = BankValue.getBank(bankId, mmm);
            if (bank == null) {
                throw new XFilesException("Bank " + bankId, XFilesErrors.XFILES_ERROR);
            }
            root = bank.getProperty(BankParamConstant.CpsXFilesRoot.getParamName(), null);
            trash = bank.getProperty(BankParamConstant.CpsXFilesTrash.getParamName(), null);
            tableName = TableValue.getTable(tableId, mmm).getName();
        } catch (XFilesException e) {
            // The XFilesException for a missing bank passes through unchanged; any other failure,
            // such as an unknown table, is wrapped.
            throw e;
        } catch (Exception e) {
            throw new XFilesException(XFilesErrors.XFILES_ERROR, e);
        }
        info.xdata = false;
        // A missing or blank root is recorded rather than thrown, so getInfo still reports the
        // settings and each later operation fails in checkInit with NOT_ROOT.
        if (root == null || root.trim().isEmpty()) {
            info.initError = BankParamConstant.CpsXFilesRoot.getParamName() + " is not set";
            return;
        }
        File rootDir = new File(root.trim());
        info.pathReadable = rootDir.isDirectory() && rootDir.canRead();
        info.pathWritable = info.pathReadable && rootDir.canWrite();
        if (!info.pathReadable) {
            info.initError = rootDir + " is not a readable folder";
            return;
        }
        tableDir = new File(rootDir, tableName);
        // The table folder need not exist yet; nextId creates it on the first add.
        info.tablePathSet = tableDir.isDirectory();
        if (trash != null && !trash.trim().isEmpty()) {
            trashDir = new File(trash.trim());
            // The trash folder is kept even when this check fails; its state shows only in
            // trashPathWritable.
            info.trashPathWritable = trashDir.isDirectory() && trashDir.canWrite();
        }
    }

    /**
     * The table whose files hold the id (ids are unique in the bank's root), null when none does.
     */
    @Nullable
    public static Object findTableId(SessionInstanceInterface si, Object bankId, XFileId id) throws XFilesException {
        try {
            MetaModelManager mmm = si.getMetaModelManager(bankId);
            BankValue bank = BankValue.getBank(bankId, mmm);
            String root = bank == null ? null : bank.getProperty(BankParamConstant.CpsXFilesRoot.getParamName(), null);
            // Every subfolder of the root is treated as a table folder and probed for
            // ID/descriptor.properties. The first match wins, and its folder name is looked up as
            // a table name.
            File[] tables = root == null ? null : new File(root.trim()).listFiles();
            if (tables != null) {
                for (File table : tables) {
                    if (new File(new File(table, Integer.toString(id.getIntValue())), DESCRIPTOR).isFile()) {
                        TableValue tv = TableValue.getTableByName(table.getName(), mmm);
                        return tv == null ? null : tv.getObjectId();
                    }
                }
            }
            return null;
        } catch (Exception e) {
            throw new XFilesException(XFilesErrors.XFILES_ERROR, e);
        }
    }

    public XFilesSettingsInfo getInfo() throws XFilesException {
        return info;
    }

    private void checkInit() throws XFilesException {
        if (info.initError != null) {
            throw new XFilesException(XFilesErrors.NOT_ROOT, info.initError);
        }
    }

    private File itemDir(XFileId id) throws XFilesException {
        checkInit();
        File dir = new File(tableDir, Integer.toString(id.getIntValue()));
        // An item exists exactly when its folder holds a descriptor, so a folder left without one,
        // as after a failed descriptor write, counts as no file.
        if (!new File(dir, DESCRIPTOR).isFile()) {
            throw new XFilesException(XFilesErrors.NOT_FILE_ID, "File " + id.getIntValue() + " of table " + tableId);
        }
        return dir;
    }

    /**
     * Descriptors are read and written as UTF-8 through a Reader and a Writer, so names outside
     * Latin-1 are stored as they are rather than escaped.
     */
    private static Properties readDescriptor(File dir) throws IOException {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dir, DESCRIPTOR)), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    private static void writeDescriptor(File dir, Properties p) throws IOException {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, DESCRIPTOR)), StandardCharsets.UTF_8)) {
            p.store(w, null);
        }
    }

    private XFileDescriptor descriptor(File dir) throws IOException {
        Properties p = readDescriptor(dir);
        // The id is the folder name, so a non-numeric folder that has a descriptor throws
        // NumberFormatException. The date is the content's last change, or the epoch when there is
        // no content file, since File.lastModified then gives 0.
        return new XFileDescriptor(XFileId.newInstance(Integer.parseInt(dir.getName())), tableId, p.getProperty(PK),
                p.getProperty(NAME), Boolean.parseBoolean(p.getProperty(FOLDER)), new Date(new File(dir, CONTENT).lastModified()));
    }

    /**
     * The next id of the table, under a file lock so that two stores never give the same id.
     */
    private int nextId() throws IOException {
        // The table folder is created on first use, and the info is updated to report it as
        // present.
        if (!tableDir.isDirectory() && !tableDir.mkdirs()) {
            throw new IOException("Can not make " + tableDir);
        }
        info.tablePathSet = true;
        // One counter for the whole root, so an id names one file of the bank whatever its table.
        synchronized (XFilesImpl.class) {
            try (RandomAccessFile f = new RandomAccessFile(new File(tableDir.getParentFile(), LAST_ID), "rw");
                 FileLock ignored = f.getChannel().lock()) {
                // An empty counter file counts as 0, so the first id is 1; with 41 stored, 42 is
                // written back and returned.
                String last = f.length() == 0 ? "0" : f.readLine().trim();
                int id = Integer.parseInt(last) + 1;
                // Truncating also moves the file offset back to 0, so the new number replaces the
                // old one instead of following it.
                f.setLength(0);
                f.writeBytes(Integer.toString(id));
                return id;
            }
        }
    }

    private File newItem(XFileDescriptor descriptor, boolean link) throws XFilesException {
        checkInit();
        try {
            File dir = new File(tableDir, Integer.toString(nextId()));
            if (!dir.mkdir()) {
                throw new IOException("Can not make " + dir);
            }
            Properties p = new Properties();
            // The key is stored as text, and list later matches it against String.valueOf of the
            // owner id; a null key is stored as the word null.
            p.setProperty(PK, String.valueOf(descriptor.getPkValue()));
            p.setProperty(NAME, descriptor.getFileName());
            p.setProperty(FOLDER, Boolean.toString(descriptor.isFolder()));
            // Text adds are marked as links, stream adds are not.
            p.setProperty(LINK, Boolean.toString(link));
            writeDescriptor(dir, p);
            return dir;
        } catch (IOException e) {
            throw new XFilesException(descriptor.isFolder() ? XFilesErrors.ADD_FOLDER_ERROR : XFilesErrors.ADD_FILE_ERROR, e);
        }
    }

    /**
     * A stream to the content of an item; the descriptor of an added item is known once it is
     * closed.
     */
    private OutputStream contentStream(final File dir, final boolean added, int error) throws XFilesException {
        try {
            // Opening the content truncates any existing content, which is why replace moves it to
            // the trash first.
            OutputStream os = new FilterOutputStream(new FileOutputStream(new File(dir, CONTENT))) {
                // Passing whole arrays on avoids FilterOutputStream's default of writing them one
                // byte at a time.
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    super.close();
                    // The stream leaves the open list on close, so cleanUp does not close it
                    // again.
                    open.remove(this);
                    if (added) {
                        // The descriptor is read only after the content is closed, so its date
                        // reflects the written content.
                        lastAdded = descriptor(dir);
                    }
                }
            };
            open.add(os);
            return os;
        } catch (IOException e) {
            throw new XFilesException(error, e);
        }
    }

    public OutputStream add(@NotNull XFileDescriptor descriptor) throws XFilesException {
        // The folder and descriptor exist before any content is written, so list already shows the
        // item while the stream is open; getLastAddedDescriptor returns it only after close.
        File dir = newItem(descriptor, false);
        return contentStream(dir, true, descriptor.isFolder() ? XFilesErrors.ADD_FOLDER_ERROR : XFilesErrors.ADD_FILE_ERROR);
    }

    public void add(@NotNull XFileDescriptor descriptor, String value) throws XFilesException {
        // The value becomes the UTF-8 content of a link item, and the descriptor is available at
        // once; a null value leaves an empty content file.
        File dir = newItem(descriptor, true);
        writeText(dir, value, XFilesErrors.ADD_FILE_ERROR);
        try {
            lastAdded = descriptor(dir);
        } catch (IOException e) {
            throw new XFilesException(XFilesErrors.ADD_FILE_ERROR, e);
        }
    }

    private void writeText(File dir, String value, int error) throws XFilesException {
        try (OutputStream os = new FileOutputStream(new File(dir, CONTENT))) {
            os.write(value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new XFilesException(error, e);
        }
    }

    public XFileDescriptor getLastAddedDescriptor() throws XFilesException {
        return lastAdded;
    }

    /**
     * Moves the content of an item to the trash, as ID_NAME, when the trash is set.
     */
    private void toTrash(File dir, int error) throws XFilesException {
        File content = new File(dir, CONTENT);
        // With no trash, or no content yet, nothing is moved and the caller overwrites or deletes
        // in place.
        if (trashDir == null || !content.isFile()) {
            return;
        }
        try {
            Properties p = readDescriptor(dir);
            // The trash name is ID_MILLIS_NAME and keeps only the last path part of the name: item
            // 7 named docs/a.txt goes to 7_<millis>_a.txt, so successive versions of one item get
            // different names unless they are moved within the same millisecond.
            File target = new File(trashDir, dir.getName() + "_" + System.currentTimeMillis() + "_" + new File(p.getProperty(NAME)).getName());
            if (!content.renameTo(target)) {
                throw new IOException("Can not move " + content + " to " + target);
            }
        } catch (IOException e) {
            throw new XFilesException(error, e);
        }
    }

    public OutputStream replace(@NotNull XFileId id) throws XFilesException {
        File dir = itemDir(id);
        // Old content goes to the trash before the stream truncates it; passing false keeps a
        // replace from touching lastAdded.
        toTrash(dir, XFilesErrors.REPLACE_FILE_ERROR);
        return contentStream(dir, false, XFilesErrors.REPLACE_FILE_ERROR);
    }

    public void replace(@NotNull XFileId id, String value) throws XFilesException {
        File dir = itemDir(id);
        toTrash(dir, XFilesErrors.REPLACE_FILE_ERROR);
        writeText(dir, value, XFilesErrors.REPLACE_FILE_ERROR);
    }

    public void remove(@NotNull XFileId id) throws XFilesException {
        File dir = itemDir(id);
        toTrash(dir, XFilesErrors.REMOVE_ERROR);
        // Files directly in the folder are deleted first, then the folder itself; the first failed
        // delete stops the removal with REMOVE_ERROR.
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (!f.delete()) {
                throw new XFilesException(XFilesErrors.REMOVE_ERROR, "Can not delete " + f);
            }
        }
        if (!dir.delete()) {
            throw new XFilesException(XFilesErrors.REMOVE_ERROR, "Can not delete " + dir);
        }
    }

    /**
     * Recodes a text file.
     *
     * @param props "from" - name of the charset the file is in, "to" - of the charset to write it
     *              in (UTF-8 when not given).
     */
    public XFileDescriptor changeClss(@NotNull XFileId id, Map<Object, Object> props) throws XFilesException {
        File dir = itemDir(id);
        Object from = props == null ? null : props.get("from");
        Object to = props == null ? null : props.get("to");
        // Without a source charset nothing is changed, and a null props map ends here too.
        if (from == null) {
            throw new XFilesException(XFilesErrors.REPLACE_FILE_ERROR, "The charset of the file (from) is not given");
        }
        try {
            // The whole content is read into memory, decoded with from and encoded with to: the
            // ISO-8859-1 byte E9 becomes é, and then the two UTF-8 bytes C3 A9.
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = new FileInputStream(new File(dir, CONTENT))) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    text.write(buf, 0, n);
                }
            }
            String s = new String(text.toByteArray(), Charset.forName(from.toString()));
            byte[] recoded = s.getBytes(to == null ? StandardCharsets.UTF_8 : Charset.forName(to.toString()));
            // The old content goes to the trash only after decoding and encoding have succeeded,
            // so an unknown charset name leaves the item untouched and surfaces as
            // REPLACE_FILE_ERROR.
            toTrash(dir, XFilesErrors.REPLACE_FILE_ERROR);
            try (OutputStream os = new FileOutputStream(new File(dir, CONTENT))) {
                os.write(recoded);
            }
            return descriptor(dir);
        } catch (IOException | IllegalArgumentException e) {
            throw new XFilesException(XFilesErrors.REPLACE_FILE_ERROR, e);
        }
    }

    @NotNull
    public InputStream get(@NotNull XFileId id) throws XFilesException {
        try {
            // An XFilesException from itemDir passes through; the caller owns the returned stream
            // and must close it.
            return new FileInputStream(new File(itemDir(id), CONTENT));
        } catch (IOException e) {
            throw new XFilesException(XFilesErrors.GET_ERROR, e);
        }
    }

    @NotNull
    public List<XFileDescriptor> list(@NotNull Object symbolOwnerId) throws XFilesException {
        return list(symbolOwnerId, null);
    }

    /**
     * @param props "name" - only the files of that name, "folder" (Boolean) - only folders or
     *              only files.
     */
    public List<XFileDescriptor> list(@NotNull Object symbolOwnerId, @Nullable Map<Object, Object> props) throws XFilesException {
        checkInit();
        // Only subfolders are scanned, since the id counter sits at the root. listFiles gives null
        // while the table folder does not yet exist, before the first add.
        File[] dirs = tableDir.listFiles(File::isDirectory);
        if (dirs == null) {
            return Collections.emptyList();
        }
        List<XFileDescriptor> result = new ArrayList<XFileDescriptor>();
        try {
            for (File dir : dirs) {
                if (!new File(dir, DESCRIPTOR).isFile()) {
                    continue;
                }
                XFileDescriptor d = descriptor(dir);
                // The owner matches by text, so an Integer 15 matches a key stored as "15".
                if (!String.valueOf(symbolOwnerId).equals(d.getPkValue())) {
                    continue;
                }
                if (props != null && props.get(NAME) != null && !props.get(NAME).equals(d.getFileName())) {
                    continue;
                }
                // The folder filter is compared with equals against a boxed boolean, so it must be
                // a Boolean: the string "true" matches nothing.
                if (props != null && props.get(FOLDER) != null && !props.get(FOLDER).equals(d.isFolder())) {
                    continue;
                }
                result.add(d);
            }
        } catch (IOException | NumberFormatException e) {
            throw new XFilesException(XFilesErrors.LIST_ERROR, e);
        }
        // Results are sorted by numeric id because listFiles gives no order; ids 10, 9, 2 come out
        // as 2, 9, 10, not in the text order 10, 2, 9.
        result.sort((a, b) -> Integer.compare(a.getFileId().getIntValue(), b.getFileId().getIntValue()));
        return result;
    }

    public XFileDescriptor getDescriptor(@NotNull XFileId id) throws XFilesException {
        try {
            return descriptor(itemDir(id));
        } catch (IOException e) {
            throw new XFilesException(XFilesErrors.LIST_ERROR, e);
        }
    }

    /**
     * Changes the name and the folder flag of a file; its record and id stay.
     */
    public void changeDescriptor(@NotNull XFileDescriptor descriptor) throws XFilesException {
        File dir = itemDir(descriptor.getFileId());
        try {
            // The existing descriptor is read first and only two keys are set, so the stored
            // record key and link flag are kept.
            Properties p = readDescriptor(dir);
            p.setProperty(NAME, descriptor.getFileName());
            p.setProperty(FOLDER, Boolean.toString(descriptor.isFolder()));
            writeDescriptor(dir, p);
        } catch (IOException e) {
            throw new XFilesException(XFilesErrors.REPLACE_FILE_ERROR, e);
        }
    }

    /**
     * The store opens no beans.
     */
    public List getUsedBeans() {
        return Collections.emptyList();
    }

    /**
     * Closes the content streams left open.
     */
    public void cleanUp() {
        // A copy is iterated because each close removes its stream from open; the final clear
        // drops any stream whose close failed.
        for (OutputStream os : new ArrayList<OutputStream>(open)) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        open.clear();
    }
}
