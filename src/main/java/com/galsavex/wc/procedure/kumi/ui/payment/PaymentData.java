/*
 * Wraps a payment list together with perfList and testMode flags, both false until set. The static
 * filterPayments splits a mutable payment list in place: payments that
 * PaymentUtil.containsPaymentIntoFinOper accepts stay in the list, and the rest are returned.
 */
package com.galsavex.wc.procedure.kumi.ui.payment;

import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.querys.SQLAbstractSelect;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PaymentData implements Serializable {

	private static final long serialVersionUID = -6676817465466149732L;
	private List<Payment> payments;

	private boolean perfList = false;
	private boolean testMode = false;

	public PaymentData(List<Payment> payments) {
		this.payments = payments;
	}

	/**
	 * Delegates to ExtraFunc.parseSelectByResource, passing this class and the windows-1251
	 * charset name.
	 */
	public static SQLAbstractSelect parseSelectByResource(String resourceName){
		return ExtraFunc.parseSelectByResource(PaymentData.class, resourceName, "windows-1251");
	}

	public List<Payment> getPayments() {
		return payments;
	}

	public boolean isTestMode() {
		return testMode;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public boolean isPerfList() {
		return perfList;
	}

	public void setPerfList(boolean perfList) {
		this.perfList = perfList;
	}

	public static List<Payment> filterPayments(
			DataAccessInterface dai, MetaModelManager mmm, List<Payment> payments, String pkName
	)
			throws Exception {
		// Returns an immutable empty list for empty input, as also happens below when no payment
		// is removed, so callers must not add to the result.
		if (payments.isEmpty()) return Collections.emptyList();

		List<Payment> exclude = null;

		// Removes through the iterator so the caller's list shrinks during the loop. If the check
		// throws, the loop stops midway, and removals already made stay in effect.
		for (Iterator<Payment> it = payments.iterator(); it.hasNext();) {
			Payment payment = it.next();
			if (!PaymentUtil.containsPaymentIntoFinOper(dai, payment)) {
				// такого платежа НЕТ в базе
				if (exclude == null) {
					exclude = new LinkedList<Payment>();
				}
				exclude.add(payment);
				it.remove();
			}
		}

		if (exclude == null) {
			exclude = Collections.emptyList();
		}

		return exclude;
	}

}
