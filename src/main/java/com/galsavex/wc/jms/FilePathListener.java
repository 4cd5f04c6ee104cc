/*
 * Gives the server remote access to local files. A SAVE_FILE, LOAD_FILE or SAVE_DIR request names
 * a context property that holds a path, and the reply carries a gzip remote stream exported over
 * that file. Other message types go straight to the next listener. Each local stream is wrapped so
 * that closing it removes its remote wrapper from a map, which keeps the wrapper reachable until
 * then. The context of the current call is stored in a field because the stream getters read it.
 */
package com.galsavex.wc.jms;

import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.healthmarketscience.rmiio.GZIPRemoteInputStream;
import com.healthmarketscience.rmiio.GZIPRemoteOutputStream;
import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * Отдает серверу удаленные потоки к файлам, на которые ссылаются свойства контекста.
 */
public class FilePathListener extends AbstractClientMessageListener {

    /**
     * Set by onMessage before any stream is opened; getOutputStream and getInputStream read the
     * property values from it.
     */
    protected WindowContext ctx;

    /** Хранит обертки на дескрипторы, чтоб их не убил сборщик мусора. */
    private Map<Object, Object> wrappers = new HashMap<Object, Object>();

    public FilePathListener() {
        super();
    }

    public FilePathListener(ClientMessageListener listener) {
        super(listener);
    }

    /**
     * Обработать сообщение.
     *
     * @param message Сообщение
     * @param mi      Интерфейс
     */
    public void onMessage(Message message, MessagesInterface mi, WindowContext ctx) {

        final ObjectMessage om = (ObjectMessage) message;

        final int annotation;
        try {
            // Only the three file request types are handled here. An unreadable property is shown
            // through the context's errors, and nothing is forwarded.
            annotation = om.getIntProperty("TYPE_PARAM");
            if (annotation != MessageConsts.SAVE_DIR &&
                    annotation != MessageConsts.SAVE_FILE &&
                    annotation != MessageConsts.LOAD_FILE) {
                ClientMessageListener next = getNext();
                if (next != null) {
                    next.onMessage(message, mi, ctx);
                }
                return;
            }
        } catch (JMSException e) {
            ctx.getErrors().showError(e);
            return;
        }

        try {
            // The payload is an Object array: element 0 is the context property name, and for
            // SAVE_DIR element 1 is a path inside that directory.
            final Object[] objectArray = (Object[]) om.getObject();
            final String refName = (String) objectArray[0];
            this.ctx = ctx;

            ObjectMessage answer = null;
            try {
                switch (annotation) {
                    case MessageConsts.SAVE_FILE:
                        try {
                            final OutputStream outputStream = getOutputStream(refName, null);
                            // The remote stream is exported before the reply is built. The pair is
                            // recorded, keyed by the local wrapper, so the wrapper's close can
                            // remove it.
                            final GZIPRemoteOutputStream gzsout = new GZIPRemoteOutputStream(outputStream);
                            final RemoteOutputStream rout = gzsout.export();
                            wrappers.put(outputStream, gzsout);
                            answer = mi.createObjectMessage((Serializable) rout);
                            answer.setIntProperty("TYPE_PARAM", MessageConsts.ASK_SAVE_FILE);
                        } catch (IOException e) {
                            // On IOException a reply with a null payload but the matching ASK type
                            // is still prepared, so the server hears back. The exception is
                            // rethrown to be shown below.
                            answer = mi.createObjectMessage(null);
                            answer.setIntProperty("TYPE_PARAM", MessageConsts.ASK_SAVE_FILE);
                            throw e;
                        }
                        break;
                    case MessageConsts.LOAD_FILE:
                        try {
                            final InputStream inputStream = getInputStream(refName);
                            final GZIPRemoteInputStream gzsin = new GZIPRemoteInputStream(inputStream);
                            final RemoteInputStream rin = gzsin.export();
                            wrappers.put(inputStream, gzsin);
                            answer = mi.createObjectMessage((Serializable) rin);
                            answer.setIntProperty("TYPE_PARAM", MessageConsts.ASK_LOAD_FILE);
                        } catch (IOException e) {
                            answer = mi.createObjectMessage(null);
                            answer.setIntProperty("TYPE_PARAM", MessageConsts.ASK_LOAD_FILE);
                            throw e;
                        }
                        break;
                    case MessageConsts.SAVE_DIR:
                        try {
                            // The sub-path is checked by resolveWithin, so a path that escapes the
                            // directory fails as FileNotFoundException and gets the null reply.
                            final String subRefName = (String) objectArray[1];
                            final OutputStream outputStream = getOutputStream(refName, subRefName);
                            final GZIPRemoteOutputStream gzsout = new GZIPRemoteOutputStream(outputStream);
                            final RemoteOutputStream rout = gzsout.export();
                            wrappers.put(outputStream, gzsout);
                            answer = mi.createObjectMessage((Serializable) rout);
                            answer.setIntProperty("TYPE_PARAM", MessageConsts.ASK_SAVE_DIR);
                        } catch (IOException e) {
                            answer = mi.createObjectMessage(null);
                            answer.setIntProperty("TYPE_PARAM", MessageConsts.ASK_SAVE_DIR);
                            throw e;
                        }
                        break;
                    default:
                        // Unreachable, because the type check above lets through only the three
                        // handled values.
                        assert false;
                        break;
                }
            } finally {
                // Runs after success and after an IOException alike. Other failures before a reply
                // is built leave answer null, so nothing is sent and the error is only shown.
                if (answer != null) {
                    answer.setStringProperty("TYPE_CONSUMER", "ASK");
                    mi.sendMessage(answer);
                }
            }
        } catch (Exception e) {
            ctx.getErrors().showError(e);
        }

        {
            // Handled requests are also passed on, so listeners later in the chain see file
            // messages too.
            final ClientMessageListener next = getNext();
            if (next != null) {
                next.onMessage(message, mi, ctx);
            }
        }
    }

