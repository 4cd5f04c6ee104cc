/*
 * Compares a reference list of coordinate systems with the systems stored in each bank and records
 * the differences per bank, keyed by system id. For a bank, verify fetches its full list through
 * the kernel session and hands it to verifyBank. verifyBank matches systems by id, marks unmatched
 * reference systems for adding and marks leftover non-default bank systems for deleting. Matched
 * pairs that are both single systems go through anchor, parent, base name and alias checks, whose
 * differences are stored on an update entry as field name to [reference value, bank value] lists.
 * init must be called before a run.
 */
package com.galsavex.wc.constructor2.verifier;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_DerivedCRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;
import com.galsavex.wc.swing.ProcessListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CSVerifier extends Verifier {
	private List<SC_CRS> etalon;

	/**
	 * Stores the reference list together with the bank ids and listener fields inherited from
	 * Verifier; call it before run.
	 */
	public void init(List<SC_CRS> etalon, List<Integer> bankIds,
			ProcessListener listener) {
		this.etalon = etalon;
		this.bankIds = bankIds;
		this.listener = listener;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int verify(Object bank) {
		// Stays -1 when the bank parameters or its system list cannot be fetched; errors are shown
		// through the kernel instead of being thrown, so the caller only sees -1.
		int result = -1;
		BankParamsInterface bpi = null;
		try {
			bpi = Kernel.getInstance().getSessionInstance()
					.getBankParamsRemote(bank);
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
		}
		if (bpi != null) {
			List bankCrsList = null;
			try {
				// verifyBank removes matched entries from this very list, so afterwards it holds
				// only the bank systems that no reference system matched.
				bankCrsList = bpi.getCrsListAll();
			} catch (Exception e) {
				Kernel.getInstance().showError(e);
			}
			if (bankCrsList != null)
				result = verifyBank(bank, bankCrsList);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private int verifyBank(Object bank, List<SC_CRS> bankCrsList) {
		// Example: reference ids A and B, bank ids A, C and a default D. A matches and is removed
		// from the bank list, B finds nothing and becomes an ADD_TO_BANK entry, C is left over and
		// becomes DELETE_FROM_BANK, and D is skipped both here and in the leftover loop.
		for (SC_CRS etalonCrs : etalon) {
			boolean found = false;
			for (int index = 0; index < bankCrsList.size(); index++) {
				// Checked inside the inner loop so a cancel takes effect between single
				// comparisons; entries already put into this bank's map stay there.
				if (stop)
					return -1;

				SC_CRS bankCrs = bankCrsList.get(index);

				// Пропускаем проверку стандартых объектов банка по ID
				if (bankCrs.getId().isDefault())
					continue;

				// checkAnchor must run first: it always builds a fresh update entry and puts it
				// over any existing one, while the parent and base name checks reuse the entry
				// already stored for this id.
				if (bankCrs.getId().equals(etalonCrs.getId())) {
					// Если класс обоих объектов - SC_SingleCRS, значит можно вести
					// детальное сравнение
					if (bankCrs instanceof SC_SingleCRS
							&& etalonCrs instanceof SC_SingleCRS) {
						// Проверяем origin в пределах данного банка
						checkAnchor(bank, bankCrs, etalonCrs);
						// Проверяем parentId в пределах данного банка
						checkParent(bank, bankCrs, etalonCrs);
						// Проверяем baseName в пределах данного банка
						checkBaseNameAndAlias(bank, bankCrs, etalonCrs);
					}
					// Removing the matched bank system keeps it from matching a second reference
					// system with the same id and keeps it out of the deletion loop below.
					bankCrsList.remove(index--);
					found = true;
					break;
				}
			} // for bankCrsList
			
			// Если эталонная не совпала не с одной системой банка, значит
			// требуется ее добавление
			if (!found) {
				VerifierTreeObject object = new VerifierTreeObject(
						VerifierTreeObject.ADD_TO_BANK, VerifierTreeObject.OBJECT_TYPE_CRS, etalonCrs);
				getBankHash(bank).put(etalonCrs.getId(), object);
			}
		}// for etalon

		// Все оставшиеся элементы банка, которые не стандартные
		// требуется удалить
		for (SC_CRS bankCrs : bankCrsList) {
			// Default systems are never scheduled for deletion, just as they are never matched
			// above.
			if (!bankCrs.getId().isDefault()) {
				VerifierTreeObject object = new VerifierTreeObject(
						VerifierTreeObject.DELETE_FROM_BANK, VerifierTreeObject.OBJECT_TYPE_CRS, bankCrs);
				getBankHash(bank).put(bankCrs.getId(), object);
			}
		}

		return 1;
	}

	/**
	 * A base name exists only for derived systems and any other system counts as having an empty
	 * one, so a derived system whose base name is not empty differs from a non-derived one.
	 */
	private void checkBaseNameAndAlias(Object bank, SC_CRS bankCrs,
			SC_CRS etalonCrs) {
		String s = (bankCrs instanceof SC_DerivedCRS) ? ((SC_DerivedCRS) bankCrs)
				.getBaseCrsName()
				: "";
		String s1 = (etalonCrs instanceof SC_DerivedCRS) ? ((SC_DerivedCRS) etalonCrs)
				.getBaseCrsName()
				: "";
		String[] aliases = ((SC_SingleCRS) bankCrs).getCoordinateSystem()
				.getAliases();
		String[] aliases1 = ((SC_SingleCRS) etalonCrs).getCoordinateSystem()
				.getAliases();
		
		if (!s.equals(s1)) {
			// Reuses the entry that checkAnchor or checkParent may already have stored for this
			// id, so all field changes of one system end up in one entry.
			VerifierTreeObject object = getBankHash(bank)
					.get(etalonCrs.getId());
			if (object == null)
				object = new VerifierTreeObject(VerifierTreeObject.UPDATE_IN_BANK,
						0, etalonCrs);

			// Each change is a two-element list: the reference value first, the bank value second.
			ArrayList list = new ArrayList();
			list.add(s1);
			list.add(s);
			object.getChanges().put("Базовое имя", list);
			getBankHash(bank).put(etalonCrs.getId(), object);
		}
		// Arrays.equals is order-sensitive and treats two null arrays as equal, so the same
		// aliases in another order are reported as a change.
		if (!Arrays.equals(aliases, aliases1)) {
			VerifierTreeObject object = getBankHash(bank)
					.get(etalonCrs.getId());
			if (object == null)
				object = new VerifierTreeObject(VerifierTreeObject.UPDATE_IN_BANK,
						0, etalonCrs);

			ArrayList list = new ArrayList();
			list.add(aliasesToString(aliases1));
			list.add(aliasesToString(aliases));
			object.getChanges().put("Псевдонимы", list);
			getBankHash(bank).put(etalonCrs.getId(), object);
		}
	}

	/**
	 * Joins aliases with ; and no trailing separator, e.g. a and b give a;b; a null array gives an
	 * empty string, the same as an empty array.
	 */
	private String aliasesToString(String[] aliases) {
		if (aliases != null) {
			String result = "";
			for (int i = 0; i < aliases.length; i++) {
				result += aliases[i];
				if (i < aliases.length - 1)
					result += ";";
			}
			return result;
		} else {
			return "";
		}
	}

	@SuppressWarnings("unchecked")
	private void checkParent(Object bank, SC_CRS bankCrs, SC_CRS etalonCrs) {

		// Three mismatches are recorded: a parent only in the reference, a parent only in the
		// bank, or two different parents; when both are null nothing is recorded. An empty string
		// stands for the missing side.
		if (bankCrs.getParentId() == null) {
			// Если Id родительской системы локальной системы равно null,
			// тогда он должен быть null и для эталонной системы
			if (etalonCrs.getParentId() != null) {
				VerifierTreeObject object = getBankHash(
						bank).get(etalonCrs.getId());
				if (object == null)
					object = new VerifierTreeObject(
							VerifierTreeObject.UPDATE_IN_BANK, VerifierTreeObject.OBJECT_TYPE_CRS, etalonCrs);

				ArrayList list = new ArrayList();
				list.add(etalonCrs.getParentId().toString());
				list.add("");
				object.getChanges().put("Родительская СК", list);
				getBankHash(bank).put(etalonCrs.getId(), object);
			}
		} else if (etalonCrs.getParentId() == null) {
			// Если Id родительской системы локальной системы не равно null,
			// а у эталонной системы оно null
			VerifierTreeObject object = getBankHash(bank)
					.get(etalonCrs.getId());
			if (object == null)
				object = new VerifierTreeObject(VerifierTreeObject.UPDATE_IN_BANK,
						0, etalonCrs);

			ArrayList list = new ArrayList();
			list.add("");
			list.add(bankCrs.getParentId().toString());
			object.getChanges().put("Родительская СК", list);
			getBankHash(bank).put(etalonCrs.getId(), object);
		} else if (!etalonCrs.getParentId().equals(bankCrs.getParentId())) {
			VerifierTreeObject object = getBankHash(bank)
					.get(etalonCrs.getId());
			if (object == null)
				object = new VerifierTreeObject(VerifierTreeObject.UPDATE_IN_BANK,
						0, etalonCrs);

			ArrayList list = new ArrayList();
			list.add(etalonCrs.getParentId().toString());
			list.add(bankCrs.getParentId().toString());
			object.getChanges().put("Родительская СК", list);
			getBankHash(bank).put(etalonCrs.getId(), object);
		}
	}

	/**
	 * Проверяет Anchor на соответствие эталонной системе
	 */
	@SuppressWarnings("unchecked")
	private void checkAnchor(Object bank, SC_CRS bankCrs, SC_CRS etalonCrs) {
		// Anchor points are maps compared with Map.equals, which needs the same keys mapped to
		// equal values; two null maps count as equal, and a null map never equals a present one.
		Map bankAnchor = ((SC_SingleCRS) bankCrs).getDatum().getAnchorPoint();
		Map etalonAnchor = ((SC_SingleCRS) etalonCrs).getDatum()
				.getAnchorPoint();
		boolean result = ((bankAnchor == null && etalonAnchor == null)
				|| (bankAnchor != null && etalonAnchor != null && bankAnchor
						.equals(etalonAnchor)));
		
		if (!result) {
			// When one anchor map is missing, every key of the other map is listed against an
			// empty string.
			VerifierTreeObject object = new VerifierTreeObject(
					VerifierTreeObject.UPDATE_IN_BANK, VerifierTreeObject.OBJECT_TYPE_CRS, etalonCrs);

			if (bankAnchor == null && etalonAnchor != null) {
				Object[] etalonKeys = etalonAnchor.keySet().toArray();
				for (int i = 0; i < etalonKeys.length; i++) {
					ArrayList list = new ArrayList();
					list.add(etalonAnchor.get(etalonKeys[i]));
					list.add("");
					object.getChanges().put(etalonKeys[i], list);
				}
				getBankHash(bank).put(etalonCrs.getId(), object);
			} else if (etalonAnchor == null && bankAnchor != null) {
				Object[] bankKeys = bankAnchor.keySet().toArray();
				for (int i = 0; i < bankKeys.length; i++) {
					ArrayList list = new ArrayList();
					list.add("");
					list.add(bankAnchor.get(bankKeys[i]));
					object.getChanges().put(bankKeys[i], list);
				}
				getBankHash(bank).put(etalonCrs.getId(), object);
			} else {
				// With both maps present the keys are merged. Example: reference {x=1, y=2} and
				// bank {x=1, z=3} record y as [2, empty] and z as [empty, 3], while x matches and
				// records nothing.
				Object[] etalonKeys = etalonAnchor.keySet().toArray();
				Object[] bankKeys = bankAnchor.keySet().toArray();
				for (int i = 0; i < etalonKeys.length; i++) {
					boolean found = false;
					for (int j = 0; j < bankKeys.length; j++) {
						if (etalonKeys[i].equals(bankKeys[j])) {
							found = true;
							// Reference anchor values are cast to String here, so they must be
							// Strings for any key present on both sides.
							if (!((String) etalonAnchor.get(etalonKeys[i]))
									.equals(bankAnchor.get(bankKeys[j]))) {
								ArrayList list = new ArrayList();
								list.add(etalonAnchor.get(etalonKeys[i]));
								list.add(bankAnchor.get(etalonKeys[i]));
								object.getChanges().put(etalonKeys[i], list);
							}
							break;
						}
					}
					if (!found) {
						ArrayList list = new ArrayList();
						list.add(etalonAnchor.get(etalonKeys[i]));
						list.add("");
						object.getChanges().put(etalonKeys[i], list);
					}
				}
				for (int i = 0; i < bankKeys.length; i++) {
					boolean found = false;
					for (int j = 0; j < etalonKeys.length; j++) {
						if (bankKeys[i].equals(etalonKeys[j])) {
							found = true;
							break;
						}
					}
					if (!found) {
						ArrayList list = new ArrayList();
						list.add("");
						list.add(bankAnchor.get(bankKeys[i]));
						object.getChanges().put(bankKeys[i], list);
					}
				}

				getBankHash(bank).put(etalonCrs.getId(), object);
			}
		}
	}
}
