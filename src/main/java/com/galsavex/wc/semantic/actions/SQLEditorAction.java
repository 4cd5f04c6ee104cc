/*
 * Lets the user pick a query for the current fact window's description, then open it in an editor,
 * save its results to a file, or show them in a result window. workWithFact builds the list of
 * choices and checks the banks against the session's rights. It repeats the selection form while
 * the user deletes stored queries. A stored query's text is loaded only once it has been chosen,
 * and then the form's flags send it to workWithEditor, saveToFile or showResult. The selection
 * form is held softly and rebuilt after collection, while the file chooser and the per-name window
 * counter live as long as the action.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.securitymodel.SemanticRightTester;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.desktop.SelectSqlsForm;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.sqleditor.SqlEditor;
import com.galsavex.wc.sqleditor.SqlEditorListener;
import com.galsavex.wc.sqleditor.io.ExcelWriter;
import com.galsavex.wc.sqleditor.io.SqlReader;
import com.galsavex.wc.sqleditor.io.SqlReaderListener;
import com.galsavex.wc.sqleditor.io.TextWriter;
import com.galsavex.wc.sqleditor.view.SqlResultDialog;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.errors.ExtraFuncException;
import com.galsavex.wc.swing.FileFilters;
import com.galsavex.wc.swing.WindowPositionSaver;
import com.galsavex.wc.wcexception.WCException;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Редактор запросов
 */
public class SQLEditorAction extends AbstractAction
{
	/**
	 * Soft reference, so the form can be reclaimed when memory is short; getSqlsForm builds a new
	 * one when get() returns null.
	 */
	private Reference<SelectSqlsForm> sqlsForm;
	/**
	 * Counts result windows opened per query name; created lazily in showResult and passed to each
	 * SqlResultDialog.
	 */
	private Map<String, Integer> counter;
	/**
	 * Created once in getFileChooser and reused, so the directory and filter chosen last carry
	 * over to the next save.
	 */
	private JFileChooser chooser;

	public void actionPerformed(ActionEvent e)
	{
		FactInternalFacade facade = Kernel.getInstance().getCurrentInternalFacade();
		// With no current fact window there is nothing to query, so the action does nothing.
		if (facade != null)
			workWithFact(facade);
	}

	private SelectSqlsForm getSqlsForm()
	{
		SelectSqlsForm form = null;
		if (sqlsForm != null)
			form = sqlsForm.get();
		if (form == null)
		{
			form = new SelectSqlsForm(Kernel.getInstance().getMainForm());
			form.addWindowListener(new WindowPositionSaver("semantic",
					"sqlsForm", new Dimension(400, 400)));
			sqlsForm = new SoftReference<SelectSqlsForm>(form);
		}
		return form;
	}

	private JFileChooser getFileChooser()
	{
		if (chooser == null)
		{
			chooser = new JFileChooser();
			chooser.addChoosableFileFilter(FileFilters.textFilter);
			chooser.addChoosableFileFilter(FileFilters.xlsFilter);
			// Text is the default filter; saveToFile writes Excel only when the xls filter is the
			// active one.
			chooser.setFileFilter(FileFilters.textFilter);
		}
		return chooser;
	}

