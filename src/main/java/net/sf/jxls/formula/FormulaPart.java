package net.sf.jxls.formula;

public class FormulaPart {
	
	/**
	 * Package access: only net.sf.jxls.formula classes can reach this field.
	 */
	String formulaPart;
}
