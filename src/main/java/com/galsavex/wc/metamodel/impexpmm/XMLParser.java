/*
 * Exports the metamodel held by a MetaModelManager to an indented UTF-16 XML document and reads
 * such documents back, either through direct calls or on its own thread. Each save method opens a
 * SAX TransformerHandler on the given stream and writes one METAMODEL root whose MODE attribute
 * names the export kind. It fills that root with blocks of empty or text-bearing elements in a
 * fixed type order, and marks blocks with mmCountLeft, mmCountNext or mmCountIgnore attributes.
 * Progress goes to standard output and, when a listener is set, to its callbacks. Load methods
 * hand the stream to a SAX parser with MMHandler or MMHandlerRights as the content handler, and
 * every save or load reports exceptions to the ErrorDialog instead of throwing them.
 */
package com.galsavex.wc.metamodel.impexpmm;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectCreator;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LinkGCtoLayerParamValue;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToLayer;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTable;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTableField;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.RoleParamValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.util.ErrorDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Runs exactly one save or load per start(): run reads operation, os, is and bankId, so the
 * matching setters must be called before the thread is started.
 */
public class XMLParser extends Thread {
	
	/**
	 * Attribute type passed with every attribute this class writes.
	 */
	private final static String CDATA = "CDATA";
	
	/**
	 * Operation codes read by run. SAVE_USERS is 7, after the load codes 4 to 6. A value outside
	 * this set makes run do nothing.
	 */
	public static final int SAVE_ALL = 0;
	public static final int SAVE_MAIN = 1;
	public static final int SAVE_ALL_BANKS_AND_RIGHTS = 2;
	public static final int SAVE_RIGHTS = 3;
	public static final int SAVE_USERS = 7;
	public static final int LOAD_ALL = 4;
	public static final int LOAD_ALL_BANKS_AND_RIGHTS = 5;
	public static final int LOAD_RIGHTS = 6;
	
	/**
	 * Source of every object written and, through the handlers, target of loaded data.
	 */
	private MetaModelManager mmm;
	/**
	 * Optional. When it is null, no start, nextBlock, next or finish calls are made.
	 */
	private XMLParserListener parserListener;
	/**
	 * Defaults to 0, which is SAVE_ALL, if setOperation is never called.
	 */
	private int operation;
	private OutputStream os;
	private InputStream is;
	/**
	 * Read only by run for SAVE_RIGHTS and LOAD_RIGHTS. It stays null until setBankId is called.
	 */
	private Object bankId;
	/**
	 * Receives every exception caught by the save and load methods.
	 */
	private ErrorDialog errors;
	
	/**
	 * Leaves the listener, streams, operation and bank id unset. Set them through the setters
	 * before calling run or start.
	 */
	public XMLParser(MetaModelManager mmm, ErrorDialog errors) {
		this.mmm = mmm;
		this.errors = errors;
	}
	
	/**
	 * Writes every type, MODE "all". Any exception from a lookup or a write ends the export at
	 * that point and goes to errors. The listener's finish call is inside the try, so it is
	 * reached only when the whole document was written.
	 */
	public void saveAll(OutputStream os) {
		try {
			if (parserListener != null)
				parserListener.start();
			// initialize
			TransformerHandler th = ((SAXTransformerFactory) SAXTransformerFactory
					.newInstance()).newTransformerHandler();
			Transformer transformer = th.getTransformer();
			// Indented output, so each element sits on its own line in the file.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The XML declaration names UTF-16, and the stream receives UTF-16 bytes. A reader
			// must decode it that way.
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-16");
			// The stream is written to but not closed in this method, so the caller keeps
			// ownership of it.
			th.setResult(new StreamResult(os));
			th.startDocument();
			AttributesImpl a = new AttributesImpl();
			// MODE values written by this class are "all", "main", "banks_rights" and "rights".
			// saveRights and saveUsers both write "rights".
			a.addAttribute("", "", "MODE", CDATA, "all");
			th.startElement("", "", "METAMODEL", a);
			// data
			storeMetaObjects(MetaObjectTypes.XML, th);
			storeMetaObjects(MetaObjectTypes.MODEL, th);
			storeMetaObjects(MetaObjectTypes.ASPECT, th);
			// Each link block in this method is written after the blocks of both the parent and
			// the child type it joins. For example, MODEL and ASPECT come before LINK_..._TO_...
			// for that pair. Keep that order when adding types.
			storeMetaObjectLinks(MetaObjectTypes.MODEL, MetaObjectTypes.ASPECT, th);
			storeMetaObjects(MetaObjectTypes.TABLE, th);
			storeMetaObjects(MetaObjectTypes.TABLEFIELD, th);
			storeMetaObjects(MetaObjectTypes.INDEX, th);
			storeMetaObjectLinks(MetaObjectTypes.INDEX, MetaObjectTypes.TABLEFIELD, th);
			storeMetaObjects(MetaObjectTypes.LAYER, th);
			storeMetaObjects(MetaObjectTypes.SQL, th);
			storeMetaObjects(MetaObjectTypes.FACTDSCR, th);
			storeMetaObjects(MetaObjectTypes.FACTDSCRATTR, th);
			storeMetaObjectLinks(MetaObjectTypes.ASPECT, MetaObjectTypes.FACTDSCR, th);
			storeMetaObjects(MetaObjectTypes.FACTFORM, th);
			storeMetaObjects(MetaObjectTypes.REPORT, th);
			storeMetaObjects(MetaObjectTypes.LINKFDTOREP, th);
			storeMetaObjects(MetaObjectTypes.BANKGROUP, th);
			storeMetaObjects(MetaObjectTypes.BANK, th);
			storeMetaObjects(MetaObjectTypes.BANKPARAM, th);
			storeMetaObjects(MetaObjectTypes.FACTCARTRIDGE, th);
			storeMetaObjects(MetaObjectTypes.FACTPARAM, th);
			storeMetaObjects(MetaObjectTypes.GRAPHICCARTRIDGE, th);
			storeMetaObjects(MetaObjectTypes.GRAPHICPARAM, th);
			storeMetaObjectLinks(MetaObjectTypes.FACTCARTRIDGE, MetaObjectTypes.TABLE, th);
			storeMetaObjectLinks(MetaObjectTypes.GRAPHICCARTRIDGE, MetaObjectTypes.LAYER, th);
			storeMetaObjects(MetaObjectTypes.LINKGCTOLAYERPARAM, th);
			storeMetaObjects(MetaObjectTypes.USERCLOB, th);
			storeMetaObjects(MetaObjectTypes.ROLE, th);
			storeMetaObjects(MetaObjectTypes.USER, th);
			storeMetaObjectLinks(MetaObjectTypes.ROLE, MetaObjectTypes.USER, th);
			storeMetaObjects(MetaObjectTypes.ROLEPARAM, th);
			storeMetaObjects(MetaObjectTypes.USERPARAM, th);
			storeMetaObjects(MetaObjectTypes.LINKROLETOLAYER, th);
			storeMetaObjects(MetaObjectTypes.LINKROLETOTF, th);
			storeMetaObjects(MetaObjectTypes.LINKROLETOTABLE, th);
			storeMetaObjects(MetaObjectTypes.LAYERRESTRICTION, th);
			storeMetaObjects(MetaObjectTypes.USERSQL, th);
			storeMetaObjects(MetaObjectTypes.LIGHTFORM, th);
			storeMetaObjects(MetaObjectTypes.USERLIGHTFORM, th);
	
			// finish
			th.endElement("", "", "METAMODEL");
			th.endDocument();
			if (parserListener != null)
				parserListener.finish();
			// Ends the progress line that the store methods print to standard output.
			System.out.println("Done!");
		} catch (Exception e) {
			errors.showError(e);
		}
	}
	
