package com.evmeren.fhiweb;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as a person and a device would: the host stand-in, the Wi-Fi address, taps. */
final class Driver {
    static final String HOST_NAME = "testhost";
    /** Every line the host stand-in printed. */
    static final List<String> hostLines = Collections.synchronizedList(new ArrayList<>());
    private static Process host;

    /** Starts stubs/HostStandIn.java once for the whole run; it answers as a Unix host. */
    static synchronized void startHost() throws Exception {
        if (host != null) return;
        String java = System.getProperty("java.home") + "/bin/java";
        host = new ProcessBuilder(java, "stubs/HostStandIn.java", HOST_NAME, "other")
                .directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(host.getInputStream()));
        String first = out.readLine();
        if (first == null || !first.startsWith("ready")) throw new IllegalStateException("host stand-in: " + first);
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) hostLines.add(line);
            } catch (Exception e) {
                // the stand-in ended
            }
        });
        reader.setDaemon(true);
        reader.start();
        Runtime.getRuntime().addShutdownHook(new Thread(host::destroy));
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
        startHost();
        ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
        if (withLease) setLoopbackLease(controller.get());
        idle(1000);
        settle();
        return controller;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Gives the discoverer's thread real time to hear the host, then runs the list refresh. */
    static void settle() throws InterruptedException {
        Thread.sleep(400);
        idle(500);
    }

    static View content(main activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static TextView find(View root, String text) {
        TextView found = findOrNull(root, text);
        assertNotNull("no view shows \"" + text + "\" in " + texts(root), found);
        return found;
    }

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
        idle(0);
    }
}
