/*
 * Holds everything read from one NFC tag or card as public mutable fields, which callers fill in
 * and then turn into text in three ways: a short list title, a spoken summary and a full
 * multi-section report. The text methods only read the fields and call isEmpty or size on the
 * strings and lists without null checks, so those fields must stay non-null. Each instance gets an
 * id and a creation time in its constructor. ScanHistoryManager uses them to delete a saved scan
 * and to spot repeat reads.
 */
package com.ixledor.generatedapp;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NfcTagModel implements Serializable {

    // Basic Identification
    public String uidHex = "";
    public String uidDecimal = "";
    public String uidReversedHex = "";
    public int uidByteLength = 0;
    /**
     * Creation time in epoch milliseconds; the constructor sets it again, and a reload from
     * history replaces it with the stored value.
     */
    public long timestamp = System.currentTimeMillis();
    public String scanSource = "Physical NFC";

    // Hardware/Standard Details
    public String cardTypeName = "";
    public String icManufacturer = "";
    public String tagStandard = "";
    public List<String> techList = new ArrayList<>();
    public Map<String, String> techDetails = new HashMap<>();

    // NDEF status & Details
    public boolean hasNdef = false;
    public boolean isWritable = false;
    public boolean canMakeReadOnly = false;
    public int ndefMaxSize = 0;
    public int ndefCurrentSize = 0;
    public String ndefType = "";
    public List<NdefRecordModel> records = new ArrayList<>();

    // Proprietary Card Data
    public String atqa = "";                // Answer To Request Type A
    public String sak = "";                 // Select Acknowledge
    public String historicalBytesHex = "";  // ISO 14443-4 ATS historical bytes
    
    // EMV / Smart Card Application Info
    public String smartCardApplet = "";
    public String smartCardAid = "";

    // Mifare / Other details
    public String mifareType = "";
    public int mifareSectors = 0;
    public int mifareBlocks = 0;
    public int mifareSize = 0;           // raw size

    // Completed read blocks or pages
    public List<String> memoryPages = new ArrayList<>();
    public byte[] rawMemoryDump = null;  // raw byte content of completely read memory (all blocks/pages)

    public String id; // unique id for history storage

    public NfcTagModel() {
        // The id joins the current milliseconds and a random number from 0 to 999, e.g.
        // scan_<millis>_417; the cast truncates Math.random() * 1000, which is always below 1000,
        // so the suffix has at most three digits.
        this.id = "scan_" + System.currentTimeMillis() + "_" + (int)(Math.random() * 1000);
        this.timestamp = System.currentTimeMillis();
    }

    // Human-readable formatted date
    public String getFormattedDate() {
        // A new formatter is built on each call; the pattern gives 24-hour time, and month
        // abbreviations follow the device default locale, so the text changes with locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    // Dynamic title for list items
    public String getTagTitle() {
        // Sources are tried in a fixed priority and the first non-empty one wins: applet, card
        // type, the first NDEF record's title and then its summary, MIFARE type, first technology,
        // and finally the UID.
        if (!smartCardApplet.isEmpty()) {
            return smartCardApplet;
        }
        if (!cardTypeName.isEmpty()) {
            return cardTypeName;
        }
        if (!records.isEmpty()) {
            NdefRecordModel firstRec = records.get(0);
            if (firstRec.title != null && !firstRec.title.isEmpty()) {
                return firstRec.title;
            }
            if (firstRec.summary != null && !firstRec.summary.isEmpty()) {
                return firstRec.summary;
            }
        }
        if (!mifareType.isEmpty()) {
            return mifareType + " Tag";
        }
        if (!techList.isEmpty()) {
            String techName = techList.get(0);
            // Only the text after the last dot is kept, so a class-style name such as
            // android.nfc.tech.NfcA gives "NfcA Tag"; a name with no dot is used whole.
            int lastDot = techName.lastIndexOf('.');
            if (lastDot >= 0) {
                techName = techName.substring(lastDot + 1);
            }
            return techName + " Tag";
        }
        // With nothing else known and an empty UID, the title is "NFC Tag (Unknown)".
        return "NFC Tag (" + (uidHex.isEmpty() ? "Unknown" : uidHex) + ")";
    }

    // Spoken accessible summary
    public String getSpokenReadout() {
        StringBuilder sb = new StringBuilder();
        sb.append("NFC Card detected. ");
        
        if (!cardTypeName.isEmpty()) {
            sb.append(cardTypeName).append(". ");
        }
        if (!smartCardApplet.isEmpty()) {
            sb.append("Application: ").append(smartCardApplet).append(". ");
        }
        if (!uidHex.isEmpty()) {
            // Colons in the UID become spaces, so 04:A2:1B is spoken as 04 A2 1B.
            sb.append("UID: ").append(uidHex.replace(":", " ")).append(". ");
        }
        
        // Records are read out only when hasNdef is set and at least one record exists; otherwise
        // the MIFARE type and the technology list describe the tag instead.
        if (hasNdef && !records.isEmpty()) {
            // One record gives "1 NDEF record"; two or more add the plural s.
            sb.append("Contains ").append(records.size()).append(" NDEF record").append(records.size() > 1 ? "s" : "").append(". ");
            for (int i = 0; i < records.size(); i++) {
                NdefRecordModel rec = records.get(i);
                sb.append("Record ").append(i + 1).append(": ");
                // Known categories get a fixed label: VCARD speaks the title and then the summary,
                // WIFI speaks only the title, and an unknown category speaks its name followed by
                // the summary. A record with neither a category nor a summary leaves just "Record
                // n: ".
                if (rec.category != null) {
                    if (rec.category.equals("URI")) {
                        sb.append("Web Link: ").append(rec.summary).append(". ");
                    } else if (rec.category.equals("TEXT")) {
                        sb.append("Text: ").append(rec.summary).append(". ");
                    } else if (rec.category.equals("VCARD")) {
                        sb.append("Contact: ").append(rec.title).append(". ");
                        if (rec.summary != null) sb.append(rec.summary).append(". ");
                    } else if (rec.category.equals("WIFI")) {
                        sb.append("Wi-Fi configuration: ").append(rec.title).append(". ");
                    } else {
                        sb.append(rec.category).append(". ");
                        sb.append(rec.summary).append(". ");
                    }
                } else if (rec.summary != null) {
                    sb.append(rec.summary).append(". ");
                }
            }
        } else {
            if (!mifareType.isEmpty()) {
                sb.append("Type: ").append(mifareType).append(". ");
            }
            if (techList.size() > 0) {
                sb.append("Protocol: ");
                for (int i = 0; i < techList.size(); i++) {
                    String tech = techList.get(i);
                    int dot = tech.lastIndexOf('.');
                    if (dot >= 0) {
                        tech = tech.substring(dot + 1);
                    }
                    // Items are joined with commas and the last one ends the sentence, e.g. NfcA
                    // and MifareClassic give "Protocol: NfcA, MifareClassic. ".
                    sb.append(tech).append(i < techList.size() - 1 ? ", " : ". ");
                }
            }
        }
        
        return sb.toString();
    }

    // Full formatted string representation of all technical data
    public String toDetailedText() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("=== NFC CARD & TAG REPORT ===\n");
        sb.append("Scanned: ").append(getFormattedDate()).append(" (").append(scanSource).append(")\n");
        if (!cardTypeName.isEmpty()) sb.append("Card Type: ").append(cardTypeName).append("\n");
        if (!icManufacturer.isEmpty()) sb.append("IC Manufacturer: ").append(icManufacturer).append("\n");
        if (!tagStandard.isEmpty()) sb.append("Standard: ").append(tagStandard).append("\n");
        sb.append("UID (Hex): ").append(uidHex).append("\n");
        if (!uidReversedHex.isEmpty()) sb.append("UID (Reversed): ").append(uidReversedHex).append("\n");
        if (!uidDecimal.isEmpty()) sb.append("UID (Decimal): ").append(uidDecimal).append("\n");
        // Bits are bytes times eight, so a 7-byte UID prints as "7 bytes (56 bits)"; the hex UID
        // and length lines are printed even when they are empty or zero.
        sb.append("UID Length: ").append(uidByteLength).append(" bytes (").append(uidByteLength * 8).append(" bits)\n\n");

        if (!smartCardApplet.isEmpty()) {
            sb.append("--- Smart Card / EMV Application ---\n");
            sb.append("Applet: ").append(smartCardApplet).append("\n");
            if (!smartCardAid.isEmpty()) sb.append("AID: ").append(smartCardAid).append("\n");
            sb.append("\n");
        }

        sb.append("--- Supported Technologies ---\n");
        for (String tech : techList) {
            sb.append("• ").append(tech).append("\n");
        }
        sb.append("\n");

        if (!techDetails.isEmpty()) {
            sb.append("--- Protocol & Tech Parameters ---\n");
            // techDetails is a HashMap, so these lines come out in no fixed order.
            for (Map.Entry<String, String> entry : techDetails.entrySet()) {
                sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
            }
            sb.append("\n");
        }

        // The NDEF block, including each record's details and payload, appears only when hasNdef
        // is set, even if records is not empty.
        if (hasNdef) {
            sb.append("--- NDEF Format Information ---\n");
            sb.append("Writable: ").append(isWritable ? "Yes" : "Read-Only").append("\n");
            sb.append("Can Make Read-Only: ").append(canMakeReadOnly ? "Yes" : "No").append("\n");
            sb.append("NDEF Type: ").append(ndefType.isEmpty() ? "Unknown" : ndefType).append("\n");
            sb.append("Max Size: ").append(ndefMaxSize).append(" bytes\n");
            sb.append("Current Size: ").append(ndefCurrentSize).append(" bytes\n");
            sb.append("Record Count: ").append(records.size()).append("\n\n");
            
            for (int i = 0; i < records.size(); i++) {
                NdefRecordModel rec = records.get(i);
                sb.append("--- Record #").append(i + 1).append(" ---\n");
                sb.append("Type: ").append(rec.typeString).append(" (TNF: ").append(rec.tnfName).append(")\n");
                sb.append("Category: ").append(rec.category).append("\n");
                if (rec.title != null && !rec.title.isEmpty()) sb.append("Title: ").append(rec.title).append("\n");
                if (rec.summary != null && !rec.summary.isEmpty()) sb.append("Summary: ").append(rec.summary).append("\n");
                
                // Add parsed details
                for (Map.Entry<String, String> entry : rec.details.entrySet()) {
                    sb.append("  ").append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
                }
                sb.append("Payload (Hex): ").append(rec.getPayloadHex()).append("\n");
                sb.append("Payload (ASCII): ").append(rec.getPayloadAscii()).append("\n\n");
            }
        }
        
        // Memory pages are printed as stored, one per line; rawMemoryDump is not part of the
        // report.
        if (!memoryPages.isEmpty()) {
            sb.append("--- Memory / Sector Dump ---\n");
            for (String pageStr : memoryPages) {
                sb.append(pageStr).append("\n");
            }
            sb.append("\n");
        }

        return sb.toString();
    }
}