	/**
	 * Writes the model-level types, MODE "main". Bank, bank-parameter, fact-parameter,
	 * graphic-parameter, user, role and rights blocks are left out. Cartridges and their links are
	 * limited to those whose BANKID is 0.
	 */
	public void saveMain(OutputStream os) {
		try {
			if (parserListener != null)
				parserListener.start();
			// initialize
			TransformerHandler th = ((SAXTransformerFactory) SAXTransformerFactory
					.newInstance()).newTransformerHandler();
			Transformer transformer = th.getTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-16");
			th.setResult(new StreamResult(os));
			th.startDocument();
			AttributesImpl a = new AttributesImpl();
			a.addAttribute("", "", "MODE", CDATA, "main");
			th.startElement("", "", "METAMODEL", a);
			// data
			storeMetaObjects(MetaObjectTypes.XML, th);
			storeMetaObjects(MetaObjectTypes.MODEL, th);
			storeMetaObjects(MetaObjectTypes.ASPECT, th);
			storeMetaObjectLinks(MetaObjectTypes.MODEL, MetaObjectTypes.ASPECT, th);
			storeMetaObjects(MetaObjectTypes.TABLE, th);
			storeMetaObjects(MetaObjectTypes.TABLEFIELD, th);
			storeMetaObjects(MetaObjectTypes.INDEX, th);
			storeMetaObjectLinks(MetaObjectTypes.INDEX, MetaObjectTypes.TABLEFIELD, th);
			storeMetaObjects(MetaObjectTypes.LAYER, th);
			// IDs of fact cartridges whose BANKID field equals Integer 0. Only these, and only
			// their table links, are exported.
			List tableGroups = mmm.findIdsByFieldValues(
					MetaObjectTypes.FACTCARTRIDGE,
					FactCartridgeValue.BANKID, new Integer(0));
			// Uses the list overload, which makes no nextBlock call. The listener therefore gets
			// next() calls for these rows without a block announcement.
			storeMetaObjects(MetaObjectTypes.FACTCARTRIDGE, tableGroups, th);
			storeMetaObjectLinks(MetaObjectTypes.FACTCARTRIDGE, tableGroups, MetaObjectTypes.TABLE, th);
			List layerGroups = mmm.findIdsByFieldValues(MetaObjectTypes.GRAPHICCARTRIDGE, 
					GraphicCartridgeValue.BANKID, new Integer(0));
			storeMetaObjects(MetaObjectTypes.GRAPHICCARTRIDGE, layerGroups, th);
			storeMetaObjectLinks(MetaObjectTypes.GRAPHICCARTRIDGE, layerGroups, MetaObjectTypes.LAYER, th);
			// Writes one separate LINKGCTOLAYERPARAM block per BANKID-0 graphic cartridge. For
			// example, two cartridges with 3 and 2 parameters give two blocks, whose first
			// elements carry mmCountLeft 3 and 2. A cartridge with no parameters adds no elements.
			for (Object layerGroup : layerGroups)
				storeMetaObjects(MetaObjectTypes.LINKGCTOLAYERPARAM,
						mmm.findIdsByFieldValues(MetaObjectTypes.LINKGCTOLAYERPARAM,
								new int[]{LinkGCtoLayerParamValue.GRAPHICCARTRIDGEID}, new Object[]{layerGroup}), th);
			storeMetaObjects(MetaObjectTypes.SQL, th);
			storeMetaObjects(MetaObjectTypes.FACTDSCR, th);
			storeMetaObjects(MetaObjectTypes.FACTDSCRATTR, th);
			storeMetaObjectLinks(MetaObjectTypes.ASPECT, MetaObjectTypes.FACTDSCR, th);
			storeMetaObjects(MetaObjectTypes.FACTFORM, th);
			storeMetaObjects(MetaObjectTypes.REPORT, th);
			storeMetaObjects(MetaObjectTypes.LINKFDTOREP, th);
			storeMetaObjects(MetaObjectTypes.LIGHTFORM, th);
			storeMetaObjects(MetaObjectTypes.USERLIGHTFORM, th);
	
			// finish
			th.endElement("", "", "METAMODEL");
			th.endDocument();
			// Here the progress line is printed before finish, which is the reverse of saveAll.
			System.out.println("Done!");
			if (parserListener != null)
				parserListener.finish();
		} catch (Exception e) {
			errors.showError(e);
		}
	}
	
