/*
 * Turns one decoder symbology on or off by mapping each named constant of the library's
 * SymbologyType enum to its matching properties class and calling setEnabled with the given
 * context. Each call builds a fresh properties instance and lets it go at the break, so this class
 * keeps no state between calls. The four GS1 DataBar variants and QR Model 1 share a parent
 * properties class and also set a sub-flag on it. Constants without a case are ignored without
 * error.
 */
package app.captureid.captureidlibrary.util;

import android.content.Context;

import com.quasavex.symbology.Symbologies;

public class Configuration {

    /**
     * Enables or disables symbology with constant SymbologyTypes and sets its status
     * @param context Application context
     * @param symbologyType Symbology type
     * @param enable true if enabled
     */
    public static void enableDecoder (Context context, com.quasavex.symbology.SymbologyType symbologyType, boolean enable)
    {
        // The switch takes the library's own SymbologyType enum, not this package's SymbologyType
        // wrapper class; a null value throws NullPointerException before any case runs, and a
        // constant with no case leaves the switch with no call made.
        switch (symbologyType)
        {
            // Each plain case builds a new properties object, calls setEnabled(context, enable)
            // once and breaks, so no case falls through into the next.
            case SymbologyType_AustraliaPost:
                Symbologies.AustraliaPostProperties AustraliaPostSettings = new Symbologies.AustraliaPostProperties();
                AustraliaPostSettings.setEnabled(context, enable);
                break;
            case SymbologyType_Aztec:
                Symbologies.AztecProperties AztecSettings = new Symbologies.AztecProperties();
                AztecSettings.setEnabled(context, enable);
                break;
            case SymbologyType_BC412:
                Symbologies.BC412Properties BC412Settings = new Symbologies.BC412Properties();
                BC412Settings.setEnabled(context, enable);
                break;
            case SymbologyType_CanadaPost:
                Symbologies.CanadaPostProperties CanadaPostSettings = new Symbologies.CanadaPostProperties();
                CanadaPostSettings.setEnabled(context, enable);
                break;
            case SymbologyType_Codabar:
                Symbologies.CodabarProperties CodabarSettings = new Symbologies.CodabarProperties();
                CodabarSettings.setEnabled(context, enable);
                break;
            case SymbologyType_CodablockF:
                Symbologies.CodablockFProperties CodablockFSettings = new Symbologies.CodablockFProperties();
                CodablockFSettings.setEnabled(context, enable);
                break;
            case SymbologyType_Code11:
                Symbologies.Code11Properties Code11Settings = new Symbologies.Code11Properties();
                Code11Settings.setEnabled(context, enable);
                break;
            // Code 32 and Code 39 have separate properties classes, so a call for one of these
            // constants never calls the other's class.
            case SymbologyType_Code32:
                Symbologies.Code32Properties Code32Settings = new Symbologies.Code32Properties();
                Code32Settings.setEnabled(context, enable);
                break;
            case SymbologyType_Code39:
                Symbologies.Code39Properties Code39Settings = new Symbologies.Code39Properties();
                Code39Settings.setEnabled(context, enable);
                break;
            case SymbologyType_Code49:
                Symbologies.Code49Properties Code49Settings = new Symbologies.Code49Properties();
                Code49Settings.setEnabled(context, enable);
                break;
            case SymbologyType_Code93:
                Symbologies.Code93Properties Code93Settings = new Symbologies.Code93Properties();
                Code93Settings.setEnabled(context, enable);
                break;
            case SymbologyType_Code128:
                Symbologies.Code128Properties Code128Settings = new Symbologies.Code128Properties();
                Code128Settings.setEnabled(context, enable);
                break;
            // All four DataBar variants share GS1DataBar14Properties: enabling one also enables the
            // base symbology, then its own variant flag.
            case SymbologyType_DataBarExpanded:
                // Disabling a variant clears only its own flag and leaves the base on for the others.
                Symbologies.GS1DataBar14Properties DataBarExpandedSettings = new Symbologies.GS1DataBar14Properties();
                // Trace: (DataBarExpanded, true) then (DataBarLimited, true) sets the base twice
                // and turns on both sub-flags; a later (DataBarExpanded, false) clears the
                // Expanded sub-flag while the Limited sub-flag and the base keep their values.
                if (enable)
                    DataBarExpandedSettings.setEnabled(context, enable);
                // This runs for both values of enable, so the Expanded sub-flag always ends equal
                // to the argument.
                DataBarExpandedSettings.setExpandedDecodingEnabled(context, enable);
                break;
            case SymbologyType_DataBarExpandedStacked:
                // Same two-step pattern as Expanded, acting on the Expanded Stacked sub-flag.
                Symbologies.GS1DataBar14Properties DataBarExpandedStackedSettings = new Symbologies.GS1DataBar14Properties();
                if (enable)
                    DataBarExpandedStackedSettings.setEnabled(context, enable);
                DataBarExpandedStackedSettings.setExpandedStackDecodingEnabled(context, enable);
                break;
            case SymbologyType_DataBarLimited:
                // Same two-step pattern, acting on the Limited sub-flag.
                Symbologies.GS1DataBar14Properties DataBarLimitedSettings = new Symbologies.GS1DataBar14Properties();
                if (enable)
                    DataBarLimitedSettings.setEnabled(context, enable);
                DataBarLimitedSettings.setLimitedDecodingEnabled(context, enable);
                break;
            case SymbologyType_DataBarStacked:
                // Same two-step pattern, acting on the Stacked sub-flag.
                Symbologies.GS1DataBar14Properties DataBarStackedSettings = new Symbologies.GS1DataBar14Properties();
                if (enable)
                    DataBarStackedSettings.setEnabled(context, enable);
                DataBarStackedSettings.setStackedDecodingEnabled(context, enable);
                break;
            // DB14 toggles only the base of GS1DataBar14Properties and no sub-flag. Trace:
            // (DataBarLimited, true) sets the base and the Limited sub-flag; a later (DB14, false)
            // calls setEnabled(false) on that same class while the Limited sub-flag keeps its
            // value, so the order of these calls decides the final base setting.
            case SymbologyType_DB14:
                Symbologies.GS1DataBar14Properties DB14Settings = new Symbologies.GS1DataBar14Properties();
                DB14Settings.setEnabled(context, enable);
                break;
            case SymbologyType_DataMatrix:
                Symbologies.DataMatrixProperties DataMatrixSettings = new Symbologies.DataMatrixProperties();
                DataMatrixSettings.setEnabled(context, enable);
                break;
            // The DC constant maps to DotCodeProperties; unlike most cases, constant and class
            // names do not match.
            case SymbologyType_DC:
                Symbologies.DotCodeProperties DotCodeSettings = new Symbologies.DotCodeProperties();
                DotCodeSettings.setEnabled(context, enable);
                break;
            case SymbologyType_DutchPost:
                Symbologies.DutchPostProperties DutchPostSettings = new Symbologies.DutchPostProperties();
                DutchPostSettings.setEnabled(context, enable);
                break;
            // EAN-8 and EAN-13 use separate classes, as do UPC-A and UPC-E below, so each constant
            // affects only its own class.
            case SymbologyType_EAN8:
                Symbologies.EAN8Properties EAN8Settings = new Symbologies.EAN8Properties();
                EAN8Settings.setEnabled(context, enable);
                break;
            case SymbologyType_EAN13:
                Symbologies.EAN13Properties EAN13Settings = new Symbologies.EAN13Properties();
                EAN13Settings.setEnabled(context, enable);
                break;
            case SymbologyType_GridMatrix:

                Symbologies.GridMatrixProperties GridMatrixSettings = new Symbologies.GridMatrixProperties();
                GridMatrixSettings.setEnabled(context, enable);
                break;
            // HanXin maps to HanXinCodeProperties.
            case SymbologyType_HanXin:
                Symbologies.HanXinCodeProperties HanXinSettings = new Symbologies.HanXinCodeProperties();
                HanXinSettings.setEnabled(context, enable);
                break;
            // The 2 of 5 variants (Hong Kong, IATA, Interleaved, Matrix, NEC, Straight) each have
            // their own case and class.
            case SymbologyType_HongKong2of5:
                Symbologies.HongKong2of5Properties HongKong2of5Settings = new Symbologies.HongKong2of5Properties();
                HongKong2of5Settings.setEnabled(context, enable);
                break;
            case SymbologyType_IATA2of5:
                Symbologies.IATA2of5Properties IATA2of5Settings = new Symbologies.IATA2of5Properties();
                IATA2of5Settings.setEnabled(context, enable);
                break;
            case SymbologyType_Interleaved2of5:
                Symbologies.Interleaved2of5Properties Interleaved2of5Settings = new Symbologies.Interleaved2of5Properties();
                Interleaved2of5Settings.setEnabled(context, enable);
                break;
            // The JapanMail constant maps to JapanPostProperties.
            case SymbologyType_JapanMail:
                Symbologies.JapanPostProperties JapanPostSettings = new Symbologies.JapanPostProperties();
                JapanPostSettings.setEnabled(context, enable);
                break;
            case SymbologyType_KoreaPost:
                Symbologies.KoreaPostProperties KoreaPostSettings = new Symbologies.KoreaPostProperties();
                KoreaPostSettings.setEnabled(context, enable);
                break;
            case SymbologyType_Matrix2of5:
                Symbologies.Matrix2of5Properties Matrix2of5Settings = new Symbologies.Matrix2of5Properties();
                Matrix2of5Settings.setEnabled(context, enable);
                break;
            // MPDF maps to MicroPDF417Properties, a different class from the PDF417Properties used
            // for the PDF417 constant.
            case SymbologyType_MPDF:
                Symbologies.MicroPDF417Properties MicroPDF417Settings = new Symbologies.MicroPDF417Properties();
                MicroPDF417Settings.setEnabled(context, enable);
                break;
            // The constant is spelled MSIPlessy but the class MSIPlesseyProperties; Plessy and
            // PlesseyProperties below differ the same way, so searching by one spelling misses the
            // other.
            case SymbologyType_MSIPlessy:
                Symbologies.MSIPlesseyProperties MSIPlesseySettings = new Symbologies.MSIPlesseyProperties();
                MSIPlesseySettings.setEnabled(context, enable);
                break;
            case SymbologyType_NEC2of5:
                Symbologies.NEC2of5Properties NEC2of5Settings = new Symbologies.NEC2of5Properties();
                NEC2of5Settings.setEnabled(context, enable);
                break;
            case SymbologyType_PDF417:
                Symbologies.PDF417Properties PDF417Settings = new Symbologies.PDF417Properties();
                PDF417Settings.setEnabled(context, enable);
                break;
            case SymbologyType_Pharmacode:
                Symbologies.PharmacodeProperties PharmacodeSettings = new Symbologies.PharmacodeProperties();
                PharmacodeSettings.setEnabled(context, enable);
                break;
            case SymbologyType_Plessy:
                Symbologies.PlesseyProperties PlesseySettings = new Symbologies.PlesseyProperties();
                PlesseySettings.setEnabled(context, enable);
                break;
            // QR and QRModel1 share QRProperties: (QR, false) calls setEnabled(false) on the same
            // class that (QRModel1, true) enables, while the Model 1 flag keeps whatever value it
            // last had.
            case SymbologyType_QR:
                Symbologies.QRProperties QRSettings = new Symbologies.QRProperties();
                QRSettings.setEnabled(context, enable);
                break;
            // QRMicro maps to MicroQRProperties, a separate class that none of the QR or Model 1
            // calls touch.
            case SymbologyType_QRMicro:
                Symbologies.MicroQRProperties MicroQRSettings = new Symbologies.MicroQRProperties();
                MicroQRSettings.setEnabled(context, enable);
                break;
            // Enabling Model 1 first enables QR itself; disabling it leaves regular QR on.
            case SymbologyType_QRModel1:
                Symbologies.QRProperties QRModel1Settings = new Symbologies.QRProperties();
                // Trace: (QRModel1, true) runs setEnabled(true) then
                // setModel1DecodingEnabled(true); (QRModel1, false) skips setEnabled and runs only
                // setModel1DecodingEnabled(false).
                if (enable)
                    QRModel1Settings.setEnabled(context, enable);
                QRModel1Settings.setModel1DecodingEnabled(context, enable);
                break;
            case SymbologyType_RoyalMail:
                Symbologies.RoyalMailProperties RoyalMailSettings = new Symbologies.RoyalMailProperties();
                RoyalMailSettings.setEnabled(context, enable);
                break;
            case SymbologyType_Straight2of5:
                Symbologies.Straight2of5Properties Straight2of5Settings = new Symbologies.Straight2of5Properties();
                Straight2of5Settings.setEnabled(context, enable);
                break;
            case SymbologyType_Telepen:
                Symbologies.TelepenProperties TelepenSettings = new Symbologies.TelepenProperties();
                TelepenSettings.setEnabled(context, enable);
                break;
            case SymbologyType_Trioptic:
                Symbologies.TriopticProperties TriopticSettings = new Symbologies.TriopticProperties();
                TriopticSettings.setEnabled(context, enable);
                break;
            case SymbologyType_UPCA:
                Symbologies.UPCAProperties UPCASettings = new Symbologies.UPCAProperties();
                UPCASettings.setEnabled(context, enable);
                break;
            case SymbologyType_UPCE:
                Symbologies.UPCEProperties UPCESettings = new Symbologies.UPCEProperties();
                UPCESettings.setEnabled(context, enable);
                break;
            case SymbologyType_UPU:
                Symbologies.UPUProperties UPUSettings = new Symbologies.UPUProperties();
                UPUSettings.setEnabled(context, enable);
                break;
            // The three USPS constants each map to their own class; enabling Intelligent Mail
            // calls neither the Planet nor the Postnet properties.
            case SymbologyType_USPSIntelligentMail:
                Symbologies.USPSIntelligentMailProperties USPSIntelligentMailSettings = new Symbologies.USPSIntelligentMailProperties();
                USPSIntelligentMailSettings.setEnabled(context, enable);
                break;
            case SymbologyType_USPSPlanet:
                Symbologies.USPSPlanetProperties USPSPlanetSettings = new Symbologies.USPSPlanetProperties();
                USPSPlanetSettings.setEnabled(context, enable);
                break;
            case SymbologyType_USPSPostnet:
                Symbologies.USPSPostnetProperties USPSPostnetSettings = new Symbologies.USPSPostnetProperties();
                USPSPostnetSettings.setEnabled(context, enable);
                // Last case. Names such as SymbologyType_MC or SymbologyType_TLC39 from this
                // package's SymbologyTypes list have no case here, so if the library enum has such
                // constants, passing them changes nothing.
                break;
        }
    }
}
