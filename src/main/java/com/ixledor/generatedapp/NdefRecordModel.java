package com.ixledor.generatedapp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One NDEF record of a scan, as NfcParser reads it or TagSimulator builds it.
 */
public class NdefRecordModel implements Serializable {

    public short tnf = 0;
    public String tnfName = "";
    public String typeString = "";
    public String idString = "";
    public String title;
    public String summary;
    public String category;
    public String actionUri;
    public byte[] payload = null;
    public Map<String, String> details = new HashMap<>();

    // Space-separated uppercase hex pairs, which ScanHistoryManager.fromJson parses back
    public String getPayloadHex() {
        if (payload == null || payload.length == 0) {
            return "(Empty)";
        }
        return NfcParser.bytesToHex(payload, " ");
    }

    // Printable ASCII bytes as themselves, every other byte as '.'
    public String getPayloadAscii() {
        if (payload == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : payload) {
            sb.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
        }
        return sb.toString();
    }
}
