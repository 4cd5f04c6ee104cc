/*
 * Turns Word-style HTML into XML text. Tidy first rewrites the input as XML in memory, and the XML
 * declaration is set to UTF-16. WordHtmlReader then rewrites the text as it is read, and a SAX
 * parser feeds a OneToSeveralHandler that fans events out to a Switcher, a TransformerHandler that
 * serializes into a string, and a CloneByTextHandler. Switcher and CloneByTextHandler toggle the
 * fan-out slots, so that text whose '[' and ']' fall in different character events is gathered and
 * written as one chunk.
 */
package com.galsavex.wc.util.htmltoxml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.w3c.tidy.Tidy;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Конвертирует документы в быстром формат (поддерживаемом MSOffice) в формат xml.
 * Конвертер преобразует html в xhtml используя jtidy, после чего
 * обрабатывает результат SAX-обработчиками.
 * */
public class HtmlToXml {
	private Tidy tidy;
	
	public HtmlToXml() {
		init(); 
	}
	
	private void init() {
		tidy = new Tidy();
		setMso2000();
	}
	
	public void setMso2000() {
		Properties properties = new Properties();				
		properties.setProperty("new-inline-tags", "o:p");
		properties.setProperty("quiet", "y");
		properties.setProperty("char-encoding", "raw");
		properties.setProperty("output-xml", "y");
		
		tidy.setConfigurationFromProps(properties);
		// Tidy's messages go to a throwaway StringWriter unless setErrout or setErrfile replaces
		// it later.
		tidy.setErrout(new PrintWriter(new StringWriter()));
	}
	
	public void setErrfile(String filename) {
		tidy.setErrfile(filename);
	}
	
	public void setErrout(PrintWriter writer) {
		tidy.setErrout(writer);
	}
	
	public String convert(InputStream source) throws Exception {
		ByteArrayOutputStream xhtml = new ByteArrayOutputStream();		
		tidy.parse(source, xhtml);
	  
		String sxhtml = xhtml.toString();
		
		final String encoding = "UTF-16";
		
		// декларация с кодировкой должна стоять в начале документа, иначе она заменяется
		Matcher matcher = Pattern.compile("\\s*\\<\\?xml\\s*?version.*?encoding.*?\\?\\>").matcher(sxhtml);
		// A declaration that names an encoding and opens the text is kept. Otherwise the first
		// <?xml version…?> declaration, with any whitespace before it, is replaced: e.g. <?xml
		// version="1.0"?> becomes <?xml version="1.0" encoding="UTF-16" ?>, matching the
		// transformer's output encoding. If there is no declaration, nothing is inserted.
		if (!(matcher.find() && matcher.start() == 0))
			sxhtml = Pattern.compile("\\s*\\<\\?xml\\s*?version.*?\\?\\>")
				.matcher(sxhtml)
				.replaceFirst("<?xml version=\"" + "1.0" + "\" encoding=\"" + encoding + "\" ?>\n");
				
		StringWriter out = new StringWriter();
		
		TransformerHandler transformerHandler = ((SAXTransformerFactory) 
			SAXTransformerFactory.newInstance())
				.newTransformerHandler();
		  
		transformerHandler.getTransformer().setOutputProperty(OutputKeys.ENCODING, encoding);
		transformerHandler.getTransformer().setOutputProperty(OutputKeys.METHOD, "xml");
		transformerHandler.setResult(new StreamResult(out));
		
		// The slot order is fixed: Switcher at 0, transformer at 1, CloneByTextHandler at 2. The
		// lock and unlock calls in the inner classes use these numbers directly.
		final int transfHandlerNum = 1;
		final int switcherNum = transfHandlerNum - 1;
		final int cloneByTextHandlerNum = transfHandlerNum + 1;				  		  	
		
		// The array is filled after the forwarder exists because Switcher and CloneByTextHandler
		// need the forwarder. OneToSeveralHandler keeps this same array, so the later assignments
		// take effect, and false starts all three slots enabled.
		ContentHandler[] handlers = new ContentHandler[] { null, transformerHandler, null };
		OneToSeveralHandler forwarder = new OneToSeveralHandler(handlers, false);		  	
		CloneByTextHandler cloneByText = new CloneByTextHandler(transformerHandler, forwarder, Consts.openBracket, Consts.closeBracket);
		handlers[switcherNum] = new Switcher(forwarder);
		handlers[cloneByTextHandlerNum] = cloneByText;
				
		WordHtmlReader reader = new WordHtmlReader(new StringReader(sxhtml));
		
		InputSource input = new InputSource(reader);		  								
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser parser = spf.newSAXParser();			  
		// Registering the forwarder as lexical handler lets comments and CDATA reach the
		// TransformerHandler, which is also a LexicalHandler.
		parser.getXMLReader().setProperty("http://xml.org/sax/properties/lexical-handler", forwarder);	
		
		parser.parse(input, forwarder);
		
		// Still cloning after the parse means a '[' was never closed, e.g. template text ending in
		// "[a".
		if (cloneByText.isClone())
			throw new RuntimeException("Разное количество открывающихся и закрывающихся скобок '" + Consts.openBracket + "' и '" + Consts.closeBracket + "' в шаблоне.");
		
		return out.toString();	
	}
	
