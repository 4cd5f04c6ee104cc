/*
 * Result dialog for the coordinate system check that applies the recorded differences to a bank.
 * change takes one tree node and reads the system stored in its VerifierTreeObject. Through the
 * bank parameters fetched from the kernel session, it then updates, creates or deletes that
 * system. When the calcBound box is selected, a single system first has its bound recalculated and
 * stored in its datum.
 */
package com.galsavex.wc.constructor2.verifier;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

public class CSVerifierResultDialog extends VerifierResultDialog {
 
	public CSVerifierResultDialog(Dialog owner) {
		super(owner);
	}

	public CSVerifierResultDialog(Frame owner) {
		super(owner);
	}

	@Override
	protected void createSpecificGui(JPanel adminPanel) {
		// Places the bound calculation box in the admin panel grid at column 1, row 4, spanning
		// two columns.
		adminPanel.add(calcBound, new GridBagConstraints(1, 4, 2, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 5, 5, 5), 0, 0));
	}

	@Override
	protected int change(DefaultMutableTreeNode node, int type, int bankId, int step) {
		if (stop)
			return -1;
		
		BankParamsInterface bpi = null;
		try {
			bpi = Kernel.getInstance().getSessionInstance()
					.getBankParamsRemote(bankId);
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
		}
		if (bpi != null) {
			SC_CRS object = (SC_CRS) ((VerifierTreeObject) node.getUserObject())
					.getObject();

			switch (((VerifierTreeObject) node.getUserObject()).getObjectType()) {
			case VerifierTreeObject.UPDATE_IN_BANK:
				if (type == -1 || type == VerifierTreeObject.UPDATE_IN_BANK) {
					if (object instanceof SC_SingleCRS && calcBound.isSelected()) {
						int calculatedIs = calcBounds(bankId, (SC_SingleCRS) object);
						if (calculatedIs == -1)
							return -1;
						// Только для ключевых и лицевых систем координат
						if (object.getId().isOrdinary()) {
							// Show and input are turned on only when the recalculated bound is not
							// empty; systems with non-ordinary ids keep their flags.
							object.setShow(calculatedIs == 0);
							object.setInput(calculatedIs == 0);
						}
					}
					// A failed remote update is only reported, and completeChangeStep is still
					// called for the node.
					try {
						bpi.updateCrs(object, object.getId(), object.getId(),
								false, object.getRemarks());
					} catch (Exception e) {
						Kernel.getInstance().showError(e);
					}
					return completeChangeStep(node, step, VerifierTreeObject.UPDATE_IN_BANK);
				}
				break;
			case VerifierTreeObject.ADD_TO_BANK:
				if (type == -1 || type == VerifierTreeObject.ADD_TO_BANK) {
					if (object instanceof SC_SingleCRS) {
						if (calcBound.isSelected()) {
							int calculatedIs = calcBounds(bankId, (SC_SingleCRS) object);
							if (calculatedIs == -1)
								return -1;
							// Только для ключевых и лицевых систем координат
							if (object.getId().isOrdinary()) {
								object.setShow(calculatedIs == 0);
								object.setInput(calculatedIs == 0);
							}
						}
					} else {
						// Systems that are not single get no bound and are always added as shown
						// but not for input.
						object.setShow(true);
						object.setInput(false);
					}
					try {
						bpi.createCrs(object, object.getId(), false, object
								.getRemarks());
					} catch (Exception e) {
						Kernel.getInstance().showError(e);
					}
					return completeChangeStep(node, step, VerifierTreeObject.ADD_TO_BANK);
				}
				break;
			case VerifierTreeObject.DELETE_FROM_BANK:
				if (type == -1 || type == VerifierTreeObject.DELETE_FROM_BANK) {
					try {
						bpi.deleteCrs(object.getId());
					} catch (Exception e) {
						Kernel.getInstance().showError(e);
					}
					return completeChangeStep(node, step, VerifierTreeObject.DELETE_FROM_BANK);
				}
				break;
			}
		}
		return 0;
	}

	/**
	 * Выполняет расчет охвата для СК.
	 * 
	 * @param bankId
	 *            индентификатор банка
	 * @param object
	 *            СК для последующего рассчета
	 * @return 0 - охват не пустой, 1 - пустой, -1 - ошибка.
	 */
	private int calcBounds(int bankId, SC_SingleCRS object) {
		// Returns -1 if the bank or the recalculation cannot be reached, which makes change return
		// -1 as well.
		BankParamsInterface bankParamsRemote;
		try {
			bankParamsRemote = Kernel.getInstance().getSessionInstance()
					.getBankParamsRemote(bankId);
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
			return -1;
		}
		List crsArrayList = new ArrayList(1);
		crsArrayList.add(object);

		Map boundsForIds;
		try {
			boundsForIds = bankParamsRemote.recalculateCrsBound(
					crsArrayList, false);
		} catch (Exception ex) {
			Kernel.getInstance().showError(ex);
			return -1;
		}
		// в качестве ключа используется идентификатор СК, в качестве
		// значений BoundRect
		BoundRect bound = (BoundRect) boundsForIds.get(object.getId());
		// The bound is stored in the datum even when missing or empty; e.g. a null bound sets a
		// null domain of validity and returns 1.
		object.getDatum().setDomainOfValidity(bound);
		return (bound != null && !bound.isEmpty()) ? 0 : 1;
	}
}
