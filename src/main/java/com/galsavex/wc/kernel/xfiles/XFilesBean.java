/*
 * A stateful EJB that guards a file store for one table of a bank, or for the whole bank when it
 * is created without a table. The store is built lazily by getXFiles, which also asks the table
 * for any read, create, edit or delete rights the settings lack. Every file operation first checks
 * one of those rights and then delegates to the store. A bank-wide bean rebinds to the table that
 * holds a given file, which drops the old store. For remote callers, streams are wrapped in RMIIO
 * streams. create must run before any other call.
 */
package com.galsavex.wc.kernel.xfiles;

import com.galsavex.wc.jdbc.xfiles.XFilesException;
import com.galsavex.wc.jdbc.xfiles.XFilesErrors;
import com.galsavex.wc.jdbc.xfiles.XFilesImpl;
import com.galsavex.wc.jdbc.xfiles.XFilesStoreInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.securitymodel.XFilesSettingsInfo;
import com.galsavex.wc.wcexception.CommonErrors;
import com.healthmarketscience.rmiio.GZIPRemoteOutputStream;
import com.healthmarketscience.rmiio.RemoteOutputStream;
import com.healthmarketscience.rmiio.RemoteOutputStreamMonitor;
import com.healthmarketscience.rmiio.RemoteOutputStreamServer;
import com.healthmarketscience.rmiio.SerializableInputStream;
import com.healthmarketscience.rmiio.SerializableOutputStream;
import com.healthmarketscience.rmiio.SimpleRemoteOutputStream;

import java.util.Objects;
import java.util.Date;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.CreateException;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;

import org.jboss.annotation.ejb.AspectDomain;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.ejb.SerializedConcurrentAccess;
import org.jboss.annotation.security.SecurityDomain;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * XFiles EJB implementation
 *
 * Operations:
 * 1. Create.
 * 2. Work.
 * 3. CleanUp.
 * 4. Remove.
 */
