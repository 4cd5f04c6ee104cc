package com.galsavex.wc.semantic.procedure;

import com.galsavex.wc.jms.AbstractClientMessageListener;
import com.galsavex.wc.jms.PostProcess;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.jms.messages.MessagesInterface;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.apache.activemq.command.ActiveMQObjectMessage;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A procedure's post-processing on the desktop: the semantic listener keeps what it shows itself
 * and hands the rest on to the procedure window's listener, which asks for each saved file.
 */
class SemanticProcedureListenerTest {

    @Test
    void fourSavedFilesAreHandedOnOnceAndAskedForFourTimes() throws Exception {
        ArrayList<PostProcess> list = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            PostProcess.SaveFile file = new PostProcess.SaveFile(new byte[]{(byte) i}, "report" + i + ".txt", new String[]{"txt"}, "Report");
            file.closeZip();
            list.add(file);
        }
        ObjectMessage message = new ActiveMQObjectMessage();
        message.setIntProperty(MessageConsts.TYPE_PARAM, MessageConsts.POST_PROCESSES);
        message.setObject(list);
        List<String> asked = new ArrayList<>();
        AbstractClientMessageListener window = new AbstractClientMessageListener() {
            public void onMessage(Message m, MessagesInterface mi, WindowContext context) {
                try {
                    for (Object pp : (List<?>) ((ObjectMessage) m).getObject())
                        asked.add(((PostProcess.SaveFile) pp).getFileName());
                } catch (JMSException e) {
                    throw new IllegalStateException(e);
                }
            }
        };

        new SemanticProcedureListener(window).onMessage(message, null, new WindowContext(null, null));
        assertEquals(List.of("report1.txt", "report2.txt", "report3.txt", "report4.txt"), asked);
    }
}
