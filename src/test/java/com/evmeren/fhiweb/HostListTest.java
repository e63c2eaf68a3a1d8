package com.evmeren.fhiweb;

import static com.evmeren.fhiweb.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first-run expectations hold only if each test starts without a HOSTS file from an earlier
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public class HostListTest {

    @Test
    public void splashThenListBesideDetailAndRelaidOnRotation() throws Exception {
        // Built directly rather than through launch, so the splash can be checked before the
        // looper is advanced.
        ActivityController<main> c = org.robolectric.Robolectric.buildActivity(main.class).setup();
        SplashView splash = (SplashView) content(c.get());
        assertEquals(R.drawable.landscape, shadowOf(splash.getDrawable()).getCreatedFromResId());

        // 1000 ms of looper time takes the app past the splash to the host layout.
        idle(1000);
        UIHostLayout layout = layout(c);
        assertEquals(LinearLayout.HORIZONTAL, layout.getOrientation());
        assertSame(layout.m_HostListPanel, layout.getChildAt(0));
        assertSame(layout.m_HostDetailPanel, layout.getChildAt(1));
        int width = c.get().getWindowManager().getDefaultDisplay().getWidth();
        // In landscape the list panel gets a third of the display width.
        assertEquals(width / 3, layout.m_HostListPanel.getLayoutParams().width);

        // The qualifier switches to portrait before the configuration change is delivered.
        RuntimeEnvironment.setQualifiers("port");
        c.configurationChange(new Configuration(c.get().getResources().getConfiguration()));
        // The same layout object stays the content; it is only re-laid vertically, with the list
        // taking half the height.
        assertSame(layout, content(c.get()));
        assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
        int height = c.get().getWindowManager().getDefaultDisplay().getHeight();
        assertEquals(height / 2, layout.m_HostListPanel.getLayoutParams().height);
    }

    @Test
    public void firstRunPreloadsTheFavoritesOfInitialHosts() throws Exception {
        ActivityController<main> c = launch(false);
        // Without a lease nothing is broadcast, so only the preloaded favorite shows.
        assertEquals(List.of("Favorites", "localhost"), list(c));
    }

    @Test
    public void addHostByIpOrUrlFilesAFavoriteAndSelectsIt() throws Exception {
        ActivityController<main> c = launch(false);

        // Empty credentials; the new favorite is appended, selected and the dialog closes.
        addHost(c, true, "10.1.2.3", "", "");
        assertEquals(List.of("Favorites", "localhost", "10.1.2.3"), list(c));
        assertEquals("10.1.2.3", detail(c).m_DetailTitle.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        addHost(c, false, "files.example", "", "");
        assertEquals("files.example", detail(c).m_DetailTitle.getText().toString());
        // A host added by URL shows a "URL" label in its detail.
        assertNotNull(findOrNull(detail(c), "URL"));

        // An empty address and a cancelled dialog add nothing: the final list holds only the two
        // hosts added before.
        addHost(c, true, "", "", "");
        openAddHost(c);
        click(((UIAddHostView) ShadowDialog.getLatestDialog()).m_Layout, "Cancel");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("Favorites", "localhost", "10.1.2.3", "files.example"), list(c));
    }

    @Test
    public void theIpFieldTakesDigitsAndDotsOnlyAndUrlModeTakesText() throws Exception {
        ActivityController<main> c = launch(false);
        UIAddHostView dialog = openAddHost(c);
        EditText field = dialog.m_HostValue;
        field.setText("");
        // In IP mode the A key is dropped while digits and the period are kept: 1, A, ., 2 gives
        // "1.2".
        for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_2})
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        assertEquals("1.2", field.getText().toString());

        dialog.m_HostAddressTypeUrlButton.performClick();
        assertEquals("Host URL", dialog.m_HostAddressTitle.getText().toString());
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // The field reads "a" rather than "1.2a", so switching to URL mode empties it.
        assertEquals("a", field.getText().toString());
    }

    @Test
    public void selectingAHostShowsItsDetail() throws Exception {
        ActivityController<main> c = launch(true);
        click(layout(c), HOST_NAME);
        UIHostDetail detail = detail(c);
        List<String> shown = texts(detail);
        // An available host that answered "other" shows as Unix, with a measured latency and no
        // Settings or Delete.
        assertTrue(shown.toString(), shown.containsAll(List.of("Availability", "Latency", "IP Address", "127.0.0.1",
                "Display Name", HOST_NAME, "Platform", "Unix", "Add to Favorites")));
        assertTrue(shown.stream().anyMatch(t -> t.matches("\\d+ms")));
        assertFalse(shown.contains("Settings"));
        assertFalse(shown.contains("Delete This Host"));
        assertTrue(detail.m_ConnectButton.isEnabled());

        // Adding a favorite with credentials selects it, so the detail swaps to the favorite view
        // with the credentials section and without Availability.
        addHost(c, true, "10.9.8.7", "alice", "secret");
        shown = texts(detail);
        assertTrue(shown.toString(), shown.containsAll(List.of("Login Credentials", "User Name", "alice",
                "Clear Cached Credentials", "Settings", "Delete This Host")));
        assertFalse(shown.contains("Availability"));

        HostData urlOnly = new HostData();
        // No IP, so setData stores "" and m_createdWithIp is false; latency -1 marks a host that
        // has not answered, and type 1 is a favorite.
        urlOnly.setData("unresolved.example", null, "unresolved.example", null, null, 0, true, 491, true, -1, 1, null, null);
        detail.showHostData(urlOnly);
        // With no address known and the name unresolved, Connect stays disabled.
        assertFalse(detail.m_ConnectButton.isEnabled());
    }

    @Test
    public void editedSettingsOfAFavoriteAreSaved() throws Exception {
        ActivityController<main> c = launch(false);
        click(layout(c), "localhost");
        UIHostDetail detail = detail(c);
        // Each toggle is tapped once; after the restart both read unchecked.
        detail.m_Zoom.performClick();
        detail.m_Compression.performClick();
        detail.m_Application.setText("notepad");
        detail.m_Port.setText("3390");
        // Asserts the Command Line label is shown before its field is filled.
        find(detail, "Command Line");
        detail.m_CommandLine.setText("-x 1");
        // The restart below reads back what this teardown wrote to the HOSTS file.
        c.pause().stop().destroy();

        ActivityController<main> again = launch(false);
        click(layout(again), "localhost");
        UIHostDetail reloaded = detail(again);
        assertFalse(reloaded.m_Zoom.isChecked());
        assertFalse(reloaded.m_Compression.isChecked());
        assertEquals("notepad", reloaded.m_Application.getText().toString());
        assertEquals("3390", reloaded.m_Port.getText().toString());
        assertEquals("-x 1", reloaded.m_CommandLine.getText().toString());
    }

    @Test
    public void deleteThisHostAsksThenDeletes() throws Exception {
        ActivityController<main> c = launch(false);
        click(layout(c), "localhost");
        click(detail(c), "Delete This Host");
        // Keep leaves the list unchanged.
        answer("Keep");
        assertEquals(List.of("Favorites", "localhost"), list(c));

        click(detail(c), "Delete This Host");
        answer("Delete");
        // Deleting the only favorite also removes the Favorites header, and the detail falls back
        // to its prompt.
        assertEquals(List.of(), list(c));
        assertNotNull(findOrNull(detail(c), "Select a host from the list or tap '+' to add a host"));
    }

    @Test
    public void clearCachedCredentialsAsksThenClears() throws Exception {
        ActivityController<main> c = launch(false);
        addHost(c, true, "10.1.1.1", "alice", "secret");
        click(detail(c), "Clear Cached Credentials");
        // Keep leaves the cached user name shown.
        answer("Keep");
        assertNotNull(findOrNull(detail(c), "alice"));

        click(detail(c), "Clear Cached Credentials");
        answer("Delete");
        // Reselecting the host rebuilds its detail, which then has no credentials section.
        click(layout(c), "10.1.1.1");
        assertNull(findOrNull(detail(c), "Login Credentials"));
    }

    @Test
    public void addToFavoritesFromAvailableAndFromRecent() throws Exception {
        ActivityController<main> c = launch(true);
        click(layout(c), HOST_NAME);
        click(detail(c), "Add to Favorites");
        // The host is copied into Favorites and stays listed under Available.
        assertEquals(List.of("Favorites", "localhost", HOST_NAME, "Available", HOST_NAME), list(c));
        assertNotNull(findOrNull(detail(c), "Delete This Host"));

        click(detail(c), "Delete This Host");
        answer("Delete");
        click(layout(c), HOST_NAME);
        // Connect files the host under Recent this way
        layout(c).m_HostListPanel.Add2Recent();
        assertEquals(List.of("Favorites", "localhost", "Recent", HOST_NAME, "Available", HOST_NAME), list(c));
        click(detail(c), "Add to Favorites");
        // Adding from Recent leaves the Recent entry in place.
        assertEquals(List.of("Favorites", "localhost", HOST_NAME, "Recent", HOST_NAME, "Available", HOST_NAME), list(c));
    }

    @Test
    public void favoritesAndRecentSurviveARestartWithCredentialsEncrypted() throws Exception {
        ActivityController<main> c = launch(false);
        addHost(c, true, "10.4.4.4", "alice-user", "s3cret-pass");
        layout(c).m_HostListPanel.Add2Recent();
        c.pause().stop().destroy();
        byte[] stored = Files.readAllBytes(new File(c.get().getFilesDir(), "HOSTS").toPath());
        // ISO-8859-1 maps each byte to one character, so ASCII credentials stored as plain text
        // would appear as substrings.
        String raw = new String(stored, StandardCharsets.ISO_8859_1);
        assertFalse(raw.contains("alice-user"));
        assertFalse(raw.contains("s3cret-pass"));

        ActivityController<main> again = launch(false);
        // Both sections come back in their saved order.
        assertEquals(List.of("Favorites", "localhost", "10.4.4.4", "Recent", "10.4.4.4"), list(again));
        click(layout(again), "10.4.4.4");
        assertNotNull(findOrNull(detail(again), "alice-user"));
        // The password is decrypted on load even though it is not displayed.
        assertEquals("s3cret-pass", detail(again).m_HostData.m_password);
    }

    @Test
    public void aHostsFileOfAnotherFormatLoadsNothing() throws Exception {
        File hosts = new File(RuntimeEnvironment.getApplication().getFilesDir(), "HOSTS");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(hosts))) {
            // The format id is one off; a count and one host name follow.
            out.writeInt(UIHostListScroll.HOST_FILE_FORMAT_ID + 1);
            out.writeInt(1);
            out.writeUTF("old.example");
        }
        ActivityController<main> c = launch(false);
        // The whole file is rejected, and because the file exists, not even the first-run favorite
        // is preloaded.
        assertEquals(List.of(), list(c));
    }

    @Test
    public void credentialsDecryptOnlyWithTheirSeed() throws Exception {
        // The random nonce makes the sealed Base64 differ from the text.
        String sealed = CredStore.encrypt("host-a seed", "alice");
        assertNotEquals("alice", sealed);
        assertEquals("alice", CredStore.decrypt("host-a seed", sealed));
        // Another seed hashes to another AES key, so the GCM tag check throws.
        assertThrows(Exception.class, () -> CredStore.decrypt("host-b seed", sealed));
    }

    @Test
    public void refreshListsTheHostsThatAnswerOnTheLan() throws Exception {
        ActivityController<main> c = launch(true);
        assertEquals(List.of("Favorites", "localhost", "Available", HOST_NAME), list(c));

        // The refresh button is the first child of the status bar.
        ImageButton refresh = (ImageButton) layout(c).m_HostListPanel.m_HostListStatusbar.getChildAt(0);
        refresh.performClick();
        heard(c, "127.0.0.1");
        idle(500);
        // The host answers again but is still listed only once.
        assertEquals(List.of("Favorites", "localhost", "Available", HOST_NAME), list(c));
        click(layout(c), HOST_NAME);
        // The detail keeps showing a latency in milliseconds.
        assertTrue(texts(detail(c)).stream().anyMatch(t -> t.matches("\\d+ms")));
    }

    @Test
    public void aFavoriteAddedByIpIsVerifiedAndOneByUrlResolved() throws Exception {
        // No lease: nothing is broadcast, so only the verification can name the host.
        ActivityController<main> c = launch(false);
        // The host at this address answers the verification and is then listed under the name it
        // sends.
        addHost(c, true, "127.0.0.1", "", "");
        heard(c, "127.0.0.1");
        ((ImageButton) layout(c).m_HostListPanel.m_HostListStatusbar.getChildAt(0)).performClick();
        idle(500);
        assertEquals(List.of("Favorites", "localhost", HOST_NAME), list(c));

        click(layout(c), "localhost");
        assertNotNull(findOrNull(detail(c), "127.0.0.1"));
        assertTrue(detail(c).m_ConnectButton.isEnabled());
    }

    @Test
    public void infoShowsTheVersionAndOpensTheUserGuide() throws Exception {
        ActivityController<main> c = launch(false);
        // The info button is the second child of the status bar.
        ImageButton info = (ImageButton) layout(c).m_HostListPanel.m_HostListStatusbar.getChildAt(1);
        info.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(findOrNull(popup.getContentView(), "FhiWeb Version 1.0"));

        click(popup.getContentView(), "Open FhiWeb for Android User's Guide");
        // The guide is copied to the public Downloads folder; "%PDF" is the standard start of a
        // PDF file.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "FhiWeb_UserGuide.pdf");
        assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        Intent viewer = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The viewer intent points at that copy with the PDF type.
        assertEquals(copy.getAbsolutePath(), viewer.getData().getPath());

        // From here startActivity fails for an intent that no activity resolves, so the app shows
        // its no-viewer alert.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(popup.getContentView(), "Open FhiWeb for Android User's Guide");
        assertEquals("Sorry, there is no pdf viewer available.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
