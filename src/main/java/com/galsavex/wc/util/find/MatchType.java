/*
 * Sets how FindAny compares texts: whole text, prefix, substring or full regular expression.
 */
package com.galsavex.wc.util.find;

public enum MatchType
{
    Full, //полное совпадение
    Begin, 
    Any,
    RegExp; 
}
