/*
 * Loads the procedures, reports and screen reports of one fact description from the metamodel
 * manager, along with the shared lists of each kind and the deployed tree for each logical type.
 * The graphic and nonGraphic flags pick the query: both true uses the by-type lookup, otherwise
 * the metric variant is used. Each result is held only through a SoftReference, so once the
 * garbage collector clears it, the next call queries the manager again.
 */
package com.galsavex.wc.swing.procedure;

import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.LinkFDtoRepValue;
import com.galsavex.wc.metamodel.valueobject.ReportLogicalType;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.util.collections.NamedTree;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReportList {
	private MetaModelClientManager mmm;
	private boolean graphic;
	private boolean nonGraphic;
	private Object factDscrId;
	/**
	 * Whether the fact description has a primary-key attribute; this decides how getReports builds
	 * its list.
	 */
	private boolean hasPk;

	private Reference<List<ReportValue>> proceduresRef;
	private Reference<List<ReportValue>> commonProceduresRef;

	private Reference<List<ReportValue>> reportsRef;
	private Reference<List<ReportValue>> commonReportsRef;

	private Reference<List<ReportValue>> screenReportsRef;
	private Reference<List<ReportValue>> commonScreenReportsRef;

	/**
	 * Created on first use. A key mapped to null marks a type whose lookup produced no tree.
	 */
	private Map<ReportLogicalType, Reference<NamedTree<List<ReportValue>>>> deployedRef;

	/**
	 * Rejects the case where both flags are false. The fact description lookup must succeed,
	 * because its result is dereferenced to compute hasPk.
	 */
	public ReportList(
			MetaModelClientManager mmm,
			boolean graphic,
			boolean nonGraphic,
			Object factDscrId) {
		if (!graphic && !nonGraphic) {
			throw new IllegalArgumentException("graphic==false && nonGraphic==false");
		}
		this.mmm = mmm;
		this.graphic = graphic;
		this.nonGraphic = nonGraphic;
		this.factDscrId = factDscrId;
		hasPk = FactDscrValue.getFactDscr(factDscrId, mmm).getPkFactDscrAttr() != null;
	}

	/**
	 * Takes the first fact description the layer returns for numFDscr, so that list must be
	 * non-empty. Here graphic is always true.
	 */
	public ReportList(MetaModelClientManager mmm,
					  boolean nonGraphic,
					  Object layerId,
					  int numFDscr) {
		this.mmm = mmm;
		LayerValue layer = LayerValue.getLayer(layerId, mmm);
		FactDscrValue factDscr = layer.getFactDscrs(numFDscr).get(0);
		factDscrId = factDscr.getObjectId();
		hasPk = factDscr.getPkFactDscrAttr() != null;
		graphic = true;
		this.nonGraphic = nonGraphic;
	}

	/**
	 * Returns the cached list while its reference holds; otherwise it queries again and caches the
	 * new list. The same pattern applies to every list getter below.
	 */
	@NotNull
	public List<ReportValue> getProcedures() {
		List<ReportValue> list = null;
		if (proceduresRef != null) {
			list = proceduresRef.get();
		}
		if (list == null) {
			if (graphic && nonGraphic) {
				list = ReportValue.getReportsByFactDscrIdAndLogicalType(
						factDscrId,
						ReportLogicalType.Procedure,
						mmm);
			} else {
				list = ReportValue.getReportsByFactDscrIdAndLogicalTypeAndMetric(
						factDscrId,
						ReportLogicalType.Procedure,
						false,
						mmm);
			}
			proceduresRef = new SoftReference<>(list);
		}
		return list;
	}

	@NotNull
	public List<ReportValue> getCommonProcedures() {
		List<ReportValue> list = null;
		if (commonProceduresRef != null) {
			list = commonProceduresRef.get();
		}
		if (list == null) {
			if (graphic && nonGraphic) {
				list = ReportValue.getReportsCommonByLogicalType(ReportLogicalType.Procedure, mmm);
			} else {
				list = ReportValue.getReportsCommonByLogicalTypeAndMetric(
						ReportLogicalType.Procedure,
						graphic,
						mmm);
			}
			commonProceduresRef = new SoftReference<>(list);
		}
		return list;
	}

	/**
	 * With a primary key, reports are queried directly. Without one, they are collected from the
	 * fact-description-to-report links.
	 */
	@NotNull
	public List<ReportValue> getReports() {
		List<ReportValue> list = null;
		if (reportsRef != null) {
			list = reportsRef.get();
		}
		if (list == null) {
			if (hasPk) {
				if (graphic && nonGraphic) {
					list = ReportValue.getReportsByFactDscrIdAndLogicalType(
							factDscrId,
							ReportLogicalType.Report,
							mmm);
				} else {
					list = ReportValue.getReportsByFactDscrIdAndLogicalTypeAndMetric(
							factDscrId,
							ReportLogicalType.Report,
							graphic,
							mmm);
				}
			} else {
				List<LinkFDtoRepValue> reps;
				if (graphic && nonGraphic) {
					reps = LinkFDtoRepValue.getLinksFDtoReportByFactDscrIdAndLogicalType(
							factDscrId,
							ReportLogicalType.Report,
							mmm);
				} else {
					reps = LinkFDtoRepValue.getLinksFDtoReportByFactDscrIdAndLogicalTypeAndMetric(
							factDscrId,
							ReportLogicalType.Report,
							graphic,
							mmm);
				}
				list = new ArrayList<>();
				// Keeps only links not flagged for record, so record-level reports are left out of
				// the list.
				for (int i = 0; i < reps.size(); ++i) {
					LinkFDtoRepValue repValue = reps.get(i);
					if (!repValue.isForRecord()) {
						list.add(repValue.getReport());
					}
				}
			}
			reportsRef = new SoftReference<>(list);
		}
		return list;
	}

	@NotNull
	public List<ReportValue> getCommonReports() {
		List<ReportValue> list = null;
		if (commonReportsRef != null) {
			list = commonReportsRef.get();
		}
		if (list == null) {
			if (graphic && nonGraphic) {
				list = ReportValue.getReportsCommonByLogicalType(ReportLogicalType.Report, mmm);
			} else {
				list = ReportValue.getReportsCommonByLogicalTypeAndMetric(
						ReportLogicalType.Report,
						graphic,
						mmm);
			}
			commonReportsRef = new SoftReference<>(list);
		}
		return list;
	}

	@NotNull
	public List<ReportValue> getScreenReports() {
		List<ReportValue> list = null;
		if (screenReportsRef != null) {
			list = screenReportsRef.get();
		}
		if (list == null) {
			if (graphic && nonGraphic) {
				list = ReportValue.getReportsByFactDscrIdAndLogicalType(
						factDscrId,
						ReportLogicalType.ReportScreen,
						mmm);
			} else {
				list = ReportValue.getReportsByFactDscrIdAndLogicalTypeAndMetric(
						factDscrId,
						ReportLogicalType.ReportScreen,
						false,
						mmm);
			}
			screenReportsRef = new SoftReference<>(list);
		}
		return list;
	}

	@NotNull
	public List<ReportValue> getCommonScreenReports() {
		List<ReportValue> list = null;
		if (commonScreenReportsRef != null) {
			list = commonScreenReportsRef.get();
		}
		if (list == null) {
			if (graphic && nonGraphic) {
				list = ReportValue.getReportsCommonByLogicalType(ReportLogicalType.ReportScreen, mmm);
			} else {
				list = ReportValue.getReportsCommonByLogicalTypeAndMetric(
						ReportLogicalType.ReportScreen,
						graphic,
						mmm);
			}
			commonScreenReportsRef = new SoftReference<>(list);
		}
		return list;
	}

	/**
	 * Returns null for a type recorded as having no tree without querying again; a tree whose soft
	 * reference was cleared is fetched again.
	 */
	@Nullable
	public NamedTree<List<ReportValue>> getDeployed(ReportLogicalType type) {
		NamedTree<List<ReportValue>> deployed = null;

		if (deployedRef == null) {
			deployedRef = new EnumMap<>(ReportLogicalType.class);
		}
		Reference<NamedTree<List<ReportValue>>> ref = deployedRef.get(type);
		// a stored null marks a type already known to have no tree
		if (ref == null && deployedRef.containsKey(type)) {
			return null;
		}
		if (ref != null) {
			deployed = ref.get();
		}
		if (deployed == null) {
			// Null asks for both kinds, TRUE for graphic only and FALSE for non-graphic only.
			Boolean metric;
			if (graphic) {
				if (nonGraphic) {
					metric = null;
				} else {
					metric = Boolean.TRUE;
				}
			} else {
				metric = Boolean.FALSE;
			}
			try {
				deployed = mmm.getCommonProcedures(type, metric);
			} catch (MetaException e) {
				// A MetaException is printed and treated as no tree, which is then cached as null
				// for this type.
				e.printStackTrace();
			}
			if (deployed == null) {
				deployedRef.put(type, null);
			} else {
				deployedRef.put(type, new SoftReference<>(deployed));
			}
		}

		return deployed;
	}
}