	/**
	 * Writes banks, cartridges, their links and every role's rights for every bank, MODE
	 * "banks_rights". Banks, table links, layer links, rights and user SQL go through dedicated
	 * writers that put names where saveAll writes IDs.
	 */
	public void saveAllBanksAndRights(OutputStream os) {
		try {
			if (parserListener != null)
				parserListener.start();
			// initialize
			TransformerHandler th = ((SAXTransformerFactory) SAXTransformerFactory
					.newInstance()).newTransformerHandler();
			Transformer transformer = th.getTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-16");
			th.setResult(new StreamResult(os));
			th.startDocument();
			AttributesImpl a = new AttributesImpl();
			a.addAttribute("", "", "MODE", CDATA, "banks_rights");
			th.startElement("", "", "METAMODEL", a);
			// data
			storeBanks(th);
			storeMetaObjects(MetaObjectTypes.BANKPARAM, th);
			storeMetaObjects(MetaObjectTypes.FACTCARTRIDGE, th);
			storeMetaObjects(MetaObjectTypes.FACTPARAM, th);
			storeMetaObjects(MetaObjectTypes.GRAPHICCARTRIDGE, th);
			storeMetaObjects(MetaObjectTypes.GRAPHICPARAM, th);
			// Writes cartridge-to-table links by table name. storeLinksToLayer also appends the
			// LINKGCTOLAYERPARAM rows, so that type is not stored separately here.
			storeLinksToTable(th);
			storeLinksToLayer(th);
			storeMetaObjects(MetaObjectTypes.USERCLOB, th);
			// USER is written before ROLE here, while saveAll writes ROLE first. The ROLE-to-USER
			// link block still follows both.
			storeMetaObjects(MetaObjectTypes.USER, th);
			storeMetaObjects(MetaObjectTypes.ROLE, th);
			storeMetaObjectLinks(MetaObjectTypes.ROLE, MetaObjectTypes.USER, th);
			storeMetaObjects(MetaObjectTypes.USERPARAM, th);
			storeMetaObjects(MetaObjectTypes.ROLEPARAM, th);
			// Writes layer rights, then table rights, once per bank, in the order returned by
			// findAllMetaObjectIDs(BANK).
			storeLayerRights(th);
			storeTableRights(th);
			storeUserSql(th);
	
			// finish
			th.endElement("", "", "METAMODEL");
			th.endDocument();
			System.out.println("Done!");
			if (parserListener != null)
				parserListener.finish();
		} catch (Exception e) {
			errors.showError(e);
		}
	}
	
	/**
	 * Writes users, roles, their links and parameters, and the rights of one bank, MODE "rights".
	 * Only role parameters with BANKID 0 or equal to bankId are included.
	 */
	public void saveRights(OutputStream os, Object bankId) {
		try {
			if (parserListener != null)
				parserListener.start();
			// initialize
			TransformerHandler th = ((SAXTransformerFactory) SAXTransformerFactory
					.newInstance()).newTransformerHandler();
			Transformer transformer = th.getTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-16");
			th.setResult(new StreamResult(os));
			th.startDocument();
			AttributesImpl a = new AttributesImpl();
			a.addAttribute("", "", "MODE", CDATA, "rights");
			th.startElement("", "", "METAMODEL", a);
			// data
			storeMetaObjects(MetaObjectTypes.USERCLOB, th);
			storeMetaObjects(MetaObjectTypes.USER, th);
			storeMetaObjects(MetaObjectTypes.ROLE, th);
			storeMetaObjectLinks(MetaObjectTypes.ROLE, MetaObjectTypes.USER, th);
			storeMetaObjects(MetaObjectTypes.USERPARAM, th);
			// Role parameters not tied to any bank (BANKID Integer 0). The bank-specific ones are
			// appended to this same list on the next line.
			List noBank = mmm.findIdsByFieldValues(
					MetaObjectTypes.ROLEPARAM,
					RoleParamValue.BANKID, new Integer(0));
			noBank.addAll(mmm.findIdsByFieldValues(
					MetaObjectTypes.ROLEPARAM,
					RoleParamValue.BANKID, bankId));
			// Global parameters come first, then the given bank's, all in one block. mmCountLeft
			// on the first element is the combined size.
			storeMetaObjects(MetaObjectTypes.ROLEPARAM, noBank, th);
			// Same per-bank writers that saveAllBanksAndRights runs for each bank, here called
			// once for bankId.
			storeLayerRights(bankId, th);
			storeTableRights(bankId, th);
			// Writes every user SQL row, regardless of bankId.
			storeUserSql(th);
	
			// finish
			th.endElement("", "", "METAMODEL");
			th.endDocument();
			System.out.println("Done!");
			if (parserListener != null)
				parserListener.finish();
		} catch (Exception e) {
			errors.showError(e);
		}		
	}
	
	/**
	 * Like saveRights without the bank: users, roles, links, user parameters, role parameters with
	 * BANKID 0 and user SQL. It also writes MODE "rights" and calls neither rights writer.
	 */
	public void saveUsers(OutputStream os) {
		try {
			if (parserListener != null)
				parserListener.start();
			// initialize
			TransformerHandler th = ((SAXTransformerFactory) SAXTransformerFactory
					.newInstance()).newTransformerHandler();
			Transformer transformer = th.getTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-16");
			th.setResult(new StreamResult(os));
			th.startDocument();
			AttributesImpl a = new AttributesImpl();
			a.addAttribute("", "", "MODE", CDATA, "rights");
			th.startElement("", "", "METAMODEL", a);
			// data
			storeMetaObjects(MetaObjectTypes.USERCLOB, th);
			storeMetaObjects(MetaObjectTypes.USER, th);
			storeMetaObjects(MetaObjectTypes.ROLE, th);
			storeMetaObjectLinks(MetaObjectTypes.ROLE, MetaObjectTypes.USER, th);
			storeMetaObjects(MetaObjectTypes.USERPARAM, th);
			List noBank = mmm.findIdsByFieldValues(
					MetaObjectTypes.ROLEPARAM,
					RoleParamValue.BANKID, new Integer(0));
			storeMetaObjects(MetaObjectTypes.ROLEPARAM, noBank, th);
			storeUserSql(th);
	
			// finish
			th.endElement("", "", "METAMODEL");
			th.endDocument();
			System.out.println("Done!");
			if (parserListener != null)
				parserListener.finish();
		} catch (Exception e) {
			errors.showError(e);
		}
	}
	
