/*
 * Shows one check box per role for a single user and keeps the boxes in step with that user's role
 * assignments on the server. The role list mirrors the shared role model, and any change in that
 * model rebuilds the boxes through init(). setUserId must be called before reload(), which marks
 * the boxes from the server and records that state in archiv as a baseline. apply() compares each
 * box with the baseline and sends only the differences.
 */
package com.galsavex.wc.constructor2.view.security;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.kernel.security.SecuryAdminInterface;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.securitymodel.SecurityException;
import com.galsavex.wc.util.ErrorDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jetbrains.annotations.NotNull;

public class UserRolesCheckedComponents extends CheckedComponents {
	private SecuryAdminInterface sai;
	private ComboBoxModel rolesModel;
	private int userId;
	/**
	 * Snapshot of the role model taken by updateRoles. Params and labels are resolved against this
	 * snapshot, not against the live model.
	 */
	private List<RoleValue> roles;
	
	public UserRolesCheckedComponents(JComponent parent, ErrorDialog errors, SecuryAdminInterface sai, ComboBoxModel rolesModel) {
		super(parent, errors);
		this.sai = sai;
		this.rolesModel = rolesModel;
        rolesModel.addListDataListener(new ListDataListener() {
        	public void intervalAdded(ListDataEvent e) {
        		updateRoles();
        	}
        	public void intervalRemoved(ListDataEvent e) {
        		updateRoles();
        	}
        	public void contentsChanged(ListDataEvent e) {
        		updateRoles();
        	}
        });	
		updateRoles();
	}
	
	private void updateRoles() {
		roles = getServerRoles();
		init();
	}

	private List<RoleValue> getServerRoles() {
		List<RoleValue> result = new ArrayList<RoleValue>();
		for (int i = 0; i < rolesModel.getSize(); ++i) {
			result.add((RoleValue) rolesModel.getElementAt(i));			
		}
		return result;
	}
	
	@Override
	protected List<Object> getParams() {
		List<Object> result = new ArrayList<Object>(roles.size());
		for (RoleValue r : roles) {
			result.add(r.getId());
		}
		return result;
	}
	
	@Override
	protected String getLabel(Object param) {
		return getRole(param).getName();
	}
	
	@NotNull
	private RoleValue getRole(Object param) {
        int role = (Integer) param;
        for (RoleValue element : roles) {
            if (role == element.getId()) {
                return element;
            }
        }
        throw new IllegalArgumentException("not find param " + param);
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public void reload() {
		try {
			lockDataChange.lock();
			// contains relies on RoleValue.equals to match the server's objects against the
			// model's objects.
			List srvRoles = sai.getUserRoles(userId);
			for (RoleValue r : roles) {
				JCheckBox chb = chbs.get(r.getId());
				chb.setSelected(srvRoles.contains(r));
				updateColor(chb);
			}
			
			// Recorded after all boxes are set, so the baseline matches what the server returned
			// and no box counts as changed.
			dumpArchiv(chbs, archiv);

		} catch (SecurityException e) {
			errors.showError(e);
		} finally {
			lockDataChange.unlock();
		}
	}

	public void apply() {
		if (!isEnabled()) {
			return;
		}
		
		Kernel kernel = Kernel.getInstance();

		try {
			List<Integer> addIt = new ArrayList<Integer>();
			List<Integer> removeIt = new ArrayList<Integer>();
			for (Object param : chbs.keySet()) {
				collectChange(archiv, chbs, addIt, removeIt, param);
			}
			// Removals are sent before additions. An exception stops the loop, which leaves the
			// calls already made applied on the server while the baseline stays as it was.
			for (Integer roleId : removeIt) {
				sai.userRemoveRole(userId, roleId);
			}			
			for (Integer roleId : addIt) {
				sai.userAddRole(userId, roleId);
			}
			
			// Reached only when every server call succeeded, so the new state becomes the baseline
			// for the next apply.
			dumpArchiv(chbs, archiv);
			for (JCheckBox chb : chbs.values()) {
				updateColor(chb);
			}
			
		} catch (Exception exception) {
			kernel.showError(exception);
		}
	}

    /**
     * Example: a baseline of true with the box now unchecked puts the role id in removeIt. Boxes
     * that match the baseline are skipped.
     */
    private void collectChange(Map<Object, Boolean> archiv,
			Map<Object, JCheckBox> chbs, List<Integer> addIt,
			List<Integer> removeIt, Object param) {
		JCheckBox chb = chbs.get(param);
		boolean selected = chb.isSelected();
		if (selected != archiv.get(param)) {
			int roleId = getRole(param).getId();				
			if (selected) {
				addIt.add(roleId);
			} else {
				removeIt.add(roleId);
			}			
		}
	}
}
