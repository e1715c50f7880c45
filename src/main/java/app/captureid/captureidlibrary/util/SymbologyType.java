package app.captureid.captureidlibrary.util;

/**
 * Extended class to make SymbologyTypes accessable
 *
 *
 */
public class SymbologyType {

	/**
	 * Constant names must match the string passed to the constructor exactly; renaming one breaks
	 * lookup by name.
	 */
	public enum SymbologyTypes {

		SymbologyType_Undefined,			///< Undefined symbology type.
		SymbologyType_GC,					///< Generic category code.
		SymbologyType_DataMatrix,			///< DataMatrix (2D).
		SymbologyType_QR,					///< QR Code (2D).
		SymbologyType_Aztec,				///< Aztec (2D).
		SymbologyType_MC,					///< MaxiCode (2D).
		SymbologyType_PDF417,				///< PDF417 (2D).
		SymbologyType_MPDF,					///< MicroPDF417 (2D).
		SymbologyType_Code39,				///< Code39.
		SymbologyType_Interleaved2of5,		///< Interleaved 2 of 5.
		SymbologyType_Codabar,				///< Codabar.
		SymbologyType_Code128,				///< Code 128.
		SymbologyType_Code93,				///< Code 93.
		SymbologyType_UPCA,					///< UPC-A.
		SymbologyType_UPCE,					///< UPC-E.
		SymbologyType_EAN13,				///< EAN-13.
		SymbologyType_EAN8,					///< EAN-8.
		SymbologyType_DB14,					///< GS1 DataBar-14 (formerly RSS-14).
		SymbologyType_CCA,					///< Composite Code Component A.
		SymbologyType_CCB,					///< Composite Code Component B.
		SymbologyType_CCC,					///< Composite Code Component C.
		SymbologyType_DataBarStacked,		///< GS1 DataBar-14 Stacked (formerly RSS-14 Stacked).
		SymbologyType_DataBarLimited,		///< GS1 DataBar Limited (formerly RSS Limited).
		SymbologyType_DataBarExpanded,		///< GS1 DataBar Expanded (formerly RSS Expanded).
		SymbologyType_DataBarExpandedStacked,	///< GS1 DataBar Expanded Stacked (formerly RSS Expanded Stacked).
		SymbologyType_HanXin,				///< HanXin.
		SymbologyType_QRMicro,				///< Micro QR.
		SymbologyType_QRModel1,				///< QR Model 1.
		SymbologyType_CustomNC,				///< Custom Non-Compliant Symbology.
		SymbologyType_Custom02,				///< Custom 02 Symbology.
		SymbologyType_Extended,				///< Extended Symbology.
		SymbologyType_Code11,				///< Code 11.
		SymbologyType_Code32,				///< Code 32.
		SymbologyType_Plessy,				///< Plessey.
		SymbologyType_MSIPlessy,			///< MSI Plessey.
		SymbologyType_Telepen,				///< Telepen.
		SymbologyType_Trioptic,				///< Trioptic.
		SymbologyType_Pharmacode,			///< Pharmacode.
		SymbologyType_Matrix2of5,			///< Matrix 2 of 5.
		SymbologyType_Straight2of5,			///< Straight 2 of 5 Industrial.
		SymbologyType_Code49,				///< Code 49 (2D).
		/**
		 * The name is spelled Codr16k and must be used as written.
		 */
		SymbologyType_Codr16k,				///< Code 16K (2D).
		SymbologyType_CodablockF,			///< Codablock F (2D).
		SymbologyType_USPSPostnet,			///< USPS Postnet (Special Codes)
		SymbologyType_USPSPlanet,			///< USPS Planet (Special Codes)
		SymbologyType_USPSIntelligentMail,	///< USPS Intelligent Mail (Special Codes)
		SymbologyType_AustraliaPost,		///< Australia Post (Special Codes)
		SymbologyType_DutchPost,			///< Dutch Post (Special Codes)
		SymbologyType_JapanMail,			///< Japan Post (Special Codes)
		SymbologyType_RoyalMail,			///< Royal Mail (Special Codes)
		SymbologyType_UPU,					///< UPU (Special Codes)
		SymbologyType_KoreaPost,			///< Korea Post (Special Codes)
		SymbologyType_HongKong2of5,			///< HongKong 2 of 5.
		SymbologyType_NEC2of5,				///< NEC 2 of 5.
		SymbologyType_IATA2of5,				///< IATA 2 of 5.
		SymbologyType_CanadaPost,			///< Canada Post (Special Codes)
		SymbologyType_Pro1,					///< Pro1 Custom Symbology.
		SymbologyType_BC412,				///< BC412.
		SymbologyType_GridMatrix,			///< Grid Matrix.

