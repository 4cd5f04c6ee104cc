package com.galsavex.wc.constructor2.controller;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Runs a bounds calculation on a background thread, either for one bank with a given CRS list or
 * for every CRS of every listed bank.
 */
public class CSBoundCalculator {

	private CSBoundCalculatorListener listener;

	private List<Integer> bankIds; // идентификаторы банков данных, в которых должен производится расчет CRS

	private List<SC_CRS> crsList; // только для 1 банка - список CRS, ограничивающий его

	private Dialog owner;

	/**
	 * Checked only at the start of each bank's calculation, so a bank already being calculated
	 * still finishes.
	 */
	private boolean stop;

	public void init(Dialog owner, List<Integer> bankIds, CSBoundCalculatorListener listener, List<SC_CRS> crsList) {
		this.bankIds = bankIds;
		this.crsList = crsList;
		this.listener = listener;
		this.owner = owner;
	}

	/**
	 * Returns at once; the listener and the dialogs are called from the worker thread.
	 */
	public void run() {
		stop = false;

		listener.visibleProgress(true);

		Thread calcThread = new Thread() {
			@Override
			public void run() {
				// A non-null crsList selects single-bank mode: only the first entry of bankIds is
				// used, so it must not be empty.
				if (CSBoundCalculator.this.crsList != null) {
					// расчитываем конкретно 1 банк
					Object bankId = CSBoundCalculator.this.bankIds.get(0); // первый банк

					// получаем банк данных с сервера
					BankParamsInterface bpi;
					try {
						bpi = Kernel.getInstance().getSessionInstance()
								.getBankParamsRemote(bankId);
					}
					catch (Exception ex) {
						Kernel.getInstance().showError(ex);
						listener.visibleProgress(false);
						return;
					}

					// вычисляем автоматические границы 1 банка
					if (calcForBank(bpi, CSBoundCalculator.this.crsList, false) < 0) {
						listener.visibleProgress(false);
						return;
					}
				}

				else {
					// расчитываем все КС из списка банков

					listener.setProgressMaximum(0, bankIds.size());
					for (int i = 0; i < bankIds.size(); i++) {
						listener.setMessage(0, "Банк " + (i + 1) + " из " + bankIds.size());
						listener.setCurrentProgress(0, i + 1);

						Object bankId = bankIds.get(i);

						// получаем банк данных с сервера
						BankParamsInterface bpi;
						try {
							bpi = Kernel.getInstance().getSessionInstance().getBankParamsRemote(
									bankId);
						}
						catch (Exception ex) {
							Kernel.getInstance().showError(ex);
							listener.visibleProgress(false);
							return;
						}
						// Banks not stored on the server are skipped but still count in the
						// progress, e.g. 3 banks always step 1, 2, 3.
						if (bpi == null) {
							// если банк данных не найден на сервере (то есть не хранится)
							continue;
						}

						// получаем все КС данного банка
						List<SC_CRS> crsList = null;
						try {
							crsList = bpi.getCrsListAll();
						}
						catch (Exception ex) {
							Kernel.getInstance().showError(ex);
							listener.visibleProgress(false);
							return;
						}

						// вычисляем автоматические границы всех КС данного банка
						int rc = calcForBank(bpi, crsList, true);
						// A negative result (stop or server error) ends the whole loop, and the
						// success message is not shown.
						if (rc < 0) {
							listener.visibleProgress(false);
							return;
						}
					}
				}

				JOptionPane.showMessageDialog(owner, "Расчет охватов успешно завершен.", "Расчет охватов систем координат",
						JOptionPane.INFORMATION_MESSAGE);
				listener.visibleProgress(false);
			}
		};
		calcThread.setPriority(Thread.NORM_PRIORITY);
		calcThread.start();
	}

	public void stop() {
		stop = true;
	}

	/**
	 * Вычисление охватов КС
	 * 
	 * @param bpi
	 * @param crsList
	 * @param getDbCrsSwitch false - из заданного списка; true - все паспорта из банка
	 * @return -1 - ошибка, 1 - успешно
	 */
	private int calcForBank(BankParamsInterface bpi, List<SC_CRS> crsList, boolean getDbCrsSwitch) {
		// A stop request returns the same -1 as an error.
		if (stop) {
			// расчет прерван вызовом stop()
			return -1;
		}

		// формируем список паспортов КС для расчета охватов
		List<SC_SingleCRS> scList = new ArrayList<SC_SingleCRS>();
		// Only SC_SingleCRS entries are sent for calculation; other CRS types are ignored.
		for (int i = 0; i < crsList.size(); i++) {
			if (crsList.get(i) instanceof SC_SingleCRS) {
				scList.add((SC_SingleCRS) crsList.get(i));
			}
		}

		// расчитываем охваты
		Map domainMap;
		try {
			domainMap = bpi.recalculateCrsBound(scList, getDbCrsSwitch);
		}
		catch (Exception ex) {
			Kernel.getInstance().showError(ex);
			return -1;
		}

		// Only in single-bank mode are results written back, and listener indexes refer to the
		// full crsList, including non-single entries.
		if (!getDbCrsSwitch) {
			// узнаем, есть ли границы, вычисленные для КС, и изменяем значение в текущем дереве
			for (int i = 0; i < crsList.size(); i++) {
				if (crsList.get(i) instanceof SC_SingleCRS) {
					SC_SingleCRS sc = (SC_SingleCRS) crsList.get(i);

					// полученные границы сохраняем в дереве
					BoundRect domainOfValidity = (BoundRect) domainMap.get(sc.getId());
					// A CRS with no entry in the map gets a null domain, which counts as empty.
					sc.getDatum().setDomainOfValidity(domainOfValidity);

					// пустой ли охват у данной КС
					boolean emptyDomainOfValidity = ((domainOfValidity == null) || domainOfValidity.isEmpty());

					if (sc.getId().isOrdinary()) {
						// если это не справочные паспорта, сообщаем слушателю, пуст ли охват
						listener.emptyBound(i, emptyDomainOfValidity);
					}
				}
			}
		}

		return 1;
	}
}