	private void workWithFact(FactInternalFacade internalFacade)
	{
		final FactDscrValue fd = internalFacade.getFactDscr();
		ModelValue mv = ModelValue.getModel(internalFacade.getModelId(), Kernel.getInstance().getMetaModelManager(null));
		final List<BankValue> banks = mv.getBanks();
		try
		{
			// The bank list is passed to the rights check before the form offers it; on a failure
			// the error is shown and nothing opens.
			SemanticRightTester.filterBanksBySemantic(Kernel.getInstance().getSessionInstance(), banks);
		}
		catch (WCException e1)
		{
			Kernel.getInstance().showError(e1);
			return;
		}
		SelectSqlsForm form;
		MetaObject[] selectedObjects;
		// Each pass fetches the stored names again, so a query deleted on the previous pass is no
		// longer offered.
		do
		{
			List<String> userSqlNames;
			try
			{
				userSqlNames = Kernel.getInstance().getMetaModelManager(null).getUserSqlNames(fd.getObjectId());
			}
			catch (MetaException e1)
			{
				Kernel.getInstance().showError(e1);
				return;
			}
			// Two extra slots for the fixed entries added ahead of the stored names.
			List<SQLValue> sqlValues = new ArrayList<SQLValue>(userSqlNames.size() + 2);
			// Type codes: 2 is a new query with no text, 1 a query whose text is already present
			// (the description's own), 0 a stored query whose text is loaded after selection.
			sqlValues.add(new SQLValue(LocaleResource.getString("dialog.sql.newsql"),
					null, null, Integer.valueOf(2)));
			sqlValues.add(new SQLValue(LocaleResource.getString("dialog.sql.factsql"),
					null, fd.getSQL().getQuery(), Integer.valueOf(1)));
			for (String name : userSqlNames)
				sqlValues.add(new SQLValue(name, null, null, Integer.valueOf(0)));
			form = getSqlsForm();
			selectedObjects = form.work(sqlValues, banks, internalFacade.getBank(),
					LocaleResource.getString("dialog.sql.title"), 0, false);
			// Null means the user cancelled the form.
			if (selectedObjects == null)
				return;
			if (form.isDelete())
			{
				try
				{
					// Deleting stores null text under the selected name, then the loop shows the
					// form again.
					Kernel.getInstance().getMetaModelManager(null)
							.setUserSql(fd.getObjectId(), selectedObjects[0].getName(), null);
				}
				catch (MetaException e)
				{
					Kernel.getInstance().showError(e);
					return;
				}
			}
		}
		while (form.isDelete());
		// Only the first selected object is used.
		final SQLValue sql = (SQLValue) selectedObjects[0];
		if (sql.getType() == 0)
		{
			try
			{
				// Loads the stored text by name; marking the query as type 1 afterwards records
				// that its text is now present.
				sql.setQuery(Kernel.getInstance().getMetaModelManager(null).getUserSql(fd.getObjectId(), sql.getName()));
			}
			catch (MetaException e)
			{
				Kernel.getInstance().showError(e);
				return;
			}
			sql.setType(1);
		}

		// Running the query and showing the result is the default when neither editor nor save was
		// chosen.
		if (form.isEditor())
			workWithEditor(internalFacade, sql, fd);
		else if (form.isSave())
			saveToFile(sql, form.getSelectedBanks());
		else
			showResult(internalFacade, sql, fd, form.getSelectedBanks());
	}