	public String convert(String source) throws Exception {
		return convert(new ByteArrayInputStream(source.getBytes()));
	}
	
	private interface Consts {
		char openBracket = '[';
		char closeBracket = ']';
	}

	/**
	 * Gathers text from the first chunk with a positive net bracket count until the open count
	 * returns to zero, then emits it as one characters event. E.g. "[a" (+1) locks slot 1, starts
	 * cloning and buffers "[a"; then "b]" (−1) ends cloning and emits "[ab]". A chunk such as
	 * "[x]" nets zero and changes nothing.
	 */
	class CloneByTextHandler extends CloneHandler {
		private char openBracket, closeBracket;
		private int countOpenBrackets = 0;
		private StringBuffer sb = new StringBuffer();
		private OneToSeveralHandler controller;
		
		public CloneByTextHandler(ContentHandler out, OneToSeveralHandler controller, char openBracket, char closeBracket) throws Exception {
			super(out);
			this.controller = controller;
			this.openBracket = openBracket;
			this.closeBracket = closeBracket;
		}
		
		public void characters(char[] ch, int start, int length) throws SAXException {
			int count = 0;
			char c;
			
			for (int i = start; i < start + length; ++i) {
				c = ch[i];
				if (c == openBracket)
					++count;
				else if (c == closeBracket)
					--count;
			}
			
			if (count > 0) {
				if (countOpenBrackets == 0) {
					controller.lock(1);
					sb = new StringBuffer();					
					try {
						super.manualStartClone();
					} catch (Exception e) {
						if (e instanceof SAXException)
							throw (SAXException) e;
						throw new SAXException(e);
					}
				}
				countOpenBrackets += count;
			} else if (count < 0) {
				// A net ']' while nothing is open, e.g. a lone "]" chunk, is reported as
				// unbalanced brackets.
				if (countOpenBrackets == 0)
					throw new SAXException("Разное количество открывающихся и закрывающихся скобок '" + Consts.openBracket + "' и '" + Consts.closeBracket + "' в шаблоне.");
				countOpenBrackets += count;
				if (countOpenBrackets == 0) {
					try {
						super.manualEndClone();
					} catch (Exception e) {
						if (e instanceof SAXException)
							throw (SAXException) e;
						throw new SAXException(e);
					}
					sb.append(ch, start, length);
					out.characters(sb.toString().toCharArray(), 0, sb.length());
					
					try {
						super.writeBufferedToOutHandler();
					} catch (Exception e) {
						if (e instanceof SAXException)
							throw (SAXException) e;
						throw new SAXException(e);
					}					
				}
			}
			
			// Chunks that arrive while brackets stay open are buffered here. The closing chunk was
			// appended above, once the count had already reached zero.
			if (countOpenBrackets != 0)
				sb.append(ch, start, length);
				
		}

		/**
		 * Re-enables the transformer slot and disables this slot, so events return to the direct
		 * path.
		 */
		protected void endClone() throws Exception {
			super.endClone();
			controller.unlock(1);
			controller.lock(2);
			
		}
	}
	
	// переключает обработчики, если скобки в тексте не сбалансированы
	class Switcher extends DefaultHandler implements Consts {
		private OneToSeveralHandler controller;
		
		public Switcher(OneToSeveralHandler controller) throws Exception {			
			this.controller = controller;
		}
		
		/**
		 * Only the totals of '[' and ']' within this one chunk are compared. On a mismatch slot 1
		 * is disabled and slot 2 enabled, and because this handler sits at slot 0 the switch
		 * already applies to the same chunk.
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			int openBrecket = 0, closeBrecket = 0;
						
			char c;
			for (int i = start; i < start + length; ++i) {
				c = ch[i];
				if (c == openBracket)
					++openBrecket;					
				else if (c == closeBracket)
					++closeBrecket;
			}
			
			if (openBrecket != closeBrecket) {
				controller.lock(1);
				controller.unlock(2);
			}			
		}		
	}
}
