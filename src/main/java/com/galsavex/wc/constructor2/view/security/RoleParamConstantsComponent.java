/*
 * Shows a fixed set of role rights as check boxes for one role and bank, reads their state through
 * the security admin interface, and writes back only the boxes the user toggled. setRoleBank must
 * come before reload, and reload must come before apply. reload fills the boxes and rebuilds the
 * archiv baseline. apply diffs the boxes against that baseline and sends additions, then removals.
 * When the edited role belongs to the session user and RIGHT_CHANGE_MM moved, apply also resets
 * the session and refreshes the toolbar.
 */
package com.galsavex.wc.constructor2.view.security;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.kernel.security.SecuryAdminInterface;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.util.ErrorDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class RoleParamConstantsComponent extends CheckedComponents {
        
    /**
     * Holds the resource key for each right name; getLabel reads it.
     */
    protected final static Map<String, String> localization = new HashMap<String, String>();
    
    static {
        localization.put("RIGHT_CHANGE_MM", "sadmin.spec_right_1");
        localization.put("RIGHT_GRANT_RIGHTS", "sadmin.spec_right_3");
        localization.put("RIGHT_SAVE_PARAMS", "sadmin.spec_right_6");
        localization.put("RIGHT_CHNG_PSW", "sadmin.spec_right_7");
        localization.put("RIGHT_SERVER_MANAGER_READ", "sadmin.spec_right_9");
        localization.put("RIGHT_SERVER_MANAGER_WRITE", "sadmin.spec_right_10");
        localization.put("RIGHT_ALL_MM_RIGHTS", "sadmin.spec_right_4");
        localization.put("RIGHT_REAL_COORDS", "sadmin.spec_right_5");
        localization.put("RIGHT_BANK_STRUCT", "sadmin.spec_right_8");
    }
    
    private SecuryAdminInterface sai;
    private String[] params;
    private RoleValue role;
    private int bankId;

    public RoleParamConstantsComponent(JComponent parent, ErrorDialog errors, SecuryAdminInterface sai, String ... params) {
        super(parent, errors);
        this.sai = sai;
        this.params = params;
        // Called only after params is stored, so getParams already has the right names if setup
        // asks for them.
        init();
    }
        
    public void setRoleBank(RoleValue role, int bankId) {
        this.role = role;
        this.bankId = bankId;
    }
    
    public void reload() {
        // role is read before the try, so setRoleBank must already have been called.
        int roleId = role.getId();
        try {
            // The lock is held while the boxes are set and is released in finally, even if a
            // server call throws partway.
            lockDataChange.lock();
            for (String name : params) {
                boolean value = sai.isRoleRightOnRole(roleId, name, bankId);
                JCheckBox chb = chbs.get(name);
                updateColor(chb);
                chb.setSelected(value);
            }
        } catch (Exception e) {
            errors.showError(e);
        } finally {
            lockDataChange.unlock();
        }
        // This also runs after a failure, so the baseline matches whatever the boxes now show.
        dumpArchiv(chbs, archiv);
    }
        
    public void apply() {
        if(!isEnabled()) {
            return;
        }
        int roleId = role.getId();
        Kernel kernel = Kernel.getInstance();
        try {
            Object userId = kernel.getSessionInstance().getUserId();
            // True when the session user holds the edited role; the user id is cast to Integer.
            boolean applyChange = sai.getUserRoles((Integer)userId).contains(role);
                
            List<String> addRights = new ArrayList<String>();
            List<String> delRights = new ArrayList<String>();
            for (String name : params) {
                collectChange(archiv, chbs, addRights, delRights, name);
            }
            
            try {
                // Additions are sent first, so if the removal is refused the additions are already
                // stored.
                if (!addRights.isEmpty()) {
                    sai.roleAddAccessOnRoleRight(roleId, bankId, addRights.toArray(new String[addRights.size()]));
                }
                if(!delRights.isEmpty()) {
                    sai.roleRemoveAccessOnRoleRight(roleId, bankId, delRights.toArray(new String[delRights.size()]));
                }
            } catch(com.galsavex.wc.securitymodel.SecurityException e) {
                // 3502: the last role able to grant rights cannot lose that right
                if(e.getErrorCode() != 3502) {
                    // Any other security error reaches the outer catch, which skips the baseline
                    // refresh and the colour reset below.
                    throw e;
                }
                // не допускаем отсутствия прав у последней роли
                chbs.get("RIGHT_GRANT_RIGHTS").setSelected(true); 
                // For error 3502 the grant box is ticked again first, so the baseline taken after
                // the dialog records that right as kept.
                String title = LocaleResources.getString("message.error");
                String message = LocaleResources.getString("message.last_role_can_grant_rights");        
                
                String ok = LocaleResources.getString("button.agree");
                String[] options = new String[] {ok};
                
                JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, "");
            }
            dumpArchiv(chbs, archiv);
            
            if(applyChange) { // если роль есть у текущего пользователя
                // Example: ticking RIGHT_CHANGE_MM puts it in addRights, so setCanChangeMM gets
                // true; unticking it puts it only in delRights, so it gets false.
                if(addRights.contains("RIGHT_CHANGE_MM") || delRights.contains("RIGHT_CHANGE_MM")) {
                    try {
                        kernel.resetSession(); // обновим информацию о правах
                        // sai is taken from the kernel after the reset, so later reloads and
                        // applies use the interface the kernel now holds.
                        sai = kernel.getSecuryAdminInterface();
                        kernel.setCanChangeMM(addRights.contains("RIGHT_CHANGE_MM"));
                        
                        // закрываем все MDIframe  
                        kernel.getWMB().closeAll();
                        // настраиваем Toolbar/menu
                        kernel.updateToolbar();
                    } catch (Exception e) {
                        kernel.showError(e);
                    }
                }
            }
            
            // сброс подкрашивания
            for(JCheckBox chb : chbs.values()) {
                updateColor(chb);
            }
        } catch (Exception e) {
            kernel.showError(e);
        }
    }
        
    private void collectChange(Map<Object, Boolean> archiv, Map<Object, JCheckBox> chbs, List<String> addRights, List<String> delRights, String name) {
        JCheckBox jcb = chbs.get(name);
        boolean newSelected = jcb.isSelected();
        // Unboxing needs an archiv entry for name, which reload provides. For example, archiv
        // false with the box ticked adds the name to addRights, and equal states add it to neither
        // list.
        boolean oldSelected = archiv.get(name);
        if(newSelected != oldSelected) {
            if(newSelected) {
                addRights.add(name);
            } else {
                delRights.add(name);
            }
        }
    }

    @Override
    protected String getLabel(Object key) {
        return LocaleResources.getString(localization.get(key));
    }

    @Override
    protected List<Object> getParams() {
        return Arrays.asList((Object[])params);
    }
    
}
