/*
 * Runs one SQL query against each bank in a list in turn, fetching results in chunks and handing
 * them to a listener that writes the export. readNext works as a small state machine: with no open
 * data access it takes the next bank, opens access, sets the query, asks the user once for
 * parameters and executes. It then fetches a chunk, sets or checks the column list and passes the
 * rows on. Errors go through errorAny, which either just reports, so the bank is skipped, or
 * abandons all banks and finishes the listener.
 */
package com.galsavex.wc.sqleditor.io;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.jms.parameters.ProcParameter;
import com.galsavex.wc.jms.parameters.SingleParameter;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.elements.SQLParameter;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.util.STW.STWFacade;
import com.galsavex.wc.swing.dialog.ExceptionDialog;
import com.galsavex.wc.swing.procedure.InputUserParametersDialog;
import com.galsavex.wc.util.HashSetString;
import com.galsavex.wc.wcexception.WCException;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.swing.JOptionPane;

public class SqlReader {
	private DataAccessInterface dataAccess;
	private List<BankValue> banks; /// список обрабатываемых банков
	private BankValue currentBank; /// обрабатываемый банк
	private SessionInstanceInterface sessionInstance;
	private SQLRoot root;
	private Map<String, Object> params;
	private Frame frame;
	private SqlReaderListener listener;
	private List<String> columnNames;
	/**
	 * True when more than one bank was given; this adds a leading bank column and a bank name to
	 * every row.
	 */
	private boolean multiBank;
	/**
	 * Created lazily and kept, so the dialog's skip-all choice lasts across errors.
	 */
	private MyExceptionDialog exDialog;

	public SqlReader(SQLRoot root, List<BankValue> banks, SqlReaderListener listener, Frame parent,
	                 SessionInstanceInterface sessionInstance) {
		// The list is copied because banks are removed from it as they are processed, and it is
		// cleared to stop.
		this.banks = new ArrayList<BankValue>(banks);
		multiBank = banks.size() > 1;
		this.frame = parent;
		this.listener = listener;
		this.root = root;
		this.sessionInstance = sessionInstance;
	}

