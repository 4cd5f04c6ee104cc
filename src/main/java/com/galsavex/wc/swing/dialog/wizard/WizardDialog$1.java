package com.galsavex.wc.swing.dialog.wizard;

/* synthetic */class WizardDialog$1 {
}
