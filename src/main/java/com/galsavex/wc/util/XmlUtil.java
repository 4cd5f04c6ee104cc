/*
 * Creates StAX readers and writers wrapped in dynamic proxies that add behaviour the plain
 * interfaces lack. Reader proxies close both the event reader and its underlying source. Writer
 * proxies send every call through WriterHandler, which can put the given encoding in the
 * declaration and insert indentation. The read helpers all follow one pattern: the caller passes a
 * start event it has just read, and the helper pulls events until isEndElement matches that
 * event's name.
 */
package com.galsavex.wc.util;

import com.galsavex.wc.util.xml.XMLEventReaderCloseable;
import com.galsavex.wc.util.xml.XMLStreamWriterCloseable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Чтение и запись XML потоковым парсером (StAX).
 */
public final class XmlUtil {
	private XmlUtil() { }

	// ---------- readers and writers

	@NotNull
	public static XMLEventReaderCloseable newReader(@NotNull InputStream is) throws XMLStreamException {
		// Closing the returned reader also closes the InputStream, so ownership of the stream
		// passes to the reader.
		return closeable(newInputFactory().createXMLEventReader(is), is);
	}

	@NotNull
	public static XMLEventReaderCloseable newReader(@NotNull String xml) throws XMLStreamException {
		Reader reader = new StringReader(xml);
		// The StringReader is the close target, so closing the proxy releases it the same way it
		// would release a stream.
		return closeable(newInputFactory().createXMLEventReader(reader), reader);
	}

	@NotNull
	public static XMLStreamWriterCloseable newWriter(@NotNull Writer writer) throws XMLStreamException {
		return newWriter(writer, false, null);
	}

	/**
	 * @param indent   перевод строки и отступ в 2 пробела перед каждым вложенным элементом
	 * @param encoding кодировка, которую writeStartDocument() пишет в заголовок; null - без нее
	 */
	@NotNull
	public static XMLStreamWriterCloseable newWriter(@NotNull Writer writer, boolean indent, @Nullable String encoding)
			throws XMLStreamException {
		// Closing the proxy flushes and closes this StAX writer. Under the StAX contract that does
		// not close the Writer passed in, which stays the caller's.
		XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
		// The proxy implements only XMLStreamWriterCloseable, so every call, including close and
		// writeStartDocument, goes through WriterHandler.invoke.
		return (XMLStreamWriterCloseable) Proxy.newProxyInstance(XmlUtil.class.getClassLoader(),
				new Class<?>[] {XMLStreamWriterCloseable.class}, new WriterHandler(w, indent, encoding));
	}

	private static XMLInputFactory newInputFactory() {
		XMLInputFactory f = XMLInputFactory.newInstance();
		// no external entities and DTDs
		f.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		return f;
	}