	private void showResult(FactInternalFacade internalFacade, SQLValue sql, FactDscrValue fd,
	                        final List<BankValue> banks)
	{
		// An empty query has nothing to run, so no window opens.
		if (sql.getQuery().length() == 0)
			return;
		final SQLRoot root;
		try
		{
			// The text is parsed through the session's DBMS client; any exception is shown and
			// aborts the display.
			root = Kernel.getInstance().getSessionInstance().getDbmsClientRemote().parseXml(sql.getQuery());
		}
		catch (Exception e)
		{
			Kernel.getInstance().showError(e);
			return;
		}
		final FactDscrValue fd2 = fd;
		// Handed to the result dialog, this action adds the primary keys of the selected result
		// rows to fact windows; it expects its event source to be the result JTable.
		AbstractAction addFactAction = new AbstractAction(LocaleResource.getString("dialog.sql.show"))
		{
			public void actionPerformed(ActionEvent e)
			{
				JTable table = (JTable) e.getSource();
				int[] rows = table.getSelectedRows();
				if (rows.length == 0)
					return;

				// установим в какую таблицу кидать данные
				String mainTable = null;
				try
				{
					mainTable = ExtraFunc.getMainTableName(root);
				}
				catch (ExtraFuncException e1)
				{
					// After a failure the error is shown and mainTable stays null, so the
					// description's own table is used.
					Kernel.getInstance().showError(e1);
				}

				TableValue table1;
				if (mainTable == null)
					table1 = fd2.getTable();
				else
					table1 = TableValue.getTableByName(mainTable,
							Kernel.getInstance().getMetaModelManager(banks.get(0).getObjectId()));
				TableFieldValue pkField = table1.getPkTableField();
				int pkIndex = -1;
				TableModel model = table.getModel();
				// The key column is matched to the table's primary key field by case-insensitive
				// name; if no column matches, an error dialog is shown and nothing is added.
				for (int i = 0; i < model.getColumnCount(); i++)
				{
					if (model.getColumnName(i).equalsIgnoreCase(pkField.getName()))
					{
						pkIndex = i;
						break;
					}
				}
				if (pkIndex == -1)
				{
					JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(table),
							LocaleResource.getString("dialogText.pknotfound"),
							LocaleResource.getString("dialog.sql.title"), JOptionPane.ERROR_MESSAGE);
					return;
				}

				// если один банк, все просто - берем сразу все первичные ключи и добавляем
				if (banks.size() == 1)
				{
					BankValue bank = banks.get(0);
					// The LinkedHashSet drops duplicate keys and keeps row order; rows with keys
					// 5, 7, 5 give [5, 7].
					Set<Object> set = new LinkedHashSet<Object>(rows.length);
					for (int r : rows)
						set.add(model.getValueAt(r, pkIndex));
					List<Object> list = new ArrayList<Object>(set);
					Kernel.getInstance().addRelationalFactInternal(table1.getFactDscrs(internalFacade.getModelId()),
							list, bank, null);
				}
				else
				{
					List<FactDscrValue> fds = table1.getFactDscrs(internalFacade.getModelId());
					// When more than one fact description is bound to the table the user picks
					// among them; cancelling aborts, and the picked ones replace the contents of
					// the list.
					if (fds.size() > 1)
					{
						MetaObject[] values = Kernel.getInstance().getValuesForm().work(fds,
								LocaleResource.getString("dialog.selectBoundFactDscr.title"), 2, true);
						if (values == null)
							return;
						fds.clear();
						for (MetaObject mo : values)
							fds.add((FactDscrValue) mo);
					}

					// иначе отщипываем по банкам
					String previous = null;
					// Column 0 is read as the bank name, and rows are grouped into runs of the
					// same bank. When the name changes, the run collected so far is flushed. Banks
					// A, A, B, A give three calls: A with two keys, B with one, A with one. The
					// first flush has a null bank and an empty set, so it does nothing.
					Set<Object> set = new LinkedHashSet<Object>(rows.length);
					for (int r : rows)
					{
						String bank = model.getValueAt(r, 0).toString();
						if (bank.equals(previous))
						{
							set.add(model.getValueAt(r, pkIndex));
							continue;
						}
						runBank(set, previous, fds);
						previous = bank;
						set.add(model.getValueAt(r, pkIndex));
					}
					// Flushes the last run, which the loop never reaches.
					runBank(set, previous, fds);
				}
			}

			// Copies the keys into a list and clears the shared set for the next run, then finds
			// the bank by name; a name that matches no selected bank drops the batch. With several
			// descriptions each gets its own call with the same key list.
			private void runBank(Collection set, String bank, List<FactDscrValue> fds)
			{
				if (set.size() > 0)
				{
					List<Object> list = new ArrayList<Object>(set);
					set.clear();
					BankValue bv = null;
					for (BankValue b : banks)
					{
						if (b.getName().equals(bank))
						{
							bv = b;
							break;
						}
					}
					if (bv != null)
					{
						if (fds.size() == 1)
							Kernel.getInstance().addRelationalFactInternal(fds, list, bv, null);
						else
						{
							for (FactDscrValue catfd : fds)
							{
								List<FactDscrValue> l = new ArrayList<FactDscrValue>(1);
								l.add(catfd);
								Kernel.getInstance().addRelationalFactInternal(l, list, bv, null);
							}
						}
					}
				}
			}
		};

