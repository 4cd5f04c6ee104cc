package com.galsavex.wc.managemodel;

import com.galsavex.wc.graphicdao.GraphicDAO;
import com.galsavex.wc.jms.parameters.ProcParameter;
import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.util.Math2;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Хранит информацию о версиях пакетов спецификации
 */
public class PackagesInfo implements Serializable {
	
	private static final long serialVersionUID = 6447379701248723202L;
	
	/**
	 * TreeMap keeps titles sorted, so canWorkWith walks the packages in title order.
	 */
	private Map<String, PackageInfo> packs = new TreeMap<String, PackageInfo>();

	/**
	 * Collects the specification versions of these packages as seen on this side; packages without
	 * a version are left out.
	 */
	public PackagesInfo() {
		addPackage(GraphicDAO.class.getPackage());
		addPackage(SQLRoot.class.getPackage());
		addPackage(Math2.class.getPackage());
		addPackage(Element.class.getPackage());
		addPackage(BeanRefInterface.class.getPackage());
		addPackage(ProcedureException.class.getPackage());
		addPackage(SC_CRS.class.getPackage());
		addPackage(Rights.class.getPackage());
		addPackage(ProcParameter.class.getPackage());
		addPackage(MetaModelManager.class.getPackage());
		addPackage(MetaObject.class.getPackage());
	}
	
	private void addPackage(Package pack) {
		// A package with no specification version is skipped, not recorded as version zero.
		if (pack.getSpecificationVersion() == null)
			return;
		PackageInfo info;
		// A version part that is not a number in -128..127 makes the parse throw; only that
		// package is skipped, not the whole object.
		try {
			info = new PackageInfo(pack.getSpecificationVersion());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// A package with a version but no title would throw NullPointerException here, since a
		// TreeMap with natural ordering rejects null keys.
		this.packs.put(pack.getSpecificationTitle(), info);
	}
	
	public PackageInfo getPackageInfo(String title) {
		return packs.get(title);
	}       
	
	public Set<String> getPackageNames() {
		// Returns a copy, so callers cannot change the map through it.
		return new HashSet<String>(packs.keySet());
	}
	
	/**
	 * Может ли клиент с этой информацией о версиях спецификации работать с сервером со сведениями о версиях name.
	 * Если major часть спецификации не равна, то не может. Если у клиента указана minor часть, она должна быть
	 * и у сервера, и не должна быть больше серверной.
	 *  
	 * Пример
	 * Версия спецификации плагина 5.1
	 * Версия спецификации сервера 5.10.10
	 * 
	 * В данном случае клиент сможет работать с сервером 5.10.10.
	 * На сервер 6.1 клиента пустить нельзя, так как отличается major версия.
	 */
	public boolean canWorkWith(PackagesInfo name) {
		// Only this side's packages are checked: extra packages on the other side are ignored, and
		// a package missing there fails the check.
		for (Map.Entry<String, PackageInfo> packEntry : packs.entrySet()) {
			PackageInfo packInfoFromServer = name.getPackageInfo(packEntry.getKey());
			if (packInfoFromServer == null) 
				return false;
			if (packEntry.getValue().getSpecVersion()[0] != packInfoFromServer.getSpecVersion()[0]) // major часть разная
				return false;
			if (packEntry.getValue().getSpecVersion().length >= 2) { // у клиента указана minor часть. В этом случае она обязательно должна быть на сервере
				if (packInfoFromServer.getSpecVersion().length == 1)
					return false;
				// Parts after the second are never compared: client 5.1 accepts server 5.1.0 and
				// 5.10.10, while client 5.2 rejects server 5.1.9.
				if (packEntry.getValue().getSpecVersion()[1] > packInfoFromServer.getSpecVersion()[1]) // сервер поддерживает меньшую версию, чем клиент
					return false;
			}			
		}
		return true;
	}

	public static class PackageInfo implements Serializable {
		
		private static final long serialVersionUID = 4114014416022887838L;
		
		private byte[] specVersion;

		public PackageInfo(String text) {
			// Splits on literal dots: "5.10.10" gives [5, 10, 10]. Each part must fit in a byte,
			// so "128" or a letter throws NumberFormatException.
			String[] strings = text.split("\\.");
			byte[] bytes = new byte[strings.length];
			for (int i = 0; i < strings.length; i++)
				bytes[i] = Byte.parseByte(strings[i]);
			this.specVersion = bytes;
		}

		public byte[] getSpecVersion() {
			// Returns the internal array itself; writing to it changes this package's version.
			return this.specVersion;
		}
	}
}