	/**
	 * Stores every object of the type. When a listener is set, it first announces the block name
	 * and object count, so the following next() calls can be measured against that total.
	 */
	private void storeMetaObjects(int metaObjectType, TransformerHandler th)
	throws SAXException
	{
		List oids = mmm.findAllMetaObjectIDs(metaObjectType);
		if (parserListener != null) {
			String metaObjectName = MetaObjectCreator.getMetaObjectName(metaObjectType);
			parserListener.nextBlock(metaObjectName, oids.size());
		}
		storeMetaObjects(metaObjectType, oids, th);
	}
	
	/**
	 * Writes one element per ID, named after the type, in list order. Fields of types 4 and 5
	 * become child elements and all other fields become attributes. The first element gets
	 * mmCountLeft with the list size, and every element gets mmCountNext "true". For example, 3
	 * IDs give three elements: the first has mmCountLeft="3" and all three have mmCountNext. An
	 * empty list writes nothing and prints 0.
	 */
	private void storeMetaObjects(int metaObjectType, List<Object> oids, TransformerHandler th)
	throws SAXException
	{
		String metaObjectName = MetaObjectCreator.getMetaObjectName(metaObjectType);
		String[] fieldNames = MetaObjectCreator.getFieldNames(metaObjectType);
		int[] fieldTypes = MetaObjectCreator.getFieldTypes(metaObjectType);
		System.out.print(metaObjectName + "... ");
		int length = oids.size();
		// The listener's next() fires once per object before it is loaded, so a failure on an
		// object still counts it.
		for (int i = 0; i < length; ++i) {
			if (parserListener != null)
				parserListener.next();
			// Loads the full object by type and ID from the manager. Field values are read from it
			// by index j, matching fieldNames and fieldTypes.
			MetaObject mo = MetaObject.getMetaObject(metaObjectType, oids.get(i), mmm);
			AttributesImpl a = new AttributesImpl();
			// Set when the type has any type 4 or 5 field. Child elements can only be written
			// after startElement, once all attributes are known.
			boolean childFound = false;
			// field types 4 and 5 are written as child elements, the rest as attributes
			for (int j = 0; j < fieldTypes.length; ++j) {
				if ((fieldTypes[j] != 5)
						&& (fieldTypes[j] != 4))
					a.addAttribute("", "", fieldNames[j], CDATA, mo.metaObjectFieldValueToString(j));
				else
					childFound = true;
			}
			// Only the first element carries the block total, so a reader sees the count once per
			// block.
			if (i == 0)
				a.addAttribute("", "", "mmCountLeft", CDATA, Integer.toString(length));
			a.addAttribute("", "", "mmCountNext", CDATA, "true");
			th.startElement("", "", metaObjectName, a);
			if (childFound) {
				for (int j = 0; j < fieldTypes.length; ++j) {
					// Type 34 objects whose field 1 starts with "gr_layers" get no child elements
					// at all. Because || short-circuits, the String cast of field 1 runs only for
					// type 34 objects.
					if ((fieldTypes[j] == 5)
							|| (fieldTypes[j] == 4))
						if ((mo.getMetaObjectType() != 34)
								|| (!((String) mo.getMetaObjectFieldValue(1)).startsWith("gr_layers"))) {
							th.startElement("", "", fieldNames[j], new AttributesImpl());
							// Text goes through characters(), so the transformer escapes markup
							// characters in the value.
							char[] value = mo.metaObjectFieldValueToString(j).toCharArray();
							th.characters(value, 0, value.length);
							th.endElement("", "", fieldNames[j]);
						}
				}
			}
			th.endElement("", "", metaObjectName);
		}
		System.out.println(length);
	}

	/**
	 * Link block covering every object of the parent type.
	 */
	private void storeMetaObjectLinks(int parentType, int childType,
			TransformerHandler th) throws SAXException {
		List pids = mmm.findAllMetaObjectIDs(parentType);
		storeMetaObjectLinks(parentType, pids, childType, th);
	}
	
	/**
	 * Writes one empty LINK_<child>_TO_<parent> element per parent-child pair, carrying pid and
	 * cid. mmCountLeft counts parents, not links, and mmCountNext marks the first link of each
	 * parent that has children. For example, parents A (2 children), B (none) and C (1) give A-1
	 * (mmCountLeft="3", mmCountNext), A-2, then C-1 (mmCountNext), and 3 is printed. If the first
	 * parent has no children, no element carries mmCountLeft.
	 */
	private void storeMetaObjectLinks(int parentType, List<Object> pids, int childType,
			TransformerHandler th) throws SAXException {
		String linkName = "LINK_"
				+ MetaObjectCreator.getMetaObjectName(childType) + "_TO_"
				+ MetaObjectCreator.getMetaObjectName(parentType);
		System.out.print(linkName + "... ");
		int count = 0;
		for (int i = 0; i < pids.size(); ++i) {
			// Child IDs come from the manager's link table for this parent and child type pair.
			List childIDs = mmm.getChildIDsByLink(parentType, pids.get(i), childType);
			for (int j = 0; j < childIDs.size(); ++j) {
				AttributesImpl a = new AttributesImpl();
				a.addAttribute("", "", "pid", CDATA, pids.get(i).toString());
				a.addAttribute("", "", "cid", CDATA, childIDs.get(j).toString());
				if (j == 0) {
					if (i == 0)
						a.addAttribute("", "", "mmCountLeft", CDATA, Integer.toString(pids.size()));
					a.addAttribute("", "", "mmCountNext", CDATA, "true");
				}
				th.startElement("", "", linkName, a);
				th.endElement("", "", linkName);
			}
			// Total of written link elements, used only for the progress line.
			count += childIDs.size();
		}
		System.out.println(count);
	}

