package com.ixledor.generatedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NfcParserTest {

    static Bundle nfcA(int sak, byte... atqa) {
        Bundle extras = new Bundle();
        extras.putShort(NfcA.EXTRA_SAK, (short) sak);
        extras.putByteArray(NfcA.EXTRA_ATQA, atqa);
        return extras;
    }

    /** A writable NFC Forum type 2 tag (NfcA, MifareUltralight, Ndef) holding the message. */
    static Tag ndefTag(NdefMessage message) {
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        return Tag.createMockTag(new byte[] {0x04, (byte) 0xA2, 0x1F, 0x6B, 0x12, 0x34, (byte) 0x80},
                new int[] {TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT, TagTechnology.NDEF},
                new Bundle[] {nfcA(0x00, (byte) 0x44, (byte) 0x00), new Bundle(), ndef}, 1);
    }

    @Test
    public void ndefTagParsesIntoAFullModel() {
        NdefMessage message = new NdefMessage(NdefRecord.createUri("https://example.org/x"),
                NdefRecord.createTextRecord("en", "Hello"));
        NfcTagModel model = NfcParser.parseTag(ndefTag(message));

        assertEquals("04:A2:1F:6B:12:34:80", model.uidHex);
        assertEquals("80:34:12:6B:1F:A2:04", model.uidReversedHex);
        assertEquals("1304155730883712", model.uidDecimal);
        assertEquals(7, model.uidByteLength);
        assertEquals(Arrays.asList("android.nfc.tech.NfcA", "android.nfc.tech.MifareUltralight",
                "android.nfc.tech.Ndef"), model.techList);
        assertEquals("0x44 0x00", model.atqa);
        assertEquals("0x00", model.sak);
        assertEquals("MIFARE Ultralight", model.mifareType);
        assertTrue(model.hasNdef);
        assertTrue(model.isWritable);
        assertEquals(137, model.ndefMaxSize);
        assertEquals(Ndef.NFC_FORUM_TYPE_2, model.ndefType);
        assertEquals(message.getByteArrayLength(), model.ndefCurrentSize);

        NdefRecordModel uri = model.records.get(0);
        assertEquals("URI", uri.category);
        assertEquals("https://example.org/x", uri.actionUri);
        NdefRecordModel text = model.records.get(1);
        assertEquals("TEXT", text.category);
        assertEquals("Hello", text.summary);
        assertEquals("en", text.details.get("Language"));

        assertEquals("Web Link", model.getTagTitle());
        assertTrue(model.getSpokenReadout().endsWith(
                "Contains 2 NDEF records. Record 1: Web Link: https://example.org/x. Record 2: Text: Hello. "));
        String report = model.toDetailedText();
        assertTrue(report, report.contains("(Physical NFC)\nUID (Hex): 04:A2:1F:6B:12:34:80\n"));
        assertTrue(report.contains("NFC-A SAK / SEL_RES: 0x00\n"));
        assertTrue(report.contains("MIFARE Type: MIFARE Ultralight\n"));
        assertTrue(report.contains("--- Record #1 ---\nType: U (TNF: NFC Forum Well-Known (0x01))\nCategory: URI\n"
                + "Title: Web Link\nSummary: https://example.org/x\n  Destination URI: https://example.org/x\n"
                + "Payload (Hex): 04 65 78"));
        assertTrue(report.contains("Type: T (TNF: NFC Forum Well-Known (0x01))\nCategory: TEXT\n"));
    }

    @Test
    public void recordsAreDecodedByKind() {
        byte[] vcard = "BEGIN:VCARD\r\nFN:Ann Lee\r\nTEL:+1555\r\nEND:VCARD".getBytes(StandardCharsets.UTF_8);
        NdefRecordModel rec = NfcParser.parseRecord(NdefRecord.createMime("text/x-vcard", vcard));
        assertEquals("VCARD", rec.category);
        assertEquals("Ann Lee", rec.title);
        assertEquals("tel:+1555", rec.actionUri);
        assertEquals("MIME Media (0x02)", rec.tnfName);
        assertEquals("Contact Card", NfcParser.parseRecord(NdefRecord.createMime("text/vcard", new byte[0])).title);

        // Wi-Fi Simple Config: a credential (0x100E) holding the network index and the SSID (0x1045)
        byte[] wsc = {0x10, 0x0E, 0x00, 0x0B, 0x10, 0x26, 0x00, 0x01, 0x01, 0x10, 0x45, 0x00, 0x02, 'H', 'Q'};
        rec = NfcParser.parseRecord(NdefRecord.createMime("application/vnd.wfa.wsc", wsc));
        assertEquals("WIFI", rec.category);
        assertEquals("HQ", rec.title);
        assertEquals("HQ", rec.details.get("SSID (Network)"));

        rec = NfcParser.parseRecord(NdefRecord.createApplicationRecord("com.example.app"));
        assertEquals("AAR", rec.category);
        assertEquals("com.example.app", rec.summary);
        assertEquals("market://details?id=com.example.app", rec.actionUri);
        assertEquals("NFC Forum External (0x04)", rec.tnfName);

        byte[] utf16 = "\u0000Hi".getBytes(StandardCharsets.UTF_16BE);
        byte[] payload = new byte[3 + utf16.length - 2];
        payload[0] = (byte) 0x82;
        payload[1] = 'd';
        payload[2] = 'e';
        System.arraycopy(utf16, 2, payload, 3, utf16.length - 2);
        rec = NfcParser.parseRecord(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload));
        assertEquals("Hi", rec.summary);
        assertEquals("de", rec.details.get("Language"));
        assertEquals("UTF-16", rec.details.get("Encoding"));

        rec = NfcParser.parseRecord(new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI,
                "https://a.example/b".getBytes(StandardCharsets.US_ASCII), new byte[] {'7'}, new byte[0]));
        assertEquals("URI", rec.category);
        assertEquals("https://a.example/b", rec.details.get("Destination URI"));
        assertEquals("7", rec.idString);
        assertEquals("Absolute URI (0x03)", rec.tnfName);

        rec = NfcParser.parseRecord(NdefRecord.createExternal("example.com", "t", new byte[] {'o', 'k', 0}));
        assertEquals("EXTERNAL", rec.category);
        assertEquals("ok.", rec.summary);
        assertEquals("MIME", NfcParser.parseRecord(NdefRecord.createMime("image/png", new byte[1])).category);
        rec = NfcParser.parseRecord(new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null));
        assertEquals("UNKNOWN", rec.category);
        assertEquals("Empty (0x00)", rec.tnfName);
    }

    @Test
    public void mifareClassicAndIsoDepReportTheirParameters() {
        Tag classic = Tag.createMockTag(new byte[] {(byte) 0xA3, 0x7B, 0x19, (byte) 0xFC},
                new int[] {TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC},
                new Bundle[] {nfcA(0x08, (byte) 0x04, (byte) 0x00), new Bundle()}, 2);
        NfcTagModel model = NfcParser.parseTag(classic);
        assertEquals("2742753788", model.uidDecimal);
        assertEquals("MIFARE Classic 1K", model.mifareType);
        assertEquals(16, model.mifareSectors);
        assertEquals(64, model.mifareBlocks);
        assertEquals(1024, model.mifareSize);
        assertEquals("MIFARE Classic Standard (1K)", model.techDetails.get("MIFARE Classic Type"));
        assertEquals("1024 bytes (1 KB)", model.techDetails.get("MIFARE Total Size"));
        assertFalse(model.hasNdef);
        assertEquals("MIFARE Classic 1K Tag", model.getTagTitle());

        // SAK 0x20 is no MIFARE Classic: that technology fails, and Ndef after it is still read
        Bundle ndef = new Bundle();
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_4);
        Tag smartCard = Tag.createMockTag(new byte[] {0x08, 0x01},
                new int[] {TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC, TagTechnology.NDEF},
                new Bundle[] {nfcA(0x20, (byte) 0x04, (byte) 0x00), new Bundle(), ndef}, 3);
        model = NfcParser.parseTag(smartCard);
        assertEquals("", model.mifareType);
        assertEquals("0x20", model.sak);
        assertTrue(model.hasNdef);
        assertFalse(model.isWritable);
        assertEquals(Ndef.NFC_FORUM_TYPE_4, model.ndefType);
        assertTrue(model.records.isEmpty());
    }
}
