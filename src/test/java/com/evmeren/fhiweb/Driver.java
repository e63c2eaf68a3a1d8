/*
 * Test helpers that run the app under Robolectric against a real host process answering discovery
 * on this machine. startHost launches stubs/HostStandIn.java with the test JVM's own java, waits
 * for its "ready" line, then a daemon thread copies every later line into hostLines, which
 * awaitHost polls. launch builds the main activity and can give WifiManager a loopback lease so
 * discovery reaches 127.0.0.1. until and heard alternate between idling the paused main looper and
 * polling state that other threads change. The remaining helpers find, read and tap widgets by
 * their text.
 */
package com.evmeren.fhiweb;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a person and a device would: the host stand-in, the Wi-Fi address, taps. */
final class Driver {
    /**
     * Passed to the process together with "other", so the host is listed under this name and is
     * not treated as a Windows host.
     */
    static final String HOST_NAME = "testhost";
    /** Every line the host stand-in printed. */
    static final List<String> hostLines = Collections.synchronizedList(new ArrayList<>());
    /**
     * The running process, shared by every test in the JVM; null until the first start.
     */
    private static Process host;

    /**
     * Whether the running process was started with --cert.
     */
    private static boolean hostCertificate;

    /** Starts stubs/HostStandIn.java once for the whole run; it answers as a Unix host. */
    static synchronized void startHost() throws Exception {
        // Keeps whatever mode the current process has, so a test that needs a certificate must
        // call startHost(true) itself.
        if (host == null) startHost(false);
    }

