/*
 * Stores on/off switches for barcode symbologies as booleans in one private SharedPreferences
 * file, keyed by each SymbologyType constant's name(). The static isEnabled reads a switch,
 * defaulting to on, and checks a parent switch as well for the DataBar and QR Model 1 variants.
 * Each nested Properties class binds one SymbologyType and writes its key through the shared
 * static set helper. GS1DataBar14Properties and QRProperties also write their variants' keys,
 * which only take effect while the parent key is on.
 */
package com.quasavex.symbology;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each symbology's settings, kept in the decoder library's preferences; the decoder reads them
 * before every frame, so a change takes effect at once.
 */
public class Symbologies {

    /** The preferences file shared with CortexDecoderLibrary. */
    public static final String PREFERENCES = "CortexDecoderLibrary";

    /** A symbology counts as enabled until it is switched off. */
    public static boolean isEnabled(Context context, SymbologyType type) {
        // The preferences are fetched on every call rather than cached, so each check reads the
        // current in-memory values, including writes made a moment earlier through set.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Only the variant types listed here are gated by a parent key. Every other type,
        // including SymbologyType_QRMicro, falls to the default branch and checks just its own
        // key.
        switch (type) {
            case SymbologyType_DataBarStacked:
            case SymbologyType_DataBarLimited:
            case SymbologyType_DataBarExpanded:
            case SymbologyType_DataBarExpandedStacked:
                // Both keys must be on. Example: DB14 stored false and DataBarStacked never set
                // gives false && true, which is false. DB14 unset and DataBarStacked stored false
                // gives true && false, which is also false. Turning DB14 off leaves the variant
                // keys as they were, so turning it back on restores the earlier variant choices.
                return preferences.getBoolean(SymbologyType.SymbologyType_DB14.name(), true)
                        && preferences.getBoolean(type.name(), true);
            case SymbologyType_QRModel1:
                // Same two-key rule as the DataBar variants: Model 1 is on only while both the QR
                // key and the QRModel1 key are on, each defaulting to true when absent.
                return preferences.getBoolean(SymbologyType.SymbologyType_QR.name(), true)
                        && preferences.getBoolean(type.name(), true);
            default:
                // A key that was never written reads as true. Example: on a fresh install every
                // symbology in this branch reports enabled.
                return preferences.getBoolean(type.name(), true);
        }
    }

    /**
     * Holds the symbology whose key setEnabled writes. The constructor is package-private, so
     * callers outside this package obtain instances only through the public subclasses below.
     */
    public static class SymbologyProperties {
        final SymbologyType type;

        SymbologyProperties(SymbologyType type) {
            this.type = type;
        }

        /**
         * For GS1DataBar14Properties and QRProperties this writes the parent key. Per isEnabled,
         * that switches off every dependent variant without touching the variants' own stored
         * values.
         */
        public void setEnabled(Context context, boolean enable) {
            set(context, type, enable);
        }

