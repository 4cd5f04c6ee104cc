package com.galsavex.wc.swing.custommenu;

/*package-private*/
class CustomMenu$1
{
}