	/**
	 * Writes each bank as an empty element named after type 21, with fields 0, 1 and 3 as
	 * attributes. Field 2 is replaced by MODELNAME, the name of the MODEL object whose ID is in
	 * that field. This writer makes no listener calls.
	 */
	private void storeBanks(TransformerHandler th) throws SAXException {
		String metaObjectName = MetaObjectCreator
				.getMetaObjectName(21);
		String[] fieldNames = MetaObjectCreator
				.getFieldNames(21);
		System.out.print(metaObjectName + "... ");
		int count;
		List bankIds = mmm.findAllMetaObjectIDs(MetaObjectTypes.BANK);
		count = bankIds.size();

		for (int i = 0; i < count; ++i) {
			MetaObject bank = MetaObject.getMetaObject(MetaObjectTypes.BANK,
					bankIds.get(i), mmm);
			AttributesImpl a = new AttributesImpl();
			a.addAttribute("", "", fieldNames[0], CDATA, bank
					.metaObjectFieldValueToString(0));
			a.addAttribute("", "", fieldNames[1], CDATA, bank
					.metaObjectFieldValueToString(1));
			a.addAttribute("", "", fieldNames[3], CDATA, bank
					.metaObjectFieldValueToString(3));
			// Loads the model named by bank field 2 just to write its name. A missing model ends
			// the export with an exception reported by the caller.
			a
					.addAttribute(
							"",
							"",
							"MODELNAME",
							CDATA,
							MetaObject
									.getMetaObject(
											MetaObjectTypes.MODEL,
											bank.getMetaObjectFieldValue(2),
											mmm).getName());
			if (i == 0)
				a.addAttribute("", "", "mmCountLeft", CDATA, Integer
						.toString(count));
			a.addAttribute("", "", "mmCountNext", CDATA, "true");
			th.startElement("", "", metaObjectName, a);
			th.endElement("", "", metaObjectName);
		}
		System.out.println(count);
	}

	/**
	 * Writes a separate layer-rights block for each bank. Each block repeats the scan over all
	 * roles.
	 */
	private void storeLayerRights(TransformerHandler th) throws SAXException {
		List bankIds = mmm.findAllMetaObjectIDs(MetaObjectTypes.BANK);
		for (int i = 0; i < bankIds.size(); ++i)
			storeLayerRights(bankIds.get(i), th);
	}

	/**
	 * For one bank, merges each role's layer links into one right value per layer by bitwise OR,
	 * then writes one type 37 element per role and layer. For example, two links of role r to
	 * layer L with rights 1 and 4 become one element with value 5. The layer is written by name
	 * (LAYERNAME) and the role and bank by ID.
	 */
	private void storeLayerRights(Object bankId, TransformerHandler th) throws SAXException {
		String metaObjectName = MetaObjectCreator.getMetaObjectName(37);
		String[] fieldNames = MetaObjectCreator.getFieldNames(37);
		System.out.print(metaObjectName + " (bank " + bankId + ") ... ");
		int count = 0;
		List roleIds = mmm.findAllMetaObjectIDs(MetaObjectTypes.ROLE);
		for (int j = 0; j < roleIds.size(); ++j) {
			Object roleId = roleIds.get(j);
			// Links matching both this role and this bank.
			List linkIds = mmm.findIdsByFieldValues(MetaObjectTypes.LINKROLETOLAYER,
					LinkRoleToLayer.ROLEID, roleId,
					LinkRoleToLayer.BANKID, bankId);
			// Keyed by the loaded layer MetaObject, so merging depends on MetaObject equality.
			// HashMap order also decides the order of elements within a role.
			Map fullAccess = new HashMap();
			for (int i = 0; i < linkIds.size(); ++i) {
				LinkRoleToLayer linkRoleToLayer = LinkRoleToLayer.getLinkRoleToLayer(linkIds.get(i), mmm);
				MetaObject layer = MetaObject.getMetaObject(MetaObjectTypes.LAYER, linkRoleToLayer.getMetaObjectFieldValue(2), mmm);
				// Links whose layer does not load are left out of the merge.
				if (layer != null) {
					Integer existingRightId = (Integer)fullAccess.get(layer);
					if (existingRightId == null)
						existingRightId = linkRoleToLayer.getRightId();
					else
						existingRightId = new Integer(existingRightId.intValue() | linkRoleToLayer.getRightId());
					fullAccess.put(layer, existingRightId);
				}
			}
			boolean rolePassed = true;
			for (Iterator iter = fullAccess.entrySet().iterator(); iter.hasNext(); ) {
				Map.Entry me = (Map.Entry) iter.next();
				MetaObject layer = (MetaObject) me.getKey();
				AttributesImpl a = new AttributesImpl();
				a.addAttribute("", "", fieldNames[3], CDATA, bankId.toString());
				a.addAttribute("", "", fieldNames[1], CDATA, roleId.toString());
				a.addAttribute("", "", "LAYERNAME", CDATA, layer.getName());
				a.addAttribute("", "", fieldNames[4], CDATA, me.getValue().toString());
				// mmCountNext marks the first element of each role that has rights. mmCountLeft is
				// the number of roles, written only when the first role has any rights. Roles
				// without links write nothing.
				if (rolePassed) {
					if (j == 0)
						a.addAttribute("", "", "mmCountLeft", CDATA, Integer
								.toString(roleIds.size()));
					a.addAttribute("", "", "mmCountNext", CDATA, "true");
					rolePassed = false;
				}
				th.startElement("", "", metaObjectName, a);
				th.endElement("", "", metaObjectName);
				++count;
			}
		}
		// Number of layer-right elements written for this bank.
		System.out.println(count);
	}

	private void storeTableRights(TransformerHandler th) throws SAXException {
		List bankIds = mmm.findAllMetaObjectIDs(MetaObjectTypes.BANK);
		for (int i = 0; i < bankIds.size(); ++i)
			storeTableRights(bankIds.get(i), th);
	}