    /**
     * Получить исходящий поток.
     *
     * @param refName    Ссылка на файл внутри проекта.
     * @param subRefName Путь после refName.
     * @return Исходящий поток.
     */
    protected OutputStream getOutputStream(String refName, String subRefName) throws FileNotFoundException {
        // The property must hold a String path; a non-string value fails the cast.
        final String refValue = (String) ctx.getProperty(refName);
        File file = new File(refValue);
        // With a sub-path, the property names a directory and the file is resolved inside it.
        if (subRefName != null) {
            file = resolveWithin(file, subRefName);
        }
        return new OutputWrapper(new FileOutputStream(file), refName);
    }

    /**
     * Получить файл по пути внутри каталога.
     *
     * @param base  Каталог.
     * @param child Путь внутри каталога.
     * @return Файл внутри каталога.
     */
    private static File resolveWithin(File base, String child) throws FileNotFoundException {
        final File file = new File(base, child);
        final String basePath;
        final String filePath;
        try {
            // Canonical paths resolve .. and symbolic links, so the comparison is on real
            // locations. Example: base /data/out with child ../x gives /data/x, which neither
            // equals /data/out nor starts with /data/out/, so it is refused.
            basePath = base.getCanonicalPath();
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            final FileNotFoundException fnf = new FileNotFoundException(file.getPath());
            fnf.initCause(e);
            throw fnf;
        }
        // The separator is added before the prefix test so that a sibling such as /data/outer is
        // not taken as inside /data/out.
        final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // A child that resolves to the base itself, such as ".", is accepted.
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new FileNotFoundException(file.getPath());
        }
        return file;
    }

    /**
     * Получить входящий поток.
     *
     * @param refName Ссылка на файл внутри проекта.
     * @return Входящий поток.
     */
    protected InputStream getInputStream(String refName) throws FileNotFoundException {
        final String refValue = (String) ctx.getProperty(refName);
        File file = new File(refValue);
        return new InputWrapper(new FileInputStream(file), refName);
    }



    private class InputWrapper extends FilterInputStream {
        protected InputWrapper(InputStream in, String refName) {
            super(in);
        }

        /**
         * Closing removes this stream's entry from wrappers even if the underlying close fails,
         * dropping the reference that held the exported remote stream.
         */
        public void close() throws IOException {
            try {
                super.close();
            } finally {
                wrappers.remove(this);
            }
        }
    }

    private class OutputWrapper extends FilterOutputStream {
        public OutputWrapper(OutputStream out, String refName) {
            super(out);
        }

        /**
         * Does the same cleanup as InputWrapper.close, for output streams.
         */
        public void close() throws IOException {
            try {
                super.close();
            } finally {
                wrappers.remove(this);
            }
        }
    }

}