		// The first window for a name gets 1, the next one 2, and so on.
		if (counter == null)
			counter = new HashMap<String, Integer>();
		Integer integer = counter.get(sql.getName());
		if (integer == null)
			integer = 0;
		integer++;
		counter.put(sql.getName(), integer);
		SqlResultDialog resultDialog = new SqlResultDialog(Kernel.getInstance().getMainForm(),
				Kernel.getInstance().getSessionInstance(), addFactAction,
				root, banks, sql.getName(), integer);
		Kernel.getInstance().getMainForm().addInternal(resultDialog);
		resultDialog.setVisible(true);
	}

	private void workWithEditor(FactInternalFacade internalFacade, final SQLValue sql, FactDscrValue fd)
	{
		// Final copies, because the anonymous listener below can only use final locals.
		final FactDscrValue fdSaved = fd;
		final MetaModelClientManager mmm = Kernel.getInstance().getMetaModelManager(null);
		SqlEditor editor;
		try
		{
			editor = new SqlEditor(Kernel.getInstance().getSessionInstance(), mmm, sql, internalFacade.getModelId());
		}
		catch (WCException e)
		{
			Kernel.getInstance().showError(e);
			return;
		}
		editor.setListener(new SqlEditorListener()
		{
			public void saveSql(SQLValue value)
			{
				try
				{
					// Stores the edited text under the query's name for this description; errors
					// are shown to the user.
					mmm.setUserSql(fdSaved.getFactDscrId(), value.getName(), value.getQuery());
				}
				catch (MetaException e)
				{
					Kernel.getInstance().showError(e);
				}
			}

			public void showResultTable(SqlResultDialog resultDialog)
			{
				// Result windows opened from the editor go into the main form just as those from
				// showResult do.
				Kernel.getInstance().getMainForm().addInternal(resultDialog);
				resultDialog.setVisible(true);
			}
		});
		Kernel.getInstance().getMainForm().addInternal(editor);
		editor.setVisible(true);
	}

	private void saveToFile(SQLValue sql, List<BankValue> banks)
	{
		JFileChooser fc = getFileChooser();
		// Offers the query name as the file name.
		fc.setSelectedFile(new File(sql.getName()));
		if (fc.showSaveDialog(Kernel.getInstance().getMainForm()) == JFileChooser.APPROVE_OPTION)
		{
			FileFilters.ExtensionFileFilter filter = (FileFilters.ExtensionFileFilter) fc.getFileFilter();
			// The chosen file passes through the active filter's appendExtension before it is
			// opened.
			File file = filter.appendExtension(fc.getSelectedFile());

			FileOutputStream fos;
			try
			{
				// If the file can't be opened, the stack trace is printed and nothing is written.
				fos = new FileOutputStream(file);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				return;
			}

			SqlReaderListener writer;
			// The writer is chosen by identity with the xls filter; any other filter writes text.
			if (fc.getFileFilter() == FileFilters.xlsFilter)
				writer = new ExcelWriter(fos);
			else
				writer = new TextWriter(fos);

			final SQLRoot root;
			try
			{
				root = Kernel.getInstance().getSessionInstance().getDbmsClientRemote().parseXml(sql.getQuery());
			}
			catch (Exception e)
			{
				Kernel.getInstance().showError(e);
				return;
			}
			SqlReader sqlReader = new SqlReader(root, banks, writer, Kernel.getInstance().getMainForm(),
					Kernel.getInstance().getSessionInstance());
			// SqlReader runs the parsed query for the selected banks and hands the results to the
			// writer.
			sqlReader.readAll();
		}
	}
}
