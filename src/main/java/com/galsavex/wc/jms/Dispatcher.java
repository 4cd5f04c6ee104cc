/*
 * Owns the JMS connection for one window. It opens a non-transacted session on two queues named by
 * the session parameters, sends through one producer, and routes every incoming message by its UID
 * property. UIDs with the DEFAULT_LISTENER_ prefix go to a built-in chain of listeners, and other
 * UIDs go to chains registered with addListener or appendListener. Each UID gets its own cached
 * messager, and all of them share the one session and producer. close drops the messagers and the
 * connection.
 */
package com.galsavex.wc.jms;

import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.jms.messages.SimpleMessager;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.procedure.ProcedureListenerErrors;
import com.galsavex.wc.procedure.ProcedureListenerException;
import com.galsavex.wc.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.NamingException;

import org.jetbrains.annotations.NotNull;

/**
 * Диспетчер сообщений из очереди.
 */
public class Dispatcher {
    /** Карта с uid и листенерами */
    @NotNull
    private Map<String, ClientMessageListener> uidmap;

    /**
     * Holds per-UID messagers created lazily by getMessager; entries leave through removeListener
     * or close.
     */
    @NotNull
    private Map<String, SimpleMessager> messagers;

    /** Соединение */
    private QueueConnection conn;

    /** Сессия */
    private QueueSession sess;

    /** Отправитель сообщений */
    private MessageProducer producer;

    /** Получатель сообщений */
    private MessageConsumer consumer;

    /** Листенер, который всегда работает по-умолчанию */
    private ClientMessageListener defaultListener;

    /** Мессагер для слушателя по-умолчанию */
    private SimpleMessager defaultMessager;

    /** Контекст */
    @NotNull
    private WindowContext ctx;

    /**
     * Инициализация.
     *
     * @param sii Параметры сессии.
     * @throws com.galsavex.wc.procedure.ProcedureListenerException Ошибки при инициализации диспетчера сообщений.
     */
    public Dispatcher(@NotNull WindowContext ctx, @NotNull SessionInstanceInterface sii) throws ProcedureListenerException {
        this.ctx = ctx;
        uidmap = new HashMap<String, ClientMessageListener>();
        // Wrapped so that registrations from application threads and lookups from the JMS delivery
        // thread go through one lock.
        uidmap = Collections.synchronizedMap(uidmap);

        final String fromServerQueueName;
        final String toServerQueueName;

        // Each setup stage maps its failure to its own ProcedureListenerErrors code, so the caller
        // can tell which step failed.
        try {
            fromServerQueueName = sii.getQueueNameFromServer();
            toServerQueueName = sii.getQueueNameToServer();
        } catch (JMSException e) {
            throw new ProcedureListenerException(ProcedureListenerErrors.GET_QUEUE_NAMES, e);
        }

        final QueueConnectionFactory factory;
        try {
            factory = sii.getQueueConnectionFactory();
        } catch (NamingException e) {
            throw new ProcedureListenerException(ProcedureListenerErrors.CONNECTION_FACTORY, e);
        }

        try {
            conn = factory.createQueueConnection();
            // AUTO_ACKNOWLEDGE with no transaction means each message counts as consumed once
            // onMessage returns, even if a listener failed.
            sess = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            final Queue queueFromServer = sess.createQueue(fromServerQueueName);
            final Queue queueToServer = sess.createQueue(toServerQueueName);
            conn.start();
            producer = sess.createProducer(queueToServer);
            defaultMessager = new SimpleMessager(sess, producer);

            // appendDefaultListener puts each new listener at the head, so the resulting order is
            // AliveTest, FilePath, UserParameters, then DialogParameters.
            appendDefaultListener(new DialogParametersListener(ctx.getErrors()));
            appendDefaultListener(new UserParametersListener(sii));
            appendDefaultListener(new FilePathListener());
            appendDefaultListener(new AliveTestListener());

            // The consumer is attached only after the default chain exists, so the first delivered
            // message already finds it.
            consumer = sess.createConsumer(queueFromServer);
            consumer.setMessageListener(new MainListener());

            messagers = new HashMap<String, SimpleMessager>();
        } catch (JMSException e) {
            throw new ProcedureListenerException(ProcedureListenerErrors.INIT_QUEUES, e);
        }
    }

