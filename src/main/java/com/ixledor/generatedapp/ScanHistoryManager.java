/*
 * Keeps a newest-first history of up to 50 scans as one JSON array string under a single key in
 * app-private SharedPreferences. Each public method is synchronized on the class. Apart from
 * clearHistory, each one reads the whole list through getHistory, changes it in memory and writes
 * all of it back through saveList, so one caller's read and write never interleave with another's.
 * toJson and fromJson map a scan to and from a JSON object. Errors are swallowed rather than
 * reported.
 */
package com.ixledor.generatedapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ScanHistoryManager {

    private static final String PREF_NAME = "nfc_reader_history";
    private static final String KEY_SCANS = "saved_scans";
    /**
     * Cap on stored scans; saveScan drops the oldest entries beyond it.
     */
    private static final int MAX_HISTORY = 50;

    private ScanHistoryManager() {
    }

    // Save scan to local history
    public static synchronized void saveScan(Context context, NfcTagModel scan) {
        // A null argument means nothing is saved.
        if (context == null || scan == null) return;
        List<NfcTagModel> scans = getHistory(context);
        
        // Prevent duplicate scans on rapid sequential readings (within 3 seconds)
        if (!scans.isEmpty() && scans.get(0).uidHex.equals(scan.uidHex) && (scan.timestamp - scans.get(0).timestamp) < 3000) {
            // Replace the most recent with the updated read
            scans.set(0, scan);
        } else {
            // The new scan goes to the front unless the newest stored scan has the same uidHex and
            // is less than 3000 ms older, in which case it replaced that entry above. For example,
            // a stored scan at 10000 ms and a new one at 12500 ms give a 2500 ms gap and a
            // replace; at 13000 ms the gap is 3000 and a new entry is added. Two empty UIDs also
            // match, and a negative gap counts as under 3000.
            scans.add(0, scan);
        }
        // Entries are removed from the end, where the oldest scans are, until at most 50 remain;
        // the loop also trims a stored list that is already longer than the cap.
        while (scans.size() > MAX_HISTORY) {
            scans.remove(scans.size() - 1);
        }
        saveList(context, scans);
    }

    public static synchronized List<NfcTagModel> getHistory(Context context) {
        List<NfcTagModel> scans = new ArrayList<>();
        // Each call returns a new mutable list, which is empty when the context is null or nothing
        // is stored.
        if (context == null) return scans;
        
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_SCANS, null);
        if (json == null || json.isEmpty()) return scans;
        
        // If the stored text is not a JSON array, the result is empty. If an element is not an
        // object, the loop stops there and keeps the scans read before it. When fromJson returns
        // null, only that entry is skipped.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                NfcTagModel scan = fromJson(array.getJSONObject(i));
                if (scan != null) {
                    scans.add(scan);
                }
            }
        } catch (Exception e) {
            // Keep silent
        }
        return scans;
    }

    public static synchronized void deleteScan(Context context, String id) {
        if (context == null || id == null) return;
        List<NfcTagModel> scans = getHistory(context);
        // Only the first scan with a matching id is removed; the list is written back even when no
        // id matched.
        for (int i = 0; i < scans.size(); i++) {
            if (id.equals(scans.get(i).id)) {
                scans.remove(i);
                break;
            }
        }
        saveList(context, scans);
    }

    public static synchronized void clearHistory(Context context) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Once the key is removed, later getHistory calls return an empty list.
        prefs.edit().remove(KEY_SCANS).apply();
    }

    /**
     * It is called only from the synchronized methods above, which supply its locking; apply()
     * updates the in-memory preferences at once and writes to disk in the background.
     */
    private static void saveList(Context context, List<NfcTagModel> scans) {
        try {
            JSONArray array = new JSONArray();
            for (NfcTagModel scan : scans) {
                array.put(toJson(scan));
            }
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            prefs.edit().putString(KEY_SCANS, array.toString()).apply();
        } catch (Exception e) {
            // Keep silent
        }
    }

    /**
     * Android's JSONObject.put removes the key when given a null value, so null record fields are
     * left out and fromJson reads them back as empty strings. If a put throws, the partly filled
     * object is still returned and saved.
     */
    private static JSONObject toJson(NfcTagModel scan) {
        JSONObject obj = new JSONObject();
        try {
            // Fields not put here, such as cardTypeName, smartCardApplet, smartCardAid,
            // historicalBytesHex, memoryPages and rawMemoryDump, come back at their NfcTagModel
            // defaults after a reload.
            obj.put("id", scan.id);
            obj.put("uidHex", scan.uidHex);
            obj.put("uidDecimal", scan.uidDecimal);
            obj.put("uidReversedHex", scan.uidReversedHex);
            obj.put("uidByteLength", scan.uidByteLength);
            obj.put("timestamp", scan.timestamp);
            obj.put("scanSource", scan.scanSource);
            
            obj.put("hasNdef", scan.hasNdef);
            obj.put("isWritable", scan.isWritable);
            obj.put("canMakeReadOnly", scan.canMakeReadOnly);
            obj.put("ndefMaxSize", scan.ndefMaxSize);
            obj.put("ndefCurrentSize", scan.ndefCurrentSize);
            obj.put("ndefType", scan.ndefType);
            
            obj.put("mifareType", scan.mifareType);
            obj.put("mifareSectors", scan.mifareSectors);
            obj.put("mifareBlocks", scan.mifareBlocks);
            obj.put("mifareSize", scan.mifareSize);
            obj.put("atqa", scan.atqa);
            obj.put("sak", scan.sak);
            
            JSONArray techArray = new JSONArray();
            for (String t : scan.techList) techArray.put(t);
            obj.put("techList", techArray);
            
            JSONObject paramsObj = new JSONObject();
            for (String key : scan.techDetails.keySet()) {
                paramsObj.put(key, scan.techDetails.get(key));
            }
            obj.put("techDetails", paramsObj);
            
            JSONArray recordsArray = new JSONArray();
            for (NdefRecordModel rec : scan.records) {
                JSONObject rObj = new JSONObject();
                rObj.put("tnf", rec.tnf);
                rObj.put("tnfName", rec.tnfName);
                rObj.put("typeString", rec.typeString);
                rObj.put("idString", rec.idString);
                rObj.put("title", rec.title);
                rObj.put("summary", rec.summary);
                rObj.put("category", rec.category);
                rObj.put("actionUri", rec.actionUri);
                // Payload keys are written only for a non-null payload; fromJson rebuilds the
                // bytes from payloadHex and ignores payloadAscii.
                if (rec.payload != null) {
                    rObj.put("payloadHex", rec.getPayloadHex());
                    rObj.put("payloadAscii", rec.getPayloadAscii());
                }
                
                JSONObject detObj = new JSONObject();
                for (String key : rec.details.keySet()) {
                    detObj.put(key, rec.details.get(key));
                }
                rObj.put("details", detObj);
                recordsArray.put(rObj);
            }
            obj.put("records", recordsArray);
        } catch (Exception e) {
            // Keep silent
        }
        return obj;
    }

    private static NfcTagModel fromJson(JSONObject obj) {
        NfcTagModel scan = null;
        try {
            // The constructor's fresh id and time are replaced by the stored values; a missing id
            // becomes scan_ followed by the current milliseconds.
            scan = new NfcTagModel();
            scan.id = obj.optString("id", "scan_" + System.currentTimeMillis());
            scan.uidHex = obj.optString("uidHex", "");
            scan.uidDecimal = obj.optString("uidDecimal", "");
            scan.uidReversedHex = obj.optString("uidReversedHex", "");
            scan.uidByteLength = obj.optInt("uidByteLength", 0);
            scan.timestamp = obj.optLong("timestamp", System.currentTimeMillis());
            scan.scanSource = obj.optString("scanSource", "NFC");
            
            scan.hasNdef = obj.optBoolean("hasNdef", false);
            scan.isWritable = obj.optBoolean("isWritable", false);
            scan.canMakeReadOnly = obj.optBoolean("canMakeReadOnly", false);
            scan.ndefMaxSize = obj.optInt("ndefMaxSize", 0);
            scan.ndefCurrentSize = obj.optInt("ndefCurrentSize", 0);
            scan.ndefType = obj.optString("ndefType", "");
            
            scan.mifareType = obj.optString("mifareType", "");
            scan.mifareSectors = obj.optInt("mifareSectors", 0);
            scan.mifareBlocks = obj.optInt("mifareBlocks", 0);
            scan.mifareSize = obj.optInt("mifareSize", 0);
            scan.atqa = obj.optString("atqa", "");
            scan.sak = obj.optString("sak", "");
            
            JSONArray techArray = obj.optJSONArray("techList");
            if (techArray != null) {
                for (int i = 0; i < techArray.length(); i++) {
                    scan.techList.add(techArray.getString(i));
                }
            }
            
            JSONObject paramsObj = obj.optJSONObject("techDetails");
            if (paramsObj != null) {
                Iterator<String> keys = paramsObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    scan.techDetails.put(key, paramsObj.optString(key));
                }
            }
            
            JSONArray recordsArray = obj.optJSONArray("records");
            if (recordsArray != null) {
                for (int i = 0; i < recordsArray.length(); i++) {
                    JSONObject rObj = recordsArray.getJSONObject(i);
                    NdefRecordModel rec = new NdefRecordModel();
                    rec.tnf = (short) rObj.optInt("tnf", 0);
                    rec.tnfName = rObj.optString("tnfName", "");
                    rec.typeString = rObj.optString("typeString", "");
                    rec.idString = rObj.optString("idString", "");
                    rec.title = rObj.optString("title", "");
                    rec.summary = rObj.optString("summary", "");
                    rec.category = rObj.optString("category", "");
                    rec.actionUri = rObj.optString("actionUri", "");
                    
                    String payloadHex = rObj.optString("payloadHex", "");
                    // A missing payloadHex, or one equal to "(Empty)", leaves payload unset.
                    if (!payloadHex.isEmpty() && !payloadHex.equals("(Empty)")) {
                        // Tokens are split on single spaces, parsed as base 16 and then narrowed
                        // to a byte, so FF gives 255 and then -1; a token that fails to parse
                        // leaves a 0 byte in its place.
                        String[] parts = payloadHex.split(" ");
                        byte[] bytes = new byte[parts.length];
                        for (int j = 0; j < parts.length; j++) {
                            try {
                                bytes[j] = (byte) Integer.parseInt(parts[j], 16);
                            } catch (Exception ignored) {}
                        }
                        rec.payload = bytes;
                    }
                    
                    JSONObject detObj = rObj.optJSONObject("details");
                    if (detObj != null) {
                        Iterator<String> keys = detObj.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            rec.details.put(key, detObj.optString(key));
                        }
                    }
                    scan.records.add(rec);
                }
            }
        } catch (Exception e) {
            // Malformed entries are skipped
            scan = null;
        }
        return scan;
    }
}
