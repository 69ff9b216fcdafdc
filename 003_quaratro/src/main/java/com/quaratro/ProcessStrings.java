/*
 * Looks up UI strings by key in the com.quaratro.Process bundle for the default locale. A missing
 * key, or any other failure, returns the "!!!!" marker instead of throwing.
 */
package com.quaratro;

import java.util.Locale;
import java.util.ResourceBundle;

public class ProcessStrings {
    
    private final static ResourceBundle PROCESS_STRING_RESOURCE = ResourceBundle.getBundle("com.quaratro.Process",
            Locale.getDefault());
    
    public static final String NO_TEXT = "!!!!";
    
    public static final String UI_NAME_RESOURCE_SUFFIX = ".uiname";
    public static final String TEXT_RESOURCE_SUFFIX = ".text";
    public static final String TEXT_LABEL_SUFFIX = ".label";
    
    public static String getString(String key) {
        try{
            String s = PROCESS_STRING_RESOURCE.getString(key);
            if (s != null) {
            	// Strips a leading "@[en]@" tag, for example "@[en]@Send" becomes "Send". The
            	// length check means a value that is exactly the tag is returned unchanged.
            	if (s.length() > 6 && s.startsWith("@[en]@")) {
            		s = s.substring(6);
            	}
            }
            return s;
        }catch(Exception e){
            return NO_TEXT;
        }
    }
}
