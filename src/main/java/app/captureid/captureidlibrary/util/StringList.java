package app.captureid.captureidlibrary.util;

import java.util.ArrayList;

/**
 * A dynamic array of strings.
 */
public class StringList extends ArrayList<String> {
	/**
	 * Constructor of list
	 * */
	public StringList() {
		super();
	}
}
