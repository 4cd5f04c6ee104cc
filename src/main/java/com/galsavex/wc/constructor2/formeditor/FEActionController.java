/*
 * Builds and caches the Swing actions of the form editor, each created on the first call of its
 * getter and configured by setupAction with a localized name, hint, tooltip, icon and optional
 * accelerator. Command actions work through the FEKernel singleton: grid alignment and deletion
 * act on the current selection, save passes the serialized form to the editor listener, undo and
 * redo call the undo manager, params opens a parameters dialog, and exit hides the editor dialog.
 * The tool actions such as select, label and panel do nothing when fired and are registered in the
 * shared ActionGroup as PressedActions. Because creation is lazy, the group holds only the tools
 * whose getters have been called.
 */
package com.galsavex.wc.constructor2.formeditor;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.formeditor.op.DeleteOp;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.swing.action.ActionGroup;
import com.galsavex.wc.swing.action.PressedAction;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class FEActionController {

	/**
	 * Holds the tool actions; each tool getter adds its action here once, on its first call.
	 */
	private ActionGroup group = new ActionGroup();

	private PressedAction selectAction;
	private PressedAction labelAction;
	private PressedAction textFieldAction;
	private PressedAction textAreaAction;
	private PressedAction comboBoxAction;
	private PressedAction checkBoxAction;
	private PressedAction tabAction;
	private PressedAction panelAction;
	private PressedAction buttonAction;
	private AbstractAction paramsAction;
	private AbstractAction undoAction;
	private AbstractAction redoAction;
	private AbstractAction deleteAction;
	private AbstractAction saveAction;
	private AbstractAction exitAction;
	
	private AbstractAction attachToGridAction;
	private AbstractAction resizeToGridAction;
	

	

	public ActionGroup getGroup() {
		return group;
	}

	
	
	public FEActionController() {
	}

	public AbstractAction getAttachToGridAction() {
		if (attachToGridAction == null) {
			// The operation receives the direct selection and the linked selection in one list,
			// together with the grid step from the editor parameters, so linked components are
			// processed with the selected ones.
			attachToGridAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					ArrayList list = new ArrayList();
					list.addAll(FEKernel.getInstance().getSelector().getSelection());
					list.addAll(FEKernel.getInstance().getSelector().getLinkedSelection());
					FEKernel.getInstance().getOps().getAttachToGridOp()
							.create(list,FEKernel.getInstance().getParams().grid.getStep());
				}
			};
			// A null component with mapping set to false means the Ctrl+G stroke is stored only as
			// the accelerator key and is not bound in any input map.
			setupAction(attachToGridAction, null, KeyStroke.getKeyStroke(
					KeyEvent.VK_G, InputEvent.CTRL_MASK),
					"/pictures/formeditor/attach_to_grid.gif",
					"fe.attach_to_grid", "fe.attach_to_grid", false);
		}
		return attachToGridAction;
	}

	public AbstractAction getResizeToGridAction() {
			if (resizeToGridAction == null) {
				// Builds the same combined list of direct and linked selections as the attach
				// action, but hands it to the resize operation with the grid step.
				resizeToGridAction = new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						ArrayList list = new ArrayList();
						list.addAll(FEKernel.getInstance().getSelector().getSelection());
						list.addAll(FEKernel.getInstance().getSelector().getLinkedSelection());
						FEKernel.getInstance().getOps().getResizeToGridOp()
								.create(list,FEKernel.getInstance().getParams().grid.getStep());
					}
				};
				setupAction(resizeToGridAction, null, KeyStroke.getKeyStroke(
						KeyEvent.VK_G, InputEvent.CTRL_MASK),
						"/pictures/formeditor/resize_to_grid.gif",
						"fe.resize_to_grid", "fe.resize_to_grid", false);
			}
			return resizeToGridAction;
		}


	
	
	public AbstractAction getSaveAction() {
		if (saveAction == null) {
			saveAction = new AbstractAction() {

				public void actionPerformed(ActionEvent e) {
					// Serializes the form and compares the result with the last saved XML. Only
					// when they differ is the new XML sent to the listener, stored as current, and
					// the action disabled. Identical XML saves nothing and leaves the action
					// enabled.
					String oldXml = FEKernel.getInstance().getCurrentXml();
					String xml = FEKernel.getInstance().getSaver().save();
					if (!xml.equals(oldXml)) {
						FEKernel.getInstance().getFeListener().save(xml);
						FEKernel.getInstance().setCurrentXml(xml);
						saveAction.setEnabled(false);
					}
				}
			};
			setupAction(saveAction, null, KeyStroke.getKeyStroke(KeyEvent.VK_S,
					Event.CTRL_MASK), "/pictures/save1.gif",
					"button.save", 
					"button.save", false);
		}
		return saveAction;
	}

	public AbstractAction getExitAction() {
		if (exitAction == null) {
			exitAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					// Hides the editor dialog rather than disposing it, so the same dialog can be
					// shown again.
					FEKernel.getInstance().getFEDialog().setVisible(false);
				}
			};
			setupAction(exitAction, null, KeyStroke.getKeyStroke(KeyEvent.VK_Q,
					Event.CTRL_MASK), "/pictures/exit.gif",
					"menu.file.exit",
					"menu.file.exit",
					false);
		}
		return exitAction;
	}

	public AbstractAction getDeleteAction() {
		if (deleteAction == null) {
			deleteAction = new AbstractAction() {
				// A single DeleteOp is created together with the action and reused for every
				// deletion.
				DeleteOp op = new DeleteOp();

				public void actionPerformed(ActionEvent e) {

					ArrayList list = FEKernel.getInstance().getSelector()
							.getSelection();
					// An empty selection does nothing; otherwise the editor panel is repainted so
					// the removed components disappear from view.
					if (list.size() > 0) {
						op.create(list);
						FEKernel.getInstance()
								.getFEDialog().getEditorPanel().repaint();
					}
				}
			};
			setupAction(deleteAction, null, KeyStroke.getKeyStroke(
					KeyEvent.VK_DELETE, 0), "/pictures/delete_1.gif",
					"menu.edit.delete",
					"menu.edit.delete",
					false);
		}
		return deleteAction;
	}

	public AbstractAction getUndoAction() {
		if (undoAction == null) {
			undoAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					FEKernel.getInstance().getUndoManager().undo();
				}
			};
			setupAction(undoAction, null, KeyStroke.getKeyStroke(KeyEvent.VK_Z,
					Event.CTRL_MASK), "/pictures/undo_1.gif",
					"menu.edit.undo",
					"menu.edit.undo", false);
			// Undo starts disabled because nothing has been done yet; redo below follows the same
			// rule.
			undoAction.setEnabled(false);
		}
		return undoAction;
	}

	public AbstractAction getRedoAction() {
		if (redoAction == null) {
			redoAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					FEKernel.getInstance().getUndoManager().redo();
				}
			};
			setupAction(redoAction, null, KeyStroke.getKeyStroke(KeyEvent.VK_Y,
					Event.CTRL_MASK), "/pictures/redo_1.gif",
					"menu.edit.redo",
					"menu.edit.redo", false);
			redoAction.setEnabled(false);
		}
		return redoAction;
	}

	public PressedAction getSelectAction() {
		if (selectAction == null) {
			selectAction = new PressedAction() {
				// Firing does nothing; the action has an effect only through its membership in the
				// group.
				public void actionPerformed(ActionEvent e) {
				}
			};
			getGroup().addPressedAction(selectAction);
			setupAction(selectAction, null, null,
					"/pictures/select.gif",
					"fe.select", 
					"fe.select", false);
		}
		return selectAction;
	}

	public AbstractAction getParamsAction() {
		if (paramsAction == null) {
			paramsAction = new AbstractAction() {

				// The dialog is created on the first invocation, parented to the editor dialog,
				// and reused afterwards; each call passes the current editor parameters to work.
				FEParamsDialog paramsDialog;

				public void actionPerformed(ActionEvent e) {
					if (paramsDialog == null)
						paramsDialog = new FEParamsDialog(FEKernel.getInstance()
								.getFEDialog());
					paramsDialog.work(FEKernel.getInstance().getParams());
				}
			};
			setupAction(paramsAction, null, null,
					"/pictures/property_1.gif", "fe.params", "fe.params",
					false);
		}
		return paramsAction;
	}

	public PressedAction getLabelAction() {
		if (labelAction == null) {
			labelAction = new PressedAction() {
				public void actionPerformed(ActionEvent e) {
				}
			};
			getGroup().addPressedAction(labelAction);
			setupAction(labelAction, null, null,
					"/pictures/formeditor/label.gif",
					"fe.label", 
					"fe.label", false);
		}
		return labelAction;
	}

	public PressedAction getPanelAction() {
		if (panelAction == null) {
			panelAction = new PressedAction() {
				public void actionPerformed(ActionEvent e) {
				}
			};
			getGroup().addPressedAction(panelAction);
			setupAction(panelAction, null, null,
					"/pictures/formeditor/panel.gif",
					"fe.panel", 
					"fe.panel", false);
		}
		return panelAction;
	}
	
	public PressedAction getButtonAction() {
		if (buttonAction == null) {
			buttonAction = new PressedAction() {
				public void actionPerformed(ActionEvent e) {
				}
			};
			getGroup().addPressedAction(buttonAction);
			setupAction(buttonAction, null, null,
					"/pictures/formeditor/button.gif",
					"fe.button", 
					"fe.button", false);
		}
		return buttonAction;
	}

	public PressedAction getTextFieldAction() {
		if (textFieldAction == null) {
			textFieldAction = new PressedAction() {
				public void actionPerformed(ActionEvent e) {
				}
			};
			getGroup().addPressedAction(textFieldAction);
			setupAction(textFieldAction, null, null,
					"/pictures/formeditor/textfield.gif",
					"fe.textfield", 
					"fe.textfield", false);
		}
		return textFieldAction;
	}
	
	public PressedAction getTextAreaAction() {
		if (textAreaAction == null) {
			textAreaAction = new PressedAction() {
				public void actionPerformed(ActionEvent e) {
				}
			};
			getGroup().addPressedAction(textAreaAction);
			setupAction(textAreaAction, null, null,
					"/pictures/formeditor/textarea.gif",
					"fe.textarea", 
					"fe.textarea", false);
		}
		return textAreaAction;
	}

	public PressedAction getComboBoxAction() {
		if (comboBoxAction == null) {
			comboBoxAction = new PressedAction() {
				public void actionPerformed(ActionEvent e) {
				}
			};
			getGroup().addPressedAction(comboBoxAction);
			setupAction(comboBoxAction, null, null,
					"/pictures/formeditor/combobox.gif",
					"fe.combobox", 
					"fe.combobox", false);
		}
		return comboBoxAction;
	}
	
	public PressedAction getCheckBoxAction() {
		if (checkBoxAction == null) {
			checkBoxAction = new PressedAction() {
				public void actionPerformed(ActionEvent e) {
				}
			};
			getGroup().addPressedAction(checkBoxAction);
			setupAction(checkBoxAction, null, null,
					"/pictures/formeditor/checkbox.gif",
					"fe.checkbox", 
					"fe.checkbox", false);
		}
		return checkBoxAction;
	}

	public PressedAction getTabAction() {
		if (tabAction == null) {
			tabAction = new PressedAction() {
				public void actionPerformed(ActionEvent e) {
				}
			};
			getGroup().addPressedAction(tabAction);
			setupAction(tabAction, null, null,
					"/pictures/formeditor/tab.gif",
					"fe.tab", 
					"fe.tab", false);
		}
		return tabAction;
	}
	
	/**
	 * Fills the standard Action keys from the arguments and skips any argument that is null. The
	 * localized text of nameKey is stored both as NAME and under the custom "hint" key, and the
	 * tooltip comes from shortDescriptionKey.
	 */
	public void setupAction(Action action, JComponent component,
			KeyStroke keyStroke, String smallIconPath, String nameKey,
			String shortDescriptionKey, boolean mapActionToKeyStroke) {
		try {

			if (nameKey != null) {
				action.putValue(Action.NAME,
						LocaleResources.getString(nameKey));
				action.putValue("hint", LocaleResources.getString(nameKey));
			}

			if (keyStroke != null) {
				action.putValue(action.ACCELERATOR_KEY, keyStroke);
				// When mapping is requested, the stroke is bound under the action's NAME in the
				// component's focused-window input map, and that name is mapped to the action in
				// its action map. The component must be non-null in that case, and every caller in
				// this class passes false.
				if (mapActionToKeyStroke) {
					component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
							.put(keyStroke, action.getValue(action.NAME));
					component.getActionMap().put(action.getValue(action.NAME),
							action);
				}
			}

			if (smallIconPath != null) {
				// A path starting with '/' is resolved from the classpath root, and a missing
				// resource leaves the action without an icon instead of failing.
				URL smallIconUrl = this.getClass().getResource(smallIconPath);
				if (smallIconUrl != null)
					action
							.putValue(action.SMALL_ICON, new ImageIcon(
									smallIconUrl));
			}

			if (shortDescriptionKey != null)
				action
						.putValue(action.SHORT_DESCRIPTION, LocaleResources
								.getString(shortDescriptionKey));

		} catch (Exception exp) {
			Kernel.getInstance().showError(exp);

		}
	}

}