	/**
	 * For one bank and each role, splits that role's table links into RIGHTVAL_ON links and all
	 * others and ORs the right values per table within each group. It writes one type 35 ON
	 * element per table. If the same table also has other rights, storeTFRights writes them right
	 * after it. Tables with only other rights follow once the ON loop ends.
	 */
	private void storeTableRights(Object bankId, TransformerHandler th) throws SAXException {
		String metaObjectName = MetaObjectCreator.getMetaObjectName(35);
		String[] fieldNames = MetaObjectCreator.getFieldNames(35);
		System.out.print(metaObjectName + " (bank " + bankId + ") ... ");
		int count = 0;
		List roleIds = mmm.findAllMetaObjectIDs(MetaObjectTypes.ROLE);
		for (int j = 0; j < roleIds.size(); ++j) {
			Object roleId = roleIds.get(j);
			List linkIds = mmm.findIdsByFieldValues(MetaObjectTypes.LINKROLETOTABLE,
					LinkRoleToTable.ROLEID, roleId,
					LinkRoleToTable.BANKID, bankId);
			Map accessOn = new HashMap();
			Map accessOff = new HashMap();
			for (int i = 0; i < linkIds.size(); ++i) {
				LinkRoleToTable linkRoleToTable = LinkRoleToTable.getLinkRoleToTable(linkIds.get(i), mmm);
				MetaObject table = MetaObject.getMetaObject(MetaObjectTypes.TABLE, linkRoleToTable.getMetaObjectFieldValue(2), mmm);
				// Links whose table doesn't load are skipped.
				if (table == null)
					continue;
				// Only an exact RIGHTVAL_ON match goes to accessOn, and every other value is
				// merged into accessOff.
				if (linkRoleToTable.getRightVal().equals(LinkRoleToTable.RIGHTVAL_ON)) {
					Integer existingRightId = (Integer)accessOn.get(table);
					if (existingRightId == null)
						existingRightId = linkRoleToTable.getRightId();
					else
						existingRightId = new Integer(existingRightId.intValue() | linkRoleToTable.getRightId());
					accessOn.put(table, existingRightId);
				} else {
					Integer existingRightId = (Integer)accessOff.get(table);
					if (existingRightId == null)
						existingRightId = linkRoleToTable.getRightId();
					else
						existingRightId = new Integer(existingRightId.intValue() | linkRoleToTable.getRightId());
					accessOff.put(table, existingRightId);
				}
			}
			boolean rolePassed = true;
			for (Iterator iter = accessOn.entrySet().iterator(); iter.hasNext(); ) {
				Map.Entry me = (Map.Entry) iter.next();
				MetaObject table = (MetaObject) me.getKey();
				AttributesImpl a = new AttributesImpl();
				a.addAttribute("", "", fieldNames[3], CDATA, bankId.toString());
				a.addAttribute("", "", fieldNames[1], CDATA, roleId.toString());
				a.addAttribute("", "", "TABLENAME", CDATA, table.getName());
				a.addAttribute("", "", fieldNames[4], CDATA, me.getValue().toString());
				a.addAttribute("", "", fieldNames[5], CDATA, LinkRoleToTable.RIGHTVAL_ON.toString());
				// Same counter rules as layer rights: mmCountLeft is the role count, on the first
				// role's first ON element, and mmCountNext is on each role's first ON element. A
				// role with only non-ON rights gets no mmCountNext.
				if (rolePassed) {
					if (j == 0)
						a.addAttribute("", "", "mmCountLeft", CDATA, Integer
								.toString(roleIds.size()));
					a.addAttribute("", "", "mmCountNext", CDATA, "true");
					rolePassed = false;
				}
				th.startElement("", "", metaObjectName, a);
				th.endElement("", "", metaObjectName);
				// Removing the table here keeps the later loop from writing its non-ON rights a
				// second time.
				Integer accessOffVal = (Integer)accessOff.remove(table);
				if (accessOffVal != null)
					storeTFRights(bankId, th, roleId, table, accessOffVal);
				// Counts ON elements only. The RIGHTVAL_TF and field rows from storeTFRights are
				// not included in the printed number.
				++count;
			}
			// Writes tables whose role has no ON rights on them. These rows all carry
			// mmCountIgnore, so they add nothing to the block counters.
			for (Iterator iter = accessOff.entrySet().iterator(); iter.hasNext(); ) {
				Map.Entry me = (Map.Entry) iter.next();
				MetaObject table = (MetaObject) me.getKey();
				storeTFRights(bankId, th, roleId, table, (Integer)me.getValue());
			}
		}
		System.out.println(count);
	}

