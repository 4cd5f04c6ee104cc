/*
 * Single access point for sending and receiving JMS messages. One lazily created instance holds
 * three things: a JNDI context built from the environment given to the first getInstance call, a
 * publisher made on the first send, and per-destination subscribers kept in two maps, one for
 * topics and one for queues. Sending is delegated to the publisher, which opens and closes a
 * connection for every message. addMessageListener creates a subscriber on first use of a
 * destination and attaches listeners to it. removeMessageListener only detaches a listener, while
 * closeSubscriber shuts the subscriber down and forgets it, so a later add for that destination
 * builds a new one.
 */
package com.galsavex.wc.jms;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Центральный JMS пакета, создает экземпляры провайдеров сообщений, сам является дистрибутором сообщений. Singleton.
 * 
 *
 */
public class JMSCenter {
	/**
	 * Destination kinds passed as the type argument throughout the package; any other value
	 * matches no case in the switch statements here, in the publisher and in the subscriber, so
	 * nothing is sent or registered.
	 */
	public static final int TOPIC =  0;
	public static final int QUEUE =  1;

	/**
	 * Имя топика, на который отсылаются сообщения об изменении графических объектов.
	 */
	public static final String GALSAVEX_GRAPHIC_UPDATE_TOPIC =  "GalsavexGraphicUpdateTopic";

        /**
         * Created by the first getInstance call and never replaced afterwards.
         */
        private static JMSCenter jmsCenter;
        private JMSPublisher pub = null;
        /**
         * Maps a destination name to its JMSSubscriber; created lazily by the first add of that
         * kind, so remove and close treat a null map as nothing registered.
         */
        private HashMap topicSubscribersList;
        private HashMap queueSubscribersList;
   
        /**
         * Shared by every publisher and subscriber the instance creates; stays null if the
         * InitialContext constructor threw.
         */
        private static InitialContext initialContext = null;

	/**
	 * Возвращает экземпляр (Singleton) класса.
	 *
	 * @param environment Hashtable служит для различные параметров среды окружения. Более подробно можно найти в документации к InitialContext. 
	 */
        public static JMSCenter getInstance(Hashtable environment){
            // The environment only matters on the first call; later calls return the existing
            // instance and ignore their argument.
            if (jmsCenter == null){
                    jmsCenter = new JMSCenter();	
                try {
                    initialContext = new InitialContext(environment);
                } catch (NamingException e) {
                    // A naming failure is only printed; the instance is still created and returned
                    // with no context.
                    e.printStackTrace();
                }		
            }
            return jmsCenter;
        }

        /**
         * Built on the first send and reused afterwards; it receives the shared context once, at
         * creation.
         */
        private JMSPublisher getPub(){
            if (pub == null){
                pub = new JMSPublisher();
                pub.setInitialContext(initialContext);
            }
            return pub;
        }

	/**
	 * отправляет сообщение, в значении которой передаваемый объект.
	 *
	 * @param message объект для отсылки в теле JMS сообщения
	 * @param destination имя получателя - топика или очереди
	 * @param type тип получателя - топик или очередь
	 */
        public void sendMessage(Serializable message, String destination, int type){
            try {
                // Failures are printed and swallowed, so callers get no sign that the message was
                // not sent.
                getPub().sendMessage(message, destination, type);
            } catch (JMSException e) {
                e.printStackTrace();
            } catch (NamingException e) {
                e.printStackTrace();
            }		
        }

	/**
	 * Удаляет указанный подписчик слушатель.
	 *
	 * @param destination имя получателя - топика или очереди
	 * @param type тип получателя - топик или очередь
	 * @param listener регистрируемый подписчик слушатель
	 */
        public void removeMessageListener(String destination, int type, MessageListener listener){
            switch(type){
            case TOPIC:
                if (topicSubscribersList == null)
                    break;
                // Only detaches the listener; the subscriber stays connected and in the map even
                // with no listeners left, until closeSubscriber is called.
                JMSSubscriber subscriberT = (JMSSubscriber)topicSubscribersList.get(destination);
                if (subscriberT != null)
                    subscriberT.removeTopicMessageListener(listener);
                break;
            case QUEUE:
                if (queueSubscribersList == null)
                    break;
                JMSSubscriber subscriberQ = (JMSSubscriber)queueSubscribersList.get(destination);
                if (subscriberQ != null)
                    subscriberQ.removeQueueMessageListener(listener);
                break;	

            }
        }
	/**
	 * Удаляет подписчик слушатель, привязанный к указанному итерфейсу, 
	 * а также закрывает соответствующие каналы связи.
	 *
	 * @param destination имя получателя - топика или очереди
	 * @param type тип получателя - топик или очередь
	 */
        public void closeSubscriber(String destination, int type){
            switch(type){
            case TOPIC:
                if (topicSubscribersList == null)
                    break;
                JMSSubscriber subscriberT = (JMSSubscriber)topicSubscribersList.get(destination);
                if (subscriberT != null){
                    // finalize is called directly here: it clears the subscriber's listener lists,
                    // closes its session and stops its connection before the map entry is dropped.
                    subscriberT.finalize();
                    topicSubscribersList.remove(destination);
                }
                break;
            case QUEUE:
                if (queueSubscribersList == null)
                    break;
                JMSSubscriber subscriberQ = (JMSSubscriber)queueSubscribersList.get(destination);
                if (subscriberQ != null){
                    subscriberQ.finalize();
                    queueSubscribersList.remove(destination);
                }
                break;	

            }
        }	

	/**
	 * Добавляет указанный подписчик слушатель.
	 *
	 * @param destination имя получателя - топика или очереди
	 * @param type тип получателя - топик или очередь
	 * @param listener регистрируемый подписчик слушатель
	 */
        public void addMessageListener(String destination, int type, MessageListener listener){
            JMSSubscriber subscriberQ;
            switch(type){
            case TOPIC:
                if (topicSubscribersList == null)
                    topicSubscribersList = new HashMap();
                // One subscriber per destination: a second listener for the same name joins the
                // existing subscriber instead of opening another connection; despite its name,
                // this variable also holds topic subscribers.
                subscriberQ = (JMSSubscriber)topicSubscribersList.get(destination);
                if (subscriberQ == null)
                    subscriberQ = new JMSSubscriber(initialContext, destination, type);
                subscriberQ.addTopicMessageListener(listener);
                // Putting back an existing subscriber changes nothing; for a new one this is what
                // registers it.
                topicSubscribersList.put(destination,subscriberQ);
                break;
            case QUEUE:
                if (queueSubscribersList == null)
                    queueSubscribersList = new HashMap();
                subscriberQ = (JMSSubscriber)queueSubscribersList.get(destination);
                if (subscriberQ == null)
                    subscriberQ = new JMSSubscriber(initialContext, destination, type);
                subscriberQ.addQueueMessageListener(listener);
                queueSubscribersList.put(destination,subscriberQ);
                break;	
	
            }
        }
    
}
