/*
 * Matches and replaces a value by its text form. FieldTypes.getStringValue turns both the field
 * value and the search object into strings for the given type and locale, and null text is read as
 * empty. find compares those strings in one of the four MatchType modes, with or without case.
 * replace builds new text from the same strings and parses it back into the field type. Empty new
 * text yields null, and text that will not parse becomes a FindException whose code depends on the
 * type.
 */
package com.galsavex.wc.util.find;

import com.galsavex.wc.util.FieldTypes;

import java.text.ParseException;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.Nullable;

public class FindAny implements FindObject
{
    private static final long serialVersionUID = -246030858551417474L;
    /**
     * The search value. A String is used as text directly; any other object is first converted
     * according to the field type.
     */
    private Object obj;

    public FindAny(Object obj)
    {
        this.obj = obj;
    }

    @Override
    public Object getData()
    {
        return obj;
    }

    @Override
    public boolean find(Object originalObject, int type, MatchType matchType, boolean matchCase, Locale locale)
    {
        
    	// Null text on either side becomes empty. An empty search therefore matches every value in
    	// Begin and Any mode, since every string starts with and contains the empty string.
    	String originalString = FieldTypes.getStringValue(originalObject, type, locale);
        if (originalString == null)
        {
            originalString = "";
        }
        // A String search skips conversion, so typed text is compared as it stands even for
        // non-string fields.
        String findString = obj instanceof String ? (String)obj : FieldTypes.getStringValue(obj, type, locale);
        if (findString == null)
        {
            findString = "";
        }
        switch (matchType)
        {
        case Full:
        	return matchCase ? findString.equals(originalString) : findString.equalsIgnoreCase(originalString);
        case Begin:
        	// The case-insensitive modes lower-case both sides with the default locale, not with
        	// the locale argument.
        	return matchCase ? originalString.startsWith(findString) : originalString.toLowerCase().startsWith(
        		findString.toLowerCase());
        case Any:
        	return matchCase ? originalString.contains(findString) : originalString.toLowerCase().contains(
        		findString.toLowerCase());
        case RegExp:
    		try
    		{
    			// String.matches requires the whole text to fit the pattern: "ab" matches "ab" but
    			// not "xaby". matchCase plays no part here, and an invalid pattern counts as no
    			// match.
    			return originalString.matches(findString);
    		}
    		catch (PatternSyntaxException e)
    		{
    			return false;
    		}
        default:
        	return false;
        }
    }

    @Override
    @Nullable
    public Object replace(Object originalObject, int type, MatchType matchType, boolean matchCase,
            FindObject replaceObject, Locale locale) throws FindException
    {
        // Search and replacement text are derived as in find, with null text read as empty.
        String originalString = FieldTypes.getStringValue(originalObject, type, locale);
        if (originalString == null)
        {
            originalString = "";
        }
        String findString = obj instanceof String ? (String)obj : FieldTypes.getStringValue(obj,type, locale);

        if (findString == null)
        {
            findString = "";
        }
        String replaceString =
                (replaceObject.getData() instanceof String)
                ? (String)(replaceObject.getData())
                : FieldTypes.getStringValue(replaceObject.getData(), type, locale);
        if (replaceString == null)
        {
            replaceString = "";
        }
        String stringToSave = null;
        switch (matchType)
        {
        case Full:
        	stringToSave = replaceString;
        	break;
        case Begin:
        	// Keeps whatever follows the first findString.length() characters: "abcdef" with find
        	// "ab" and replacement "X" gives "Xcdef".
        	stringToSave = replaceString + originalString.substring(findString.length());
        	break;
        case Any:
        	if (matchCase || findString.isEmpty())
        		stringToSave = originalString.replace(findString, replaceString);
        	else
            {
        		// Matches are located in lower-cased copies, but edits go into stringToSave, whose
        		// length shifts after each hit. replaceInOriginal keeps track of the matching
        		// offset. For example, "aBcab" with find "ab" and replacement "X" hits at 0,
        		// giving "Xcab" and offset 2 for the next hit at 3, and the final result is "XcX".
        		final String lowerOriginal = originalString.toLowerCase();
        		final String lowerFind = findString.toLowerCase();
        		stringToSave = originalString;

        		int found = lowerOriginal.indexOf(lowerFind);
        		int replaceInOriginal = found;
        		int length = findString.length();
        		while (found != -1)
        		{
                    stringToSave =
                        stringToSave.substring(0, replaceInOriginal) + replaceString
                            + stringToSave.substring(replaceInOriginal + length);
        			replaceInOriginal += replaceString.length();
        			int prev = found + length;
        			// The search resumes after the matched span, so overlapping matches are not
        			// replaced: "aaa" with find "aa" has one hit.
        			found = lowerOriginal.indexOf(lowerFind, found + length);
        			replaceInOriginal += (found - prev);
        		}
            }
        	break;
        case RegExp:
        	// An invalid pattern throws PatternSyntaxException out of this method. In the
        	// replacement, $ and backslash have their Matcher.replaceAll meaning.
        	stringToSave = originalString.replaceAll(findString, replaceString);
        	break;
        default:
        	break;
        }

        // Null or empty new text returns null instead of being parsed, for every field type.
        if (stringToSave != null && stringToSave.length() > 0)
        {
        	try
        	{
        		return FieldTypes.parse(stringToSave, type,locale);
        	}
        	catch (ParseException e)
        	{
        		// The FindErrors code is chosen by field type; any type not listed gets
        		// UNCASTED_TYPE.
        		int code;
        		switch (type)
        		{
        		case FieldTypes.INTEGER:
        			code = FindErrors.EXPECTED_INTEGER;
        			break;
        		case FieldTypes.STRING:
        			code = FindErrors.EXPECTED_STRING;
        			break;
        		case FieldTypes.DOUBLE:
        			code = FindErrors.EXPECTED_DOUBLE;
        			break;
        		case FieldTypes.DATETIME:
        			code = FindErrors.EXPECTED_DATETIME;
        			break;
        		default:
        			code = FindErrors.UNCASTED_TYPE;
        			break;
        		}
        		// The message carries all four strings plus the raw original and replacement
        		// objects, so a failed conversion can be traced.
        		String description =
        				"textToFind = " + (findString) + " textToReplace = " + (replaceString) + " originalText = "
        						+ (originalString) + " textToSave = " + (stringToSave);
        		String extra = " from = " + String.valueOf(originalObject) + " to = "
        				+ String.valueOf(replaceObject.getData());
        		throw new FindException(description + extra, code, e);
        	}
        }
        return null;
    }
}
