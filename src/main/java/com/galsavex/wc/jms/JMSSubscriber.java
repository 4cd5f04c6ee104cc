/*
 * Receives messages from one JMS topic or queue and fans each one out to the listeners registered
 * for that kind. The constructor resolves the factory and destination through JNDI and attaches an
 * inner MessageListener. The connection is only started when the first listener is added, so no
 * message arrives before there is someone to handle it. The inner listener reads the topic or the
 * queue list, depending on the type it was built with. finalize clears both lists and closes the
 * session, and this is how the central registry shuts a subscriber down.
 */
package com.galsavex.wc.jms;

import java.util.ArrayList;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;

/**
 * Класс для прослушивания (<code>MessageListener</code>) JMS сообщений, 
 * пересылаемых через <code>topic/queue</code>; полученные сообщения
 * передаются зарегистрированным обработчикам.
 * 
 *
 */

public class JMSSubscriber {
	/**
	 * Set by the constructor; it stays null if the factory lookup or cast failed, which
	 * startDelivery checks.
	 */
	Connection conn = null;
	Session session = null;
	Topic topic = null;
	Queue queue = null;
	TopicSubscriber topicRecv = null;
	QueueReceiver queueRecv = null;
	
	/**
	 * Created on the first add; changed by the add and remove methods and read by MesListener on
	 * the JMS delivery thread.
	 */
	private ArrayList topicListeners;
	private ArrayList queueListeners;


	
	/**
	 * Any failure while resolving names or creating the session is printed and swallowed, which
	 * can leave a subscriber that never delivers.
	 */
	public JMSSubscriber(InitialContext ctx, String name, int type){
		Object o;
		try {

			o = ctx.lookup("ConnectionFactory");
			switch (type){
			case JMSCenter.TOPIC:
				conn = ((TopicConnectionFactory)o).createTopicConnection();
				topic = (Topic) ctx.lookup("topic/" + name);
				session = ((TopicConnection) conn).createTopicSession(false,Session.AUTO_ACKNOWLEDGE);
				
			    topicRecv= ((TopicSession)session).createSubscriber(topic);

			    // The inner listener gets the type so it knows which list to dispatch to; delivery
			    // only begins once startDelivery starts the connection.
			    topicRecv.setMessageListener(new MesListener(type));
				
			    break;
			case JMSCenter.QUEUE:
				conn = ((QueueConnectionFactory)o).createQueueConnection();
				queue = (Queue) ctx.lookup("queue/" + name);

				session = ((QueueConnection)conn).createQueueSession(false, Session.AUTO_ACKNOWLEDGE);

			    queueRecv= ((QueueSession)session).createReceiver(queue);

			    queueRecv.setMessageListener(new MesListener(type));
				break;	
				
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Добавляет обработчик входных сообщений канала с типом Topic.
	 * @param listener обработчик входных сообщений канала с типом Topic.
	 */
	public void addTopicMessageListener(MessageListener listener){
		if (topicListeners == null)
			topicListeners = new ArrayList();
		topicListeners.add(listener);
		// In JMS, starting an already started connection has no effect, so every add may call
		// this.
		startDelivery();
	}

	/**
	 * Удаляет обработчик входных сообщений канала с типом Topic.
	 * @param listener обработчик входных сообщений канала с типом Topic.
	 */
	public void removeTopicMessageListener(MessageListener listener){
		// Removing the last listener does not stop the connection; messages that arrive afterwards
		// reach an empty list.
		if (topicListeners != null)
			topicListeners.remove(listener);
	}

	/**
	 * Добавляет обработчик входных сообщений канала с типом Queue.
	 * @param listener обработчик входных сообщений канала с типом Queue.
	 */
	public void addQueueMessageListener(MessageListener listener){
		if (queueListeners == null)
			queueListeners = new ArrayList();
		queueListeners.add(listener);
		startDelivery();
	}

	private void startDelivery(){
		if (conn == null)
			return;
		try {
			conn.start();
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Удаляет обработчик входных сообщений канала с типом Queue.
	 * @param listener обработчик входных сообщений канала с типом Queue.
	 */
	public void removeQueueMessageListener(MessageListener listener){
		if (queueListeners != null)
			queueListeners.remove(listener);
	}

	
	/**
	 * Подписчиков больше нет, надо закрыть каналы связи.
	 * @throws JMSException
	 */
	private void stop() throws JMSException{
		// Lists are cleared before the session closes, so a message dispatched after this point
		// reaches no listener.
		if (topicListeners != null)
			topicListeners.clear();
		if (queueListeners != null)
			queueListeners.clear();
		session.close();
	    conn.stop();

	}

	@Override
	public void finalize(){
		try {
			stop();
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}
	private class MesListener implements MessageListener {
		private int type;
		
		public MesListener(int type){
			this.type = type;
		}
		
		/**
		 * Every message must be an ObjectMessage; this cast is outside the try, so a
		 * ClassCastException from it is not caught here.
		 */
		public void onMessage(Message message){
			ObjectMessage msg = (ObjectMessage) message; 
			ArrayList list = ((type == JMSCenter.TOPIC)? topicListeners : queueListeners);
			
			try {
				// Listeners run in registration order; a Throwable from one is printed and the
				// remaining listeners are skipped for that message.
				for (int i = 0; i < list.size(); i++){
					((MessageListener)list.get(i)).onMessage(msg);
				}
			} catch (Throwable e){
				e.printStackTrace();
			}
			
		} 
	}	
}
