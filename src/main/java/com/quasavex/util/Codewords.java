package com.quasavex.util;

/**
 * The raw codewords of a decoded barcode.
 */
public class Codewords {
}
