/*
 * Tests FeedbackActivity end to end against a local TicketServer that records each ticket's
 * fields, authorization header and attachments. setUp prepares the feedback controller as the app
 * does at start, points the ticket client at the server through a system property and writes one
 * log file for the logs archive. The tests cover a full send with type, contact, an image and
 * logs, each validation toast, a refused ticket, the storage permission detour before the picker,
 * a downloads document given by its path, the draft kept across a stop, and the refusal to open
 * before setup.
 */
package com.welvelix.feedback.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;

import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.logs.KeyValue;
import d.i.a.analytics.AnalyticsManager;
import app.logs.LogCollector;
import app.logs.LogDirManager;
import app.support.FreshdeskClient;
import standin.ticket.TicketServer;
import vpn.flatvpn.proxy.unblock.free.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackActivityTest {
    private static final String STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

    private Application app;
    /**
     * A new server is started for each test and stopped in tearDown; tests read its tickets list
     * and set its status.
     */
    private TicketServer server;

    /**
     * Sets the feedback controller up as the app's InitModule does at start: the log folder, the
     * feedback types, the product name, the ticket account and the diagnostics collector.
     */
    static void initFeedbackController(final Context context) {
        // The static instance is cleared before getInstance, so the manager configured below is
        // not one left over from an earlier test.
        LogDirManager.instance = null;
        LogDirManager manager = LogDirManager.getInstance(context);
        manager.listener = new LogDirManager.InitParamsCallback() {
            @Override
            public String getLogDirPath() {
                // This is the same folder that setUp fills, so the log written there ends up in
                // the archive as ".log/debug_log.txt".
                return new File(context.getExternalFilesDir(null), ".log").getAbsolutePath();
            }

            @Override
            public String getInfoFilePath() {
                return null;
            }

            @Override
            public List<KeyValue> getFeedbackTypeInfos() {
                // The order decides the option indexes: optionViews index 0 is "cannot_connect"
                // and index 1 is "other", and the key, not the label, ends the ticket subject.
                return Arrays.asList(new KeyValue("cannot_connect", "Cannot connect"), new KeyValue("other", "Other"));
            }

            @Override
            public String getProductName() {
                return "VPN";
            }

            @Override
            public LogDirManager.FreshDeskParameter getFreshDeskParameter() {
                return new LogDirManager.FreshDeskParameter("support", "YOUR_FRESHDESK_API_KEY", "YOUR_FRESHDESK_PRODUCT_ID");
            }

            @Override
            public LogCollector getDiagnosticsCollector() {
                return new LogCollector(context);
            }
        };
        // The activity refuses to open while this flag is false, as the last test shows.
        manager.ready = true;
        // as the app's start does
        AnalyticsManager.getInstance().application = (Application) context.getApplicationContext();
    }

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = new TicketServer();
        server.start();
        // The ticket client reads its base URL from this property; tearDown clears it so it does
        // not reach other tests.
        System.setProperty(FreshdeskClient.PROPERTY, server.getBaseUrl());
        initFeedbackController(app);
        File logDir = new File(app.getExternalFilesDir(null), ".log");
        logDir.mkdirs();
        // This gives the logs archive one known file whose entry name the send test looks for.
        try (FileOutputStream out = new FileOutputStream(new File(logDir, "debug_log.txt"))) {
            out.write("connect failed\n".getBytes());
        }
    }

    @After
    public void tearDown() {
        System.clearProperty(FreshdeskClient.PROPERTY);
        server.stop();
    }

    private FeedbackActivity open() {
        // setup() runs create, start and resume, so the fields and the options are laid out and
        // can be used at once.
        return Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    private static void fill(FeedbackActivity activity, String content, String contact) {
        activity.contentEditText.setText(content);
        activity.contactEditText.setText(contact);
    }

    private static View addTile(FeedbackActivity activity) {
        // The add tile is always the last child of attachmentsLayout, including after an image
        // tile has been inserted before it.
        View tile = activity.attachmentsLayout.getChildAt(activity.attachmentsLayout.getChildCount() - 1);
        return tile.findViewById(R.id.iv_attachment_image);
    }

    /** Runs the main looper until the send has come back to the screen. */
    private void awaitResult(FeedbackActivity activity) throws InterruptedException {
        // The loop runs at most 500 rounds of idle plus a 20 ms sleep, about ten seconds, and
        // stops at the first toast. The sleep gives work outside the main thread time to post its
        // answer. If no toast comes, the test fails on its next assertion.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void sendsTheFeedbackWithTypeContactImageAndLogsAsATicket() throws Exception {
        FeedbackActivity activity = open();
        assertEquals(View.VISIBLE, activity.feedbackTypeOptions.optionsContainer.getVisibility());
        // Index 1 picks "other", which must close the subject.
        activity.feedbackTypeOptions.optionViews.get(1).performClick();
        fill(activity, "The connection drops every few minutes.", "user@example.com");
        // Checked, so a zip of the log folder is attached as well.
        activity.uploadLogsCheckBox.setChecked(true);

        // pick one image through the picker
        shadowOf(app).grantPermissions(STORAGE);
        // With STORAGE already granted, the add tile opens the system picker directly instead of
        // the permission screen.
        addTile(activity).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File image = new File(app.getCacheDir(), "screen.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // These seven bytes are what the second attachment must carry, checked by length.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Two children means one image tile plus the add tile.
        assertEquals(2, activity.attachmentsLayout.getChildCount());

        activity.findViewById(R.id.btn_submit).performClick();
        awaitResult(activity);

        assertEquals(app.getString(R.string.toast_success_to_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(1, server.tickets.size());
        TicketServer.Ticket ticket = server.tickets.get(0);
        // The header is HTTP Basic with the API key from initFeedbackController as the user and
        // "X" as the password, Base64-encoded.
        assertEquals("Basic " + Base64.getEncoder().encodeToString("YOUR_FRESHDESK_API_KEY:X".getBytes()), ticket.authorization);
        assertEquals("YOUR_FRESHDESK_PRODUCT_ID", ticket.fields.get("product_id"));
        String subject = ticket.fields.get("subject");
        // The subject is built from bracketed parts: the product name, the version 2.0.9, a
        // yyyy/MM/dd-HH:mm:ss stamp and the chosen type key.
        assertTrue(subject, subject.matches("\\[VPN]\\[2\\.0\\.9]\\[\\d{4}/\\d\\d/\\d\\d-\\d\\d:\\d\\d:\\d\\d]\\[other]"));
        String description = ticket.fields.get("description");
        // The description is the user's text, two breaks, a separator line, then device details
        // starting with the model.
        assertTrue(description, description.startsWith("The connection drops every few minutes.<br/><br/>======================= <br/>Model: "));
        assertTrue(description, description.contains("<br/>Language: "));
        assertEquals("user@example.com", ticket.fields.get("email"));
        // An email contact fills both email and name, and phone stays absent.
        assertEquals("user@example.com", ticket.fields.get("name"));
        assertEquals("1", ticket.fields.get("priority"));
        // Priority 1 and status 2 are sent as fixed values.
        assertEquals("2", ticket.fields.get("status"));
        assertFalse(ticket.fields.containsKey("phone"));

        // The logs zip comes first and the picked image second.
        assertEquals(2, ticket.attachments.size());
        TicketServer.Attachment logs = ticket.attachments.get(0);
        assertEquals("attachments[]", logs.field);
        assertTrue(logs.fileName, logs.fileName.matches("logs_.*\\.zip"));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(logs.data))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.add(entry.getName());
            }
        }
        // The entries are relative to the external files folder: the log written in setUp plus the
        // device info file that the collector adds.
        assertTrue(entries.toString(), entries.contains(".log/debug_log.txt"));
        assertTrue(entries.toString(), entries.contains(".extra_info/device_info.log"));
        assertEquals("screen.png", ticket.attachments.get(1).fileName);
        assertEquals(7, ticket.attachments.get(1).data.length);
        // the archive is removed once sent
        File[] left = app.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".zip"));
        // Only the root of the external files folder is searched for leftover ".zip" files.
        assertEquals(0, left.length);
    }

    @Test
    public void refusesShortTextMissingOrBadContactAndNoTypeWithTheirToasts() {
        FeedbackActivity activity = open();
        View submit = activity.findViewById(R.id.btn_submit);

        // Trimmed, "  too short  " has 9 characters, below the minimum of 10 that the toast is
        // formatted with; untrimmed it would be 13 and pass, so the check must trim.
        fill(activity, "  too short  ", "user@example.com");
        // A type is chosen so that the length check is the one that fails.
        activity.feedbackTypeOptions.optionViews.get(0).performClick();
        submit.performClick();
        assertEquals(app.getString(R.string.toast_too_less_feedback_content, 10), ShadowToast.getTextOfLatestToast());

        fill(activity, "The connection drops every few minutes.", "");
        submit.performClick();
        assertEquals(app.getString(R.string.toast_empty_contact_method), ShadowToast.getTextOfLatestToast());

        fill(activity, "The connection drops every few minutes.", "not a contact");
        submit.performClick();
        // "not a contact" is neither an email nor a phone number, which gives a different toast
        // than an empty field.
        assertEquals(app.getString(R.string.toast_incorrect_contact_method), ShadowToast.getTextOfLatestToast());

        FeedbackActivity untyped = open();
        // This is a fresh screen where no type was ever chosen; the text and the phone contact are
        // valid, so only the type check can refuse.
        fill(untyped, "The connection drops every few minutes.", "+1 650 555 0100");
        untyped.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.toast_no_feedback_type_selected), ShadowToast.getTextOfLatestToast());

        // Work that a send might have posted is run before checking that no ticket reached the
        // server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.tickets.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRefusedTicketKeepsTheScreenOpenWithTheFailureToast() throws Exception {
        // The server still records the ticket but answers 500, which the activity must report as a
        // failure.
        server.status = 500;
        FeedbackActivity activity = open();
        activity.feedbackTypeOptions.optionViews.get(0).performClick();
        fill(activity, "The connection drops every few minutes.", "+1 650 555 0100");
        // Unchecked, so no archive is built and the ticket carries no attachment.
        activity.uploadLogsCheckBox.setChecked(false);
        activity.findViewById(R.id.btn_submit).performClick();
        awaitResult(activity);

        assertEquals(app.getString(R.string.toast_fail_to_feedback), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        TicketServer.Ticket ticket = server.tickets.get(0);
        assertTrue(ticket.fields.get("subject").endsWith("[cannot_connect]"));
        // A phone contact goes into phone, and email is left out.
        assertEquals("+1 650 555 0100", ticket.fields.get("phone"));
        assertFalse(ticket.fields.containsKey("email"));
        assertEquals(0, ticket.attachments.size());
    }

    @Test
    public void attachingWithoutStoragePermissionOpensThePermissionRequestAndItsGrantOpensThePicker() {
        FeedbackActivity activity = open();
        // setUp grants nothing, so tapping the add tile must ask for storage first.
        addTile(activity).performClick();

        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(RuntimePermissionRequestActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.getStringArrayExtra("key_permission_groups")));
        assertEquals(R.string.feedback, request.getIntExtra("key_from_activity", 0));
        assertTrue(request.getBooleanExtra("transparent_mode", false));
        // The helper keeps a listener for the request screen's result broadcast, which is what
        // later opens the picker.
        assertNotNull(activity.permissionHelper.listener);

        // granted in the request screen: its result broadcast brings the picker up
        shadowOf(app).grantPermissions(STORAGE);
        // The request screen is built from the exact intent FeedbackActivity started; since the
        // permission is already granted, it finishes and broadcasts a grant.
        ActivityController<RuntimePermissionRequestActivity> requestScreen = Robolectric.buildActivity(RuntimePermissionRequestActivity.class, request).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requestScreen.get().isFinishing());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // 28 is the picker's request code, the same one passed directly to onActivityResult in the
        // downloads test.
        assertEquals(28, picker.requestCode);
    }

    @Test
    public void aDownloadsDocumentGivenByItsPathIsAttached() throws Exception {
        // the downloads documents provider, as the system has it
        ProviderInfo provider = new ProviderInfo();
        // The authority has to match a registered provider that answers
        // DocumentsContract.PROVIDER_INTERFACE, or the URI is not treated as a document URI.
        provider.authority = "com.android.providers.downloads.documents";
        provider.packageName = "com.android.providers.downloads";
        provider.name = "DownloadStorageProvider";
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(provider.packageName, provider.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        File image = new File(app.getCacheDir(), "download.png");
        // An empty file is enough; the test only checks that a tile is added.
        new FileOutputStream(image).close();

        FeedbackActivity activity = open();
        // The picker is skipped: the result is delivered directly with code 28 and a document ID
        // of "raw:" plus the file's path, which the activity must resolve to that file.
        activity.onActivityResult(28, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(provider.authority, "raw:" + image.getPath())));
        assertEquals(2, activity.attachmentsLayout.getChildCount());
    }

    @Test
    public void keepsTheDraftWhenStoppedAndBringsItBack() {
        ActivityController<FeedbackActivity> first = Robolectric.buildActivity(FeedbackActivity.class).setup();
        fill(first.get(), "Half written note", "user@example.com");
        // Pausing and stopping is what saves the draft; the first screen is never destroyed.
        first.pause().stop();

        FeedbackActivity second = open();
        // A new screen reads the saved draft back in create, with no input from the test.
        assertEquals("Half written note", second.contentEditText.getText().toString());
        assertEquals("user@example.com", second.contactEditText.getText().toString());
    }

    @Test(expected = IllegalStateException.class)
    public void refusesToOpenBeforeTheControllerIsSetUp() {
        // This clears the ready flag that initFeedbackController set, so building the screen
        // throws IllegalStateException during setup.
        LogDirManager.getInstance(app).ready = false;
        open();
    }
}
