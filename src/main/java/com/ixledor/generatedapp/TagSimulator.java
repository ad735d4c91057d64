/*
 * Builds in-memory NFC tag models for a simulator by filling NfcTagModel and NdefRecordModel
 * fields by hand rather than reading a real tag. getSampleTags returns a new list of six fixed
 * tags in a set order, each with UID strings, Android tech class names, display details and, for
 * NDEF tags, records whose payload bytes are built by hand. createCustomTag makes one writable
 * Type 2 tag with a random UID and a single URI, vCard or text record built through Android's
 * NdefRecord helpers. Every call allocates fresh model objects, so callers can edit the results
 * without affecting later calls.
 */
package com.ixledor.generatedapp;

import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Sample NFC tags covering several tag technologies and NDEF record types.
 */
public final class TagSimulator {

    /**
     * Only the static factories are used; the private constructor blocks instantiation.
     */
    private TagSimulator() {
    }

    /**
     * Builds every tag anew on each call. uidDecimal, uidReversedHex and the NDEF size fields are
     * assigned on only some tags, so consumers must cope with fields left at their model defaults.
     */
    public static List<NfcTagModel> getSampleTags() {
        List<NfcTagModel> list = new ArrayList<>();

        // 1. WELL-KNOWN URI LINK + VCARD (MIFARE Ultralight / NTAG216)
        NfcTagModel t1 = new NfcTagModel();
        t1.uidHex = "04:B2:78:E1:9A:64:80";
        t1.uidDecimal = "1322132157654144";
        t1.uidReversedHex = "80:64:9A:E1:78:B2:04";
        t1.uidByteLength = 7;
        t1.scanSource = "Tag Simulator";
        t1.techList.add("android.nfc.tech.NfcA");
        t1.techList.add("android.nfc.tech.MifareUltralight");
        t1.techList.add("android.nfc.tech.Ndef");
        t1.techDetails.put("NFC-A ATQA / SENS_RES", "0x00 0x44");
        t1.techDetails.put("NFC-A SAK / SEL_RES", "0x00");
        t1.techDetails.put("MIFARE Type", "NTAG216 (Ultralight)");
        t1.techDetails.put("IC Manufacturer", "NXP Semiconductors");
        t1.hasNdef = true;
        t1.isWritable = true;
        t1.canMakeReadOnly = true;
        t1.ndefMaxSize = 888;
        t1.ndefType = "org.nfcforum.ndef.type2";

        NdefRecordModel r1a = new NdefRecordModel();
        r1a.tnf = NdefRecord.TNF_MIME_MEDIA;
        r1a.tnfName = "MIME Media (0x02)";
        r1a.typeString = "text/vcard";
        r1a.category = "VCARD";
        r1a.title = "Riley Morgan";
        r1a.summary = "Riley Morgan • Principal Engineer • +1 (555) 019-2834";
        r1a.actionUri = "tel:+15550192834";
        r1a.details.put("Name", "Riley Morgan");
        r1a.details.put("Organization", "Nimbus Automata Inc.");
        r1a.details.put("Job Title", "Principal Systems Architect");
        r1a.details.put("Phone", "+1 (555) 019-2834");
        r1a.details.put("Email", "riley.morgan@nimbus-automata.example");
        r1a.details.put("URL", "https://nimbus-automata.example/team/riley");
        // Lines are joined with CRLF as vCard 3.0 expects, and the final END:VCARD line has no
        // trailing CRLF.
        String vcardStr = "BEGIN:VCARD\r\nVERSION:3.0\r\n" +
                "FN:Riley Morgan\r\n" +
                "ORG:Nimbus Automata Inc.\r\n" +
                "TITLE:Principal Systems Architect\r\n" +
                "TEL:+15550192834\r\n" +
                "EMAIL:riley.morgan@nimbus-automata.example\r\n" +
                "URL:https://nimbus-automata.example/team/riley\r\n" +
                "END:VCARD";
        r1a.payload = vcardStr.getBytes(Charset.forName("UTF-8"));
        t1.records.add(r1a);

        NdefRecordModel r1b = new NdefRecordModel();
        r1b.tnf = NdefRecord.TNF_WELL_KNOWN;
        r1b.tnfName = "NFC Forum Well-Known (0x01)";
        r1b.typeString = "U";
        r1b.category = "URI";
        r1b.title = "Portfolio Website";
        r1b.summary = "https://nimbus-automata.example/team/riley";
        r1b.actionUri = "https://nimbus-automata.example/team/riley";
        r1b.details.put("Destination URI", "https://nimbus-automata.example/team/riley");
        r1b.details.put("Protocol", "https://");
        // The payload is sized with String.length(), which equals the UTF-8 byte count only
        // because the host and path are ASCII: 34 characters plus the prefix byte give 35 bytes.
        byte[] r1bPayload = new byte["nimbus-automata.example/team/riley".length() + 1];
        r1bPayload[0] = 0x04; // https://
        byte[] strBuf = "nimbus-automata.example/team/riley".getBytes(Charset.forName("UTF-8"));
        System.arraycopy(strBuf, 0, r1bPayload, 1, strBuf.length);
        r1b.payload = r1bPayload;
        t1.records.add(r1b);

        // The stored size is the payload lengths plus a fixed 12; the other tags add 8, 10 and 6,
        // so these values are per-tag constants rather than being computed from encoded record
        // headers.
        t1.ndefCurrentSize = r1a.payload.length + r1b.payload.length + 12;
        list.add(t1);

        // 2. COMPACT WI-FI AUTO-CONNECT TAG
        NfcTagModel t2 = new NfcTagModel();
        t2.uidHex = "1E:44:A2:89";
        t2.uidDecimal = "507814537";
        t2.uidReversedHex = "89:A2:44:1E";
        t2.uidByteLength = 4;
        t2.scanSource = "Tag Simulator";
        t2.techList.add("android.nfc.tech.NfcA");
        t2.techList.add("android.nfc.tech.Ndef");
        t2.techDetails.put("NFC-A ATQA / SENS_RES", "0x00 0x04");
        t2.techDetails.put("NFC-A SAK / SEL_RES", "0x08");
        t2.hasNdef = true;
        t2.isWritable = true;
        t2.ndefMaxSize = 144;
        t2.ndefType = "org.nfcforum.ndef.type2";

        NdefRecordModel r2 = new NdefRecordModel();
        r2.tnf = NdefRecord.TNF_MIME_MEDIA;
        r2.tnfName = "MIME Media (0x02)";
        r2.typeString = "application/vnd.wfa.wsc";
        r2.category = "WIFI";
        r2.title = "Guest_NimbusHQ_5G";
        r2.summary = "Wi-Fi: Guest_NimbusHQ_5G (WPA2-PSK)";
        // details hold display strings only and are set separately from payload, so changing one
        // does not update the other.
        r2.details.put("SSID (Network)", "Guest_NimbusHQ_5G");
        r2.details.put("Security", "WPA2-PSK AES");
        r2.details.put("Password", "SamplePassphrase!");
        // Wi-Fi configuration string
        String wifiToken = "WIFI:S:Guest_NimbusHQ_5G;T:WPA;P:SamplePassphrase!;;";
        // The payload is the WIFI: token text encoded as UTF-8, not the fields in details.
        r2.payload = wifiToken.getBytes(Charset.forName("UTF-8"));
        t2.records.add(r2);

        // The 52-byte token plus 8 gives a stored size of 60 against the 144-byte maximum.
        t2.ndefCurrentSize = r2.payload.length + 8;
        list.add(t2);

        // 3. READ-ONLY EXHIBIT TAG WITH TEXT + LANG AND URI
        NfcTagModel t3 = new NfcTagModel();
        // uidDecimal and uidReversedHex are not assigned for this tag.
        t3.uidHex = "04:C5:11:F2:38:70:80";
        t3.uidByteLength = 7;
        t3.scanSource = "Tag Simulator";
        t3.techList.add("android.nfc.tech.NfcA");
        t3.techList.add("android.nfc.tech.Ndef");
        t3.hasNdef = true;
        t3.isWritable = false;
        t3.canMakeReadOnly = true;
        t3.ndefMaxSize = 512;
        t3.ndefType = "org.nfcforum.ndef.type2";

        NdefRecordModel r3a = new NdefRecordModel();
        r3a.tnf = NdefRecord.TNF_WELL_KNOWN;
        r3a.typeString = "T";
        r3a.tnfName = "NFC Forum Well-Known (0x01)";
        r3a.category = "TEXT";
        r3a.title = "Exhibit 42: Quantum Computing Breakthroughs";
        r3a.summary = "Welcome to the 2025 Deep Space Tech Pavilion. Touch tag to open interactive holographic audio tour.";
        r3a.details.put("Language", "en");
        r3a.details.put("Encoding", "UTF-8");
        // The text payload is laid out as a status byte holding the language code length, then the
        // ASCII language code, then the UTF-8 text; bit 7 of the status byte stays 0, which marks
        // UTF-8 encoding.
        byte[] textLangHeader = "en".getBytes(Charset.forName("US-ASCII"));
        byte[] textBody = r3a.summary.getBytes(Charset.forName("UTF-8"));
        byte[] textPayload = new byte[1 + textLangHeader.length + textBody.length];
        // For "en" the status byte is 2, and the cast is lossless because the length is far below
        // 128.
        textPayload[0] = (byte) textLangHeader.length;
        System.arraycopy(textLangHeader, 0, textPayload, 1, textLangHeader.length);
        System.arraycopy(textBody, 0, textPayload, 1 + textLangHeader.length, textBody.length);
        r3a.payload = textPayload;
        t3.records.add(r3a);

        NdefRecordModel r3b = new NdefRecordModel();
        r3b.tnf = NdefRecord.TNF_WELL_KNOWN;
        r3b.typeString = "U";
        r3b.tnfName = "NFC Forum Well-Known (0x01)";
        r3b.category = "URI";
        r3b.title = "Audio Guide URL";
        r3b.summary = "https://exhibits.spacetech.example/quantum-guide";
        r3b.actionUri = "https://exhibits.spacetech.example/quantum-guide";
        r3b.details.put("Destination URI", "https://exhibits.spacetech.example/quantum-guide");
        byte[] u = "exhibits.spacetech.example/quantum-guide".getBytes(Charset.forName("UTF-8"));
        byte[] r3bPayload = new byte[u.length + 1];
        r3bPayload[0] = 0x04; // https://
        System.arraycopy(u, 0, r3bPayload, 1, u.length);
        r3b.payload = r3bPayload;
        t3.records.add(r3b);

        // This tag adds 10 on top of the two payload lengths.
        t3.ndefCurrentSize = r3a.payload.length + r3b.payload.length + 10;
        list.add(t3);

        // 4. ISO-DEP SMART CARD (ISO 14443-4 Type A)
        NfcTagModel t4 = new NfcTagModel();
        // No records are added and ndefCurrentSize is not assigned, so this tag's NDEF size fields
        // keep their model defaults.
        t4.uidHex = "08:92:EF:3A";
        t4.uidDecimal = "143847226";
        t4.uidByteLength = 4;
        t4.scanSource = "Tag Simulator";
        t4.techList.add("android.nfc.tech.NfcA");
        t4.techList.add("android.nfc.tech.IsoDep");
        t4.techDetails.put("NFC-A ATQA / SENS_RES", "0x03 0x44");
        t4.techDetails.put("NFC-A SAK / SEL_RES", "0x20 (ISO/IEC 14443-4 Compliant)");
        t4.techDetails.put("ISO-DEP Protocol", "ISO 14443-4 Type A (T=CL)");
        t4.techDetails.put("Historical Bytes", "80 4F 0C A0 00 00 03 06 03 00 01");
        t4.techDetails.put("ISO-DEP Max Transceive", "261 bytes");
        t4.techDetails.put("ISO-DEP Timeout", "618 ms");
        t4.techDetails.put("Application ID (AID)", "A0 00 00 03 06 (EMV Transit)");
        t4.hasNdef = false; // NDEF typically not available on pure IsoDep stack
        list.add(t4);

        // 5. MIFARE CLASSIC 1K DATA BLOCK TAG (MIFARE Classic Standard)
        NfcTagModel t5 = new NfcTagModel();
        t5.uidHex = "A3:7B:19:FC";
        t5.uidDecimal = "2742753788";
        t5.uidByteLength = 4;
        t5.scanSource = "Tag Simulator";
        t5.techList.add("android.nfc.tech.NfcA");
        t5.techList.add("android.nfc.tech.MifareClassic");
        t5.techDetails.put("NFC-A ATQA / SENS_RES", "0x00 0x04");
        t5.techDetails.put("NFC-A SAK / SEL_RES", "0x08");
        t5.techDetails.put("MIFARE Classic Type", "MIFARE Classic Standard (1K)");
        t5.techDetails.put("MIFARE Sectors", "16");
        t5.techDetails.put("MIFARE Blocks", "64");
        t5.techDetails.put("MIFARE Total Size", "1024 bytes (1 KB)");
        // The block 0 dump starts with the same four bytes as uidHex, so keep them in step when
        // editing the UID.
        t5.techDetails.put("Sector 0 Block 0 (Manufacturer)", "A3 7B 19 FC C3 08 04 00 01 9B 75 00 12 E2 54 1D");
        t5.techDetails.put("Sector 1 Block 4 (Asset ID)", "ASSET-LOGISTICS-BIN-#9841");
        // The numeric MIFARE fields repeat the techDetails strings and must be changed together:
        // 16 sectors of 4 blocks give 64 blocks, and 64 × 16 bytes is 1024.
        t5.mifareType = "MIFARE Classic 1K";
        t5.mifareSectors = 16;
        t5.mifareBlocks = 64;
        t5.mifareSize = 1024;
        t5.hasNdef = false;
        list.add(t5);

        // 6. ANDROID APPLICATION RECORD (AAR) TAG
        NfcTagModel t6 = new NfcTagModel();
        t6.uidHex = "04:33:91:AA:BB:CC:DD";
        t6.uidByteLength = 7;
        t6.scanSource = "Tag Simulator";
        t6.techList.add("android.nfc.tech.NfcA");
        t6.techList.add("android.nfc.tech.Ndef");
        t6.hasNdef = true;
        t6.isWritable = true;
        t6.ndefMaxSize = 512;
        t6.ndefType = "org.nfcforum.ndef.type2";

        NdefRecordModel r6 = new NdefRecordModel();
        // An external-type record of type android.com:pkg is an Android Application Record, whose
        // payload is the package name in UTF-8.
        r6.tnf = NdefRecord.TNF_EXTERNAL_TYPE;
        r6.typeString = "android.com:pkg";
        r6.tnfName = "NFC Forum External (0x04)";
        r6.category = "AAR";
        r6.title = "Android App Record (AAR)";
        r6.summary = "com.google.android.apps.maps";
        r6.actionUri = "market://details?id=com.google.android.apps.maps";
        r6.details.put("Package Name", "com.google.android.apps.maps");
        r6.payload = "com.google.android.apps.maps".getBytes(Charset.forName("UTF-8"));
        t6.records.add(r6);

        // The 28-byte package name plus 6 gives a stored size of 34.
        t6.ndefCurrentSize = r6.payload.length + 6;
        list.add(t6);

        return list;
    }

