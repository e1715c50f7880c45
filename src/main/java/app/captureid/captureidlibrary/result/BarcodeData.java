package app.captureid.captureidlibrary.result;

import app.captureid.captureidlibrary.util.SymbologyType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one decoded barcode with its symbology, derived length and the formatted time this object
 * was created.
 */
public class BarcodeData {
	public String barcode;
	public SymbologyType symbologyType;
	public Integer length;
	public String timestamp;
	public String decodeTime;
	public boolean timedOut;
	public String scanTime;

	/**
	 * Constructor of BarcodeData
	 *
	 * @param symbologyType Symbology type
	 * @param barcode       Barcode string
	 * @param length        Not used; the length is taken from the barcode string
	 */
	public BarcodeData(SymbologyType symbologyType, String barcode, int length) {
		// The length argument is ignored; the delegated constructor takes the length from the
		// barcode string and leaves decode and scan time empty.
		this(barcode, symbologyType, "", "", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss"));
	}

	/**
	 * Constructor of BarcodeData
	 *
	 * @param barcode       Barcode string
	 * @param symbologyType Symbology type
	 * @param decodeTime    Time to decode
	 * @param scanTime      Scan time
	 * @param dateFormat    Format used for the creation timestamp
	 */
	public BarcodeData(String barcode, SymbologyType symbologyType, String decodeTime, String scanTime, SimpleDateFormat dateFormat) {
		this.barcode = barcode;
		this.symbologyType = symbologyType;
		// Length always comes from the string, so a null barcode throws here.
		this.length = barcode.length();
		Date date = new Date();
		// The timestamp marks when this object was built, not when the code was scanned.
		timestamp = dateFormat.format(date);
		this.decodeTime = decodeTime;
		// Every result starts as not timed out; only setTimedOut changes that.
		timedOut = false;
		this.scanTime = scanTime;
	}

	/**
	 * Returns the full barcode string.
	 *
	 * @return Barcode string
	 */
	public String getBarcode() {
		return barcode;
	}

	/**
	 * Returns decode time.
	 *
	 * @return Time to decode
	 */
	public String getDecodeTime() {
		return decodeTime;
	}

	/**
	 * Returns the number of fields
	 *
	 * @return 4
	 */
	public int getFieldCount() {
		// A fixed count that does not follow the number of fields declared here.
		return 4;
	}

	/**
	 * Returns the length of the barcode string.
	 *
	 * @return Length
	 */
	public String getLength() {
		return length.toString();
	}

	/**
	 * Returns the barcode string. Barcodes longer than 24 characters are
	 * cut to their first 23 characters, with line breaks rendered as blank
	 * space, followed by " ...".
	 *
	 * @return Shortened barcode string
	 */
	public String getShortBarcode() {
		// Line breaks become spaces only in the shortened form.
		String shortBarcode = barcode.replaceAll("(?:\\n|\\r)", " ");
		// Example: a 30 character barcode returns its first 23 characters plus " ...", 27
		// characters in all.
		if (length.intValue() > 24) {
			return shortBarcode.substring(0, 23) + " ...";
		}
		// Barcodes of 24 characters or fewer come back as they are, line breaks included.
		return barcode;
	}

	/**
	 * Returns the scanned symbology.
	 *
	 * @return Symbology type
	 */
	public SymbologyType getSymbologyType() {
		return symbologyType;
	}

	/**
	 * Returns the decode timed out result flag.
	 *
	 * @return Timeout flag
	 */
	public boolean getTimedOut() {
		return timedOut;
	}

	/**
	 * Returns the formatted time and date stamp of when this object was created.
	 *
	 * @return Time and date stamp
	 */
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * Sets the decode timedout result flag.
	 *
	 */
	public void setTimedOut() {
		this.timedOut = true;
	}

	public String getScanTime() {
		return scanTime;
	}

	/**
	 * Returns an json object representation of barcode data
	 *
	 * @return Json representation of barcode data
	 */
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			// A null symbologyType throws NullPointerException here, which the catch below does
			// not handle.
			json.put("SymbologyType", symbologyType.Type().name());
			json.put("Data", barcode);
			// Length is written as a number, not as the string getLength returns.
			json.put("Length", length);
		}catch (JSONException e){

		}

		// If a put fails, the object holds only the keys written before the failure.
		return json;
	}
}