        /**
         * apply() updates the in-memory preferences at once and saves to disk in the background,
         * so a following isEnabled sees the new value even before the write completes. Because the
         * key is the enum constant's name(), renaming a constant leaves its old value behind and
         * the renamed type reads as the default true.
         */
        static void set(Context context, SymbologyType type, boolean enable) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(type.name(), enable).apply();
        }
    }

    /** GS1 DataBar: the base symbology with its stacked, limited and expanded forms. */
    public static class GS1DataBar14Properties extends SymbologyProperties {
        public GS1DataBar14Properties() {
            // DB14 is the parent key that isEnabled checks before any of the four DataBar variant
            // keys.
            super(SymbologyType.SymbologyType_DB14);
        }

        /**
         * Writes only the variant's own key. If DB14 is off, enabling the variant here has no
         * effect until DB14 is turned back on.
         */
        public void setStackedDecodingEnabled(Context context, boolean enable) {
            set(context, SymbologyType.SymbologyType_DataBarStacked, enable);
        }

        public void setLimitedDecodingEnabled(Context context, boolean enable) {
            set(context, SymbologyType.SymbologyType_DataBarLimited, enable);
        }

        /**
         * Expanded and Expanded Stacked have separate keys, so one can be disabled while the other
         * stays on, provided DB14 is on.
         */
        public void setExpandedDecodingEnabled(Context context, boolean enable) {
            set(context, SymbologyType.SymbologyType_DataBarExpanded, enable);
        }

        public void setExpandedStackDecodingEnabled(Context context, boolean enable) {
            set(context, SymbologyType.SymbologyType_DataBarExpandedStacked, enable);
        }
    }

    public static class QRProperties extends SymbologyProperties {
        public QRProperties() {
            // The QR key also gates Model 1 in isEnabled, but it does not gate Micro QR, which
            // uses its own key.
            super(SymbologyType.SymbologyType_QR);
        }

        /**
         * Takes effect only while the QR key is on. Disabling it leaves plain QR decoding enabled.
         */
        public void setModel1DecodingEnabled(Context context, boolean enable) {
            set(context, SymbologyType.SymbologyType_QRModel1, enable);
        }
    }

    /**
     * From here to the end of the class, each subclass only fixes its type for setEnabled.
     * isEnabled checks just that one key through the default branch.
     */
    public static class AustraliaPostProperties extends SymbologyProperties {
        public AustraliaPostProperties() {
            super(SymbologyType.SymbologyType_AustraliaPost);
        }
    }

    public static class AztecProperties extends SymbologyProperties {
        public AztecProperties() {
            super(SymbologyType.SymbologyType_Aztec);
        }
    }

    public static class BC412Properties extends SymbologyProperties {
        public BC412Properties() {
            super(SymbologyType.SymbologyType_BC412);
        }
    }

    public static class CanadaPostProperties extends SymbologyProperties {
        public CanadaPostProperties() {
            super(SymbologyType.SymbologyType_CanadaPost);
        }
    }

    public static class CodabarProperties extends SymbologyProperties {
        public CodabarProperties() {
            super(SymbologyType.SymbologyType_Codabar);
        }
    }

    public static class CodablockFProperties extends SymbologyProperties {
        public CodablockFProperties() {
            super(SymbologyType.SymbologyType_CodablockF);
        }
    }

    public static class Code11Properties extends SymbologyProperties {
        public Code11Properties() {
            super(SymbologyType.SymbologyType_Code11);
        }
    }

    public static class Code128Properties extends SymbologyProperties {
        public Code128Properties() {
            super(SymbologyType.SymbologyType_Code128);
        }
    }

    public static class Code32Properties extends SymbologyProperties {
        public Code32Properties() {
            super(SymbologyType.SymbologyType_Code32);
        }
    }

    public static class Code39Properties extends SymbologyProperties {
        public Code39Properties() {
            super(SymbologyType.SymbologyType_Code39);
        }
    }

    public static class Code49Properties extends SymbologyProperties {
        public Code49Properties() {
            super(SymbologyType.SymbologyType_Code49);
        }
    }

    public static class Code93Properties extends SymbologyProperties {
        public Code93Properties() {
            super(SymbologyType.SymbologyType_Code93);
        }
    }

    public static class DataMatrixProperties extends SymbologyProperties {
        public DataMatrixProperties() {
            super(SymbologyType.SymbologyType_DataMatrix);
        }
    }

    public static class DotCodeProperties extends SymbologyProperties {
        public DotCodeProperties() {
            super(SymbologyType.SymbologyType_DC);
        }
    }

    public static class DutchPostProperties extends SymbologyProperties {
        public DutchPostProperties() {
            super(SymbologyType.SymbologyType_DutchPost);
        }
    }

    public static class EAN13Properties extends SymbologyProperties {
        public EAN13Properties() {
            super(SymbologyType.SymbologyType_EAN13);
        }
    }

    public static class EAN8Properties extends SymbologyProperties {
        public EAN8Properties() {
            super(SymbologyType.SymbologyType_EAN8);
        }
    }

    public static class GridMatrixProperties extends SymbologyProperties {
        public GridMatrixProperties() {
            super(SymbologyType.SymbologyType_GridMatrix);
        }
    }

    public static class HanXinCodeProperties extends SymbologyProperties {
        public HanXinCodeProperties() {
            super(SymbologyType.SymbologyType_HanXin);
        }
    }

    public static class HongKong2of5Properties extends SymbologyProperties {
        public HongKong2of5Properties() {
            super(SymbologyType.SymbologyType_HongKong2of5);
        }
    }

    public static class IATA2of5Properties extends SymbologyProperties {
        public IATA2of5Properties() {
            super(SymbologyType.SymbologyType_IATA2of5);
        }
    }

    public static class Interleaved2of5Properties extends SymbologyProperties {
        public Interleaved2of5Properties() {
            super(SymbologyType.SymbologyType_Interleaved2of5);
        }
    }

    public static class JapanPostProperties extends SymbologyProperties {
        public JapanPostProperties() {
            super(SymbologyType.SymbologyType_JapanMail);
        }
    }

    public static class KoreaPostProperties extends SymbologyProperties {
        public KoreaPostProperties() {
            super(SymbologyType.SymbologyType_KoreaPost);
        }
    }

    public static class MSIPlesseyProperties extends SymbologyProperties {
        public MSIPlesseyProperties() {
            super(SymbologyType.SymbologyType_MSIPlessy);
        }
    }

    public static class Matrix2of5Properties extends SymbologyProperties {
        public Matrix2of5Properties() {
            super(SymbologyType.SymbologyType_Matrix2of5);
        }
    }

    public static class MicroPDF417Properties extends SymbologyProperties {
        public MicroPDF417Properties() {
            super(SymbologyType.SymbologyType_MPDF);
        }
    }

    public static class MicroQRProperties extends SymbologyProperties {
        public MicroQRProperties() {
            // Micro QR is configured independently of QRProperties. Turning QR off does not
            // disable this type.
            super(SymbologyType.SymbologyType_QRMicro);
        }
    }

    public static class NEC2of5Properties extends SymbologyProperties {
        public NEC2of5Properties() {
            super(SymbologyType.SymbologyType_NEC2of5);
        }
    }

    public static class PDF417Properties extends SymbologyProperties {
        public PDF417Properties() {
            super(SymbologyType.SymbologyType_PDF417);
        }
    }

    public static class PharmacodeProperties extends SymbologyProperties {
        public PharmacodeProperties() {
            super(SymbologyType.SymbologyType_Pharmacode);
        }
    }

    public static class PlesseyProperties extends SymbologyProperties {
        public PlesseyProperties() {
            super(SymbologyType.SymbologyType_Plessy);
        }
    }

    public static class RoyalMailProperties extends SymbologyProperties {
        public RoyalMailProperties() {
            super(SymbologyType.SymbologyType_RoyalMail);
        }
    }

    public static class Straight2of5Properties extends SymbologyProperties {
        public Straight2of5Properties() {
            super(SymbologyType.SymbologyType_Straight2of5);
        }
    }

    public static class TelepenProperties extends SymbologyProperties {
        public TelepenProperties() {
            super(SymbologyType.SymbologyType_Telepen);
        }
    }

    public static class TriopticProperties extends SymbologyProperties {
        public TriopticProperties() {
            super(SymbologyType.SymbologyType_Trioptic);
        }
    }

    public static class UPCAProperties extends SymbologyProperties {
        public UPCAProperties() {
            super(SymbologyType.SymbologyType_UPCA);
        }
    }

    public static class UPCEProperties extends SymbologyProperties {
        public UPCEProperties() {
            super(SymbologyType.SymbologyType_UPCE);
        }
    }

    public static class UPUProperties extends SymbologyProperties {
        public UPUProperties() {
            super(SymbologyType.SymbologyType_UPU);
        }
    }

    public static class USPSIntelligentMailProperties extends SymbologyProperties {
        public USPSIntelligentMailProperties() {
            super(SymbologyType.SymbologyType_USPSIntelligentMail);
        }
    }

    public static class USPSPlanetProperties extends SymbologyProperties {
        public USPSPlanetProperties() {
            super(SymbologyType.SymbologyType_USPSPlanet);
        }
    }

    public static class USPSPostnetProperties extends SymbologyProperties {
        public USPSPostnetProperties() {
            // Like every single-type class above, this has no variant keys, so setEnabled alone
            // fully controls whether isEnabled reports the type as on.
            super(SymbologyType.SymbologyType_USPSPostnet);
        }
    }
}
