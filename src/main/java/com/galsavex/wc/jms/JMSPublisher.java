/*
 * Sends one serializable object per call as a JMS ObjectMessage to a topic or queue found through
 * JNDI. Each call looks up the connection factory under "ConnectionFactory" and the destination
 * under "topic/" or "queue/" followed by the name. It then opens a non-transacted,
 * auto-acknowledge connection and session, sends, closes the producer and lets stop tear down the
 * session and connection. setInitialContext must be called before the first send.
 */
package com.galsavex.wc.jms;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Класс для отсылки сообщений (даже если отсылать будет некуда).
 * 
 *
 */

public class JMSPublisher {
	/**
	 * These fields only carry state within one sendMessage call and are overwritten by the next;
	 * stop relies on the conn and session set by that same call.
	 */
	Connection conn = null;
	Session session = null;
	Topic topic = null;
	Queue queue = null;
	TopicPublisher topicPublisher = null;
	QueueSender queuePublisher = null;
	ObjectMessage message = null;
        private InitialContext initialContext = null;
	
	/**
	 * Посылает сообщение.
	 * @throws JMSException
	 * @throws NamingException 
	 */
	public void sendMessage(Serializable obj, String name, int type) throws JMSException, NamingException{
            Object lookup;
            // The same factory object is cast to a topic or a queue factory depending on type, so
            // it must implement whichever interface is requested.
            lookup = initialContext.lookup("ConnectionFactory");
            switch (type){
            case JMSCenter.TOPIC:
                conn = ((TopicConnectionFactory)lookup).createTopicConnection();
                topic = (Topic) initialContext.lookup("topic/" + name);
                session = ((TopicConnection) conn).createTopicSession(false,Session.AUTO_ACKNOWLEDGE);
                conn.start();

                topicPublisher = ((TopicSession)session).createPublisher(topic);
                message = session.createObjectMessage();
                message.setObject(obj);
                topicPublisher.publish(message);
                topicPublisher.close();
                // Releases the session and connection opened above, so after a successful send no
                // connection outlives the call.
                stop();
                break;
            case JMSCenter.QUEUE:
                conn = ((QueueConnectionFactory)lookup).createQueueConnection();
                queue = (Queue) initialContext.lookup("queue/" + name);

                session = ((QueueConnection)conn).createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
                conn.start();

                queuePublisher = ((QueueSession)session).createSender(queue);
                message = session.createObjectMessage();
                message.setObject(obj);
                queuePublisher.send(message);
                queuePublisher.close();
                stop();
                break;	

            }
	}
	
	/**
	 * Order: halt delivery, close the session, then close the connection; both fields must have
	 * been set by the current send.
	 */
	private void stop() throws JMSException{
            conn.stop();
            session.close();	
            conn.close();
	}
	
        public void setInitialContext(InitialContext context){
            initialContext =  context;
        }
}
