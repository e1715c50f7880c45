package app.captureid.captureidlibrary.result;

import java.util.ArrayList;

/**
 * A list of BarcodeData objects.
 */
public class BarcodeDataList extends ArrayList<BarcodeData> {

	/**
	 * Constructor of list
	 */
	public BarcodeDataList() {
		// Adds nothing beyond ArrayList, and ResultObject.toJSONArray uses the type to pick each
		// entry's JSON form.
		super();
	}

}