		SymbologyType_DataBarStacked_CCA,	///< GS1 DataBar Stacked (formerly RSS Stacked) CC-A.
		SymbologyType_DataBarStacked_CCB,	///< GS1 DataBar Stacked (formerly RSS Stacked) CC-B.
		SymbologyType_DataBarStacked_CCC,	///< GS1 DataBar Stacked (formerly RSS Stacked) CC-C.

		SymbologyType_DataBarLimited_CCA,	///< GS1 DataBar Limited (formerly RSS Limited) CC-A.
		SymbologyType_DataBarLimited_CCB,	///< GS1 DataBar Limited (formerly RSS Limited) CC-B.
		SymbologyType_DataBarLimited_CCC,	///< GS1 DataBar Limited (formerly RSS Limited) CC-C.

		SymbologyType_DataBarExpanded_CCA,	///< GS1 DataBar Expanded (formerly RSS Expanded) CC-A.
		SymbologyType_DataBarExpanded_CCB,	///< GS1 DataBar Expanded (formerly RSS Expanded) CC-B.
		SymbologyType_DataBarExpanded_CCC,	///< GS1 DataBar Expanded (formerly RSS Expanded) CC-C.

		SymbologyType_DataBarExpandedStacked_CCA,	///< GS1 DataBar Expanded (formerly RSS Expanded) Stacked CC-A.
		SymbologyType_DataBarExpandedStacked_CCB,	///< GS1 DataBar Expanded (formerly RSS Expanded) Stacked CC-B.
		SymbologyType_DataBarExpandedStacked_CCC,	///< GS1 DataBar Expanded (formerly RSS Expanded) Stacked CC-C.

		SymbologyType_DB14_CCA,				///< GS1 DataBar 14 CC-A.
		SymbologyType_DB14_CCB,				///< GS1 DataBar 14 CC-B.
		SymbologyType_DB14_CCC,				///< GS1 DataBar 14 CC-C.
		SymbologyType_Code128_CCA,			///< Code 128 CC-A
		SymbologyType_Code128_CCB,			///< Code 128 CC-B.
		SymbologyType_Code128_CCC,			///< Code 128 CC-C.
		SymbologyType_UPCA_CCA,				///< UPC-A CC-A.
		SymbologyType_UPCA_CCB,				///< UPC-A CC-B.
		SymbologyType_UPCA_CCC,				///< UPC-A CC-C.
		SymbologyType_UPCE_CCA,				///< UPC-E CC-A.
		SymbologyType_UPCE_CCB,				///< UPC-E CC-B.
		SymbologyType_UPCE_CCC,				///< UPC-E CC-C.
		SymbologyType_EAN8_CCA,				///< EAN-8 CC-A.
		SymbologyType_EAN8_CCB,				///< EAN-8 CC-B.
		SymbologyType_EAN8_CCC,				///< EAN-8 CC-C.
		SymbologyType_EAN13_CCA,			///< EAN-13 CC-A.
		SymbologyType_EAN13_CCB,			///< EAN-13 CC-B.
		SymbologyType_EAN13_CCC,			///< EAN-13 CC-C.
		SymbologyType_TLC39,				///< TLC-39.
		SymbologyType_DC,					///< DotCode.

	}

	// Members
	public SymbologyTypes sType = SymbologyTypes.SymbologyType_Undefined;

	// Constructor
	public SymbologyType(String value) {
		sType = SymbologyTypes.valueOf(value);
	}

	/**
	 * Capitalized accessor for the wrapped enum value.
	 */
	public SymbologyTypes Type() {
		return sType;
	};
}
