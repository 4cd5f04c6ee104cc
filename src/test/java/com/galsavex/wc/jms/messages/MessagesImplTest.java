/*
 * Drives MessagesImpl over an embedded, non-persistent ActiveMQ broker, with the test thread
 * acting as the client: it consumes the server's queue and replies on the other one through
 * SimpleMessager, stamped with the server's process uid. Every blocking server call runs on a
 * single-thread pool so the test can read the question and answer it, and results are awaited for
 * five seconds at most, so a lost message fails a test instead of hanging it. Answers to questions
 * carry the ask consumer type and a TYPE_PARAM the server expects, while a stop request is
 * addressed to the listener consumer.
 */
package com.galsavex.wc.jms.messages;

import com.galsavex.wc.jms.parameters.MessageParameter;
import com.galsavex.wc.jms.parameters.ProcParameter;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.procedure.kumi.ui.payment.Payment;
import com.galsavex.wc.procedure.kumi.ui.payment.PaymentData;
import com.galsavex.wc.procedure.wizard.WizardModel;
import com.galsavex.wc.procedure.wizard.common.WizardAnswer;
import com.galsavex.wc.procedure.wizard.common.WizardMessage;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.threeten.bp.LocalDate;

import bsh.EvalError;
import bsh.Interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A procedure's questions to the client over a real embedded broker. The test plays the client as
 * the Dispatcher does: it reads the server's queue and answers through SimpleMessager.
 */
class MessagesImplTest {
    /**
     * The server writes questions here and the client reads them.
     */
    private static final String FROM = "proc.fromServer";
    /**
     * The client's replies and requests go here.
     */
    private static final String TO = "proc.toServer";

    private ActiveMQConnectionFactory factory;
    private MessagesImpl server;
    private Connection clientConn;
    private QueueSession clientSess;
    private MessageConsumer clientIn;
    private SimpleMessager client;
    /**
     * One worker suffices since each test waits on one server call at a time.
     */
    private final ExecutorService pool = Executors.newSingleThreadExecutor();

    @BeforeEach
    void setUp() throws Exception {
        // The vm transport starts the broker inside this JVM, and persistence and JMX are off, so
        // nothing outlives the test.
        factory = new ActiveMQConnectionFactory("vm://procedures?broker.persistent=false&broker.useJmx=false");
        // Object messages carry the project's own classes, which ActiveMQ won't deserialize unless
        // their packages are trusted.
        factory.setTrustAllPackages(true);
        // The 200 ms timeout here is what the finish test waits past.
        server = new MessagesImpl(factory, FROM, TO, "PROC-1", 200);
        clientConn = factory.createQueueConnection();
        clientSess = ((javax.jms.QueueConnection) clientConn).createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        clientIn = clientSess.createConsumer(clientSess.createQueue(FROM));
        client = new SimpleMessager(clientSess, clientSess.createProducer(clientSess.createQueue(TO)));
        // Replies carry the same uid the server was created with.
        client.setUid("PROC-1");
        // The connection delivers nothing until started.
        clientConn.start();
    }

    @AfterEach
    void tearDown() throws Exception {
        // shutdownNow interrupts a server call still waiting before the server and connection it
        // uses are closed.
        pool.shutdownNow();
        server.close();
        clientConn.close();
    }

    /** Takes the next message the server sent and answers it with the given type and object. */
    private ObjectMessage answer(int typeParam, Serializable object) throws Exception {
        // A question that doesn't arrive within five seconds gives null; the reply is sent
        // whatever came, so callers check the returned question themselves.
        ObjectMessage asked = (ObjectMessage) clientIn.receive(5000);
        ObjectMessage reply = client.createObjectMessage(object);
        // CONSUMER_ASK marks the reply as an answer to the waiting question, unlike the
        // listener-addressed stop request in the stop test.
        reply.setStringProperty(MessageConsts.TYPE_CONSUMER, MessageConsts.CONSUMER_ASK);
        reply.setIntProperty(MessageConsts.TYPE_PARAM, typeParam);
        client.sendMessage(reply);
        return asked;
    }

    @Test
    void askParametersReturnsTheClientsValues() throws Exception {
        server.addProcParameter(new MessageParameter("note", "Примечание"));
        Future<Map<String, Object>> asked = pool.submit(() -> server.askParameters());
        HashMap<String, Object> values = new HashMap<>();
        values.put("note", "ok");
        ObjectMessage question = answer(MessageConsts.PARAMETERS_ANSWER, values);

        // The question carries the PARAMETERS type, the process uid and the parameter list as its
        // object.
        assertEquals(MessageConsts.PARAMETERS, question.getIntProperty(MessageConsts.TYPE_PARAM));
        assertEquals("PROC-1", question.getStringProperty(MessageConsts.UID));
        assertEquals("note", ((List<ProcParameter>) question.getObject()).get(0).getName());
        // The client's map comes back equal as the result.
        assertEquals(values, asked.get(5, TimeUnit.SECONDS));
    }