	/**
	 * Writes one type 35 element with RIGHTVAL_TF for the table and the merged rights. Then, for
	 * each field of the table, it writes one type 36 element when at least one mask bit applies to
	 * that field. Every row carries mmCountIgnore. Each field costs one manager lookup per set
	 * mask bit.
	 */
	private void storeTFRights(Object bankId, TransformerHandler th, Object roleId, MetaObject table, Integer rights) throws SAXException {
		String metaObjectName = MetaObjectCreator.getMetaObjectName(35);
		String[] fieldNames = MetaObjectCreator.getFieldNames(35);
		String metaObjectName2 = MetaObjectCreator.getMetaObjectName(36);
		String[] fieldNames2 = MetaObjectCreator.getFieldNames(36);
		AttributesImpl a = new AttributesImpl();
		a.addAttribute("", "", fieldNames[3], CDATA, bankId.toString());
		a.addAttribute("", "", fieldNames[1], CDATA, roleId.toString());
		a.addAttribute("", "", "TABLENAME", CDATA, table.getName());
		a.addAttribute("", "", fieldNames[4], CDATA, rights.toString());
		a.addAttribute("", "", fieldNames[5], CDATA, LinkRoleToTable.RIGHTVAL_TF.toString());
		a.addAttribute("", "", "mmCountIgnore", CDATA, "true");
		th.startElement("", "", metaObjectName, a);
		th.endElement("", "", metaObjectName);
		// Fields are found by their TABLEID field matching the table's object ID.
		List tableFieldIds = mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD,
			TableFieldValue.TABLEID, table.getObjectId());
		for (int i = 0; i < tableFieldIds.size(); ++i) {
			Object tableFieldId = tableFieldIds.get(i);
			// Example: if MASK_TABLEFIELD held 2 and 4, rights were 6 and only the lookup for bit
			// 4 found a record, the result would be 4. If both lookups were empty, the result
			// stays 0.
			int tableFieldRights = 0;
			// A mask bit counts for a field when it is set in rights and the type 36 lookup on
			// role, bank, field and that bit returns a non-empty list.
			for (int j = 0; j < Rights.MASK_TABLEFIELD.length; ++j) {
				if (((rights.intValue() & Rights.MASK_TABLEFIELD[j]) != 0)
						&& !(mmm
								.findIdsByFieldValues(
										MetaObjectTypes.LINKROLETOTF,
										new int[]{LinkRoleToTableField.ROLEID, LinkRoleToTableField.BANKID, LinkRoleToTableField.TABLEFIELDID, LinkRoleToTableField.RIGHTID},
										new Object[]{roleId, bankId, tableFieldId,
											new Integer(Rights.MASK_TABLEFIELD[j])}).isEmpty()))
					tableFieldRights = (tableFieldRights | Rights.MASK_TABLEFIELD[j]);
			}
			// Fields with no matching bit are skipped. The field is loaded only here, just to
			// write its name.
			if (tableFieldRights != 0) {
				MetaObject tableField = MetaObject.getMetaObject(MetaObjectTypes.TABLEFIELD, tableFieldId, mmm);
				AttributesImpl a2 = new AttributesImpl();
				a2.addAttribute("", "", fieldNames2[3], CDATA, bankId.toString());
				a2.addAttribute("", "", fieldNames2[1], CDATA, roleId.toString());
				a2.addAttribute("", "", "TABLENAME", CDATA, table.getName());
				a2.addAttribute("", "", "TABLEFIELDNAME", CDATA, tableField.getName());
				a2.addAttribute("", "", fieldNames2[4], CDATA, rights.toString());
				a2.addAttribute("", "", "mmCountIgnore", CDATA, "true");
				th.startElement("", "", metaObjectName2, a2);
				th.endElement("", "", metaObjectName2);
			}
		}
	}

	/**
	 * Writes every fact-cartridge-to-table link as an empty element with pid and TABLENAME, the
	 * table name instead of its ID. The element name is built from types 11 and 23. Counters
	 * follow the same rules as storeMetaObjectLinks: mmCountLeft is the cartridge count on the
	 * very first element, and mmCountNext is on each cartridge's first link.
	 */
	private void storeLinksToTable(TransformerHandler th) throws SAXException {
		String linkName = "LINK_"
				+ MetaObjectCreator.getMetaObjectName(11) + "_TO_"
				+ MetaObjectCreator.getMetaObjectName(23);
		System.out.print(linkName + "... ");
		int count = 0;
		List tableGroupIds = mmm.findAllMetaObjectIDs(MetaObjectTypes.FACTCARTRIDGE);
		for (int i = 0; i < tableGroupIds.size(); ++i) {
			// Loads the linked tables as MetaObjects only to read their names.
			List tables = MetaObject.getMetaObjects(MetaObjectTypes.TABLE, mmm.getChildIDsByLink(MetaObjectTypes.FACTCARTRIDGE, tableGroupIds.get(i), MetaObjectTypes.TABLE), mmm);
			for (int j = 0; j < tables.size(); ++j) {
				AttributesImpl a = new AttributesImpl();
				a.addAttribute("", "", "pid", CDATA, tableGroupIds.get(i).toString());
				a.addAttribute("", "", "TABLENAME", CDATA, ((MetaObject)tables.get(j)).getName());
				if (j == 0) {
					if (i == 0)
						a.addAttribute("", "", "mmCountLeft", CDATA, Integer.toString(tableGroupIds.size()));
					a.addAttribute("", "", "mmCountNext", CDATA, "true");
				}
				th.startElement("", "", linkName, a);
				th.endElement("", "", linkName);
			}
			count += tables.size();
		}
		System.out.println(count);
	}

	/**
	 * Writes every graphic-cartridge-to-layer link by pid and LAYERNAME, collecting each
	 * cartridge's LINKGCTOLAYERPARAM IDs along the way. After all link elements, it writes those
	 * collected rows as a second block under type 27's name.
	 */
	private void storeLinksToLayer(TransformerHandler th) throws SAXException {
		String linkName = "LINK_"
				+ MetaObjectCreator.getMetaObjectName(17) + "_TO_"
				+ MetaObjectCreator.getMetaObjectName(25);
		System.out.print(linkName + "... ");
		int count = 0;
		List legendClassIds = new ArrayList();
		List layerGroups = mmm.findAllMetaObjectIDs(MetaObjectTypes.GRAPHICCARTRIDGE);
		for (int i = 0; i < layerGroups.size(); ++i) {
			Object layerGroupId = layerGroups.get(i);
			List layerList = mmm.getChildIDsByLink(MetaObjectTypes.GRAPHICCARTRIDGE, layerGroupId, MetaObjectTypes.LAYER);
			List layers = MetaObject.getMetaObjects(MetaObjectTypes.LAYER, layerList, mmm);
			for (int j = 0; j < layers.size(); ++j) {
				AttributesImpl a = new AttributesImpl();
				a.addAttribute("", "", "pid", CDATA, layerGroupId.toString());
				a.addAttribute("", "", "LAYERNAME", CDATA, ((MetaObject)layers.get(j)).getName());
				if (j == 0) {
					if (i == 0)
						a.addAttribute("", "", "mmCountLeft", CDATA, Integer.toString(layerGroups.size()));
					a.addAttribute("", "", "mmCountNext", CDATA, "true");
				}
				th.startElement("", "", linkName, a);
				th.endElement("", "", linkName);
			}
			count += layers.size();
			// IDs are collected in cartridge order, so the second block lists each cartridge's
			// parameters together.
			legendClassIds.addAll(mmm.findIdsByFieldValues(MetaObjectTypes.LINKGCTOLAYERPARAM, new int[]{LinkGCtoLayerParamValue.GRAPHICCARTRIDGEID}, new Object[]{layerGroupId}));
		}
		System.out.println(count);
		String metaObjectName = MetaObjectCreator
				.getMetaObjectName(27);
		String[] fieldNames = MetaObjectCreator
				.getFieldNames(27);
		System.out.print(metaObjectName + "... ");
		count = 0;
		// All these rows carry mmCountIgnore and none carries mmCountLeft or mmCountNext, so the
		// block adds nothing to the counters.
		for (int i = 0; i < legendClassIds.size(); ++i) {
			MetaObject legendClass = MetaObject.getMetaObject(MetaObjectTypes.LINKGCTOLAYERPARAM, legendClassIds.get(i), mmm);
			AttributesImpl a = new AttributesImpl();
			// field 2 references a layer and is written by layer name
			for (int j = 0; j < fieldNames.length; ++j) {
				if(j == 2)
					a.addAttribute("", "", "LAYERNAME", CDATA, MetaObject.getMetaObject(MetaObjectTypes.LAYER, legendClass.getMetaObjectFieldValue(j), mmm).getName());
				else
					a.addAttribute("", "", fieldNames[j], CDATA, legendClass
							.metaObjectFieldValueToString(j));
			}
			a.addAttribute("", "", "mmCountIgnore", CDATA, "true");
			th.startElement("", "", metaObjectName, a);
			th.endElement("", "", metaObjectName);
			++count;
		}
		System.out.println(count);
	}

	/**
	 * Writes each user SQL row with fields 0 to 3 and FDNAME, the name of the fact description
	 * whose ID is in field 4. Rows whose fact description does not load are skipped. mmCountLeft
	 * and the printed count still use the full list size. For example, with 3 rows and the second
	 * one skipped, 2 elements are written, the first carries mmCountLeft="3", and 3 is printed. If
	 * row 0 is skipped, no mmCountLeft is written.
	 */
	private void storeUserSql(TransformerHandler th) throws SAXException {
		String metaObjectName = MetaObjectCreator
				.getMetaObjectName(52);
		String[] fieldNames = MetaObjectCreator
				.getFieldNames(52);
		System.out.print(metaObjectName + "... ");
		int length;
		List usIds = mmm.findAllMetaObjectIDs(MetaObjectTypes.USERSQL);
		length = usIds.size();
		for (int i = 0; i < length; ++i) {
			MetaObject us = MetaObject.getMetaObject(MetaObjectTypes.USERSQL, usIds.get(i),
					mmm);
			AttributesImpl a = new AttributesImpl();
			MetaObject fd = MetaObject.getMetaObject(MetaObjectTypes.FACTDSCR, us.getMetaObjectFieldValue(4), mmm);
			if (fd != null) {
				a.addAttribute("", "", fieldNames[0], CDATA, us
						.metaObjectFieldValueToString(0));
				a.addAttribute("", "", fieldNames[1], CDATA, us
						.metaObjectFieldValueToString(1));
				a.addAttribute("", "", fieldNames[2], CDATA, us
						.metaObjectFieldValueToString(2));
				a.addAttribute("", "", fieldNames[3], CDATA, us
						.metaObjectFieldValueToString(3));
				a.addAttribute("", "", "FDNAME", CDATA, fd.getName());
				if (i == 0)
					a.addAttribute("", "", "mmCountLeft", CDATA, Integer
							.toString(length));
				a.addAttribute("", "", "mmCountNext", CDATA, "true");
				th.startElement("", "", metaObjectName, a);
				th.endElement("", "", metaObjectName);
			}
		}
		System.out.println(length);
	}

	/**
	 * Parses the whole stream with MMHandler, which gets the manager, listener and error dialog
	 * and does all the loading through SAX callbacks. Parse or configuration failures go to
	 * errors. The stream is not closed here.
	 */
	public void loadAll(InputStream is) {
		if (parserListener != null)
			parserListener.start();
		InputSource is2 = new InputSource(is);
		MMHandler handler = new MMHandler(mmm, parserListener, errors);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// With both features off, the parser does not load external general or parameter
			// entities referenced by the document. An unsupported feature throws, which is
			// reported like any parse error.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(is2, handler);
		} catch (Exception e) {
			errors.showError(e);
			if (parserListener != null)
				parserListener.finish();
		}
		if (parserListener != null)
			parserListener.finish();
	}
	
	/**
	 * Same parse setup as loadAll, but with MMHandlerRights bound to the given bank ID.
	 */
	public void loadRights(InputStream is, Object bankId) {
		if (parserListener != null)
			parserListener.start();
		InputSource is2 = new InputSource(is);
		MMHandlerRights handler = new MMHandlerRights(bankId, mmm, parserListener, errors);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(is2, handler);
		} catch (Exception e) {
			errors.showError(e);
			if (parserListener != null)
				parserListener.finish();
		}
		if (parserListener != null)
			parserListener.finish();
	}
	
	/**
	 * Uses MMHandlerRights with null in the bank slot, where loadRights passes a bank ID.
	 */
	public void loadAllBanksAndRights(InputStream is) {
		if (parserListener != null)
			parserListener.start();
		InputSource is2 = new InputSource(is);
		MMHandlerRights handler = new MMHandlerRights(null, mmm, parserListener, errors);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(is2, handler);
		} catch (Exception e) {
			errors.showError(e);
			if (parserListener != null)
				parserListener.finish();
		}
		if (parserListener != null)
			parserListener.finish();
	}

	/**
	 * Set before a save or load to receive progress calls. Passing null turns them off.
	 */
	public void setParserListener(XMLParserListener parserListener) { 
		this.parserListener = parserListener;
	}

	/**
	 * Entry point when used as a thread. It dispatches on operation using the fields set
	 * beforehand. Save codes read os, load codes read is, and SAVE_RIGHTS and LOAD_RIGHTS also
	 * read bankId.
	 */
	public void run() {
		switch (operation) {
		case XMLParser.SAVE_ALL:
			saveAll(os);
			break;
		case XMLParser.SAVE_MAIN:
			saveMain(os);
			break;
		case XMLParser.SAVE_ALL_BANKS_AND_RIGHTS:
			saveAllBanksAndRights(os);
			break;
		case XMLParser.SAVE_RIGHTS:
			saveRights(os, bankId);
			break;
		case XMLParser.LOAD_ALL:
			loadAll(is);
			break;
		case XMLParser.LOAD_ALL_BANKS_AND_RIGHTS:
			loadAllBanksAndRights(is);
			break;
		case XMLParser.LOAD_RIGHTS:
			loadRights(is, bankId);
			break;
		case XMLParser.SAVE_USERS:
			saveUsers(os);
			break;
		}
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public void setOutputStream(OutputStream os) {
		this.os = os;
	}
	
	public void setInputStream(InputStream is) {
		this.is = is;
	}
	
	/**
	 * Boxes the ID into an Integer. It is later compared in manager lookups and written with
	 * toString.
	 */
	public void setBankId(int id) {
		bankId = new Integer(id);
	}
}
