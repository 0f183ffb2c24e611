/*
 * Builds the game screen: it loads the layout, creates a RunnerScene from the GameSurface and
 * three views, and gives the surface an OpenGL ES 2 context, the scene as renderer and a
 * TouchHandler for input. It then runs a one-time setup on a shared manager object under that
 * object's monitor, and finally adds a banner view to the layout's bannerContainer.
 */
package com.calrelio.runbwoy;

import a.b.k.h;
import a.b.k.k;

import android.os.Bundle;
import android.os.RemoteException;
import android.widget.LinearLayout;

import app.render.TouchHandler;
import game.scene.RunnerScene;

import b.b.b.a.a.e;
import b.b.b.a.a.p;
import b.b.b.a.a.x.c;
import b.b.b.a.e.a.a0;
import b.b.b.a.e.a.ao2;
import b.b.b.a.e.a.bo2;
import b.b.b.a.e.a.co2;
import b.b.b.a.e.a.do2;
import b.b.b.a.e.a.f;
import b.b.b.a.e.a.fb;
import b.b.b.a.e.a.ol2;
import b.b.b.a.e.a.pn;
import b.b.b.a.e.a.rm2;
import b.b.b.a.e.a.wa;

import com.calrelio.weebengine.GameSurface;

public class MainActivity extends h
{
    @Override
    public void onCreate(Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.activity_main);
        GameSurface surface = findViewById(R.id.gameSurface);
        RunnerScene scene = new RunnerScene
        (
                this,
                surface,
                findViewById(R.id.amountOfCash),
                findViewById(R.id.MostCashCollected),
                findViewById(R.id.HighScoreCash)
        );

        // The context version is chosen before the renderer is attached and rendering starts.
        surface.setEGLContextClientVersion(2);
        // Asks to keep the EGL context across pause so GL resources need not be rebuilt on resume;
        // the device may still discard it.
        surface.setPreserveEGLContextOnPause(true);
        surface.setRenderer(scene);
        surface.setOnTouchListener(new TouchHandler(surface, scene));

        // Its one method has an empty body; the object is only queued below.
        c init = new c()
        {
            @Override
            public void a (b.b.b.a.a.x.b_2 initialization)
            {
            }
        };

        bo2 manager = bo2.e();

        synchronized (manager.b_4)
        {
            // manager.d is set true before the setup runs, so any later call while it stays set
            // only queues the callback and skips the setup.
            if (manager.d)
            {
                bo2.e().a_5.add(init);
            }
            else if (manager.e)
            {
                manager.a();
            }
            else
            {
                manager.d = true;
                bo2.e().a_5.add(init);
                try
                {
                    if (wa.b == null)
                    {
                        wa.b = new wa();
                    }
                    wa.b.b(this, null);

                    manager.d(this);
                    manager.c.O3(manager.new a_2(null));
                    manager.c.V0(new fb());
                    manager.c.M0();
                    rm2 service = manager.c;
                    ao2 callback = new ao2(manager, this);
                    service.B7(null, new b.b.b.a.c.b_2<>(callback));

                    if (manager.g.a != -1 || manager.g.b != -1)
                    {
                        p config = manager.g;
                        try
                        {
                            manager.c.B1(new f(config));
                        }
                        catch (RemoteException e1)
                        {
                            // A failure here is only logged, and the remaining setup steps still
                            // run.
                            k.i.logError("Unable to set request configuration parcel.", e1);
                        }
                    }

                    a0.a(this);
                    b.b.b.a.e.a.p<Boolean> enabled = a0.y2;

                    if (!ol2.j.f.a(enabled).booleanValue() && !manager.b().endsWith("0"))
                    {
                        k.i.logInfo("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        manager.h = new co2(manager);
                        pn.b_4.post(new do2(manager, init));
                    }
                }
                catch (RemoteException e1)
                {
                    // Any RemoteException from the setup is logged as a warning; the banner below
                    // is still added.
                    k.i.logWarning("MobileAdsSettingManager initialization failed", e1);
                }
            }
        }

        // Created after the setup block whatever its outcome, then placed in bannerContainer.
        b.b.b.a.a.h adView = new b.b.b.a.a.h(this);
        adView.setAdSize(b.b.b.a.a.f.f);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.a(new e.a_2().a());
        LinearLayout layout = findViewById(R.id.bannerContainer);
        layout.addView(adView);
    }
}
