/*
 * Creates each progress by sending a STAGE_DESCRIPTOR object message with a new id. The resulting
 * ProgressMessages is kept in a map until it is closed, at which point a STAGE_CLOSE message is
 * sent. A new id is one more than the largest id currently held. The map is a plain HashMap with
 * no synchronization.
 */
package com.galsavex.wc.jms.messages;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

import org.jetbrains.annotations.NotNull;

/**
 * Класс дл узправления процессоами (создание, закрытие и хранение)
 */
public class ProgressControllerMessages implements ProgressController {
    /** Интерфейс для отсылики сообщений */
    private MessagesInterface m;
    /** Мапа прогрессов, в удобном формиате */
    private Map<ProgressId, Progress> progresses = new HashMap<ProgressId, Progress>();

    /**
     * Конструктор
     */
    public ProgressControllerMessages(MessagesInterface messagesInterface) {
        m = messagesInterface;
    }

    public Progress newProgress(@NotNull String description) throws MessageException {
        // A max of -1 means no maximum, so the descriptor carries only the id and the description.
        return newProgress(description, -1);
    }

    public Progress newProgress(@NotNull String description, int max) throws MessageException {
        ObjectMessage message;
        ProgressId id;
        try {
            // getMaxID returns -1 when the map is empty, so the first id is 0. If ids 0 and 3 are
            // held, the next id is 4, and once all progresses are closed numbering starts again at
            // 0.
            int newId = getMaxID() + 1;
            // The test is >= 0, so a max of 0 is still sent as a third element.
            if (max >= 0) {
                message = m.createObjectMessage(new Object[]{newId, description, max});
            } else {
                message = m.createObjectMessage(new Object[]{newId, description});
            }
            message.setIntProperty(MessageConsts.TYPE_PARAM, MessageConsts.STAGE_DESCRIPTOR);
            m.sendMessage(message);
            // The id is created and registered only after the send succeeds. If creating or
            // sending the message throws, the map stays unchanged.
            id = new ProgressId(newId);
        } catch (JMSException e) {
            throw new MessageException(MessageErrors.MESSAGE_ERROR, e);
        }
        ProgressMessages progress = new ProgressMessages(m, id, this);
        progresses.put(id, progress);
        return progress;
    }

    public void close(ProgressId id) throws MessageException {
        // getProgress throws MessageException for an unknown id, so closing an id that is unknown
        // or already removed fails before any close message is sent.
        if (getProgress(id) != null) {
            removeId(id);
        }
        try {
            // The payload of the close message is the ProgressId object itself.
            ObjectMessage message = m.createObjectMessage(id);
            message.setIntProperty(MessageConsts.TYPE_PARAM, MessageConsts.STAGE_CLOSE);
            m.sendMessage(message);
        } catch (JMSException e) {
            throw new MessageException(MessageErrors.MESSAGE_ERROR, e);
        }
    }

    public Set<ProgressId> getIDs() throws MessageException {
        // Returns a read-only view backed by the map, not a copy, so it reflects later additions
        // and removals.
        return Collections.unmodifiableSet(progresses.keySet());
    }

    public void removeId(ProgressId id) throws MessageException {
        // remove returns null for an id that is not held, and that case becomes
        // NOT_VALID_PROGRESS_ID.
        if (progresses.remove(id) == null) {
            throw new MessageException(MessageErrors.NOT_VALID_PROGRESS_ID, String.valueOf(id));
        }
    }

    /**
     * @throws MessageException if no Progress exists by this id
     */
    @NotNull
    public Progress getProgress(ProgressId id) throws MessageException {
        Progress progress = progresses.get(id);
        if (progress == null) {
            throw new MessageException(MessageErrors.NOT_VALID_PROGRESS_ID, String.valueOf(id));
        }
        return progress;
    }

    /**
     * Makes a linear scan over the held ids.
     */
    private int getMaxID() {
        int maxIndex = -1;
        for (ProgressId pi : progresses.keySet()) {
            if (maxIndex < pi.getIntValue()) {
                maxIndex = pi.getIntValue();
            }
        }
        return maxIndex;
    }
}