    @Test
    void cancelledAnswersGiveNullParametersAndCancelButton() throws Exception {
        Future<Map<String, Object>> asked = pool.submit(() -> server.askParameters());
        // A CANCEL answer makes askParameters return null, and askDialog below turn it into
        // DialogAnswer.CANCEL.
        answer(MessageConsts.CANCEL, null);
        assertNull(asked.get(5, TimeUnit.SECONDS));

        Future<MessageConsts.DialogAnswer> dialog = pool.submit(() -> server.askDialog("t", "d", "c",
                MessageConsts.DialogAnswer.SET_YES_NO));
        answer(MessageConsts.CANCEL, null);
        assertEquals(MessageConsts.DialogAnswer.CANCEL, dialog.get(5, TimeUnit.SECONDS));
    }

    @Test
    void uiDialogRequestReachesTheClientAndItsAnswerComesBack() throws Exception {
        Future<Object[]> shown = pool.submit(() -> server.askUIDialog("a.b.SomeUI", "data", 7));
        // The question's object is the class name, data and third argument in that order; the
        // reply's array of result code and data is returned as is.
        ObjectMessage question = answer(MessageConsts.DIALOG_ANSWER, new Object[]{1, "entered"});
        assertEquals(MessageConsts.UI_DIALOG, question.getIntProperty(MessageConsts.TYPE_PARAM));
        Object[] request = (Object[]) question.getObject();
        assertEquals("a.b.SomeUI", request[0]);
        assertEquals("data", request[1]);
        assertEquals(7, request[2]);
        Object[] result = shown.get(5, TimeUnit.SECONDS);
        assertEquals(1, result[0]);
        assertEquals("entered", result[1]);

        shown = pool.submit(() -> server.askUIDialog("a.b.SomeUI", "data", 7));
        // Cancelling a UI dialog gives null rather than an array.
        answer(MessageConsts.CANCEL, null);
        assertNull(shown.get(5, TimeUnit.SECONDS));
    }

    @Test
    void paymentsWithTheirLogsGoToTheImportDialogAndBack() throws Exception {
        // Only the payer name, the tech log and the code field checked at the end are asserted
        // after the round trip.
        Payment payment = new Payment(1, "ПП", "15", LocalDate.of(2024, 3, 5), "Договор", "7", LocalDate.of(2020, 1, 9),
                1200.0, 0.0, 0.0, "16311105012040000120", "5406000000", "540601001", "ООО Ромашка", "Аренда по договору 7",
                null, Payment.PaymentSource.XML);
        // The log entry arrives as the text, a space and the number.
        payment.addTechLog("Договор найден", 7);
        Future<Object[]> shown = pool.submit(() -> server.askUIDialog(
                "com.galsavex.wc.procedure.kumi.ui.payment.ImportPaymentUI", new PaymentData(Collections.singletonList(payment)), 7));

        // Read directly instead of through answer(), because the reply is built from the payment
        // as it arrived.
        ObjectMessage question = (ObjectMessage) clientIn.receive(5000);
        Payment arrived = ((PaymentData) ((Object[]) question.getObject())[1]).getPayments().get(0);
        assertEquals("ООО Ромашка", arrived.getPayerName());
        assertTrue(arrived.getTechLog().contains("Договор найден 7"));
        // The reply sends that payment back with -1 as its result code.
        ObjectMessage reply = client.createObjectMessage(new Object[]{-1, new PaymentData(Collections.singletonList(arrived))});
        reply.setStringProperty(MessageConsts.TYPE_CONSUMER, MessageConsts.CONSUMER_ASK);
        reply.setIntProperty(MessageConsts.TYPE_PARAM, MessageConsts.DIALOG_ANSWER);
        client.sendMessage(reply);
        // The code field survives serialization both ways.
        assertEquals("16311105012040000120", ((PaymentData) shown.get(5, TimeUnit.SECONDS)[1]).getPayments().get(0).getKbk());
    }

    @Test
    void aScriptsErrorReachesTheClientAsItsText() throws Exception {
        EvalError error = assertThrows(EvalError.class, () -> new Interpreter().eval("int x = 1;\nfoo.bar();"));
        // as ProcedureSourceBean reports a failed script
        server.showError(new ProcedureException(4001, error, new Object[]{"Проверка"}));

        // showError waits for no answer; the text it sends holds the procedure error code and the
        // interpreter's message with its line.
        ObjectMessage shown = (ObjectMessage) clientIn.receive(5000);
        assertEquals(MessageConsts.THROWABLE, shown.getIntProperty(MessageConsts.TYPE_PARAM));
        String text = (String) shown.getObject();
        assertTrue(text.contains("4001"), text);
        assertTrue(text.contains("undefined variable or class name: foo : at Line: 2"), text);
    }

