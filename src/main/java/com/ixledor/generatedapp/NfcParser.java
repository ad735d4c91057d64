/*
 * Converts an Android Tag into an NfcTagModel. parseTag writes the UID as hex, reversed hex and
 * decimal. It then hands each reported technology to readTech, which copies that technology's
 * parameters into model fields and into techDetails for the report. For Ndef, every record of the
 * cached message goes through parseRecord. parseRecord places each record in a category (URI,
 * TEXT, VCARD, WIFI, AAR, MIME, EXTERNAL or UNKNOWN) and fills its title, summary, actionUri and
 * details, with vcardValue and wifiSsid as helpers. bytesToHex formats every byte string in the
 * model.
 */
package com.ixledor.generatedapp;

import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Turns what an NFC tag reports into the models that the app shows, speaks and saves. Values are
 * written as TagSimulator writes them, so read and simulated tags look alike. No command is sent
 * to the card.
 */
public final class NfcParser {

    /**
     * Indexed by the TNF value, 0 to 7, so every TNF has a name: index 3 is "Absolute URI".
     */
    private static final String[] TNF_NAMES = {"Empty", "NFC Forum Well-Known", "MIME Media",
            "Absolute URI", "NFC Forum External", "Unknown", "Unchanged", "Reserved"};
    /**
     * Indexed by MifareClassic.getType(), whose standard, Plus and Pro types are 0, 1 and 2.
     */
    private static final String[] MIFARE_CLASSIC_KINDS = {"Standard", "Plus", "Pro"};
    /**
     * Wi-Fi Simple Config attribute types that wifiSsid looks for: the credential that wraps the
     * SSID, and the SSID itself.
     */
    private static final int WSC_CREDENTIAL = 0x100E;
    private static final int WSC_SSID = 0x1045;

    private NfcParser() {
    }

    public static NfcTagModel parseTag(Tag tag) {
        NfcTagModel model = new NfcTagModel();
        byte[] uid = tag.getId();
        // Holds the UID bytes in reverse order: 04:A2:1F becomes 1F:A2:04.
        byte[] reversed = new byte[uid.length];
        for (int i = 0; i < uid.length; i++) {
            reversed[i] = uid[uid.length - 1 - i];
        }
        model.uidHex = bytesToHex(uid, ":");
        model.uidReversedHex = bytesToHex(reversed, ":");
        // Signum 1 reads the bytes as an unsigned big-endian number, so a first byte of 0x80 or
        // more never makes it negative: A3 7B 19 FC gives 2742753788.
        model.uidDecimal = new BigInteger(1, uid).toString();
        model.uidByteLength = uid.length;
        model.techList.addAll(Arrays.asList(tag.getTechList()));
        for (String tech : model.techList) {
            // Each technology is read in its own try. If one throws, as MifareClassic.get does for
            // a tag whose SAK is 0x20, the following technologies are still read, and fields
            // already set are kept.
            try {
                readTech(model, tag, tech);
            } catch (RuntimeException e) {
                // A technology that fails leaves the others' values in place
            }
        }
        return model;
    }

