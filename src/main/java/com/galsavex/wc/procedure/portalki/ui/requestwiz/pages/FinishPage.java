/*
 * Final wizard page that summarises the request, signs the prepared XML documents and can save the
 * request parameters to a file. Every time the page is shown, onShow disables Next and marks the
 * data as unsigned. Signing starts from either the sign button or canNext and runs signData on a
 * background thread. That thread signs each XML string with the alias and password held in
 * SignerPwdData, stores the signatures back there, then enables Next and shows the OK status. The
 * auto-import checkbox writes into the same requestParams the other pages fill.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.RequestParams;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.RequestWizardUI;
import com.galsavex.wc.sign.SignKeyPwd;
import com.galsavex.wc.sign.Signer;
import com.galsavex.wc.swing.JFileChooserFactory;
import com.galsavex.wc.swing.SwingUtil;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2Catcher;
import com.galsavex.wc.swing.dialog.wizard.AbstractWizardPage;
import com.galsavex.wc.util.FileUtil;
import com.galsavex.wc.util.StringBuilder2;
import com.galsavex.wc.util.errors.ShowDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FinishPage<T extends RequestParams> extends AbstractWizardPage {
	/**
	 * Shown in the status label once every document has been signed.
	 */
	public final static ImageIcon OK_ICON = SwingUtil.loadImageIcon(FinishPage.class, "/pictures/ok_1.gif");
	
	/**
	 * Not placed on the page; the wizard gets it through getActions.
	 */
	protected Action saveAction; 
	protected RequestWizardUI requestWizardUI;
	protected JLabel label;
	protected JLabel label2;
	protected T requestParams;
	protected ShowDialog errors;
	protected JButton signButton;

	public FinishPage(RequestWizardUI requestWizardUI, final T requestParams, ShowDialog errors) {
		this.requestWizardUI = requestWizardUI;
		this.requestParams = requestParams;
		this.errors = errors;
		// Because this runs from the constructor, a subclass override runs before that subclass's
		// own field initializers.
		initComponents(requestWizardUI, requestParams, errors);
	}
	
	protected void initComponents(final RequestWizardUI requestWizardUI,  final T requestParams, final ShowDialog errors) {
		label = new JLabel();
		label2 = new JLabel();
		label2.setFont(SwingUtil.setFontSize(label2.getFont(), 23));
		label2.setHorizontalAlignment(JLabel.CENTER);
		saveAction = new SaveDataAction(requestParams, errors);
		signButton = new JButton(new SignDataAction(requestParams, requestWizardUI, errors));
		
		JPanel labelPanel = new JPanel(new BorderLayout());
		labelPanel.add(label, BorderLayout.CENTER);
		labelPanel.add(label2, BorderLayout.PAGE_END);
		
		JCheckBox checkBox = new JCheckBox("Автоматически импортировать полученные выписки", false);
		checkBox.setBorder(new EmptyBorder(5, 5, 5, 5));
		// The value is copied into requestParams only when the box changes, so an untouched box
		// leaves autoImport as it already was.
		checkBox.addActionListener(new ValueChangeListener2Catcher(checkBox, new ValueChangeListener2() {
			@Override
			public void valueChanged(JComponent source, Object value) {
				requestParams.setAutoImport(checkBox.isSelected());
			}
		}));
		
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(labelPanel, BorderLayout.CENTER);
		centerPanel.add(checkBox, BorderLayout.PAGE_END);
		
		setLayout(new BorderLayout());
		add(centerPanel, BorderLayout.CENTER);
		add(signButton, BorderLayout.PAGE_END);
	}

	@Override
	public List<Object> getActions() {
		// The list holds only the save action and cannot be modified.
		return Collections.<Object>singletonList(saveAction);
	}
	
	@Override
	public void nextShow() {
		StringBuilder2 sb = new StringBuilder2();
		// The text ends up in a JLabel as HTML, so line breaks must be HTML breaks rather than
		// newline characters.
		sb.setNewLineText("<br>");
		List<String> cadnumList = requestParams.getCadnumList();
		sb.append("<html>");
		sb.append("Будет сформировано ");
		sb.
			appendWithPref("<b>", String.valueOf(cadnumList.size()), "</b>").
			append(" заявок для следующих кадастровых номеров: ").appendNewLine();
		sb.appendWithSeparators(cadnumList, ", ").appendNewLine();
		
		sb.append("Запрос сформирован от имени ");
		// User data and its full name must already be set by earlier pages, or this line throws
		// NullPointerException.
		sb.appendWithPref("<b>", requestParams.getUserData().getFio().toString(), "</b>");
		// The sender clause appears only when a login was given.
		if (requestParams.getLogin() != null) {
			sb.append(" и отправлен через пользователя Порталок ").appendWithPref("<b>", requestParams.getLogin(), "</b>");
		}
		
		sb.append("</html>");
		label.setText(sb.toString());
	}

	@Override
	public void onShow() {
		// Next stays disabled until a signing run finishes, so the user has to sign again each
		// time the page is shown.
		requestWizardUI.setEnabledNext(false);
		
		label2.setText("Данные не подписаны");
		label2.setForeground(Color.RED);
		label2.setIcon(null);
	}

	@Override
	public boolean canNext() {
		// Starts the same signing as the sign button and returns true without waiting for the
		// thread.
		SignerPwdData signerPwdData = requestParams.getSignerPwdData();
		signData(requestWizardUI, signerPwdData, errors);
		return true;
	}
	
	public void signData(final RequestWizardUI requestWizardUI, final SignerPwdData signerPwdData, 
			final ShowDialog errors) {
		// The password, XML list and alias are read on the calling thread, before the worker
		// starts.
		final char[] pwd = signerPwdData.getAllowPwd();
		final List<String> xmlList = signerPwdData.getXmlList();
		// Filled in the same order as xmlList, with one signature per XML string.
		final List<byte[]> signList = new ArrayList<>();
		final String alias = signerPwdData.getSignedAlias();
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				for (String xml: xmlList) {
					byte[] sign;
					try {
						// The bytes are encoded as declared in the XML header, falling back to
						// UTF-8, so the signed bytes match what the document claims.
						String encoding = FileUtil.getHeaderEncoding(xml, "UTF-8");
						byte[] bytes = xml.getBytes(encoding);
						sign = Signer.createCMS2(bytes, SignKeyPwd.newDefault(alias, pwd));
					} catch (Exception e) {
						// The first failure stops the run: no list is stored, Next stays disabled
						// and the status stays unsigned.
						errors.showError(e, "Ошибка подписывания данных");
						return;
					}
					signList.add(sign);
				}
				
				// Reached only after all documents are signed; an empty xmlList stores an empty
				// list and still enables Next.
				signerPwdData.setSignDataList(signList);
				
				// разрешаем переход на следующую страницу
				requestWizardUI.setEnabledNext(true);
				label2.setIcon(OK_ICON);
				label2.setText("Подпись поставлена");
				label2.setForeground(Color.GREEN.darker().darker()); // GREEN
			}
		};
		
		thread.start();
	}	
	
	/**
	 * Writes the request parameters to a file the user picks.
	 */
	protected class SaveDataAction extends AbstractAction {
		private final T requestParams;
		private final ShowDialog errors;
		
		public SaveDataAction(T requestParams, ShowDialog errors) {
			super("Сохранить данные");
			this.requestParams = requestParams;
			this.errors = errors;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				JFileChooser chooser = JFileChooserFactory.getInstance().getChooserForAnyFile(false);
				// Adds an XML filter but does not append an extension to the chosen name.
				chooser.addChoosableFileFilter(new FileNameExtensionFilter("Файл данных", "xml"));
				
				int res = chooser.showSaveDialog(FinishPage.this);
				if (res == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					// CREATE_NEW refuses an existing file; the resulting exception is caught below
					// and shown, and the file is left untouched.
					try (OutputStream os = Files.newOutputStream(file.toPath(), StandardOpenOption.CREATE_NEW)) {
						requestParams.saveProperties(os);
					}
				}
			} catch (Exception ex) {
				// Any failure is reported through the dialog helper; a cancelled dialog does
				// nothing.
				errors.showError(ex);
			}
		}
		
	}
	
	/**
	 * Button action that runs the same signing as canNext.
	 */
	protected class SignDataAction extends AbstractAction {
		private final T requestParams;
		private final RequestWizardUI requestWizardUI;
		private final ShowDialog errors;

		public SignDataAction(T requestParams, RequestWizardUI requestWizardUI, ShowDialog errors) {
			super("Подписать заявку к Росреестру");
			this.requestParams = requestParams;
			this.requestWizardUI = requestWizardUI;
			this.errors = errors;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Signer data is fetched at click time, so it reflects whatever earlier pages stored
			// last.
			SignerPwdData signerPwdData = requestParams.getSignerPwdData();
			signData(requestWizardUI, signerPwdData, errors);
		}
	}
}
