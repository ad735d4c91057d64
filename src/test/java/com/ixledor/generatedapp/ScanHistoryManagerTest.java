/*
 * Uses Robolectric to run ScanHistoryManager against a real application Context. The tests cover
 * saving and reading back newest first, merging quick repeat scans of one UID, capping the history
 * at fifty and deleting or clearing. The counts asserted here hold only if each test begins with
 * an empty history.
 */
package com.ixledor.generatedapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanHistoryManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a minimal scan with only a UID and a timestamp. Other fields keep their defaults, and
     * the id checks rely on each new model having its own id.
     */
    private static NfcTagModel scan(String uid, long timestamp) {
        NfcTagModel scan = new NfcTagModel();
        scan.uidHex = uid;
        scan.timestamp = timestamp;
        return scan;
    }

    @Test
    public void savedScansReadBackNewestFirstWithTheirRecords() {
        NfcTagModel first = TagSimulator.getSampleTags().get(0);
        NfcTagModel second = TagSimulator.getSampleTags().get(4);
        ScanHistoryManager.saveScan(context, first);
        ScanHistoryManager.saveScan(context, second);

        List<NfcTagModel> history = ScanHistoryManager.getHistory(context);
        assertEquals(2, history.size());
        // The scan saved last comes back at index 0.
        assertEquals(second.id, history.get(0).id);
        assertEquals(second.toDetailedText(), history.get(0).toDetailedText());
        NfcTagModel read = history.get(1);
        assertEquals(first.id, read.id);
        assertEquals(first.toDetailedText(), read.toDetailedText());
        assertEquals(first.getSpokenReadout(), read.getSpokenReadout());
        // The URI record's payload bytes, action URI and details map all have to survive the save
        // and reload.
        NdefRecordModel rec = read.records.get(1);
        assertArrayEquals(first.records.get(1).payload, rec.payload);
        assertEquals("https://nimbus-automata.example/team/riley", rec.actionUri);
        assertEquals("https://", rec.details.get("Protocol"));
    }

    /**
     * 12999 minus 10000 is 2999 ms, inside the window, so the second save replaces the first and
     * keeps the newer id. 15999 minus 12999 is exactly 3000 ms, which is not inside the window,
     * and 04:02 is a different UID, so both are added, giving three.
     */
    @Test
    public void aRepeatedUidWithinThreeSecondsReplacesTheNewestScan() {
        ScanHistoryManager.saveScan(context, scan("04:01", 10000));
        NfcTagModel again = scan("04:01", 12999);
        ScanHistoryManager.saveScan(context, again);
        List<NfcTagModel> history = ScanHistoryManager.getHistory(context);
        assertEquals(1, history.size());
        assertEquals(again.id, history.get(0).id);

        ScanHistoryManager.saveScan(context, scan("04:01", 15999));
        ScanHistoryManager.saveScan(context, scan("04:02", 16000));
        assertEquals(3, ScanHistoryManager.getHistory(context).size());
    }

    @Test
    public void historyKeepsTheNewestFifty() {
        // The UIDs all differ, so the repeat-scan rule never merges entries. After 52 saves the
        // two oldest, "UID 0" and "UID 1", have been dropped.
        for (int i = 0; i < 52; i++) {
            ScanHistoryManager.saveScan(context, scan("UID " + i, i));
        }
        List<NfcTagModel> history = ScanHistoryManager.getHistory(context);
        assertEquals(50, history.size());
        assertEquals("UID 51", history.get(0).uidHex);
        assertEquals("UID 2", history.get(49).uidHex);
    }

    @Test
    public void deleteRemovesOneScanAndClearRemovesAll() {
        NfcTagModel kept = scan("A", 0);
        NfcTagModel deleted = scan("B", 10000);
        ScanHistoryManager.saveScan(context, kept);
        ScanHistoryManager.saveScan(context, deleted);

        // The scan is removed by its id, leaving only the other entry.
        ScanHistoryManager.deleteScan(context, deleted.id);
        List<NfcTagModel> history = ScanHistoryManager.getHistory(context);
        assertEquals(1, history.size());
        assertEquals(kept.id, history.get(0).id);

        ScanHistoryManager.clearHistory(context);
        assertTrue(ScanHistoryManager.getHistory(context).isEmpty());
    }
}
