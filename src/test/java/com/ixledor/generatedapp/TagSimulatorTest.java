/*
 * Checks TagSimulator under Robolectric, which supplies the android.nfc.NdefRecord class needed to
 * parse generated records back through NfcParser. For the six sample tags it checks the source
 * label, the UID byte count and decimal form, and the title order. For custom tags it checks which
 * record kind is built, the action URI and the reported NDEF size.
 */
package com.ixledor.generatedapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.nfc.NdefRecord;
import java.math.BigInteger;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagSimulatorTest {

    @Test
    public void sampleTagsAreSixDistinctTagsWithConsistentUids() {
        List<NfcTagModel> samples = TagSimulator.getSampleTags();
        String[] titles = new String[samples.size()];
        for (int i = 0; i < titles.length; i++) {
            NfcTagModel tag = samples.get(i);
            titles[i] = tag.getTagTitle();
            assertEquals("Tag Simulator", tag.scanSource);
            // Splitting on colons gives one element per UID byte.
            String[] uid = tag.uidHex.split(":");
            assertEquals(tag.uidByteLength, uid.length);
            // The decimal UID may be empty. When set, it must equal the whole hex UID read as one
            // unsigned big-endian number.
            if (!tag.uidDecimal.isEmpty()) {
                assertEquals(new BigInteger(tag.uidHex.replace(":", ""), 16).toString(), tag.uidDecimal);
            }
        }
        // Four titles come from record text. "NfcA Tag" and "MIFARE Classic 1K Tag" come from the
        // tech-name and MIFARE-type fallbacks.
        assertArrayEquals(new String[] {"Riley Morgan", "Guest_NimbusHQ_5G",
                "Exhibit 42: Quantum Computing Breakthroughs", "NfcA Tag", "MIFARE Classic 1K Tag",
                "Android App Record (AAR)"}, titles);
        assertEquals("80:64:9A:E1:78:B2:04", samples.get(0).uidReversedHex);
        // The sample URI record starts with the https:// prefix code
        assertEquals("04 6E 69", samples.get(0).records.get(1).getPayloadHex().substring(0, 8));
    }

    @Test
    public void customTagsCarryOneRecordOfTheChosenKind() {
        NfcTagModel uri = TagSimulator.createCustomTag("uri", "example.org/a", "");
        NdefRecordModel rec = uri.records.get(0);
        assertEquals("Simulated Tag", uri.scanSource);
        // A generated UID is seven upper-case hex bytes, and the first is always 04.
        assertTrue(uri.uidHex, uri.uidHex.matches("04(:[0-9A-F]{2}){6}"));
        assertEquals("URI", rec.category);
        assertEquals("Web Link", rec.title);
        assertEquals("https://example.org/a", rec.actionUri);
        assertEquals("tel:123", TagSimulator.createCustomTag("URI", "tel:123", "t").records.get(0).actionUri);
        // The reported NDEF size is eight bytes more than the record's payload.
        assertEquals(rec.payload.length + 8, uri.ndefCurrentSize);
        assertEquals("https://example.org/a", decode(rec).actionUri);

        // The action URI is tel: followed by the TEL line's value without its leading space. A
        // card with no TEL line yields a bare "tel:".
        rec = TagSimulator.createCustomTag("VCARD", "BEGIN:VCARD\r\nTEL: +1555\r\nEND:VCARD", "Ann").records.get(0);
        assertEquals("VCARD", rec.category);
        assertEquals("Ann", rec.title);
        assertEquals("tel:+1555", rec.actionUri);
        assertEquals("tel:", TagSimulator.createCustomTag("VCARD", "FN:Bo", "").records.get(0).actionUri);

        // A null kind falls back to a text record, and an empty title becomes "Text Note".
        rec = TagSimulator.createCustomTag(null, "hello", "").records.get(0);
        assertEquals("TEXT", rec.category);
        assertEquals("Text Note", rec.title);
        assertEquals("hello", decode(rec).summary);
    }

    /**
     * Rebuilds a platform NdefRecord from the model's TNF, type and payload, with an empty id, and
     * parses it back into a model.
     */
    private static NdefRecordModel decode(NdefRecordModel rec) {
        return NfcParser.parseRecord(new NdefRecord(rec.tnf, rec.typeString.getBytes(), new byte[0], rec.payload));
    }
}
