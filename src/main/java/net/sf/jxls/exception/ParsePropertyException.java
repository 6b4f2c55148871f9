package net.sf.jxls.exception;

/**
 * The Exception to indicate an error parsing a property
 */
public class ParsePropertyException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it.
     */
    public ParsePropertyException() {
    }

    public ParsePropertyException(String s) {
        super(s);
    }
}