    private static void readTech(NfcTagModel model, Tag tag, String tech) {
        if (tech.equals(NfcA.class.getName())) {
            NfcA nfcA = NfcA.get(tag);
            // ATQA bytes 44 00 become "0x44 0x00": the first "0x" is written here, and the
            // separator supplies it for every later byte.
            model.atqa = "0x" + bytesToHex(nfcA.getAtqa(), " 0x");
            // The SAK is written as two uppercase hex digits, so 8 becomes "0x08".
            model.sak = String.format("0x%02X", nfcA.getSak());
            model.techDetails.put("NFC-A ATQA / SENS_RES", model.atqa);
            model.techDetails.put("NFC-A SAK / SEL_RES", model.sak);
        } else if (tech.equals(IsoDep.class.getName())) {
            byte[] historical = IsoDep.get(tag).getHistoricalBytes();
            // Null or empty historical bytes leave both the field and the detail entry unset.
            if (historical != null && historical.length > 0) {
                model.historicalBytesHex = bytesToHex(historical, " ");
                model.techDetails.put("Historical Bytes", model.historicalBytesHex);
            }
        } else if (tech.equals(MifareClassic.class.getName())) {
            MifareClassic mifare = MifareClassic.get(tag);
            int size = mifare.getSize();
            // SIZE_MINI (320 bytes) is named "Mini". Any other size is given in whole kilobytes:
            // 1024 gives "1K" and 4096 gives "4K".
            String sizeName = size == MifareClassic.SIZE_MINI ? "Mini" : size / 1024 + "K";
            model.mifareType = "MIFARE Classic " + sizeName;
            model.mifareSectors = mifare.getSectorCount();
            model.mifareBlocks = mifare.getBlockCount();
            model.mifareSize = size;
            model.techDetails.put("MIFARE Classic Type",
                    "MIFARE Classic " + MIFARE_CLASSIC_KINDS[mifare.getType()] + " (" + sizeName + ")");
            model.techDetails.put("MIFARE Sectors", String.valueOf(model.mifareSectors));
            model.techDetails.put("MIFARE Blocks", String.valueOf(model.mifareBlocks));
            // Only sizes of 1024 or more get the KB part, so 1024 gives "1024 bytes (1 KB)".
            model.techDetails.put("MIFARE Total Size", size + " bytes" + (size < 1024 ? "" : " (" + size / 1024 + " KB)"));
        } else if (tech.equals(MifareUltralight.class.getName())) {
            // Any Ultralight type other than C is named plain "MIFARE Ultralight".
            boolean ultralightC = MifareUltralight.get(tag).getType() == MifareUltralight.TYPE_ULTRALIGHT_C;
            model.mifareType = ultralightC ? "MIFARE Ultralight C" : "MIFARE Ultralight";
            model.techDetails.put("MIFARE Type", model.mifareType);
        } else if (tech.equals(Ndef.class.getName())) {
            Ndef ndef = Ndef.get(tag);
            // Set before any other Ndef call, so it stays true even if a later call throws.
            model.hasNdef = true;
            model.isWritable = ndef.isWritable();
            model.canMakeReadOnly = ndef.canMakeReadOnly();
            model.ndefMaxSize = ndef.getMaxSize();
            model.ndefType = ndef.getType();
            // The message cached when the tag was found. A blank tag gives null, which leaves
            // records empty and ndefCurrentSize unchanged.
            NdefMessage message = ndef.getCachedNdefMessage();
            if (message != null) {
                model.ndefCurrentSize = message.getByteArrayLength();
                for (NdefRecord record : message.getRecords()) {
                    model.records.add(parseRecord(record));
                }
            }
        }
    }

