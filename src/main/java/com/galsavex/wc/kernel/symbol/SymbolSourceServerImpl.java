/*
 * Loads a model's symbol images once, in the constructor, into two in-memory maps keyed by library
 * name and then by image name, and answers lookups from them afterwards. Images come from
 * procedure templates whose names carry the library and image, and from hex-encoded zip archives
 * stored as user parameter variants. SVG symbols come from a second set of zipped parameter
 * variants. Both maps are sorted by key, are filled only during construction, and are handed out
 * through read-only views.
 */
package com.galsavex.wc.kernel.symbol;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SvgSymbolContainer;
import com.galsavex.wc.graphicrender.svg.SvgLibrary;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.ClobType;
import com.galsavex.wc.metamodel.valueobject.UserParamConst;
import com.galsavex.wc.metamodel.valueobject.UserParamValue;
import com.galsavex.wc.metamodel.valueobject.XmlValue;
import com.galsavex.wc.util.HexUtil;
import com.galsavex.wc.util.io.HexStringInputStream;
import com.galsavex.wc.util.io.ZipInputStream;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SymbolSourceServerImpl implements SymbolSourceInterface {

	/**
	 * Library name to image name to image. Both levels are sorted maps, so libraries and images
	 * come back in key order.
	 */
	private final Map<String, Map<String, SymbolImage>> images = new TreeMap<>();
	/**
	 * Library name to SVG key to container, filled only from the svg_library parameters.
	 */
	private final Map<String, Map<String, SvgSymbolContainer>> svgs = new TreeMap<>();

	public SymbolSourceServerImpl(final String model) {
		MetaModelManager manager = null;
		try {
			// If the manager lookup fails, a trace is printed and the constructor returns with
			// both maps empty, so every getter reports no libraries.
			manager = AccessController.doPrivileged(new PrivilegedExceptionAction<MetaModelManager>() {
				@Override
				public MetaModelManager run() throws MetaException {
					return ServerManagerFactory.getInstance().getManager(model);
				}
			});
		} catch (PrivilegedActionException e) {
			e.printStackTrace();
			return;
		}
		// Templates named "<prefix>~library~image" hold hex-encoded symbol images
		List<XmlValue> xmls = XmlValue.getXmlsByType(ClobType.ProcedureTemplate, manager);
		for (XmlValue xml : xmls) {
			if (xml.getName().startsWith("\u0423\u0441\u043b\u043e\u0432\u043d\u044b\u0439 \u0437\u043d\u0430\u043a~")) {
				// A name like <prefix>~lib~img~x keeps lib and img and ignores the extra parts,
				// while <prefix>~lib has only two parts and is skipped.
				String[] ss = xml.getName().split("~");
				if (ss.length < 3)
					continue;
				String libraryName = ss[1];
				String imageName = ss[2];
				String svg = xml.getXmlData();
				// Empty template data adds neither the image nor its library.
				if (!svg.isEmpty()) {
					Map<String, SymbolImage> imagesForLibrary = images.get(libraryName);
					if (imagesForLibrary == null) {
						imagesForLibrary = new TreeMap<>();
						images.put(libraryName, imagesForLibrary);
					}
					// A later template with the same library and image replaces the earlier one.
					// The flag is true here and false for zipped images.
					imagesForLibrary.put(imageName, new SymbolImage(HexUtil.hexStringToBytes(svg), imageName, true));
				}
			}
		}
		List<UserParamValue> gr_svg_img = UserParamValue.getUserParamVariants(0,
				UserParamConst.gr_svg_img.getStringPropertry(), false, manager);
		for (UserParamValue upv : gr_svg_img) {
			String libraryName = upv.getSubName();
			final String value = upv.getValue();
			// The library map is created before the archive is read, so a library whose archive
			// holds no files, or fails to read, is still listed with no images.
			if (value != null) {
				Map<String, SymbolImage> imagesForLibrary = images.get(libraryName);
				if (imagesForLibrary == null) {
					imagesForLibrary = new TreeMap<>();
					images.put(libraryName, imagesForLibrary);
				}
				// On a read error a trace is printed, and entries already stored for that library
				// stay in place.
				try (ZipInputStream zis = new ZipInputStream(new HexStringInputStream(value))) {
					ArchiveEntry entry;
					while ((entry = zis.getNextEntry()) != null) {
						if (!entry.isDirectory()) {
							// The entry is read to its end, also when its header gives no size.
							byte[] file = IOUtils.toByteArray(zis);
							// Keys here are full entry paths including folders, unlike the SVG
							// keys below. A zipped entry replaces a template image that has the
							// same name.
							imagesForLibrary.put(entry.getName(), new SymbolImage(file, entry.getName(), false));
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		List<UserParamValue> svg_library = UserParamValue.getUserParamVariants(0,
				UserParamConst.svg_library.getStringPropertry(), false, manager);
		for (UserParamValue upv : svg_library) {
			final String value = upv.getValue();
			if (value == null)
				continue;
			final String libraryName = upv.getSubName();
			// One SvgLibrary per parameter collects the documents of that archive, and each
			// container points back to it.
			SvgLibrary library = new SvgLibrary(libraryName);
			Map<String, SvgSymbolContainer> svgsForLibrary = svgs.get(libraryName);
			if (svgsForLibrary == null) {
				svgsForLibrary = new TreeMap<>();
				svgs.put(libraryName, svgsForLibrary);
			}
			try (ZipInputStream zis = new ZipInputStream(new HexStringInputStream(value))) {
				ArchiveEntry entry;
				while ((entry = zis.getNextEntry()) != null) {
					if (!entry.isDirectory()) {
						byte[] svg = IOUtils.toByteArray(zis);
						SvgSymbolContainer symbolContainer = new SvgSymbolContainer();
						// The key is the part after the last slash, so icons/star.svg gives
						// star.svg. A name with no slash gives blank and falls back to the whole
						// name.
						String key = StringUtils.substringAfterLast(entry.getName(), "/");
						if (StringUtils.isBlank(key)) key = entry.getName();
						// The library keeps every file's bytes, including those whose key is later
						// replaced in the map.
						library.getDocuments().add(svg);
						symbolContainer.setData(svg);
						symbolContainer.setImageName(key);
						symbolContainer.setImageLib(libraryName);
						symbolContainer.setLibrary(library);
						// Type is the number of keys stored so far, so entries a, b, c get 0, 1,
						// 2. A repeated key replaces its container without growing the map: a, b,
						// a leaves b at 1 and a at 2.
						symbolContainer.setType(svgsForLibrary.size());
						symbolContainer.setSource(1);
						svgsForLibrary.put(key, symbolContainer);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	@NotNull
	public Collection<String> getLibraries() {
		// Lists only template and zipped-image libraries. SVG libraries come from getSvgLibraries.
		return Collections.unmodifiableCollection(images.keySet());
	}

	@Override
	@NotNull
	public Collection<SymbolImage> getAllImages(String libraryName) {
		Map<String, SymbolImage> imagesForLibrary = images.get(libraryName);
		// An unknown library gives an empty list, not null.
		if (imagesForLibrary == null) return Collections.emptyList();
		return Collections.unmodifiableCollection(imagesForLibrary.values());
	}

	@Override
	@Nullable
	public SymbolImage getImage(String libraryName, String imageName) {
		Map<String, SymbolImage> imagesForLibrary = images.get(libraryName);
		if (imagesForLibrary == null) return null;
		return imagesForLibrary.get(imageName);
	}

	@Override
	@NotNull
	public Collection<String> getSvgLibraries() {
		return Collections.unmodifiableCollection(svgs.keySet());
	}

	@Override
	@NotNull
	public Collection<SvgSymbolContainer> getAllSvgs(String libraryName) {
		Map<String, SvgSymbolContainer> svgs_for_library = svgs.get(libraryName);
		if (svgs_for_library == null) return Collections.emptyList();
		return Collections.unmodifiableCollection(svgs_for_library.values());
	}

	// name is either the image name or its type index within the library
	@Override
	@Nullable
	public SvgSymbolContainer getSvg(String libraryName, Object name) {
		try {
			Map<String, SvgSymbolContainer> svgs_for_library = svgs.get(libraryName);
			SvgSymbolContainer container = null;
			// A String is looked up as a key. An Integer is compared with each container's type in
			// key order, and the first match wins.
			if (name instanceof String) {
				container = svgs_for_library.get(name);
			} else if (name instanceof Integer) {
				if (svgs_for_library != null) {
					for (Map.Entry<String, SvgSymbolContainer> entry : svgs_for_library.entrySet()) {
						if (entry.getValue().getType() == ((Integer) name).intValue()) {
							container = entry.getValue();
							break;
						}
					}
				}
			}
			// Null results for an unknown library, for a name that is neither String nor Integer,
			// or when nothing matches.
			if (svgs_for_library != null) {
				return container;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
