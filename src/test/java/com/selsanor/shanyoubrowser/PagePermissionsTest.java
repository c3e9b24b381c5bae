/*
 * Checks how WebFragment's WebChromeClient answers a page's requests for files, camera, microphone
 * and location. Each test calls the client's callbacks directly and plays the system's part with
 * Robolectric shadows. answer walks the shared sequence: confirm the rationale dialog, read the
 * REQUEST_PERMISSIONS intent the activity started, give every name in it the same outcome, and
 * deliver the result. pageRequest appends each grant or deny to one list, so a test reads the
 * answers by index in call order. The main looper is idled between steps so that posted dialogs
 * and results run before the next check.
 */
package com.selsanor.shanyoubrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.GeolocationPermissions;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.browser.web.WebFragment;

/** Files, camera, microphone and location asked for by a page; the rationale and denied dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PagePermissionsTest extends AppTestBase {

    /** Confirms the "权限说明" dialog showing rationale, then the system grants or denies what was requested. */
    static void answer(FragmentActivity activity, String rationale, boolean grant) {
        // The dialog is shown through posted work, so the looper must run before getLatestDialog
        // can return the rationale.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), rationale));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The runtime permission request shows up as an activity started for result; its intent
        // lists the permission names the app asked for.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Every requested name gets the same answer; for example, two names with grant false give
        // {DENIED, DENIED}.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting on the application shadow as well makes later permission checks agree with
            // the result delivered below.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        // RESULT_OK with the names and results extras is the shape of a normal reply from the
        // permission screen; the interrupted case is covered separately with RESULT_CANCELED.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        ShadowLooper.idleMainLooper();
    }

    /** A page's camera / microphone request; answers holds "grant:<resources>" or "deny". */
    static PermissionRequest pageRequest(List<String> answers, String... resources) {
        return new PermissionRequest() {
            // The origin is a fixed value; the client under test reads the resources and answers
            // through grant or deny.
            public Uri getOrigin() { return Uri.parse("http://127.0.0.1:9"); }
            public String[] getResources() { return resources; }
            // Granted resources are joined with commas, so a partial grant records only the
            // resources that were allowed.
            public void grant(String[] granted) { answers.add("grant:" + String.join(",", granted)); }
            public void deny() { answers.add("deny"); }
        };
    }

    @Test
    public void fileChooserReturnsPickedFilesOrNothing() {
        WebFragment page = AdBlockTest.openPage("http://127.0.0.1:9/upload.html");
        Activity activity = page.requireActivity();
        WebView webView = page.binding.webView;
        // Without this mapping the ".pdf" accept type has no MIME type, and the chooser intent
        // could not carry the application/pdf that is asserted below.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{"image/*", ".pdf"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        List<Uri[]> picked = new ArrayList<>();
        // Each callback answer is appended, so index 0 holds the first pick and index 1 the
        // cancelled one.
        ValueCallback<Uri[]> callback = picked::add;

        // At SDK 35 reading picked files needs no runtime permission: the picker opens at once.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        assertArrayEquals(new String[]{"image/*", "application/pdf"}, chooser.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertTrue(chooser.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent result = new Intent();
        ClipData files = ClipData.newRawUri("files", Uri.parse("content://docs/a.png"));
        files.addItem(new ClipData.Item(Uri.parse("content://docs/b.pdf")));
        // Several picked files come back as ClipData items; both URIs must reach the callback, in
        // order, as one array.
        result.setClipData(files);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        assertEquals(1, picked.size());
        assertArrayEquals(new Uri[]{Uri.parse("content://docs/a.png"), Uri.parse("content://docs/b.pdf")}, picked.get(0));

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling must still answer the callback, with null, and must clear filePathCallback.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(2, picked.size());
        assertNull(picked.get(1));
        assertNull(page.filePathCallback);
    }

    @Test
    public void cameraMicrophoneAndLocationGrantedOrDenied() {
        WebFragment page = AdBlockTest.openPage("http://127.0.0.1:9/call.html");
        FragmentActivity activity = page.requireActivity();
        WebChromeClient chrome = shadowOf(page.binding.webView).getWebChromeClient();
        List<String> answers = new ArrayList<>();

        // Nothing but the camera and microphone is granted, and only with the user's consent.
        chrome.onPermissionRequest(pageRequest(answers, PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID));
        // The refusal happens synchronously, with no dialog, so answers.get(0) can be read without
        // idling the looper.
        assertEquals("deny", answers.get(0));

        // The system interrupts the request (empty results): the page is told no.
        chrome.onPermissionRequest(pageRequest(answers, PermissionRequest.RESOURCE_VIDEO_CAPTURE));
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // RESULT_CANCELED with null data gives the client no permission results at all, and the
        // page must still be answered, with deny.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals("deny", answers.get(1));

        // MIDI sysex is requested together with video, but only video capture is expected in the
        // grant, so a mixed request keeps only the allowed subset.
        chrome.onPermissionRequest(pageRequest(answers, PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_MIDI_SYSEX));
        answer(activity, "需要摄像头权限以使用此功能", true);
        assertEquals("grant:" + PermissionRequest.RESOURCE_VIDEO_CAPTURE, answers.get(2));

        // Denied once, may be asked again: the page is told no, nothing more.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        chrome.onPermissionRequest(pageRequest(answers, PermissionRequest.RESOURCE_AUDIO_CAPTURE));
        Dialog rationale = ShadowDialog.getLatestDialog();
        answer(activity, "需要麦克风权限以使用此功能", false);
        assertEquals("deny", answers.get(3));
        // The latest dialog is still the rationale, so a denial that may be asked again opens no
        // second dialog.
        assertSame(rationale, ShadowDialog.getLatestDialog());

        // Denied for good: "权限被拒绝" offers the app's settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        chrome.onPermissionRequest(pageRequest(answers, PermissionRequest.RESOURCE_AUDIO_CAPTURE));
        answer(activity, "需要麦克风权限以使用此功能", false);
        assertEquals("deny", answers.get(4));
        Dialog denied = ShadowDialog.getLatestDialog();
        assertNotNull(find(denied.getWindow().getDecorView(), "权限被拒绝"));
        ((AlertDialog) denied).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The settings screen is started plainly, not for result, and points at this package's
        // details page.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());

        // Each geolocation answer records the origin, allow and retain flags; retain stays false
        // in both cases below.
        GeolocationPermissions.Callback where = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1:9", where);
        rationale = ShadowDialog.getLatestDialog();
        ((AlertDialog) rationale).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://127.0.0.1:9 false false", answers.get(5));

        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1:9", where);
        answer(activity, "需要位置权限以获取您的地理位置信息", true);
        assertEquals("http://127.0.0.1:9 true false", answers.get(6));
    }
}
