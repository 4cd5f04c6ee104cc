package com.galsavex.wc.constructor2.resources;

import java.util.ListResourceBundle;

/**
 * Base bundle for LocaleResources, used whenever no locale-specific Constants class supplies a
 * key. getString throws MissingResourceException for a key absent from the whole bundle chain, so
 * every key read elsewhere must exist here or in the matched locale class.
 */
public class Constants extends ListResourceBundle {
    public Object[][] getContents() {

        // Rows are key and value pairs; if a key appears twice, the later row wins. Values
        // containing {0} or {1} are MessageFormat patterns that callers fill. The number in a
        // metamodel.N key matches the type code the tree passes with that label. The trailing
        // comma after the last row is legal Java.
        return new Object [][] {
            { "mainFrame.title", "Galsavex Constructor" },
            { "menu.file", "File" },
            { "menu.file.exit", "Exit" },

            { "loginFrame.title", "Galsavex Constructor - Establishing remote connection" },
            { "loginFrame.label.url", "Server address" },
            { "loginFrame.label.login", "User name" },
            { "loginFrame.label.password", "User password" },
            { "loginFrame.errorSetRemoteConnection.title", "Remote connection error" },
            { "loginFrame.errorSetRemoteConnection.text", "Connection couldn't be established" },
            { "loginFrame.authentificationError.text", "Can't establish connection.\nLogin or password incorrect" },

            { "button.ok", "OK" },
            { "button.cancel", "Cancel" },
            { "button.apply", "Apply" },
            { "button.close", "Close" },
            { "button.save", "Save" },
            { "button.dontSave", "Don't save" },
            { "button.remove", "Delete" },
            { "button.replacement", "Replace" },

            { "metamodel", "Metamodel" },
            { "metamodel.gismodels", "GIS models" },
            { "metamodel.2", "Aspects" },
            { "metamodel.3", "Facts" },
            { "metamodel.4", "Fact attributes" },
            { "metamodel.5", "Tables" },
            { "metamodel.12", "Banks" },
            { "metamodel.13", "Semantic cartridges" },
            { "metamodel.16", "Graphic cartridges" },
            { "metamodel.22", "Forms" },

            { "tablehead.modelid", "Model identifier" },
            { "tablehead.aspectid", "Aspect identifier" },
            { "tablehead.factdscrid", "Fact identifier" },
            { "tablehead.name", "Name" },
            { "tablehead.valid", "Valid" },
            { "tablehead.layerid", "Layer identifier" },
            { "tablehead.innertypevalue", "Inner type value"},
            { "tablehead.sqlname", "SQL name"},

            { "tablehead.tableid", "Table identifier" },
            { "tablehead.description", "Description" },
            { "tablehead.exttableid", "External table identifier" },
            { "sman.metaconn.dbms", "DBMS: {0} {1}"},
            { "sman.metaconn.driver", "Driver: {0} {1}"},
            { "sman.metaconn.url", "URL: {0}"},
            { "sman.metaconn.user", "User name: {0}"},
            { "sman.metaconn.version", "Metamodel structure version: {0}, creation date: {1}"},

            { "admin.createStructures.cap", "Create metamodel"},
            { "admin.createStructures.dsc", "Create structures of metamodel"},

            { "admin.loadProperties.cap", "Load properties"},
            { "admin.loadProperties.dsc", "Load application server properties"},

            { "admin.saveProperties.cap", "Save properties"},
            { "admin.saveProperties.dsc", "Save application server properties"},

            { "admin.patchMM.cap", "Update metamodel"},
            { "admin.patchMM.dsc", "Update metamodel to current version"},

            { "admin.patchMM.begin", "Starting update metamodel. Current version: {0}"},
            { "admin.patchMM.patched", "Metamodel updated to version: {0}"},
            { "admin.patchMM.done", "Updating complete"},
            { "admin.patchMM.nothing", "Nothing to do, model is up to date"},

            { "button.agree", "Agree" },
            { "button.completed", "Finish" },
            { "button.find", "Find" },
            { "button.newConnection", "New connection" },
            { "button.next", "Next >>" },
            { "button.viewMessage", "Message" },
            { "dialog.confirm.del", "Delete the object?" },
            { "label.new_value", "Enter the new value:" },
            { "menu.all_objects", "All objects" },
            { "menu.edit", "Edit" },
            { "menu.help", "Help" },
            { "menu.operation", "Operations" },
            { "menu.tools", "Tools" },
            { "menu.view", "View" },
            { "menu.window", "Window" },
            { "message.cancelsConvert", "Cancel the model conversion?" },
            { "message.cant_work_rights", "You have no rights to work with the application!" },
            { "message.caution", "Caution!!!" },
            { "message.convertModelDscr_1", "<html>The selected database holds the model <b>" },
            { "message.convertModelDscr_2", "</b> At this step the main elements of this model are converted:</html>" },
            { "message.empty_pass", "The password is not set! Continue?" },
            { "message.error", "Error!!!" },
            { "message.last_role_can_grant_rights", "An attempt to take the \"right to grant rights\" from the current user. Not allowed!" },
            { "message.not_found", "Nothing was found for this request." },
            { "message.not_ident_pass", "The passwords do not match!" },
            { "message.role_exist", "A role with this name already exists!" },
            { "message.role_remove", "The role will be deleted! Continue?" },
            { "message.user_exist", "A user with this name already exists!" },
            { "message.user_remove", "The user will be deleted! Continue?" },
            { "message.wantNewConnection", "The current connection to the metamodel source will be closed. \nDo you want to create a new remote connection?" },
            { "message.warning", "Warning!" },
            { "sadmin.annul", "Annulment" },
            { "sadmin.archive", "Archive reading" },
            { "sadmin.change", "Change" },
            { "sadmin.create", "Creation" },
            { "sadmin.delete", "Deletion" },
            { "sadmin.object", "Object" },
            { "sadmin.read", "Reading" },
            { "sadmin.repair", "Annulment undo" },
            { "sadmin.spatial_restriction", "Spatial restriction" },
            { "sadmin.spec_right_1", "Right to change the metamodel" },
            { "sadmin.spec_right_3", "Right to grant rights" },
            { "sadmin.spec_right_4", "Right to work with data without rights checks" },
            { "sadmin.spec_right_5", "Right to see real coordinates" },
            { "sadmin.spec_right_6", "Right to save settings" },
            { "sadmin.spec_right_7", "Right to change the password" },
        };
    }
}
