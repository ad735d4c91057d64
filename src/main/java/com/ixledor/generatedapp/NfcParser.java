package com.ixledor.generatedapp;

/**
 * Turns what an NFC tag reports into the models that the app shows, speaks and saves.
 */
public final class NfcParser {

    private NfcParser() {
    }

    // Uppercase two-digit hex of each byte, joined by the separator: "04:A2:1F" with ":"
    public static String bytesToHex(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
}
