/*
 * Builds the app's single screen in code and routes every scan through onNewScan, whether it comes
 * from an NFC tag or from the simulator. A tag arrives either in the starting intent, read in
 * onCreate, or in onNewIntent while the activity is on top. Foreground dispatch is turned on in
 * onResume and off in onPause, and both steps are skipped on a device without NFC. The speech
 * engine starts asynchronously, so a readout made before its init callback waits in
 * pendingReadout. The history list is rebuilt from ScanHistoryManager after every save, delete or
 * clear.
 */
package com.ixledor.generatedapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixledor.app_wsnfcreader1788295672406.R;

import java.util.List;

/**
 * The app's one screen, built in code: NFC status, the tag simulator, the report of the shown scan
 * and the scan history. Every new scan is saved, shown and spoken.
 */
public class MainActivity extends Activity {

    /**
     * The order fixes the spinner positions: 0 is URI, 1 is VCARD and 2 is TEXT. The selected
     * string goes unchanged to TagSimulator.createCustomTag.
     */
    private static final String[] CUSTOM_TAG_TYPES = {"URI", "VCARD", "TEXT"};

    /**
     * Null on a device without NFC hardware, which is why onResume and onPause check it before
     * using dispatch.
     */
    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;
    private TextToSpeech textToSpeech;
    /**
     * Set only by the init callback. Until that callback reports SUCCESS, onNewScan stores the
     * readout instead of speaking it.
     */
    private boolean speechReady;
    // A readout that came before the speech engine was ready, such as the starting intent's tag
    private String pendingReadout;

    private TextView statusText;
    private Spinner customTypeSpinner;
    private EditText customPayloadInput;
    private EditText customTitleInput;
    private TextView reportText;
    private LinearLayout reportActions;
    private LinearLayout historyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP delivers a tag found while this activity is on top to onNewIntent instead of
        // starting a new instance. FLAG_MUTABLE lets the system add the tag extras to the intent.
        nfcPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        // The callback can run after onCreate has already read a starting tag, so a readout
        // waiting in pendingReadout is spoken here.
        textToSpeech = new TextToSpeech(this, status -> {
            speechReady = status == TextToSpeech.SUCCESS;
            if (speechReady && pendingReadout != null) {
                textToSpeech.speak(pendingReadout, TextToSpeech.QUEUE_FLUSH, null, null);
            }
        });

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        // This text is replaced in onResume by the NFC state or by the no-reader notice.
        statusText = addText(screen, getString(R.string.display_text));

        addButton(screen, "Sample Tags", v -> showSampleTags());

        customTypeSpinner = new Spinner(this);
        customTypeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, CUSTOM_TAG_TYPES));
        screen.addView(customTypeSpinner);
        customPayloadInput = addInput(screen, "Payload (URL, vCard or text)");
        customTitleInput = addInput(screen, "Title (optional)");
        // The payload and title are read when the button is clicked, so empty fields reach
        // createCustomTag as empty strings.
        addButton(screen, "Create Tag", v -> onNewScan(TagSimulator.createCustomTag(
                (String) customTypeSpinner.getSelectedItem(),
                customPayloadInput.getText().toString(), customTitleInput.getText().toString())));

        reportText = addText(screen, "");
        // Holds the Open and Delete buttons of the shown scan. showScan clears it before adding
        // them, so buttons from earlier scans never pile up.
        reportActions = new LinearLayout(this);
        reportActions.setOrientation(LinearLayout.VERTICAL);
        screen.addView(reportActions);

        addText(screen, "History");
        addButton(screen, "Clear History", v -> {
            ScanHistoryManager.clearHistory(this);
            showHistory();
        });
        // Added last to the screen, so it sits after the History label and the Clear History
        // button.
        historyList = new LinearLayout(this);
        historyList.setOrientation(LinearLayout.VERTICAL);
        screen.addView(historyList);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(screen);
        setContentView(scrollView);

        // Saved scans are listed before the starting intent's tag, if any, is read and added.
        showHistory();
        // A recreated activity has already read the tag that started it
        if (savedInstanceState == null) {
            readTag(getIntent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The method returns before dispatch is enabled, so sample and custom tags are the only
        // scans.
        if (nfcAdapter == null) {
            statusText.setText("This device has no NFC reader. Sample and custom tags still work.");
            return;
        }
        statusText.setText(nfcAdapter.isEnabled() ? getString(R.string.display_text)
                : "NFC is turned off. Turn it on in the system settings to read tags.");
        // Null filters and tech lists ask for every tag while this activity is in the foreground.
        // The matching disable is in onPause.
        nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the latest tag intent instead of the one that started
        // the activity.
        setIntent(intent);
        readTag(intent);
    }

    @Override
    protected void onDestroy() {
        textToSpeech.shutdown();
        super.onDestroy();
    }

    private void readTag(Intent intent) {
        // An intent without a tag extra, such as a plain launch, gives null and is ignored.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            onNewScan(NfcParser.parseTag(tag));
        }
    }

    private void showSampleTags() {
        List<NfcTagModel> samples = TagSimulator.getSampleTags();
        String[] titles = new String[samples.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = samples.get(i).getTagTitle();
        }
        // The which index selects the same sample as its title, because titles was filled from
        // samples in the same order.
        new AlertDialog.Builder(this)
                .setTitle("Sample Tags")
                .setItems(titles, (dialog, which) -> onNewScan(samples.get(which)))
                .show();
    }

    // Every new scan, read or simulated, is saved, shown and spoken
    private void onNewScan(NfcTagModel scan) {
        ScanHistoryManager.saveScan(this, scan);
        showScan(scan);
        if (speechReady) {
            // QUEUE_FLUSH cuts off any readout still playing, so only the newest scan is heard.
            // The scan id serves as the utterance id.
            textToSpeech.speak(scan.getSpokenReadout(), TextToSpeech.QUEUE_FLUSH, null, scan.id);
        } else {
            pendingReadout = scan.getSpokenReadout();
        }
        showHistory();
    }

    private void showScan(NfcTagModel scan) {
        reportText.setText(scan.toDetailedText());
        reportActions.removeAllViews();
        // Only records with a non-empty actionUri get an Open button, for example "tel:+1555" for
        // a vCard or a market link for an app record.
        for (NdefRecordModel record : scan.records) {
            if (!TextUtils.isEmpty(record.actionUri)) {
                addButton(reportActions, "Open " + record.actionUri,
                        v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(record.actionUri))));
            }
        }
        // Deletion is by scan.id, so the button also works for a scan that was opened from the
        // history list.
        addButton(reportActions, "Delete", v -> {
            ScanHistoryManager.deleteScan(this, scan.id);
            reportText.setText("");
            reportActions.removeAllViews();
            showHistory();
        });
    }

    private void showHistory() {
        historyList.removeAllViews();
        // Clicking a row calls only showScan, so the scan is shown again without being saved or
        // spoken.
        for (NfcTagModel scan : ScanHistoryManager.getHistory(this)) {
            TextView row = addText(historyList, scan.getTagTitle() + "\n" + scan.getFormattedDate());
            row.setOnClickListener(v -> showScan(scan));
        }
    }

    private TextView addText(LinearLayout parent, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        parent.addView(view);
        return view;
    }

    private void addButton(LinearLayout parent, String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    private EditText addInput(LinearLayout parent, String hint) {
        EditText input = new EditText(this);
        input.setHint(hint);
        parent.addView(input);
        return input;
    }
}