@Stateful
@SerializedConcurrentAccess
@Remote(XFilesEjbRemoteInterface.class)
@RemoteBinding(jndiBinding = "GEE_EJB3Beans/XFiles/remote", clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3")
@Local(XFilesEjbLocalInterface.class)
@LocalBinding(jndiBinding = "GEE_EJB3Beans/XFiles/local")
@SecurityDomain("galsavex")
@RolesAllowed("geeuser")
@AspectDomain("LongPassivation Stateful Bean")
public class XFilesBean implements XFilesEjbInterface {
    /**
     * Injected by the container; used only to look up the bean's own remote and local business
     * proxies.
     */
    @Resource private SessionContext sessionContext;

    private SessionInstanceInterface si;
    private Object bankId;
    private Object tableId;
    /**
     * Fixed at create time; when true, tableId changes over the bean's life through bindTable.
     */
    private boolean bankWide;
    private boolean remote;
    /**
     * Being transient, the store is not serialized with the bean; getXFiles rebuilds it whenever
     * this is null.
     */
    private transient XFilesStoreInterface xfiles;

    @Override
    public void create(SessionInstanceInterface  si, Object bankId, Object tableId, boolean remote) throws CreateException {
        this.si = si;
        this.bankId = bankId;
        this.tableId = tableId;
        this.bankWide = tableId == null;
        this.remote = remote;
        try {
            // A bean of the whole bank (no table) binds to a table on its first call.
            if (tableId != null)
                getXFiles();
        } catch (XFilesException e) {
            // The XFilesException is attached with initCause, so callers can reach the original
            // error through getCause.
            CreateException createException = new CreateException();
            createException.initCause(e);
            throw createException;
        }
    }

    @Override
    @RolesAllowed({"geeuser", "geeanonymous"})
    public void cleanUp() {
        // The store stays assigned after cleanUp; only bindTable clears it.
        if (xfiles != null)
            xfiles.cleanUp();
    }

    @Override
    @Remove
    @RolesAllowed({"geeuser", "geeanonymous"})
    public void remove() {
    }

    /**
     * Returns the container proxy for the remote business interface, cast to the interface shared
     * by both views.
     */
    public XFilesEjbInterface getRemoteObject() {
        return (XFilesEjbInterface) sessionContext.getBusinessObject(XFilesEjbRemoteInterface.class);
    }

    public XFilesEjbInterface getLocalObject() {
        return (XFilesEjbInterface) sessionContext.getBusinessObject(XFilesEjbLocalInterface.class);
    }

    /**
     * The XFilesImpl constructor fills info, and the rights lookup runs only when it reports no
     * initError. Because && binds tighter than ||, delete needs xdata, or a writable path plus
     * either no table path or a writable trash path. Example: xdata false, pathWritable true,
     * tablePathSet true, trashPathWritable false makes writeAllowed false, so the delete right is
     * never requested.
     */
    private XFilesStoreInterface getXFiles() throws XFilesException {
        if (xfiles == null) {
            XFilesSettingsInfo  info = new XFilesSettingsInfo();
            xfiles = new XFilesImpl(si, bankId, tableId, info);
            if(info.initError == null) {
                boolean readAllowed  = info.xdata || info.pathReadable;
                boolean editAllowed  = info.xdata || info.pathWritable;
                boolean writeAllowed = info.xdata || info.pathWritable
                                                     && (!info.tablePathSet || info.trashPathWritable);
                // Rights missing from the settings are requested from the table: read, create, edit, delete.
                int rights = 0;
                // Example: readAllowed with canRead false, editAllowed with canCreate true and
                // canEdit false gives rights = 0x100000 | 0x200000 = 0x300000.
                if(readAllowed && !info.canRead)
                    rights |= 0x100000;
                if(editAllowed && !info.canCreate)
                    rights |= 0x400000;
                if(editAllowed && !info.canEdit)
                    rights |= 0x200000;
                if(writeAllowed && !info.canDelete)
                    rights |= 0x800000;
                if(rights != 0) {
                    int rightSet;
                    try {
                        // xfiles is already assigned by this point, so if this lookup throws, a
                        // later call returns the existing store without retrying the lookup.
                        rightSet = si.getMetaModelManager(bankId).getRightsOnTable(rights, tableId);
                    } catch (Throwable e) {
                        throw new XFilesException(CommonErrors.UNHANDLED_EXCEPTION, e);
                    }
                    // Only flags that are still false are taken from the table's right set; a
                    // right already granted by the settings is kept.
                    if(!info.canRead)    info.canRead   = Rights.isRightInRightSet(rightSet, 0x100000);
                    if(!info.canCreate) info.canCreate = Rights.isRightInRightSet(rightSet, 0x400000);
                    if(!info.canEdit) info.canEdit = Rights.isRightInRightSet(rightSet, 0x200000);
                    if(!info.canDelete) info.canDelete = Rights.isRightInRightSet(rightSet, 0x800000);
                }
            }
        }
        return xfiles;
    }

    @Nullable
    public List getUsedBeans() {
        if (xfiles != null)
            return xfiles.getUsedBeans();
        else
            return null;
    }

    /**
     * All four checks throw NO_ENOUGH_RIGHTS, so the caller cannot tell from the code which right
     * was missing.
     */
    private void checkRead() throws XFilesException {
        // getInfo builds the store if needed, so any of these checks can also throw errors from
        // building the store.
        if (!getInfo().canRead)
            throw new XFilesException(CommonErrors.NO_ENOUGH_RIGHTS);
    }

    private void checkCreate() throws XFilesException {
        if (!getInfo().canCreate)
            throw new XFilesException(CommonErrors.NO_ENOUGH_RIGHTS);
    }

    private void checkChange() throws XFilesException {
        if (!getInfo().canEdit)
            throw new XFilesException(CommonErrors.NO_ENOUGH_RIGHTS);
    }

    private void checkDelete() throws XFilesException {
        if (!getInfo().canDelete)
            throw new XFilesException(CommonErrors.NO_ENOUGH_RIGHTS);
    }

    /**
     * Получить настройки и права доступа к файлам.
     *
     * @exception XFilesException
     */
    @Override
    public XFilesSettingsInfo getInfo() throws XFilesException {
        // Builds the store on first use, so the settings can also be read from a bank-wide bean
        // before it is bound.
        return getXFiles().getInfo();
    }

    //
    // Имплементация обработки выходных потоков.
    private Set<RemoteOutputStreamServer> collect = new HashSet<RemoteOutputStreamServer>();
    /**
     * Local callers get the store's stream unchanged. Remote callers get a
     * SerializableOutputStream over an RMIIO server that writes into it. Folders go through an
     * uncompressed server and files through a GZIP one. The collect set holds each open server and
     * lets the monitor drop it on close.
     */
    private OutputStream handleOut(OutputStream outputStream, boolean folder) {
        if (remote) {
            RemoteOutputStreamMonitor monitor = new RemoteOutputStreamMonitor() {
                // Called on both clean and failed closes, so the server leaves collect either way.
                public void closed(RemoteOutputStreamServer stream, boolean clean) {
                    collect.remove(stream);
                }
            };
            // Папки передаются без сжатия.
            RemoteOutputStreamServer server;
            if (folder)
                server = new SimpleRemoteOutputStream(outputStream, monitor);
            else
                server = new GZIPRemoteOutputStream(outputStream, monitor);
            collect.add(server);
            return new SerializableOutputStream((RemoteOutputStream) server);
        } else
            return outputStream;
    }

    /**
     * Добавить файл.
     *
     * @param descriptor дескриптор добавляемого файла.
     * @return выходной поток.
     * @exception XFilesException
     */
    public OutputStream add(@NotNull XFileDescriptor descriptor) throws XFilesException {
        // The create right is checked before the store opens anything; the descriptor's folder
        // flag selects compression for remote callers.
        checkCreate();
        OutputStream outputStream = getXFiles().add(descriptor);
        return handleOut(outputStream, descriptor.isFolder());
    }

    /**
     * Добавить файл.
     *
     * @param descriptor дескриптор добавляемого файла.
     * @exception XFilesException
     */
    public void add(@NotNull XFileDescriptor descriptor, String value) throws XFilesException {
        checkCreate();
        getXFiles().add(descriptor, value);
    }

    /**
     * No right check; addItem calls this right after an add to get the new file's id.
     */
    public XFileDescriptor getLastAddedDescriptor() throws XFilesException {
        return getXFiles().getLastAddedDescriptor();
    }

    /**
     * Записать другую версию файла.
     *
     * @param id идентификатор файла к заменению.
     * @return выходной поток.
     * @exception XFilesException
     */
    public OutputStream replace(@NotNull XFileId id) throws XFilesException {
        // The bean binds to the file's table before the check, so the edit right is evaluated on
        // the rebuilt store of that table. The returned stream is always treated as a file, never
        // a folder.
        bindTableOf(id);
        checkChange();
        OutputStream outputStream = getXFiles().replace(id);
        return handleOut(outputStream, false);
    }

    /**
     * Заменить файл.
     *
     * @param id идентификатор файла к заменению.
     * @param value ссылка.
     * @exception XFilesException
     *
     */
    public void replace(@NotNull XFileId id, String value) throws XFilesException {
        bindTableOf(id);
        checkChange();
        getXFiles().replace(id, value);
    }

    /**
     * Удалить файл, все версии файла.
     *
     * @param id идентификатор файла к удалению.
     */
    public void remove(@NotNull XFileId id) throws XFilesException {
        // XFilesExceptions pass through unchanged; any other throwable becomes REMOVE_ERROR with
        // the cause attached.
        bindTableOf(id);
        checkDelete();
        try {
            getXFiles().remove(id);
        } catch (XFilesException e) {
            throw e;
        } catch (Throwable t) {
            throw new XFilesException(XFilesErrors.REMOVE_ERROR, t);
        }
    }

    /*
     * Сменить кодировку файла.
     *
     * @param id  идентификатор файла.
     * @param props информация о старой и новой кодировке... см javadoc к реализации.
     * @return     дескриптор перекодированного файла.
     */
    public XFileDescriptor changeClss(@NotNull XFileId id, Map<Object, Object> props) throws XFilesException {
        bindTableOf(id);
        checkChange();
        try {
            // Needs the edit right; throwables other than XFilesException are wrapped with
            // ADD_FOLDER_ERROR.
            return getXFiles().changeClss(id, props);
        } catch (XFilesException e) {
            throw e;
        } catch (Throwable t) {
            throw new XFilesException(XFilesErrors.ADD_FOLDER_ERROR, t);
        }
    }

    /**
     * Получить входной поток для файла.
     *
     * @param id идентификатор файла.
     * @exception XFilesException
     */
    public @NotNull InputStream get(@NotNull XFileId id) throws XFilesException {
        bindTableOf(id);
        checkRead();
        try {
            InputStream fis = getXFiles().get(id);
            // Remote callers receive a SerializableInputStream wrapping the store's stream, so the
            // bytes can be read across the remote call.
            if (!remote)
                return fis;
            else
                return new SerializableInputStream(fis);
        } catch (XFilesException e) {
            throw e;
        } catch (Throwable t) {
            throw new XFilesException(XFilesErrors.GET_ERROR, t);
        }
    }

    /**
     * Получить листинг записей файлов, указанных в БД.
     *
     * @param symbolOwnerId идентификатор владельца.
     * @return список дескрипторов файлов.
     * @exception XFilesException
     */
    @NotNull
    public List<XFileDescriptor> list(@NotNull Object symbolOwnerId) throws XFilesException {
        // There is no binding step here: the store of whatever table the bean is bound to at this
        // moment answers.
        checkRead();
        try {
            return getXFiles().list(symbolOwnerId);
        } catch (XFilesException e) {
            throw e;
        } catch (Throwable t) {
            throw new XFilesException(XFilesErrors.LIST_ERROR, t);
        }
    }

    /*
     * Получить листинг записей файлов, удовлетворяющих заданному условию.
     *
     * @param symbolOwnerId идентификатор владельца.
     * @param props условия отбора.
     */
    public List<XFileDescriptor> list(@NotNull Object symbolOwnerId, @Nullable Map<Object, Object> props) throws XFilesException {
        // Like list(owner), this uses the current binding; props may be null.
        checkRead();
        try {
            return getXFiles().list(symbolOwnerId, props);
        } catch (XFilesException e) {
            throw e;
        } catch (Throwable t) {
            throw new XFilesException(XFilesErrors.LIST_ERROR, t);
        }
    }

    /**
     * Binds the bean to the files of another table of the bank; the store is rebuilt for it.
     */
    private void bindTable(Object tableId) {
        // Objects.equals also covers null table ids. Example: bound to table A, bindTable(B)
        // cleans up A's store, clears it and sets tableId to B, so the next getXFiles builds a
        // store and rights for B. bindTable(A) while bound to A keeps the store.
        if (!Objects.equals(tableId, this.tableId)) {
            if (xfiles != null)
                xfiles.cleanUp();
            xfiles = null;
            this.tableId = tableId;
        }
    }

    /**
     * A bean of the whole bank binds to the table that holds the file.
     */
    private void bindTableOf(XFileId id) throws XFilesException {
        // A table-bound bean skips the lookup, so the id goes to its current store as given.
        if (bankWide) {
            Object table = XFilesImpl.findTableId(si, bankId, id);
            if (table == null) {
                // The error message carries the id's int value.
                throw new XFilesException(XFilesErrors.NOT_FILE_ID, "File " + id.getIntValue());
            }
            bindTable(table);
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1. The nested finally closes the output even
     * if copying or closing the input throws.
     */
    private static void copy(InputStream is, OutputStream os) throws IOException {
        try {
            final byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1)
                os.write(buf, 0, n);
        } finally {
            try {
                is.close();
            } finally {
                os.close();
            }
        }
    }

    /**
     * Binds to the given table even on a table-bound bean, then checks the create right. The
     * descriptor has a null id and the current date. The store's stream is filled directly,
     * without handleOut, because the data comes from the caller's stream. An IOException becomes
     * REMOVE_ERROR.
     */
    private XFileId addItem(Object tableId, Object pk, String name, InputStream is, boolean folder) throws XFilesException {
        bindTable(tableId);
        checkCreate();
        try {
            copy(is, getXFiles().add(new XFileDescriptor(null, tableId, pk, name, folder, new Date())));
        } catch (IOException e) {
            throw new XFilesException(XFilesErrors.REMOVE_ERROR, e);
        }
        // Depends on the store recording the add just made; it returns that file's id.
        return getXFiles().getLastAddedDescriptor().getFileId();
    }

    @Override
    @NotNull
    public XFileId addFile(@NotNull Object tableId, @NotNull Object pk, @NotNull String name, @NotNull InputStream is) throws XFilesException {
        // The two add methods differ only in the folder flag passed to addItem.
        return addItem(tableId, pk, name, is, false);
    }

    @Override
    @NotNull
    public XFileId addFolder(@NotNull Object tableId, @NotNull Object pk, @NotNull String name, @NotNull InputStream is) throws XFilesException {
        return addItem(tableId, pk, name, is, true);
    }

    @Override
    public void replaceFile(@NotNull XFileId fileId, InputStream is) throws XFilesException {
        // Like replace, but this copies the caller's stream into the new version instead of
        // returning a stream.
        bindTableOf(fileId);
        checkChange();
        try {
            copy(is, getXFiles().replace(fileId));
        } catch (IOException e) {
            throw new XFilesException(XFilesErrors.REMOVE_ERROR, e);
        }
    }

    @Override
    public void replaceFolder(@NotNull XFileId fileId, InputStream is) throws XFilesException {
        // Folders are replaced exactly like files; no folder flag reaches the store.
        replaceFile(fileId, is);
    }

    @Override
    @NotNull
    public List<XFileDescriptor> list(@NotNull Object tableId, @NotNull Object pk) throws XFilesException {
        // Rebinds to tableId, then list(pk) checks the read right on that table's store.
        bindTable(tableId);
        return list(pk);
    }

    /**
     * Получить дескриптор файла.
     *
     * @param id идентификатор файла.
     * @return дескриптор.
     * @exception XFilesException
     */
    public XFileDescriptor getDescriptor(@NotNull XFileId id) throws XFilesException {
        // The read check sits inside the try, but its XFilesException is rethrown as is; only
        // other throwables become LIST_ERROR.
        bindTableOf(id);
        try {
            checkRead();
            return getXFiles().getDescriptor(id);
        } catch (XFilesException e) {
            throw e;
        } catch (Throwable t) {
            throw new XFilesException(XFilesErrors.LIST_ERROR, t);
        }
    }

    /**
     * Изменить дескриптор файла.
     *
     * @param descriptor дескриптор.
     * @exception XFilesException
     */
    public void changeDescriptor(@NotNull XFileDescriptor descriptor) throws XFilesException {
        // There is no bindTableOf call, so the descriptor is changed in the store of the table the
        // bean is currently bound to, under that table's edit right.
        try {
            checkChange();
            getXFiles().changeDescriptor(descriptor);
        } catch (XFilesException e) {
            throw e;
        } catch (Throwable t) {
            throw new XFilesException(XFilesErrors.LIST_ERROR, t);
        }
    }
}