	/**
	 * count is passed to the data access as the chunk size; readAll passes -1. Returns true while
	 * there is more to do, including after an error that only skipped a bank, and false once all
	 * banks are done or reading was stopped.
	 */
	public boolean readNext(int count) {
		DataSet dataSet;
		/// получаем клиент для работы с банком
		if (dataAccess == null) {
			// No open access and no banks left means the export is complete. The listener is
			// finished once and dropped, so a repeated call does nothing more.
			if (banks.isEmpty()) {
				if (listener != null) {
					try {
						listener.finish();
						listener = null;
					} catch (WCException e) {
						e.printStackTrace();
					}
				}
				return false;
			}
			currentBank = banks.remove(0);
			try {
				dataAccess = sessionInstance.getDataAccessRemote(currentBank.getId());
			} catch (CreateException e) {
				// A failed create skips this bank: dataAccess stays null, so the next call moves
				// on to the following bank.
				errorAny(e, false);
				return true;
			} catch (EJBException e) {
				// An EJBException here is treated as fatal and aborts every remaining bank.
				errorAny(e, true);
				return false;
			}
			try {
				dataAccess.setQuery(root);
			} catch (DDAException e) {
				errorAny(e, false);
				try {
					sessionInstance.closeDataAccess(dataAccess);
				} catch (Exception ignored) {
					ignored.printStackTrace();
				}
				dataAccess = null;
				e.printStackTrace();
				return true;
			} catch (EJBException e) {
				dataAccess = null;
				errorAny(e, false);
				return true;
			}

			// Parameters are collected only for the first bank that reaches this point, and they
			// are reused for every later bank.
			if (params == null) {
				/// Ввод значения параметров, если они есть
				/// Задаем список параметров для запроса
				List<SQLParameter> list;
				try {
					list = STWFacade.getParameterList(root);
				} catch (STWException ex) {
					errorAny(ex, true);
					return false;
				}
				if (list != null && list.size() > 0) {
					List<ProcParameter> plist = new ArrayList<ProcParameter>(list.size());
					for (int i = 0; i < list.size(); i++) {
						ProcParameter parameter = (ProcParameter) list.get(i).getProcParameter();
						if (parameter.getType() == ProcParameter.ParameterType.SINGLE) {
							SingleParameter singleParameter = (SingleParameter) parameter;
							if (singleParameter.getTypeValue() == -1) {
								/* неопределённый тип значения задаём по умолчанию */
								singleParameter.setTypeValue(1);
							}
						}
						plist.add(parameter);
					}
					params = new InputUserParametersDialog(plist, frame, null).workDialog();
					// A null result from the dialog is taken as a cancel: the access is closed and
					// reading stops.
					if (params == null) {
						try {
							sessionInstance.closeDataAccess(dataAccess);
						} catch (Exception ignored) {
							ignored.printStackTrace();
						}
						dataAccess = null;
						return false;
					}
				} else params = new HashMap<String, Object>(1);
			}
			try {
				dataAccess.setQueryParams(params);
				/// Исполняем его
				dataAccess.execute();
			} catch (DDAException e) {
				errorAny(e, false);
				try {
					sessionInstance.closeDataAccess(dataAccess);
				} catch (Exception ignored) {
					ignored.printStackTrace();
				}
				dataAccess = null;
				return true;
			} catch (EJBException e) {
				dataAccess = null;
				errorAny(e, false);
				return true;
			}
		}
		try {
			dataSet = dataAccess.next(count);
		} catch (DDAException e) {
			errorAny(e, false);
			try {
				sessionInstance.closeDataAccess(dataAccess);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
			dataAccess = null;
			return true;
		} catch (EJBException e) {
			dataAccess = null;
			errorAny(e, false);
			return true;
		}
		boolean hasRow;
		try {
			// The data set is first moved onto its first row, so the listener's do-while loop
			// starts on a valid row.
			hasRow = dataSet.next();
		} catch (DDAException e) {
			errorAny(e, false);
			try {
				sessionInstance.closeDataAccess(dataAccess);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
			dataAccess = null;
			return true;
		}
		// An empty chunk ends this bank. The access is closed, and the column step still runs, so
		// an empty result still produces headers; its result decides whether to go on.
		if (!hasRow) {
			try {
				sessionInstance.closeDataAccess(dataAccess);
			} catch (Exception ee) {
				errorAny(ee, false);
			}
			dataAccess = null;
			return initColumns(dataSet);
		} else if (dataSet.getCurrentRowNumber() == 0) {
			if (!initColumns(dataSet)) return false;
		}
		try {
			listener.addDataSet(dataSet, multiBank ? currentBank.getName() : null);
		} catch (WCException e) {
			errorAny(e, true);
		}
		return true;
	}

	public void readAll() {
		while (readNext(-1));
	}

	/**
	 * Returns false when this bank's columns differ from the first bank's, after which reading is
	 * stopped for good.
	 */
	private boolean initColumns(DataSet dataSet) {
		String[] names = dataSet.getColumnNames();
		if (columnNames == null) {
			columnNames = new Vector<String>();
			if (multiBank) columnNames.add("< Банк >");
			columnNames.addAll(Arrays.asList(names));
			try {
				listener.setColumnNames(columnNames);
			} catch (WCException ee) {
				errorAny(ee, true);
			}
		} else {
			/* проверяем список полей для разных банков. могут различаться из-за прав */
			Set<String> set1 = new HashSetString(multiBank ? columnNames.subList(1, columnNames.size()) : columnNames);
			Set<String> set2 = new HashSetString(Arrays.asList(names));
			for (Iterator<String> iterator = set1.iterator(); iterator.hasNext();) {
				String back = iterator.next();
				if (set2.contains(back)) {
					iterator.remove();
					set2.remove(back);
				}
			}
			if (set1.size() > 0 || set2.size() > 0) {
				StringBuilder sb = new StringBuilder();
				sb.append("При чтении из банка ").append(currentBank.getName()).append('\n');
				sb.append("получен результат с другим набором колонок.");
				if (set1.size() > 0) {
					sb.append('\n').append("Недостающие колонки: ");
					String s1 = "";
					int i = 0;
					// At most three names are listed, followed by an ellipsis when more remain.
					for (Iterator<String> it = set1.iterator(); it.hasNext() && i < 3; i++) {
						sb.append(s1).append(it.next());
						s1 = ", ";
					}
					if (set1.size() > 3) sb.append(s1).append("...");
				}
				if (set2.size() > 0) {
					sb.append('\n').append("Появившиеся колонки: ");
					String s1 = "";
					int i = 0;
					for (Iterator<String> it = set2.iterator(); it.hasNext() && i < 3; i++) {
						sb.append(s1).append(it.next());
						s1 = ", ";
					}
					if (set2.size() > 3) sb.append(s1).append("...");
				}
				sb.append('\n').append("По-видимому, у вас различаются права на банки.");
				JOptionPane.showMessageDialog(frame, sb.toString(), "Несовпадающие результаты",
						JOptionPane.ERROR_MESSAGE);
				// On a mismatch the access is closed, the remaining banks are dropped and the
				// listener is finished, so the output holds only the banks read so far.
				try {
					sessionInstance.closeDataAccess(dataAccess);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
				dataAccess = null;
				banks.clear();
				try {
					listener.finish();
					listener = null;
				} catch (WCException wcException) {
					wcException.printStackTrace();
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * When strict is true the whole run is abandoned: the access is closed, the banks are cleared
	 * and the listener is finished before the error is shown. When strict is false it only
	 * reports, and the caller skips the bank.
	 */
	public void errorAny(Throwable e, boolean strict) {
		if (strict) {
			if (dataAccess != null) {
				try {
					sessionInstance.closeDataAccess(dataAccess);
				} catch (Exception ee) {
					ee.printStackTrace();
				} finally {
					dataAccess = null;
				}
			}
			banks.clear();
			currentBank = null;
			if (listener != null) {
				try {
					listener.finish();
					listener = null;
				} catch (WCException wc) {
					wc.printStackTrace();
				}
			}
		}
		if (exDialog == null) exDialog = new MyExceptionDialog(frame);
		exDialog.work(e);
	}

	/**
	 * When several banks are read, this dialog offers per-bank choices on an error; otherwise it
	 * falls back to the base dialog.
	 */
	private class MyExceptionDialog extends ExceptionDialog {
		private boolean skipAll;

		private MyExceptionDialog(Frame parent) {
			super(parent);
		}

		@Override
		protected void errorProcessor(String message, String title, Throwable e, String processType) {
			if (multiBank && currentBank != null) {
				String stt = printOutStack(e);
				// Once Skip all is chosen, later errors in a multi-bank run are dropped without a
				// dialog.
				if (skipAll) return;
				message = "Ошибка при работе с банком " + currentBank.getName() + '\n' + message;
				Object[] options = {
						"Пропустить", "Пропустить все", "Остановить", "Подробности"
				};
				int result = JOptionPane.showOptionDialog(getOwner(), message, title,
						JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
				// Option 0 (Skip) needs no action, and closing the dialog gives -1, which matches
				// no case and also skips. Stop clears the banks, so the next readNext finds none,
				// finishes the listener and returns false.
				switch (result) {
				case 1:
					skipAll = true;
					break;
				case 2:
					if (dataAccess != null) {
						try {
							sessionInstance.closeDataAccess(dataAccess);
						} catch (Exception ee) {
							ee.printStackTrace();
						} finally {
							dataAccess = null;
						}
					}
					banks.clear();
					currentBank = null;
					break;
				case 3:
					showStack(message, title, processType, stt);
					break;
				}
			} else super.errorProcessor(message, title, e, processType);
		}
	}
}
