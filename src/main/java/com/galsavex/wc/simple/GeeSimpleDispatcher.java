/*
 * Routes an XML request string to a handler chosen by the name of its root element. invoke parses
 * only up to the first start tag, looks that name up in the map from getInvokers, and passes the
 * whole unparsed request to the matching GeeSimpleInvoker. Failures come back as plain message
 * strings instead of exceptions.
 */
package com.galsavex.wc.simple;

import com.galsavex.wc.util.Log;
import com.galsavex.wc.wcexception.WCException;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class GeeSimpleDispatcher implements GeeSimple {

	protected GeeSimpleDispatcher() {
	}

	protected abstract Map<String, GeeSimpleInvoker> getInvokers();

	public String invoke(String request) throws RemoteException {
		InputSource is = new InputSource(new StringReader(request));
		PreHandler handler = new PreHandler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External entities and external DTD loading are switched off, so the parse reads
			// nothing outside the request string.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(is, handler);
		} catch (Exception e) {
			// parsing is aborted by the handler once the first element is seen
		}
		String firstTag = handler.getFirstTag();
		// Null when parsing failed before any element, for example on empty or malformed input.
		if (firstTag == null) {
			return "Can't find first element in XML";
		}
		GeeSimpleInvoker invoker = getInvokers().get(firstTag);
		if (invoker == null) {
			return "Can't find invoker for method " + firstTag;
		}
		try {
			return invoker.invoke(request);
		} catch (WCException e) {
			Log.getLogger(this).log(Level.SEVERE, e.getMessage(), e);
			// A SAXException cause returns only its own message, not the wrapping one.
			if (e.getCause() instanceof SAXException) {
				return e.getCause().getMessage();
			} else {
				return e.getMessage();
			}
		}
	}

	/**
	 * Records the name of the root element and stops parsing right after it.
	 */
	private static class PreHandler extends DefaultHandler {

		private String firstTag;

		public String getFirstTag() {
			return firstTag;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			// qName is the name as written, prefix included, and must match a map key exactly.
			this.firstTag = qName;
			throw new SAXException("Enough");
		}
	}
}