    public static NdefRecordModel parseRecord(NdefRecord record) {
        NdefRecordModel rec = new NdefRecordModel();
        short tnf = record.getTnf();
        rec.tnf = tnf;
        // TNF 1 gives "NFC Forum Well-Known (0x01)".
        rec.tnfName = String.format("%s (0x%02X)", TNF_NAMES[tnf], tnf);
        // The type and id bytes are decoded as UTF-8, so empty arrays give "".
        rec.typeString = new String(record.getType(), StandardCharsets.UTF_8);
        rec.idString = new String(record.getId(), StandardCharsets.UTF_8);
        rec.payload = record.getPayload();
        byte[] payload = rec.payload;
        // The MIME type, or null for a record that has none. The comparisons below call equals on
        // the constant, so a null value only fails to match.
        String mime = record.toMimeType();
        Uri uri = tnf == NdefRecord.TNF_ABSOLUTE_URI || (tnf == NdefRecord.TNF_WELL_KNOWN && rec.typeString.equals("U"))
                ? record.toUri() : null;

        // The branches are tried in order and the first match decides the category.
        if (uri != null) {
            rec.category = "URI";
            rec.title = "Web Link";
            rec.summary = uri.toString();
            rec.actionUri = rec.summary;
            rec.details.put("Destination URI", rec.summary);
        } else if (tnf == NdefRecord.TNF_WELL_KNOWN && rec.typeString.equals("T")) {
            // Status byte: the top bit set means UTF-16, the low six bits give the language code length
            boolean utf16 = (payload[0] & 0x80) != 0;
            // For example, status 0x82 means UTF-16 and a two-byte language code, so "de" is in
            // bytes 1 and 2 and the text starts at byte 3.
            int languageLength = payload[0] & 0x3F;
            rec.category = "TEXT";
            rec.title = "Text Note";
            // The text is everything after the status byte and the language code, decoded in the
            // charset the status byte names.
            rec.summary = new String(payload, 1 + languageLength, payload.length - 1 - languageLength,
                    utf16 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
            rec.details.put("Language", new String(payload, 1, languageLength, StandardCharsets.US_ASCII));
            rec.details.put("Encoding", utf16 ? "UTF-16" : "UTF-8");
        } else if ("text/vcard".equals(mime) || "text/x-vcard".equals(mime)) {
            // The whole payload is decoded as UTF-8 and kept as the summary.
            String vcard = new String(payload, StandardCharsets.UTF_8);
            String name = vcardValue(vcard, "FN");
            rec.category = "VCARD";
            // An empty or missing FN falls back to "Contact Card".
            rec.title = name.isEmpty() ? "Contact Card" : name;
            rec.summary = vcard;
            // The TEL value is used as found. Without a TEL line the result is just "tel:".
            rec.actionUri = "tel:" + vcardValue(vcard, "TEL");
        } else if ("application/vnd.wfa.wsc".equals(mime)) {
            // The SSID becomes the title, or "" if none is found.
            String ssid = wifiSsid(payload);
            rec.category = "WIFI";
            rec.title = ssid;
            rec.details.put("SSID (Network)", ssid);
        } else if (tnf == NdefRecord.TNF_EXTERNAL_TYPE && rec.typeString.equals("android.com:pkg")) {
            String packageName = new String(payload, StandardCharsets.UTF_8);
            rec.category = "AAR";
            rec.title = "Android App Record (AAR)";
            rec.summary = packageName;
            rec.actionUri = "market://details?id=" + packageName;
            rec.details.put("Package Name", packageName);
        } else {
            // A record that matches no branch is labelled by its TNF alone, and its title stays
            // null.
            rec.category = tnf == NdefRecord.TNF_MIME_MEDIA ? "MIME"
                    : tnf == NdefRecord.TNF_EXTERNAL_TYPE ? "EXTERNAL" : "UNKNOWN";
            // For example, the payload 'o' 'k' 0 gives "ok.".
            rec.summary = rec.getPayloadAscii();
        }
        return rec;
    }

    // The text after the first "KEY:" up to the end of its line, trimmed, or "" without one
    static String vcardValue(String vcard, String key) {
        // indexOf finds the first "KEY:" anywhere in the text. The split at CR or LF then cuts
        // "FN:Ann Lee\r\n..." down to "Ann Lee".
        int start = vcard.indexOf(key + ":");
        return start < 0 ? "" : vcard.substring(start + key.length() + 1).split("[\\r\\n]")[0].trim();
    }

    // Wi-Fi Simple Config attributes are 2-byte type, 2-byte length and value; the SSID sits in a credential
    private static String wifiSsid(byte[] payload) {
        int i = 0;
        // Stops once fewer than the four header bytes remain.
        while (i + 4 <= payload.length) {
            // Type and length are each two bytes, read big-endian.
            int type = (payload[i] & 0xFF) << 8 | payload[i + 1] & 0xFF;
            int length = (payload[i + 2] & 0xFF) << 8 | payload[i + 3] & 0xFF;
            if (type == WSC_SSID) {
                // The length is capped at the bytes left, so a value declared longer than the
                // payload is read only up to the end.
                return new String(payload, i + 4, Math.min(length, payload.length - i - 4), StandardCharsets.UTF_8);
            }
            // For a credential only its header is skipped, so the loop steps into the attributes
            // it contains. Any other attribute is skipped whole. In the test bytes, the credential
            // at 0 steps to 4, a one-byte attribute there steps to 9, and the SSID at 9 gives
            // "HQ".
            i += type == WSC_CREDENTIAL ? 4 : 4 + length;
        }
        return "";
    }

    // Uppercase two-digit hex of each byte, joined by the separator: "04:A2:1F" with ":"
    public static String bytesToHex(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        // An empty array gives "".
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(separator);
            // Masking with 0xFF prints byte 0x80 as "80" instead of a sign-extended negative
            // value.
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
}
