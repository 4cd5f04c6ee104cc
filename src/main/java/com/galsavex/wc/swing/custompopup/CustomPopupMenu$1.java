package com.galsavex.wc.swing.custompopup;

/*package-private*/ class CustomPopupMenu$1 {}
