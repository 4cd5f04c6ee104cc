package com.galsavex.wc.util.find;

import com.galsavex.wc.wcexception.CommonErrors;

/**
 * Find and replace failure codes in the 2000 range. They must stay distinct from the codes
 * inherited from CommonErrors.
 */
public interface FindErrors extends CommonErrors
{
    public static final int REPLACE_ERROR = 2000;
    public static final int UNCASTED_TYPE = 2001;// пришли данные неизвестного типа
    public static final int EXPECTED_INTEGER = 2002;// для поля типа Integer получена строка, которую не удается привести корректно
    public static final int EXPECTED_DOUBLE = 2003;
    public static final int EXPECTED_STRING = 2004;
    
    public static final int EXPECTED_DATETIME = 2005;
}
