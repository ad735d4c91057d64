/*
 * Robolectric tests that drive MainActivity through its own views. They find views by the start of
 * their text, press buttons, pick items from the sample dialog and deliver NFC intents. They then
 * check what ScanHistoryManager holds, what the report shows and what the shadow speech engine
 * last spoke. The NFC adapter is shadowed so it can exist and be on or off. The speech engine is
 * made ready by calling its init listener directly, so each test decides when a waiting readout is
 * spoken. The helpers depend on the screen layout: the history list is the last child, and the
 * custom-tag inputs sit just above Create Tag.
 */
package com.ixledor.generatedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.ixledor.app_wsnfcreader1788295672406.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Searches depth-first and returns the first TextView, buttons included, whose text starts
     * with the prefix, or null if none does.
     */
    private static TextView find(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        // The instanceof check in the condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView find(Activity activity, String prefix) {
        return find(activity.getWindow().getDecorView(), prefix);
    }

    /**
     * Makes the speech engine ready right after launch, so later scans are spoken immediately
     * instead of waiting.
     */
    private static Activity launch() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        speechEngineIsReady();
        return activity;
    }

    private static ViewGroup historyRows(Activity activity) {
        // The History label's parent is the screen layout, and the history list is the last view
        // added to it.
        ViewGroup screen = (ViewGroup) find(activity, "History").getParent();
        return (ViewGroup) screen.getChildAt(screen.getChildCount() - 1);
    }

    private static void speechEngineIsReady() {
        // Calling the listener with SUCCESS runs MainActivity's callback, which sets speechReady
        // and speaks any waiting readout.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private static String spoken() {
        // Null until the newest activity's engine speaks, because each activity creates its own
        // TextToSpeech.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static List<NfcTagModel> history() {
        return ScanHistoryManager.getHistory(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets both the NFC system feature and the shadow's hardware flag before asking for the
     * adapter. setEnabled then controls what isEnabled returns in onResume.
     */
    private static NfcAdapter nfcAdapter(boolean enabled) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(enabled);
        return adapter;
    }

    @Test
    public void withoutAnNfcReaderTheStatusSaysSo() {
        // Without a call to nfcAdapter, the activity gets no adapter and shows the no-reader text.
        assertTrue(find(Robolectric.setupActivity(MainActivity.class), "This device has no NFC reader") != null);
    }

    @Test
    public void statusTellsWhetherNfcIsOnAndDispatchFollowsTheLifecycle() {
        NfcAdapter adapter = nfcAdapter(false);
        Activity activity = launch();
        assertTrue(find(activity, "NFC is turned off") != null);

        shadowOf(adapter).setEnabled(true);
        // A new activity is built because the status text is only set in onResume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(find(controller.get(), activity.getString(R.string.display_text)) != null);
        // Dispatch is enabled in onResume for this activity, and onPause below disables it.
        assertSame(controller.get(), shadowOf(adapter).getEnabledActivity());
        controller.pause();
        assertSame(controller.get(), shadowOf(adapter).getDisabledActivity());
    }

    @Test
    public void aDiscoveredTagIsReadSavedShownAndSpoken() {
        nfcAdapter(true);
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG,
                NfcParserTest.ndefTag(new NdefMessage(NdefRecord.createUri("https://example.org/x"))));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        speechEngineIsReady();
        // newIntent goes through onNewIntent, the path a tag takes while the activity is on top.
        controller.newIntent(intent);

        NfcTagModel saved = history().get(0);
        // The UID that ndefTag builds.
        assertEquals("04:A2:1F:6B:12:34:80", saved.uidHex);
        assertEquals("Physical NFC", saved.scanSource);
        assertTrue(find(controller.get(), "=== NFC CARD").getText().toString()
                .contains("UID (Hex): 04:A2:1F:6B:12:34:80\n"));
        assertEquals(saved.getSpokenReadout(), spoken());
        // A row's first line is the scan title, and the date follows the line break.
        assertEquals("Web Link", ((TextView) historyRows(controller.get()).getChildAt(0)).getText().toString().split("\n")[0]);

        // The tag in the starting intent is read once, spoken when the speech engine is ready, and
        // not read again when the activity is recreated
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The engine is not ready yet, so the starting tag's readout is only stored in
        // pendingReadout.
        assertNull(spoken());
        speechEngineIsReady();
        assertTrue(spoken().startsWith("NFC Card detected. UID: 04 A2 1F 6B 12 34 80."));
        // Recreation passes saved state, so onCreate skips readTag, and the new engine has nothing
        // waiting to speak.
        controller.recreate();
        speechEngineIsReady();
        assertNull(spoken());
        controller.destroy();
        // onDestroy shuts the engine down.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void aSampleTagPickedFromTheListIsSavedShownAndSpoken() {
        Activity activity = launch();
        find(activity, "Sample Tags").performClick();
        // Item 1 is the second sample in TagSimulator's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertEquals("Guest_NimbusHQ_5G", history().get(0).getTagTitle());
        assertTrue(find(activity, "=== NFC CARD").getText().toString().contains("UID (Hex): 1E:44:A2:89\n"));
        assertTrue(spoken().contains("Wi-Fi configuration: Guest_NimbusHQ_5G. "));
        // Launching saved nothing, so the chosen sample is the only row.
        assertEquals(1, historyRows(activity).getChildCount());
    }

    @Test
    public void aCustomTagIsCreatedAndItsLinkOpens() {
        Activity activity = launch();
        TextView create = find(activity, "Create Tag");
        ViewGroup screen = (ViewGroup) create.getParent();
        // The spinner, payload and title fields sit at at-3, at-2 and at-1, the order in which
        // onCreate adds them. Spinner position 1 is VCARD.
        int at = screen.indexOfChild(create);
        ((Spinner) screen.getChildAt(at - 3)).setSelection(1);
        ((EditText) screen.getChildAt(at - 2)).setText("BEGIN:VCARD\r\nTEL:+1555\r\nEND:VCARD");
        ((EditText) screen.getChildAt(at - 1)).setText("Ann");
        create.performClick();

        NfcTagModel saved = history().get(0);
        assertEquals("Simulated Tag", saved.scanSource);
        assertEquals("VCARD", saved.records.get(0).category);
        // The custom title replaces the vCard's own name as the tag title.
        assertEquals("Ann", saved.getTagTitle());
        assertTrue(spoken().contains("Contact: Ann. "));
        assertTrue(find(activity, "=== NFC CARD").getText().toString().contains("Category: VCARD\n"));

        // The button label is "Open " followed by the record's actionUri.
        find(activity, "Open tel:+1555").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("tel:+1555", opened.getDataString());
    }

    @Test
    public void aHistoryRowShowsItsScanWithoutSavingOrSpeakingIt() {
        // Sample 4 is the MIFARE Classic 1K tag, as the row text below shows.
        NfcTagModel sample = TagSimulator.getSampleTags().get(4);
        ScanHistoryManager.saveScan(RuntimeEnvironment.getApplication(), sample);
        Activity activity = launch();
        TextView row = (TextView) historyRows(activity).getChildAt(0);
        assertEquals("MIFARE Classic 1K Tag\n" + sample.getFormattedDate(), row.getText().toString());

        row.performClick();
        assertEquals(sample.toDetailedText(), find(activity, "=== NFC CARD").getText().toString());
        // A row click only shows the scan, so nothing is spoken.
        assertNull(spoken());
        // Nothing is saved again, so the history still holds one scan.
        assertEquals(1, history().size());
    }

    @Test
    public void deleteRemovesTheShownScanAndClearRemovesAll() {
        Activity activity = launch();
        find(activity, "Sample Tags").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        find(activity, "Sample Tags").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(2, historyRows(activity).getChildCount());

        // Deletes the scan on show, which is the last one picked (sample 3), and leaves sample 0.
        find(activity, "Delete").performClick();
        assertEquals("Riley Morgan", history().get(0).getTagTitle());
        assertEquals(1, historyRows(activity).getChildCount());
        // The report text is emptied, so no view starts with the report header.
        assertNull(find(activity, "=== NFC CARD"));

        find(activity, "Clear History").performClick();
        assertTrue(history().isEmpty());
        // The history list is rebuilt from the now-empty storage.
        assertEquals(0, historyRows(activity).getChildCount());
    }
}
