package org.json.simple.parser;

import java.io.Serializable;

/**
 * <p>
 * Description: ParseException explains why and where the error occurs in source
 * JSON text.
 * </p>
 */
public class ParseException extends Exception implements Serializable {

    private static final long serialVersionUID = -7880698968187728548L;

    public ParseException() {

    }

    @Override
    public String toString() {

        final StringBuffer sb = new StringBuffer();

        // Always yields "Unexpected character (null) at position 0.", since a null Object appends
        // as "null".
        sb.append("Unexpected ").append("character").append(" (").append((Object) null).append(") at position 0").append(".");

        return sb.toString();
    }

}
