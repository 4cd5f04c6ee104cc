/*
 * Builds a list of ActionPacks either from a menu structure or from a ready array. From a
 * structure it walks every category string in the String[] entries of element 1, and turns a fixed
 * set of known strings into an index. It then asks ActionGetter for the matching pack, adds it to
 * the list and records it by category string, so getSpecificActionPack can look it up later. A
 * cluster built from a ready array keeps no lookup map.
 */
package com.galsavex.wc.swing.action;

import com.galsavex.wc.graphic2.manager.actions.ActionGetter;
import com.galsavex.wc.graphic2.manager.main.Graph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Cluster of action packs built from a menu structure.
 * 
 * strArrMenuStructure[1][h1][h2] = category name, for which a specific
 * ActionPack is created.
 */
public class ActionPackCluster extends ArrayList<ActionPack> {

	/** strArrMenuStructure - menus structure */
	private Object[][] strArrMenuStructure = null;

	private String name = "";

	/**
	 * conformity between a category name and its <i>ActionPack</i>
	 */
	private Map<String, ActionPack> conformity = null;

	public ActionPackCluster(String name, Object[][] i_strArrMenuStructure) {
		this(name, i_strArrMenuStructure, null);
	}

	public ActionPackCluster(String name,
			Object[][] i_strArrMenuStructure, ActionPack[] aPacks) {
		super();
		this.name = name;
		this.strArrMenuStructure = i_strArrMenuStructure;
		// When aPacks is given the menu structure is stored but not read, conformity stays null
		// and getSpecificActionPack always returns null.
		if (aPacks == null) {
			if (i_strArrMenuStructure != null) {
				for (int h1 = 0; h1 < i_strArrMenuStructure[1].length; h1++) {
					String[] categories = (String[]) i_strArrMenuStructure[1][h1];
					for (int h2 = 0; h2 < categories.length; h2++) {
					}
				}

				// further for conformity
				conformity = new HashMap<String, ActionPack>(7);
				// The structure needs at least two elements and every entry of element 1 must be a
				// String[]. Otherwise this throws ArrayIndexOutOfBoundsException or
				// ClassCastException, and a null category string throws NullPointerException at
				// the first equals call.
				for (int h1 = 0; h1 < i_strArrMenuStructure[1].length; h1++) {
					for (int h2 = 0; h2 < ((String[]) i_strArrMenuStructure[1][h1]).length; h2++) {
						// Each recognised category string picks a fixed index from 0 to 23; any
						// other string keeps -1 and is still passed on, so that case is left to
						// getSpecificActions.
						int sets = -1;
						if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none22"))
							sets = 0;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none14"))
							sets = 1;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none13"))
							sets = 2;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none12"))
							sets = 3;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none11"))
							sets = 4;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none10"))
							sets = 5;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none9"))
							sets = 6;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none7"))
							sets = 7;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none15"))
							sets = 8;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none20"))
							sets = 9;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none6"))
							sets = 10;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none5"))
							sets = 11;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none16"))
							sets = 12;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none4"))
							sets = 13;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none3"))
							sets = 14;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.object_surgery_operations"))
							sets = 15;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none21"))
							sets = 16;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none8"))
							sets = 17;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none2"))
							sets = 18;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none1"))
							sets = 19;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none19"))
							sets = 20;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.tools"))
							sets = 21;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none17"))
							sets = 22;
						else if (((String[]) i_strArrMenuStructure[1][h1])[h2]
								.equals("graph.res.none18"))
							sets = 23;

						// One pack is requested and added for each category occurrence, in order
						// of entry, then of position within the entry.
						ActionPack actionPack = ActionGetter
								.getSpecificActions(
										Graph.it(),// mdi manager
										((String[]) i_strArrMenuStructure[1][h1])[h2], // category
										sets);// index
						add(actionPack);
						// If a category string occurs twice, both packs stay in the list but the
						// map keeps only the later one.
						conformity
								.put(
										((String[]) i_strArrMenuStructure[1][h1])[h2],
										actionPack);
					}
				}
			}
		} else {
			// Empties the list just created by super, then appends the given packs in array order.
			this.clear();
			this.addAll(Arrays.asList(aPacks));
		}

	}

	public void setName(String name) {
		// Null or empty names are ignored, so the previous name is kept.
		if (name != null && name.length() > 0) {
			this.name = name;
		}
	}

	public String getName() {
		return name;
	}

	/** @return Returns the strArrMenuStructure. */
	public Object[][] getMenuStructure() {
		return strArrMenuStructure;
	}

	/**
	 * get a specific action pack by its name's code
	 * 
	 * @param i_sActionCode
	 * @return a specific action pack by its name's code
	 */
	public ActionPack getSpecificActionPack(String i_sActionCode) {
		// Null for clusters built from a ready pack array or from a null structure, and for codes
		// not met during construction.
		if (strArrMenuStructure == null || conformity == null)
			return null;
		return conformity.get(i_sActionCode);
	}

}
