/*
 * Checks the text that NfcTagModel builds from its public fields: the detailed report, the title
 * fallback chain and the spoken readout. It also checks how NdefRecordModel formats raw payload
 * bytes. The tests use TagSimulator sample tags or hand-built models, change fields in place and
 * render again, so each assertion reflects the fields as set just before it.
 */
package com.ixledor.generatedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NfcTagModelTest {

    /**
     * Sample tag 0 carries a seven-byte UID, an NFC-A tech entry and two records, the second a URI
     * record.
     */
    @Test
    public void reportListsUidTechnologiesAndRecords() {
        NfcTagModel tag = TagSimulator.getSampleTags().get(0);
        String report = tag.toDetailedText();
        assertTrue(report, report.startsWith("=== NFC CARD & TAG REPORT ===\nScanned: "));
        assertTrue(report.contains("(Tag Simulator)\n"));
        // The reversed form lists the same bytes in the opposite order, so 04 first becomes 04
        // last.
        assertTrue(report.contains("UID (Hex): 04:B2:78:E1:9A:64:80\nUID (Reversed): 80:64:9A:E1:78:B2:04\n"));
        // Seven UID bytes times eight bits gives the 56-bit figure.
        assertTrue(report.contains("UID Length: 7 bytes (56 bits)\n"));
        assertTrue(report.contains("--- Supported Technologies ---\n• android.nfc.tech.NfcA\n"));
        assertTrue(report.contains("NFC-A ATQA / SENS_RES: 0x00 0x44\n"));
        assertTrue(report.contains("Writable: Yes\nCan Make Read-Only: Yes\nNDEF Type: org.nfcforum.ndef.type2\n"));
        assertTrue(report.contains("Record Count: 2\n"));
        assertTrue(report.contains("--- Record #2 ---\nType: U (TNF: NFC Forum Well-Known (0x01))\nCategory: URI\n"));
        // The URI payload opens with a non-printable prefix-code byte, so the ASCII view shows it
        // as a dot before the rest of the link.
        assertTrue(report.contains("Payload (ASCII): .nimbus-automata.example/team/riley\n"));

        // isWritable is cleared now, while NDEF is off, so that the check after NDEF is switched
        // back on can see its effect.
        tag.hasNdef = false;
        tag.isWritable = false;
        assertTrue(!tag.toDetailedText().contains("--- Record #1"));
        tag.hasNdef = true;
        // A false writable flag is reported as "Read-Only", not "No".
        assertTrue(tag.toDetailedText().contains("Writable: Read-Only\n"));
    }

    /**
     * Each assignment adds a source that outranks everything set before it. From lowest to highest
     * the order is: the "Unknown" placeholder, the UID, the first tech name plus " Tag", the
     * MIFARE type plus " Tag", the first record's summary, that record's title, the card type name
     * and the smart card applet.
     */
    @Test
    public void titleFallsBackInItsOrder() {
        NfcTagModel tag = new NfcTagModel();
        assertEquals("NFC Tag (Unknown)", tag.getTagTitle());
        tag.uidHex = "04:A2";
        assertEquals("NFC Tag (04:A2)", tag.getTagTitle());
        tag.techList.add("Ndef");
        assertEquals("Ndef Tag", tag.getTagTitle());
        tag.mifareType = "MIFARE Ultralight";
        assertEquals("MIFARE Ultralight Tag", tag.getTagTitle());
        NdefRecordModel rec = new NdefRecordModel();
        tag.records.add(rec);
        // A record with empty text fields does not take over the title, which stays with the
        // MIFARE type.
        assertEquals("MIFARE Ultralight Tag", tag.getTagTitle());
        rec.summary = "a summary";
        assertEquals("a summary", tag.getTagTitle());
        rec.title = "a title";
        assertEquals("a title", tag.getTagTitle());
        tag.cardTypeName = "Card";
        assertEquals("Card", tag.getTagTitle());
        tag.smartCardApplet = "Applet";
        assertEquals("Applet", tag.getTagTitle());
    }

    @Test
    public void readoutSpeaksRecordsOrElseTypeAndProtocols() {
        NfcTagModel tag = TagSimulator.getSampleTags().get(0);
        // UID colons are spoken as spaces. With two records the count uses the plural "records",
        // while the one-record tag below uses "record".
        assertEquals("NFC Card detected. UID: 04 B2 78 E1 9A 64 80. Contains 2 NDEF records. "
                + "Record 1: Contact: Riley Morgan. Riley Morgan • Principal Engineer • +1 (555) 019-2834. "
                + "Record 2: Web Link: https://nimbus-automata.example/team/riley. ", tag.getSpokenReadout());
        assertEquals("NFC Card detected. UID: 1E 44 A2 89. Contains 1 NDEF record. "
                + "Record 1: Wi-Fi configuration: Guest_NimbusHQ_5G. ",
                TagSimulator.getSampleTags().get(1).getSpokenReadout());
        assertTrue(TagSimulator.getSampleTags().get(5).getSpokenReadout()
                .endsWith("Record 1: AAR. com.google.android.apps.maps. "));

        // Without NDEF the readout skips records and gives the type and the tech list. The list is
        // joined by commas and drops the android.nfc.tech. prefix that the report shows.
        tag.hasNdef = false;
        tag.mifareType = "MIFARE Ultralight";
        assertEquals("NFC Card detected. UID: 04 B2 78 E1 9A 64 80. Type: MIFARE Ultralight. "
                + "Protocol: NfcA, MifareUltralight, Ndef. ", tag.getSpokenReadout());
    }

    @Test
    public void payloadShowsAsHexPairsAndPrintableAscii() {
        NdefRecordModel rec = new NdefRecordModel();
        // A newly built record reports "(Empty)" in place of hex digits.
        assertEquals("(Empty)", rec.getPayloadHex());
        rec.payload = new byte[] {(byte) 0xD1, 0x01, 0x0A, 'h', 'i', 0x7F};
        assertEquals("D1 01 0A 68 69 7F", rec.getPayloadHex());
        // The bytes 0xD1, 0x01, 0x0A and 0x7F are outside printable ASCII, so each becomes a dot
        // around "hi".
        assertEquals("...hi.", rec.getPayloadAscii());
    }
}