    /**
     * Creates a simulated tag holding a single URI, vCard or text record.
     */
    public static NfcTagModel createCustomTag(String tagType, String payloadStr, String titleStr) {
        // titleStr and payloadStr must not be null, because isEmpty() and startsWith() are called
        // on them.
        NfcTagModel tag = new NfcTagModel();
        tag.scanSource = "Simulated Tag";
        tag.uidByteLength = 7;
        // The first UID byte is fixed at 0x04, like the seven-byte sample UIDs, and the other six
        // are random.
        byte[] uidBytes = new byte[tag.uidByteLength];
        uidBytes[0] = 0x04;
        for (int i = 1; i < uidBytes.length; i++) {
            // Math.random() * 256 falls in [0, 256); the cast truncates it and wraps 128 to 255 to
            // negative bytes, so every byte value can occur. Separate calls can produce the same
            // UID.
            uidBytes[i] = (byte) (Math.random() * 256);
        }
        // The UID bytes are formatted by NfcParser.bytesToHex with ":" as the separator;
        // uidDecimal and uidReversedHex are not assigned here.
        tag.uidHex = NfcParser.bytesToHex(uidBytes, ":");
        tag.techList.add("android.nfc.tech.NfcA");
        tag.techList.add("android.nfc.tech.Ndef");
        tag.techDetails.put("NFC-A ATQA / SENS_RES", "0x00 0x44");
        tag.techDetails.put("NFC-A SAK / SEL_RES", "0x00");
        tag.techDetails.put("Simulated Chip", "NTAG215 / Type 2");
        tag.hasNdef = true;
        tag.isWritable = true;
        tag.canMakeReadOnly = true;
        tag.ndefMaxSize = 540;
        tag.ndefType = "org.nfcforum.ndef.type2";

        NdefRecordModel record = new NdefRecordModel();
        // tagType is compared case-insensitively; any other value, including null, falls through
        // to the text branch.
        if ("URI".equalsIgnoreCase(tagType)) {
            record.tnf = NdefRecord.TNF_WELL_KNOWN;
            record.typeString = "U";
            record.tnfName = "NFC Forum Well-Known (0x01)";
            record.category = "URI";
            // An empty title is replaced by a default, while a non-empty one is used as given.
            record.title = titleStr.isEmpty() ? "Web Link" : titleStr;

            // Prepend https:// when no known scheme is given
            String uri = payloadStr;
            if (!uri.startsWith("http://") && !uri.startsWith("https://") && !uri.startsWith("tel:") && !uri.startsWith("mailto:")) {
                uri = "https://" + uri;
            }
            record.summary = uri;
            record.actionUri = uri;
            record.details.put("Destination URI", uri);
            // Like the sample URI records, the payload starts with the URI prefix code byte
            record.payload = NdefRecord.createUri(uri).getPayload();
        } else if ("VCARD".equalsIgnoreCase(tagType)) {
            record.tnf = NdefRecord.TNF_MIME_MEDIA;
            record.typeString = "text/vcard";
            record.tnfName = "MIME Media (0x02)";
            record.category = "VCARD";
            record.title = titleStr.isEmpty() ? "Contact Card" : titleStr;
            // For vCards the summary is the whole raw vCard text.
            record.summary = payloadStr;
            // Phone number is the rest of the TEL: line
            record.actionUri = "tel:" + NfcParser.vcardValue(payloadStr, "TEL");
            record.details.put("Raw vCard", payloadStr);
            // The vCard is stored as given, encoded as UTF-8, with no line-ending normalisation.
            record.payload = payloadStr.getBytes(Charset.forName("UTF-8"));
        } else {
            // Text
            record.tnf = NdefRecord.TNF_WELL_KNOWN;
            record.typeString = "T";
            record.tnfName = "NFC Forum Well-Known (0x01)";
            record.category = "TEXT";
            record.title = titleStr.isEmpty() ? "Text Note" : titleStr;
            record.summary = payloadStr;
            record.details.put("Text Content", payloadStr);
            record.details.put("Encoding", "UTF-8");
            // Like the sample text record, the payload holds the status byte, "en" and the UTF-8 text
            record.payload = NdefRecord.createTextRecord("en", payloadStr).getPayload();
        }
        tag.records.add(record);
        // The stored size is the payload length plus 8; for example, the text "Hi" gives a 5-byte
        // payload (status byte, "en", two text bytes) and a size of 13.
        tag.ndefCurrentSize = record.payload.length + 8;
        return tag;
    }
}