    @Test
    void finishIsStillThereWhenTheClientComesBackFromTheSaveDialogsAfterTheTimeout() throws Exception {
        // A save-file post-process is queued, then the batch and the finish are sent in that order
        // without any answer in between.
        server.addPostProcessSaveFile("report.odt", new byte[]{1}, new String[]{"odt"}, "Report");
        server.sendPostProcess();
        server.sendFinish();

        // The post-process batch arrives first.
        assertEquals(MessageConsts.POST_PROCESSES, clientIn.receive(5000).getIntProperty(MessageConsts.TYPE_PARAM));
        Thread.sleep(1000); // the user answers the save dialog, long past the 200 ms timeout
        // After a wait well past the server's timeout the finish must still be queued; a null
        // receive is mapped to null so the assertion reports it missing instead of throwing.
        ObjectMessage finish = (ObjectMessage) clientIn.receive(5000);
        assertEquals(MessageConsts.FINISH, finish == null ? null : finish.getIntProperty(MessageConsts.TYPE_PARAM));
    }

    @Test
    void aProgressClosedByItsIdIsNoLongerAmongTheIds() throws Exception {
        // newProgress registers an id; closing by that id must remove it from getIDs.
        server.close(server.newProgress("Загрузка").getId());
        assertTrue(server.getIDs().isEmpty());
    }

    @Test
    void clientStopIsAcknowledgedAndEndsAWaitingQuestion() throws Exception {
        Future<Map<String, Object>> asked = pool.submit(() -> server.askParameters());
        assertEquals(MessageConsts.PARAMETERS, clientIn.receive(5000).getIntProperty(MessageConsts.TYPE_PARAM));
        // While only a question is pending the stop flag stays down.
        assertFalse(server.isStopProcess());

        // A stop request is a CANCEL addressed to the listener consumer, not an answer to the
        // question.
        ObjectMessage cancel = client.createObjectMessage();
        cancel.setIntProperty(MessageConsts.TYPE_PARAM, MessageConsts.CANCEL);
        cancel.setStringProperty(MessageConsts.TYPE_CONSUMER, MessageConsts.CONSUMER_LISTENER);
        client.sendMessage(cancel);

        // The server acknowledges with CANCEL_ACK, the waiting question returns null and the stop
        // flag goes up.
        assertEquals(MessageConsts.CANCEL_ACK, clientIn.receive(5000).getIntProperty(MessageConsts.TYPE_PARAM));
        assertNull(asked.get(5, TimeUnit.SECONDS));
        assertTrue(server.isStopProcess());
    }

    @Test
    void wizardGoesBackAndCollectsEveryPage() throws Exception {
        // Two pages of one parameter each.
        WizardModel model = new WizardModel("Мастер");
        model.addPage("first", Collections.<ProcParameter>singletonList(new MessageParameter("a", "A")));
        model.addPage("second", Collections.<ProcParameter>singletonList(new MessageParameter("b", "B")));
        Future<?> run = pool.submit(() -> {
            server.askWizard(model);
            return null;
        });

        // The first question is the first page, answered with a=1.
        WizardMessage page = (WizardMessage) answer(MessageConsts.WIZARD_PARAMETERS_ANSWER,
                new WizardAnswer(Collections.<String, Object>singletonMap("a", 1))).getObject();
        assertTrue(page.isFirstPage());
        // The second question is the last page; an empty answer to it sends the wizard back, as
        // the next question shows.
        page = (WizardMessage) answer(MessageConsts.WIZARD_PARAMETERS_ANSWER, new WizardAnswer()).getObject();
        assertTrue(page.isLastPage());
        // The wizard is on the first page again, answered this time with a=2.
        page = (WizardMessage) answer(MessageConsts.WIZARD_PARAMETERS_ANSWER,
                new WizardAnswer(Collections.<String, Object>singletonMap("a", 2))).getObject();
        assertEquals("first", page.getName());
        // Answering the second page with b=3 ends the wizard, so run completes.
        answer(MessageConsts.WIZARD_PARAMETERS_ANSWER, new WizardAnswer(Collections.<String, Object>singletonMap("b", 3)));
        run.get(5, TimeUnit.SECONDS);

        // The model holds the values of every page, with the later answer for a replacing the
        // earlier one.
        assertEquals(2, model.getValues().get("a"));
        assertEquals(3, model.getValues().get("b"));
        // Ending normally doesn't raise the stop flag.
        assertFalse(server.isStopProcess());
    }
}