	/**
	 * Every method except the no-argument close is forwarded unchanged. close calls reader.close
	 * first and source.close in a finally block, so the source is closed even if the reader's
	 * close throws.
	 */
	private static XMLEventReaderCloseable closeable(final XMLEventReader reader, final Closeable source) {
		return (XMLEventReaderCloseable) Proxy.newProxyInstance(XmlUtil.class.getClassLoader(),
				new Class<?>[] {XMLEventReaderCloseable.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("close") && method.getParameterTypes().length == 0) {
							try {
								reader.close();
							} finally {
								try {
									source.close();
								} catch (IOException e) {
									// The source's IOException is rethrown as an
									// XMLStreamException. If reader.close has also failed, this
									// exception replaces the earlier one.
									throw new XMLStreamException(e);
								}
							}
							return null;
						}
						return call(reader, method, args);
					}
				});
	}

	/**
	 * Reflection wraps the target's exception in InvocationTargetException. Rethrowing the cause
	 * lets callers see the original exception, as if the proxy were the real object.
	 */
	private static Object call(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** Делегирует писателю, добавляя отступы и кодировку заголовка */
	private static class WriterHandler implements InvocationHandler {
		private final XMLStreamWriter w;
		private final boolean indent;
		private final String encoding;
		/**
		 * Counts start elements written but not yet ended. A child's indent is two spaces per
		 * level.
		 */
		private int depth = 0;
		/** У текущего элемента есть вложенные элементы */
		private boolean hasChildren = false;

		WriterHandler(XMLStreamWriter w, boolean indent, String encoding) {
			this.w = w;
			this.indent = indent;
			this.encoding = encoding;
		}

		/**
		 * Calls are matched by method name and parameter count only. All overloads of
		 * writeStartElement, writeEmptyElement and writeEndElement get the indentation logic, and
		 * anything else passes straight through call.
		 */
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			int n = method.getParameterTypes().length;
			if (name.equals("close") && n == 0) {
				w.flush();
				w.close();
				return null;
			}
			// Only the no-argument form is replaced, and only when an encoding was given. The
			// overloads that take a version pass through unchanged.
			if (name.equals("writeStartDocument") && n == 0 && encoding != null) {
				w.writeStartDocument(encoding, "1.0");
				return null;
			}
			if (indent) {
				if (name.equals("writeStartElement") || name.equals("writeEmptyElement")) {
					// Example with indent on: start a, start b, end b, end a writes a newline,
					// <a>, a newline and two spaces, <b></b>, a newline, </a>. The end of b sees
					// hasChildren false and stays on the same line.
					newLine(depth);
					if (name.equals("writeStartElement")) {
						depth++;
						hasChildren = false;
					} else {
						// An empty element gets no end call, so it marks its parent as having
						// children right away.
						hasChildren = true;
					}
				} else if (name.equals("writeEndElement")) {
					depth--;
					if (hasChildren)
						newLine(depth);
					// The element just closed is a child of the enclosing element, so the
					// enclosing element's end tag goes on a new line. Text written with
					// writeCharacters does not change this flag, so <b>text</b> stays on one line.
					hasChildren = true;
				} else if (name.equals("writeEndDocument")) {
					Object res = call(w, method, args);
					// A trailing newline follows the document end, so the output ends with a line
					// break.
					w.writeCharacters("\n");
					return res;
				}
			}
			return call(w, method, args);
		}

		private void newLine(int level) throws XMLStreamException {
			// The indentation is written as character data, so it becomes text content of the
			// document. Level 2 gives a newline and four spaces.
			StringBuilder sb = new StringBuilder("\n");
			for (int i = 0; i < level; i++)
				sb.append("  ");
			w.writeCharacters(sb.toString());
		}
	}

	// ---------- events

	/** Начало элемента с заданным (локальным) именем */
	public static boolean isStartElement(@NotNull XMLEvent event, @NotNull String name) {
		// Only the local part is compared, so an element with a prefix or namespace and the same
		// local name also matches.
		return event.isStartElement() && name.equals(event.asStartElement().getName().getLocalPart());
	}

	/** Конец элемента, начатого событием startEvent */
	public static boolean isEndElement(@NotNull XMLEvent event, @NotNull XMLEvent startEvent) {
		// Whole QNames are compared here, namespace included, unlike in isStartElement.
		return event.isEndElement() && startEvent.isStartElement()
				&& event.asEndElement().getName().equals(startEvent.asStartElement().getName());
	}

	/** Значение атрибута начала элемента; null, если атрибута нет */
	@Nullable
	public static String getAttrValByName(@NotNull XMLEvent event, @NotNull String name) {
		if (!event.isStartElement())
			return null;
		// The lookup uses a QName with no namespace, so an attribute with a prefix and the same
		// local name is not found.
		Attribute attr = event.asStartElement().getAttributeByName(new QName(name));
		return attr == null ? null : attr.getValue();
	}

	/**
	 * Тексты дочерних элементов с заданными именами до конца элемента startEvent.
	 * @param values куда сложить значения; null - в новую карту
	 * @return карта имя элемента - текст
	 */
	@NotNull
	public static Map<String, String> readTagValues(@Nullable Map<String, String> values, @NotNull XMLEventReader reader,
			@NotNull XMLEvent startEvent, @NotNull String... tags) throws XMLStreamException {
		// A map the caller supplies is filled and returned, so several calls can collect into one
		// map. A new map keeps the document order.
		Map<String, String> res = values == null ? new LinkedHashMap<String, String>() : values;
		Set<String> names = new HashSet<String>(Arrays.asList(tags));
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			if (isEndElement(event, startEvent))
				break;
			if (event.isStartElement()) {
				String name = event.asStartElement().getName().getLocalPart();
				// getElementText consumes the child up to its end tag. A repeated tag overwrites
				// the earlier text, and a child that has nested elements makes getElementText
				// throw.
				if (names.contains(name))
					res.put(name, reader.getElementText());
			}
		}
		return res;
	}

	/**
	 * Карта значение атрибута attr - текст для элементов tag до конца элемента startEvent.
	 */
	@NotNull
	public static Map<String, String> readTagsAttrMap(@NotNull XMLEventReader reader, @NotNull XMLEvent startEvent,
			@NotNull String tag, @NotNull String attr) throws XMLStreamException {
		Map<String, String> res = new LinkedHashMap<String, String>();
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			if (isEndElement(event, startEvent))
				break;
			if (isStartElement(event, tag)) {
				// A tag without the attribute is stored under the null key. A repeated attribute
				// value overwrites the earlier text.
				res.put(getAttrValByName(event, attr), reader.getElementText());
			}
		}
		return res;
	}

	/**
	 * Атрибуты attrs каждого элемента tag до конца элемента startEvent, по карте на элемент.
	 */
	@NotNull
	public static List<Map<String, String>> readGroupValues(@NotNull XMLEventReader reader, @NotNull XMLEvent startEvent,
			@NotNull String tag, @NotNull String[] attrs) throws XMLStreamException {
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			if (isEndElement(event, startEvent))
				break;
			if (isStartElement(event, tag)) {
				Map<String, String> values = new LinkedHashMap<String, String>();
				// Every requested attribute gets a key, set to null when the attribute is missing,
				// so every map has the same keys in the order of attrs.
				for (String attr : attrs)
					values.put(attr, getAttrValByName(event, attr));
				res.add(values);
			}
		}
		return res;
	}

	/** @return null для null и пустой строки */
	@Nullable
	public static Integer parseInt(@Nullable String value) {
		// Surrounding spaces are trimmed before parsing. Text that is not an integer throws
		// NumberFormatException rather than giving null.
		return value == null || value.trim().length() == 0 ? null : Integer.valueOf(value.trim());
	}

	/**
	 * Дата в виде yyyy-MM-dd (так ее пишет {@link #writeTagsValue}).
	 * @return null для null и пустой строки
	 */
	@Nullable
	public static LocalDate parseDate(@Nullable String value) {
		// The trimmed text goes to LocalDate.parse in ISO form. Any other form throws
		// DateTimeParseException rather than giving null.
		return value == null || value.trim().length() == 0 ? null : LocalDate.parse(value.trim());
	}

	// ---------- writing

	/** &lt;tag attrName="attrValue"&gt;value&lt;/tag&gt; */
	public static void writeTagValue(@NotNull XMLStreamWriter writer, @NotNull String tag, @Nullable String value,
			@NotNull String attrName, @Nullable String attrValue) throws XMLStreamException {
		writer.writeStartElement(tag);
		// A null attrValue leaves out the attribute, while a null value still writes an empty
		// element.
		if (attrValue != null)
			writer.writeAttribute(attrName, attrValue);
		if (value != null)
			writer.writeCharacters(value);
		writer.writeEndElement();
	}

	/**
	 * Элемент tag, в нем по элементу на каждое значение карты: имя - ключ в верхнем регистре,
	 * текст - значение (String.valueOf). Значения null не пишутся.
	 */
	public static void writeTagsValue(@NotNull XMLStreamWriter writer, @NotNull String tag, @NotNull Map<?, ?> values)
			throws XMLStreamException {
		writer.writeStartElement(tag);
		for (Map.Entry<?, ?> entry : values.entrySet()) {
			if (entry.getValue() == null)
				continue;
			// Keys become upper-case element names through String.valueOf, so a null key becomes
			// an element named NULL.
			writer.writeStartElement(String.valueOf(entry.getKey()).toUpperCase());
			writer.writeCharacters(String.valueOf(entry.getValue()));
			writer.writeEndElement();
		}
		writer.writeEndElement();
	}

	/**
	 * SAX-обработчик, который пишет полученные события элементов и текста в писатель StAX
	 * (начало и конец документа пропускаются: их пишет владелец писателя).
	 */
	@NotNull
	public static DefaultHandler writer2handler(@NotNull final XMLStreamWriter writer) {
		// Elements are written by qualified name, with their attributes copied in order. SAX
		// namespace URIs and local names are not used, and the document callbacks keep
		// DefaultHandler's empty behaviour.
		return new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				try {
					writer.writeStartElement(qName);
					for (int i = 0; i < attributes.getLength(); i++)
						writer.writeAttribute(attributes.getQName(i), attributes.getValue(i));
				} catch (XMLStreamException e) {
					// SAX callbacks may throw only SAXException, so the StAX error is wrapped in
					// one, and that stops the parse.
					throw new SAXException(e);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				try {
					writer.writeEndElement();
				} catch (XMLStreamException e) {
					throw new SAXException(e);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				try {
					writer.writeCharacters(ch, start, length);
				} catch (XMLStreamException e) {
					throw new SAXException(e);
				}
			}
		};
	}

	/** Документ DOM в строку (UTF-8 в заголовке) */
	@NotNull
	public static String getString(@NotNull Document document) throws TransformerException {
		// The default transformer copies the DOM unchanged, without indentation. The declaration
		// names UTF-8 even though the result is a Java String.
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource(document), new StreamResult(sw));
		return sw.toString();
	}
}
