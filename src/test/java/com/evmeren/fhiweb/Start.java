package com.evmeren.fhiweb;

import static com.evmeren.fhiweb.Driver.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (mvn -B test -Dtest=Start): runs main as a landscape tablet on this machine
 * would, with the host stand-in answering, writes the screen to target/screen.png and prints the
 * texts it shows; then connects to the preloaded favorite as user "guest" through the session
 * engine's stand-in, writes that screen to target/session.png and prints what the host received.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ActivityController<main> controller = launch(true);
        screenshot(controller, "target/screen.png");
        System.out.println("It shows:");
        for (String text : texts(content(controller.get())))
            if (!text.isEmpty()) System.out.println("  " + text);

        UIHostLayout hostList = layout(controller);
        click(hostList, "localhost");
        int from = hostLines.size();
        click(hostList.m_HostDetailPanel, "Connect");
        UIConnectHostView login = (UIConnectHostView) ShadowDialog.getLatestDialog();
        login.m_UserName.setText("guest");
        click(login.m_Layout, "Login");
        idle(1000);
        drawn();
        screenshot(controller, "target/session.png");
        System.out.println("The host stand-in received:");
        for (String line : hostLines.subList(from, hostLines.size())) System.out.println("  " + line);
        endSession();
    }

    private static void screenshot(ActivityController<main> controller, String path) throws Exception {
        View screen = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