    /** Закрыть соединение */
    public void close() {
        // Under JMS rules, closing the connection also closes its session, producer and consumer.
        // The fields are cleared in finally even if close throws.
        messagers.clear();
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (JMSException e) {
            e.printStackTrace();
        } finally {
            conn = null;
            sess = null;
            producer = null;
            consumer = null;
        }
    }

    /**
     * Добавить слушатель.
     *
     * @param uid      Уникальный ключ
     * @param listener Листенер
     */
    public void addListener(String uid, ClientMessageListener listener) {
        uidmap.put(uid, listener);
    }

    /**
     * Добавить слушатель, предварительно связав с существующим.
     *
     * @param uid      Уникальный ключ
     * @param listener Листенер
     */
    public void appendListener(String uid, ClientMessageListener listener) {
        // Splices listener in after the current entry, then makes listener the entry for uid.
        // Later messages start at listener and continue with whatever followed the former entry.
        // With no existing entry this acts like addListener and keeps listener's own next.
        final ClientMessageListener curListener = getListener(uid);
        if (curListener != null) {
            listener.setNext(curListener.getNext());
            curListener.setNext(listener);
        }
        addListener(uid, listener);
    }

    /**
     * Получить слушатель
     *
     * @param uid Уникальный ключ
     * @return Слушатель
     */
    public ClientMessageListener getListener(String uid) {
        return uidmap.get(uid);
    }

    /**
     * Удалить слушатель
     *
     * @param uid Уникальный ключ
     */
    public void removeListener(String uid) {
        // Also drops the cached messager, so a later getMessager for the same uid builds a fresh
        // one.
        uidmap.remove(uid);
        messagers.remove(uid);
    }

    /** Получить мессагер для uid, создав его при первом обращении. */
    @NotNull
    public MessagesInterface getMessager(String uid) {
        SimpleMessager messager = messagers.get(uid);
        if (messager == null) {
            // Every messager shares the dispatcher's single session and producer; only the uid
            // differs.
            messager = new SimpleMessager(sess, producer);
            messager.setUid(uid);
            messagers.put(uid, messager);
        }
        return messager;
    }

    public void appendDefaultListener(@NotNull ClientMessageListener defaultListener) {
        if (this.defaultListener == null) {
            this.defaultListener = defaultListener;
        } else {
            // Walks to the tail of the chain being added, links the old head after it and makes
            // the added chain the new head. Example: with D installed, appending U gives U→D, and
            // then appending F gives F→U→D.
            ClientMessageListener listener = defaultListener;
            while (listener.getNext() != null) {
                listener = listener.getNext();
            }
            listener.setNext(this.defaultListener);
            this.defaultListener = defaultListener;
        }
    }

    @NotNull
    public ClientMessageListener getDefaultListener() {
        return defaultListener;
    }

    /**
     * Главный слушатель сообщений.
     */
    private class MainListener implements MessageListener {
        /** {@inheritDoc} */
        public void onMessage(Message message) {
            // Declared before the try so the catch can close the chain that was chosen.
            ClientMessageListener listener = null;
            try {
                // получим UID
                final String uid;
                try {
                    uid = message.getStringProperty("UID");
                } catch (JMSException e) {
                    ctx.getErrors().showError(e);
                    return;
                }
                // Messages without a UID are logged and dropped and never reach the default chain.
                if (uid == null) {
                    Log.getLogger().log(Level.WARNING,
                            "Было получено сообщение с uid=" + uid + " для которого не было найдено слушателя.");
                    return;
                }

                // Ищем слушателя
                final MessagesInterface mi;
                // Default UIDs need no registration. They all share defaultListener but still get
                // a messager keyed by their full UID.
                if (uid.startsWith("DEFAULT_LISTENER_")) {
                    listener = defaultListener;
                    mi = getMessager(uid);
                } else {
                    listener = uidmap.get(uid);
                    if (listener == null) {
                        Log.getLogger().log(Level.WARNING,
                                "Было получено сообщение с uid=" + uid + " для которого не было найдено слушателя.");
                        return;
                    }
                    mi = getMessager(uid);
                }

                listener.onMessage(message, mi, ctx);

            } catch (Throwable t) {
                // Anything a listener throws, unchecked exceptions included, is shown to the user,
                // and then the chosen chain is closed.
                ctx.getErrors().showError(t);
                if (listener != null) {
                    try {
                        listener.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
