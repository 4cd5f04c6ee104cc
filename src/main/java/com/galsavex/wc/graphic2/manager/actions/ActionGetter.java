/*
 * Builds an ActionPack for a named action group. The name is looked up in row 0 of strActnGrps,
 * and the matching column i2 supplies the flag from row 3, the string from row 1 and the optional
 * int array from row 2. The actions themselves come from acts[klassNum].
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.action.ActionPack;

import javax.swing.AbstractAction;

public class ActionGetter {

	public static synchronized ActionPack getSpecificActions(Graph graph, String group, int klassNum) {
		if (group == null) {
			return null;
		}

		AbstractAction[] acts = null;

		// A null name, a name shorter than three characters or a name not found in row 0 each
		// yield null.
		if (group.length() < 3) {
			return null;
		}

		boolean containInFirst = false;
		int i2;
		for (i2 = 0; i2 < graph.getGen().allActions.strActnGrps[0].length; i2++) {
			if (group.equals(graph.getGen().allActions.strActnGrps[0][i2])) {
				containInFirst = true;
				break;
			}
		}

		if (containInFirst) {

			acts = Graph.it().getGen().allActions.acts[klassNum];
		} else {
			return null;
		}

		if (graph.getGen().allActions.strActnGrps[3][i2].equals(Boolean.FALSE)) {
			return new ActionPack(acts, false,
					(String) graph.getGen().allActions.strActnGrps[1][i2],
					graph.getGen().allActions.strActnGrps[2][i2] != null ? (int[]) graph.getGen().allActions.strActnGrps[2][i2] : null, group);
		} else {
			return new ActionPack(acts, true,
					(String) graph.getGen().allActions.strActnGrps[1][i2],
					graph.getGen().allActions.strActnGrps[2][i2] != null ? (int[]) graph.getGen().allActions.strActnGrps[2][i2] : null, group);
		}
	}
}