    /** The stand-in again, with or without presenting a certificate, when it runs the other way. */
    static synchronized void startHost(boolean certificate) throws Exception {
        // The same mode is already running, so it is reused.
        if (host != null && hostCertificate == certificate) return;
        // The old process is destroyed and awaited before the next one starts, so two never run at
        // once.
        if (host != null) {
            host.destroy();
            host.waitFor();
        }
        hostCertificate = certificate;
        // java.home points at the running JVM; a single .java file given to the launcher is run
        // from source, relative to the working directory.
        String java = System.getProperty("java.home") + "/bin/java";
        List<String> command = new ArrayList<>(List.of(java, "stubs/HostStandIn.java", HOST_NAME, "other"));
        if (certificate) command.add("--cert");
        // Merging stderr puts startup errors into the same stream, so the first-line check below
        // reports them.
        Process started = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(started.getInputStream()));
        // Blocks until the process prints its first line; end of stream gives null, which also
        // fails the start.
        String first = out.readLine();
        if (first == null || !first.startsWith("ready")) throw new IllegalStateException("host stand-in: " + first);
        // hostLines is never cleared, so indexes keep growing across restarts; awaitHost callers
        // pass the size taken before their action as from.
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) hostLines.add(line);
            } catch (Exception e) {
                // the stand-in ended
            }
        });
        // A daemon thread, so the blocked read never keeps the JVM alive.
        reader.setDaemon(true);
        reader.start();
        // Added only on the first start; the lambda reads the field at shutdown, so it destroys
        // whichever process is current then.
        if (host == null) Runtime.getRuntime().addShutdownHook(new Thread(() -> host.destroy()));
        host = started;
    }

    /** Sends the host stand-in a command line, such as "close". */
    static void tellHost(String command) throws Exception {
        // The command must end in a newline, and flush is needed for the process to see it now.
        host.getOutputStream().write((command + "\n").getBytes());
        host.getOutputStream().flush();
    }

    /** Waits for the host stand-in to print a line that starts with prefix, after line from. */
    static String awaitHost(int from, String prefix) throws InterruptedException {
        // Polls every 20 ms for at most 5 s.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Iterating a synchronized list needs its lock held, or the reader thread could add
            // lines mid-scan.
            synchronized (hostLines) {
                for (int i = from; i < hostLines.size(); i++)
                    if (hostLines.get(i).startsWith(prefix)) return hostLines.get(i);
            }
        }
        throw new AssertionError("the host never printed \"" + prefix + "\" in " + hostLines.subList(from, hostLines.size()));
    }

    /** The Wi-Fi lease a device on this machine alone would have: 127.0.0.1/255.255.255.255. */
    static void setLoopbackLease(Context context) {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = (int) HostDiscoverer.ip_address_to_ulong("127.0.0.1");
        dhcp.netmask = (int) HostDiscoverer.ip_address_to_ulong("255.255.255.255");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Launches main with the lease set, past the splash and the first list refresh. */
    static ActivityController<main> launch(boolean withLease) throws Exception {
        // The lease is set right after setup and before the looper moves 1000 ms past the splash.
        startHost();
        ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
        if (withLease) setLoopbackLease(controller.get());
        idle(1000);
        // The answer arrives on the discoverer's thread; the further 500 ms lets the list show it.
        if (withLease) heard(controller, "127.0.0.1");
        idle(500);
        return controller;
    }

    /**
     * The main looper is paused: idleFor runs everything due within ms and advances its clock, and
     * idle(0) runs only what is due now.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the discoverer's thread has heard the host at ip. */
    static void heard(ActivityController<main> c, String ip) throws InterruptedException {
        // find_host_by_address is synchronized, so this poll reads the table under the
        // discoverer's lock.
        HostDiscoverer discoverer = layout(c).m_HostListPanel.m_HostListScroll.m_HostDiscoverer;
        until("the host at " + ip + " answered", () -> discoverer.find_host_by_address(HostDiscoverer.ip_address_to_ulong(ip)) != null);
    }

    /** Runs the main looper until what the other threads posted makes condition true. */
    static void until(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // idle(0) each round runs what other threads posted to the main looper before the
        // condition is checked.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle(0);
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("never: " + what);
    }

    /** Waits for the engine's first draw, which dismisses "Connecting to host...". */
    static void drawn() throws InterruptedException {
        // The session view is static; the first draw clears its owner's flag for the connecting
        // dialog.
        until("the engine drew", () -> UIHostConnecter.m_GGScreenView != null
                && !UIHostConnecter.m_GGScreenView.m_Owner.m_bConnectingProgressDlgVisible);
    }

    /** Ends the open session, if any, and waits until it is gone. */
    static void endSession() throws InterruptedException {
        // Without a session view this returns at once.
        if (UIHostConnecter.m_GGScreenView != null) {
            UIHostConnecter.m_GGScreenView.m_Owner.terminateConnection();
            until("the session ended", () -> UIHostConnecter.m_GGScreenView == null);
        }
    }

    static View content(main activity) {
        // Child 0 of the content frame is the view the activity set: the splash first, the host
        // layout later.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /**
     * Depth-first and parent first; Buttons and EditTexts count, being TextViews.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static TextView find(View root, String text) {
        TextView found = findOrNull(root, text);
        // On failure the message lists every text under root.
        assertNotNull("no view shows \"" + text + "\" in " + texts(root), found);
        return found;
    }

    /**
     * Returns the first exact match in depth-first order, or null.
     */
    static TextView findOrNull(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findOrNull(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static void click(View root, String text) {
        find(root, text).performClick();
        // idle(0) runs what the click posted to the looper.
        idle(0);
    }

    static UIHostLayout layout(ActivityController<main> c) {
        return (UIHostLayout) content(c.get());
    }

    static UIAddHostView openAddHost(ActivityController<main> c) {
        click(layout(c), "+");
        // The "+" button opens the add dialog, which is then the latest dialog.
        return (UIAddHostView) ShadowDialog.getLatestDialog();
    }

    static void addHost(ActivityController<main> c, boolean byIp, String address, String user, String password) {
        UIAddHostView dialog = openAddHost(c);
        // The dialog starts in IP mode, so only a URL needs the mode button tapped.
        if (!byIp) dialog.m_HostAddressTypeUrlButton.performClick();
        dialog.m_HostValue.setText(address);
        dialog.m_UserValue.setText(user);
        dialog.m_PasswordValue.setText(password);
        click(dialog.m_Layout, "Add");
    }

    /** Taps the button of the latest alert that says button. */
    static void answer(String button) {
        // Checks the positive, negative and neutral slots in that order and taps the first whose
        // label matches.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL})
            if (dialog.getButton(which) != null && dialog.getButton(which).getText().toString().equals(button)) {
                dialog.getButton(which).performClick();
                idle(0);
                return;
            }
        throw new AssertionError("no button " + button);
    }

    static List<String> list(ActivityController<main> c) {
        // Section headers and host names in display order.
        return texts(layout(c).m_HostListPanel.m_HostListScroll.m_Layout);
    }

    static UIHostDetail detail(ActivityController<main> c) {
        return layout(c).m_HostDetailPanel;
    }
}
