/*
 * Shared replace for matchers that hold no text of their own. The original value is ignored, and
 * the replacement object's data becomes the new value. Only string data aimed at a non-string
 * field is parsed with FieldTypes.parse for that field type and locale; other data, including
 * null, is returned unchanged. A parse failure becomes a FindException whose FindErrors code
 * follows the field type.
 */
package com.galsavex.wc.util.find;

import com.galsavex.wc.util.FieldTypes;

import java.text.ParseException;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply getData and find; replace is shared.
 */
abstract class SimpleReplacer implements FindObject
{
    private static final long serialVersionUID = -7340469099868538542L;

    @Override
    @Nullable
    public Object replace(Object originalObject, int type, MatchType matchType, boolean matchCase,
            FindObject replaceObject, Locale locale) throws FindException
    {
        Object result = replaceObject.getData();
        // string fields take the text as is
        if (type != FieldTypes.STRING && result instanceof String)
        {
            try
            {
                // matchType and matchCase play no part in this replacement.
                return FieldTypes.parse((String)result, type, locale);
            }
            catch (ParseException e)
            {
                // STRING never reaches this switch, so it has no case of its own.
                int code;
                switch (type)
                {
                case FieldTypes.INTEGER:
                    code = FindErrors.EXPECTED_INTEGER;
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
                // There is no search text to show, so the message records the replacement text,
                // both matchers' toString output, and the original and new raw values.
                String description = "textToFind = <null> textToReplace" + result + " find = "
                        + this + " replace = " + replaceObject;
                String extra =
                        " from = " + String.valueOf(originalObject) + " to = "
                                + String.valueOf(replaceObject.getData());
                throw new FindException(description + extra, code, e);
            }
        }
        return result;
    }
}
