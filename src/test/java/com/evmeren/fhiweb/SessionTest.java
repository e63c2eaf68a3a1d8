/*
 * Drives the main activity under Robolectric through whole sessions with a host: it adds a
 * favorite, connects, then feeds the session screen synthetic touches, text and keys. Each step is
 * checked against the lines the host received in hostLines, the screen bitmap's pixels, the view
 * matrix and the dialogs shown. The shared fields tie the steps together: c and hostList come from
 * favorite, and from marks where the current step's host lines begin. favorite must run before
 * connect, and connected does both with cached credentials. After every test, hangUp ends whatever
 * session is left.
 */
package com.evmeren.fhiweb;

import static com.evmeren.fhiweb.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * ARGB colours compared with screen pixels: SCREEN at a corner once the session is drawn, and
     * MARK at a point the user tapped.
     */
    static final int SCREEN = 0xFF1E5AA0, MARK = 0xFFFFC107;

    /**
     * Set only by favorite, so it stays null in tests that never launch the activity, such as
     * theCommandLineIsBuiltFromTheHost.
     */
    private ActivityController<main> c;
    private UIHostLayout hostList;
    /**
     * Index into hostLines; awaitHost and since only look at lines from here on, so each step
     * resets it before acting and earlier lines cannot satisfy a later wait.
     */
    private int from;

    /** Launches, adds the stand-in's address as a favorite with cached credentials and selects it. */
    private void favorite(String user, String password) throws Exception {
        c = launch(true);
        hostList = layout(c);
        addHost(c, true, "127.0.0.1", user, password);
    }

    /** Taps Connect and waits out the session start, until the engine has spoken to the host. */
    private void connect() throws Exception {
        // Taken before the click so that only lines caused by this connection count.
        from = hostLines.size();
        click(hostList.m_HostDetailPanel, "Connect");
        idle(1000);
        awaitHost(from, "tcp args");
    }

    private void connected() throws Exception {
        favorite("alice", "secret");
        connect();
        drawn();
    }

    private void listBack() throws InterruptedException {
        // Compared by identity: the same host list instance must be put back as the content view,
        // not a new one.
        until("the host list is back", () -> content(c.get()) == hostList);
    }

    private static void alert(String message) throws InterruptedException {
        // All three conditions are checked so that an older, already dismissed alert with the same
        // text, or a different showing alert, does not end the wait.
        until("an alert says " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    /**
     * Runs after every test, including those that never connected or that already disconnected.
     */
    @After
    public void hangUp() throws Exception {
        endSession();
    }

    private static UIGGScreenView screen() {
        // A static field on UIHostConnecter, so the current screen can be reached without holding
        // the connecter.
        return UIHostConnecter.m_GGScreenView;
    }

    private static float[] matrix() {
        // getValues fills all nine matrix entries; callers read the scale and translation through
        // the Matrix index constants.
        float[] values = new float[9];
        screen().m_Matrix.getValues(values);
        return values;
    }

    /**
     * Shared by every event of one gesture: it is set on ACTION_DOWN and reused, so later events
     * carry the same down time and an event time of downTime + at.
     */
    private long downTime;

    /** One touch event on the session screen; xy holds each finger's x and y. */
    private void touch(int action, long at, float... xy) {
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        // Two floats per finger; for example (400, 300, 500, 300) gives two pointers, id 0 at
        // (400, 300) and id 1 at (500, 300).
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The trailing arguments of obtain are meta state, button state, x and y precision, device
        // id, edge flags, source and flags. The event goes straight to the view rather than
        // through the window.
        screen().dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + at, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** One finger down, moved after movedAt ms, then lifted: a drag after a hold, else a pan. */
    private void oneFinger(long movedAt, float x, float y, float toX, float toY) {
        // Events come at 0, movedAt and movedAt + 50 ms; the tests use 1200 for a hold and 100 for
        // an immediate move.
        touch(MotionEvent.ACTION_DOWN, 0, x, y);
        touch(MotionEvent.ACTION_MOVE, movedAt, toX, toY);
        touch(MotionEvent.ACTION_UP, movedAt + 50, toX, toY);
    }

    /** Two fingers down, moved together at once, then lifted: a wheel or a pinch. */
    private void twoFingers(float[] down, float[] moved) {
        // The first finger goes down alone, and the second joins at 10 ms with both positions. A
        // single MOVE at 60 ms carries both new positions, and the fingers are lifted in reverse
        // order.
        touch(MotionEvent.ACTION_DOWN, 0, down[0], down[1]);
        touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 10, down);
        touch(MotionEvent.ACTION_MOVE, 60, moved);
        touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 70, moved);
        touch(MotionEvent.ACTION_UP, 80, moved[0], moved[1]);
    }

    private static void resize(UIHostConnecter connecter, int height) {
        // Sets the panel height directly, as a window shrinking for the keyboard would; idle lets
        // the layout pass and any listener run.
        connecter.m_HostPanel.getLayoutParams().height = height;
        connecter.m_HostPanel.requestLayout();
        idle(0);
    }

    private static int pointer(int action, int index) {
        // Puts the pointer index into the action's index bits; for example ACTION_POINTER_DOWN (5)
        // with index 1 and a shift of 8 gives 5 | 256 = 261.
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    private List<String> since() {
        // A live view over hostLines from the mark onward, not a copy.
        return hostLines.subList(from, hostLines.size());
    }

    @Test
    public void connectWithCachedCredentialsFilesARecentAndShowsTheSession() throws Exception {
        favorite("alice", "secret");
        from = hostLines.size();
        click(hostList.m_HostDetailPanel, "Connect");
        // These checks come right after the click, before any idling: the session view has already
        // replaced the host list, the action bar is hidden and a progress dialog is up.
        assertNotSame(hostList, content(c.get()));
        assertFalse(c.get().getActionBar().isShowing());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Connecting to host...", shadowOf(progress).getMessage().toString());
        assertTrue(texts(hostList.m_HostListPanel.m_HostListScroll.m_Layout).contains("Recent"));

        idle(1000);
        // awaitHost returns the matching line, so the full command line can be compared, trailing
        // space included.
        assertEquals("tcp args -h 127.0.0.1 -u alice -p secret ", awaitHost(from, "tcp args"));
        awaitHost(from, "tcp client 127.0.0.1");
        drawn();
        // The progress dialog is dismissed only once the session has been drawn.
        assertFalse(progress.isShowing());
    }

    /** Fills in the login dialog and logs in; returns the command line the host received. */
    private String logIn(UIConnectHostView login, String user, String password, boolean cache) throws Exception {
        login.m_UserName.setText(user);
        login.m_Password.setText(password);
        login.m_AddCredentials.setChecked(cache);
        // Reset before the click so the returned line is the one this login caused.
        from = hostLines.size();
        click(login.m_Layout, "Login");
        idle(1000);
        return awaitHost(from, "tcp args");
    }

    @Test
    public void withoutCachedCredentialsTheLoginDialogAsks() throws Exception {
        // Empty credentials make Connect open the login dialog instead of connecting.
        favorite("", "");
        click(hostList.m_HostDetailPanel, "Connect");
        UIConnectHostView login = (UIConnectHostView) ShadowDialog.getLatestDialog();
        click(login.m_Layout, "Cancel");
        assertFalse(login.isShowing());
        assertSame(hostList, content(c.get()));

        click(hostList.m_HostDetailPanel, "Connect");
        login = (UIConnectHostView) ShadowDialog.getLatestDialog();
        // An empty user name is refused with an alert, and the dialog stays open for another try.
        click(login.m_Layout, "Login");
        assertEquals("Please enter a user name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(login.isShowing());

        assertEquals("tcp args -h 127.0.0.1 -u bob -p pw ", logIn(login, "bob", "pw", false));
        drawn();
        click(UIHostConnecter.m_GGToolbarView, "Disconnect");
        listBack();
        // Without the checkbox, the typed user is not stored on the favorite.
        assertEquals("", hostList.m_HostDetailPanel.m_HostData.m_userName);

        // not cached, so asked again; cached this time
        click(hostList.m_HostDetailPanel, "Connect");
        login = (UIConnectHostView) ShadowDialog.getLatestDialog();
        // The checkbox starts unchecked again on the next dialog.
        assertFalse(login.m_AddCredentials.isChecked());
        // An empty password leaves out -p altogether.
        assertEquals("tcp args -h 127.0.0.1 -u carol ", logIn(login, "carol", "", true));
        assertEquals("carol", hostList.m_HostDetailPanel.m_HostData.m_userName);
    }

    @Test
    public void theCommandLineIsBuiltFromTheHost() {
        UIHostConnecter connecter = new UIHostConnecter();
        HostData host = new HostData();
        host.setData("files.example", "10.0.0.5", "files", "notepad", "-x 1", 1, true, 3390, false, -1, 1, "alice", "secret");
        // Null user and password fall back to the host's stored ones; a given user with a blank
        // password replaces the user and drops -p.
        assertEquals("-h 10.0.0.5 -u alice -p secret -hp 3390 -a notepad -qt 0 -x 1", connecter.createArgs(host, null, null));
        assertEquals("-h 10.0.0.5 -u bob -hp 3390 -a notepad -qt 0 -x 1", connecter.createArgs(host, "bob", ""));

        host.setData("files.example", "", "files", null, null, 1, true, 491, true, -1, 1, null, null);
        // With an empty address the name is used for -h, and this data set adds nothing after it.
        assertEquals("-h files.example ", connecter.createArgs(host, null, null));
        host.setData(null, null, "none", null, null, 1, true, 0, true, -1, 1, null, null);
        // With neither name nor address the result is empty.
        assertEquals("", connecter.createArgs(host, null, null));
    }

    @Test
    public void whatTheEngineDrawsShowsAndAutoZoomFollowsItsRectangle() throws Exception {
        connected();
        assertEquals(SCREEN, screen().getBitmap().getPixel(10, 10));

        // A tap, down and up at one point, reaches the host as a single touch 2 line.
        touch(MotionEvent.ACTION_DOWN, 0, 300, 200);
        touch(MotionEvent.ACTION_UP, 50, 300, 200);
        awaitHost(from, "tcp touch 2 300 200");
        // The engine marks the tapped pixel, and auto zoom scales the view to 3.
        assertEquals(MARK, screen().getBitmap().getPixel(300, 200));
        assertTrue(screen().m_bIsAutoZoomed);
        assertEquals(3.0f, matrix()[Matrix.MSCALE_X], 0.001f);

        // The zoom button turns auto zoom off and resets the scale to 1, and later taps leave it
        // there.
        UIHostConnecter.m_GGToolbarView.m_ZoomButton.performClick();
        assertFalse(screen().m_bIsAutoZoom);
        assertEquals(1.0f, matrix()[Matrix.MSCALE_X], 0.001f);
        touch(MotionEvent.ACTION_DOWN, 0, 600, 400);
        touch(MotionEvent.ACTION_UP, 50, 600, 400);
        awaitHost(from, "tcp touch 2 600 400");
        assertEquals(1.0f, matrix()[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void touchGesturesReachTheHostOrMoveTheView() throws Exception {
        connected();
        // Auto zoom is turned off so gestures start from scale 1.
        UIHostConnecter.m_GGToolbarView.m_ZoomButton.performClick();

        // hold, then move: a drag
        oneFinger(1200, 100, 100, 150, 150);
        awaitHost(from, "tcp touch 1 100 100");
        awaitHost(from, "tcp touch 5 150 150");
        awaitHost(from, "tcp touch 2 150 150");

        // two-finger tap: a right click where the left finger is
        touch(MotionEvent.ACTION_DOWN, 0, 400, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 10, 400, 300, 500, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 60, 400, 300, 500, 300);
        touch(MotionEvent.ACTION_UP, 70, 400, 300);
        awaitHost(from, "tcp touch 3 400 300");
        awaitHost(from, "tcp touch 4 400 300");

        // two-finger slide down: the wheel
        twoFingers(new float[] {400, 300, 500, 300}, new float[] {400, 340, 500, 340});
        awaitHost(from, "tcp touch 6 0 40");

        // pinch apart: zoom to twice the size around the middle
        twoFingers(new float[] {400, 300, 500, 300}, new float[] {350, 300, 550, 300});
        float[] zoomed = matrix();
        assertEquals(2.0f, zoomed[Matrix.MSCALE_X], 0.001f);

        // one finger, moved at once: a pan
        int lines = hostLines.size();
        oneFinger(100, 600, 400, 650, 420);
        assertEquals(zoomed[Matrix.MTRANS_X] + 50, matrix()[Matrix.MTRANS_X], 0.001f);
        assertEquals(zoomed[Matrix.MTRANS_Y] + 20, matrix()[Matrix.MTRANS_Y], 0.001f);
        Thread.sleep(200);
        assertEquals(lines, hostLines.size());
    }

    @Test
    public void zoomAndPanStayWithinTheirLimits() throws Exception {
        connected();
        UIHostConnecter.m_GGToolbarView.m_ZoomButton.performClick();
        // A 2000 px pan to the right is clamped, leaving a horizontal translation of only 100.
        oneFinger(100, 400, 300, 2400, 300);
        assertEquals(100f, matrix()[Matrix.MTRANS_X], 0.001f);

        float[] before = matrix();
        // The gap grows from 20 to 800 px, a 40x ratio, but the scale is capped at 3.0.
        twoFingers(new float[] {400, 300, 420, 300}, new float[] {100, 300, 900, 300});
        assertEquals(3.0f, matrix()[Matrix.MSCALE_X], 0.001f);
        // what was under the pinch's middle (410, 300) stays there
        assertEquals(410 - (410 - before[Matrix.MTRANS_X]) * 3, matrix()[Matrix.MTRANS_X], 0.001f);
        assertEquals(300 - (300 - before[Matrix.MTRANS_Y]) * 3, matrix()[Matrix.MTRANS_Y], 0.001f);

        // The gap shrinks from 800 to 40 px, and the scale stops at its floor of 1.0.
        twoFingers(new float[] {100, 300, 900, 300}, new float[] {480, 300, 520, 300});
        assertEquals("the whole screen still fills the view", 1.0f, matrix()[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void threeFingerTapTogglesKeyboardAndKeyBarAndKeysReachTheEngine() throws Exception {
        connected();
        UIHostConnecter connecter = screen().m_Owner;
        // Three fingers down and then lifted in reverse order toggle the soft keyboard on and
        // attach the key bar to the host panel.
        touch(MotionEvent.ACTION_DOWN, 0, 300, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 10, 300, 300, 400, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 2), 20, 300, 300, 400, 300, 500, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_UP, 2), 60, 300, 300, 400, 300, 500, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 70, 300, 300, 400, 300);
        touch(MotionEvent.ACTION_UP, 80, 300, 300);
        idle(0);
        InputMethodManager imm = (InputMethodManager) c.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertSame(connecter.m_HostPanel, UIHostConnecter.m_GGKeyboardExtensionView.getParent());

        // Text set on the hidden view reaches the host as a key line ending in the text.
        connecter.m_HiddenTextView.setText("hi");
        awaitHost(from, "tcp key 9 1 2 0 0 hi");
        // Ctrl is sent as a press with last field 0. After the next key, esc, the same Ctrl code
        // is sent again with last field 1.
        UIHostConnecter.m_GGKeyboardExtensionView.m_CtrlButton.performClick();
        awaitHost(from, "tcp xkey 7441 1 0");
        click(UIHostConnecter.m_GGKeyboardExtensionView, "esc");
        awaitHost(from, "tcp xkey " + (283 | 0x10000) + " 0 0");
        awaitHost(from, "tcp xkey 7441 1 1");
        // Enter goes through onKeyDown and reaches the host as key 66, Android's KEYCODE_ENTER.
        connecter.m_HiddenTextView.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitHost(from, "tcp key 66 0 ");

        // Three fingers down again, without lifting, toggle the keyboard off and detach the key
        // bar.
        touch(MotionEvent.ACTION_DOWN, 0, 300, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 10, 300, 300, 400, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 2), 20, 300, 300, 400, 300, 500, 300);
        idle(0);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertNull(UIHostConnecter.m_GGKeyboardExtensionView.getParent());
    }

    @Test
    public void typedTextIsSentAsBackspacesAndTheChangedRest() throws Exception {
        connected();
        UIHostConnecter.HiddenTextClass text = screen().m_Owner.m_HiddenTextView;
        text.setText("abc");
        awaitHost(from, "tcp key 9 1 2 0 0 abc");
        from = hostLines.size();
        // Replacing the last character yields exactly two lines: one backspace line, then the new
        // character.
        text.getText().replace(2, 3, "d");
        awaitHost(from, "tcp key 9 1 2 0 0 d");
        assertEquals(List.of("tcp key 67 1 2 0 9 ", "tcp key 9 1 2 0 0 d"), since());

        from = hostLines.size();
        // A change at index 0 makes the whole text, xabd, be resent, within four lines in all.
        text.getText().insert(0, "x");
        awaitHost(from, "tcp key 9 1 2 0 0 xabd");
        assertEquals(4, since().size());
    }

    @Test
    public void toolbarShowsAfterAHoldAndHidesUnlessPinned() throws Exception {
        connected();
        UIHostConnecter connecter = screen().m_Owner;
        UIGGToolbarView toolbar = UIHostConnecter.m_GGToolbarView;
        // A one-second hold shows the toolbar, and it is removed again after 5 s idle.
        touch(MotionEvent.ACTION_DOWN, 0, 300, 300);
        idle(1000);
        touch(MotionEvent.ACTION_UP, 1000, 300, 300);
        assertSame(connecter.m_HostPanel, toolbar.getParent());
        idle(5000);
        assertNull(toolbar.getParent());

        touch(MotionEvent.ACTION_DOWN, 0, 700, 300);
        idle(1000);
        touch(MotionEvent.ACTION_UP, 1000, 700, 300);
        // Pinning switches the icon and keeps the toolbar past 6 s idle.
        toolbar.m_PinButton.performClick();
        assertEquals(R.drawable.push_pin_icon_enabled, shadowOf(toolbar.m_PinButton.getDrawable()).getCreatedFromResId());
        idle(6000);
        assertSame(connecter.m_HostPanel, toolbar.getParent());

        toolbar.m_KeyboardButton.performClick();
        InputMethodManager imm = (InputMethodManager) c.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // the window's adjustResize, played by hand: the keyboard takes 350 px, then gives them back
        int height = connecter.m_HostPanel.getHeight();
        // Shrinking the panel attaches the key bar and enables the keyboard icon, and restoring
        // the height reverses both.
        resize(connecter, height - 350);
        assertSame(connecter.m_HostPanel, UIHostConnecter.m_GGKeyboardExtensionView.getParent());
        assertEquals(R.drawable.keyboard_icon_enabled, shadowOf(toolbar.m_KeyboardButton.getDrawable()).getCreatedFromResId());
        toolbar.m_KeyboardButton.performClick();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        resize(connecter, height);
        assertNull(UIHostConnecter.m_GGKeyboardExtensionView.getParent());
        assertEquals(R.drawable.keyboard_icon_disabled, shadowOf(toolbar.m_KeyboardButton.getDrawable()).getCreatedFromResId());
        // Once unpinned, the toolbar hides again after 5 s.
        toolbar.m_PinButton.performClick();
        idle(5000);
        assertNull(toolbar.getParent());
    }

    @Test
    public void disconnectOrTheHostEndingTheSessionBringsTheListBack() throws Exception {
        connected();
        // a finger still holds the screen while another taps Disconnect on the toolbar it brought up
        touch(MotionEvent.ACTION_DOWN, 0, 300, 300);
        idle(1000);
        click(UIHostConnecter.m_GGToolbarView, "Disconnect");
        awaitHost(from, "tcp closed");
        listBack();
        assertTrue(c.get().getActionBar().isShowing());
        idle(10000);

        connect();
        drawn();
        // This time the host side closes the session, and the list must come back all the same.
        tellHost("close");
        listBack();
        idle(10000);
    }

    @Test
    public void aHostThatCannotBeReachedEndsInAnErrorBoxAndTheList() throws Exception {
        favorite("alice", "secret");
        // With port 1 the connection fails, which ends in the disconnect alert.
        hostList.m_HostDetailPanel.m_Port.setText("1");
        from = hostLines.size();
        click(hostList.m_HostDetailPanel, "Connect");
        idle(1000);
        alert("Disconnected from the host.");
        answer("OK");
        listBack();
        idle(10000);
    }

    @Test
    public void anUntrustedCertificateIsAskedAboutAndCanBeInstalled() throws Exception {
        // The finally block puts the host back to its plain mode so later tests are not asked
        // about a certificate.
        try {
            startHost(true);
            favorite("alice", "secret");
            connect();
            until("the certificate is asked about", () -> ShadowAlertDialog.getLatestAlertDialog() instanceof UISSLDialog);
            String question = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
            assertTrue(question, question.contains("The issuer is not trusted."));
            assertTrue(question, question.contains("The name does not match the host."));
            assertFalse(question, question.contains("expired"));
            answer("Install");
            // Install writes HOST_NAME.crt into the app's files directory, which is what lets the
            // next connection skip the question.
            assertTrue(new File(c.get().getFilesDir(), HOST_NAME + ".crt").exists());
            alert("The certificate was installed.");
            answer("OK");
            drawn();
            assertEquals(SCREEN, screen().getBitmap().getPixel(10, 10));

            // installed now: the next session starts without asking
            click(UIHostConnecter.m_GGToolbarView, "Disconnect");
            listBack();
            connect();
            drawn();
            click(UIHostConnecter.m_GGToolbarView, "Disconnect");
            listBack();

            // Deleting the installed file brings the question back, and Cancel closes the
            // connection.
            assertTrue(new File(c.get().getFilesDir(), HOST_NAME + ".crt").delete());
            connect();
            until("the certificate is asked about", () -> ShadowAlertDialog.getLatestAlertDialog() instanceof UISSLDialog
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            answer("Cancel");
            awaitHost(from, "tcp closed");
            listBack();
        } finally {
            startHost(false);
        }
    }

    @Test
    public void engineCallbacksAnswerFromTheApp() throws Exception {
        connected();
        // Code 16 has its own text, while an unknown code such as 99 falls back to Default Error.
        assertEquals("Authentication failed.", NativeInterface.getErrorStringFromNative(16));
        assertEquals("Default Error", NativeInterface.getErrorStringFromNative(99));
        assertEquals(c.get().getFilesDir().getAbsolutePath(), NativeInterface.getSSLFilePathFromNative());
        assertEquals("127.0.0.1", NativeInterface.getIPAddressFromNative());

        // A one-element array, because the lambda cannot assign a local variable.
        int[] answer = {-1};
        // messageBoxFromNative blocks until the alert is answered, so it runs on its own thread
        // while this one answers No, which returns 1 for type 4; join waits at most 2 s.
        Thread engine = new Thread(() -> answer[0] = NativeInterface.messageBoxFromNative("Question", "Go on?", 4));
        engine.start();
        alert("Go on?");
        answer("No");
        engine.join(2000);
        assertEquals(1, answer[0]);
    }
}
