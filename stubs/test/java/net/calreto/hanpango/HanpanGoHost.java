/*
 * Host stand-in: starts the ad server, the game server and the Play Store stand-ins, then
 * HanpanGo under Robolectric as a device would launch it, runs the services it starts, and
 * prints what is on screen. Run it with the README's start command.
 */
package net.calreto.hanpango;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorriza.util.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.AdServer;
import stubs.PlayStore;

@RunWith(RobolectricTestRunner.class)
public class HanpanGoHost {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AdServer adServer = AdServer.start();
        adServer.placements.put("1126/30165/300087", AdServer.IMAGE);
        GameServer gameServer = GameServer.start();
        PlayStore.install(RuntimeEnvironment.getApplication());
        ActivityController<HanpanGo> controller = Robolectric.buildActivity(HanpanGo.class).setup();
        HanpanGo activity = controller.get();
        Intent service;
        // Robolectric only records started services. This loop runs just GCMIntentService, once
        // per start and on this thread, so any other service the activity starts never runs,
        // unlike on a device.
        while ((service = shadowOf(activity).getNextStartedService()) != null) {
            if (GCMIntentService.class.getName().equals(service.getComponent().getClassName()))
                Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
        }
        // The game's first calls: a banner on screen.
        HanpanGo.setVisibleAd(true);
        for (int i = 0; i < 100 && adServer.hits("imp1") == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        System.out.println("HanpanGo started; screen:");
        print(activity.getWindow().getDecorView(), "  ");
        controller.pause().stop().destroy();
        adServer.stop();
        gameServer.stop();
    }

    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() > 0) {
            try {
                id = " " + view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                id = " #" + view.getId();
            }
        }
        System.out.println(indent + view.getClass().getSimpleName() + id
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
