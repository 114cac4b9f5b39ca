/*
 * Plays the device around the SDK in Robolectric tests, where activities that get started are only
 * recorded. drain moves the recorded intents from one or two instrumentations into the static
 * started list, and started and screen take matches out of it one at a time. The signed-in account
 * is switched by writing AccountServiceImpl's private userId. WeChat is installed into the shadow
 * package manager with the signature its open SDK holds. wechatAnswersAuth takes the auth request
 * the SDK started and answers it by building the app's WXEntryActivity target with a SendAuth
 * response.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.bytedance.ug.product.depend.account.impl.AccountServiceImpl;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tt.ug.luckycat.game.LuckyCatConfigManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * The device around the SDK: the screens it starts (Robolectric only records them), another
 * account signing in, and WeChat, an app that is installed or not and answers authorisations.
 */
public final class Device {
    public static final String WECHAT = "com.tencent.mm";
    /**
     * Static and therefore shared by every test in the process; only drain fills it. clearStarted
     * empties it so a test does not match an intent left by an earlier test.
     */
    private static final List<Intent> started = new ArrayList<>();

    private Device() {
    }

    /** Waits until the SDK starts a screen of that class, then brings it up as Android would. */
    public static <T extends Activity> T screen(Class<T> type) throws InterruptedException {
        Intent intent = started(type.getName());
        // Building the activity from the recorded intent gives it the extras the SDK put in; setup
        // takes it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for (and takes) the next started intent whose component has the class name. */
    public static Intent started(String className) throws InterruptedException {
        Intent[] found = new Intent[1];
        try {
            // The array carries the match out of the lambda. If the wait fails, the error is
            // rethrown with every intent still recorded, which shows what the SDK started instead.
            awaitStarted(className, found);
        } catch (AssertionError e) {
            throw new AssertionError("no " + className + " started; started: " + started, e);
        }
        return found[0];
    }

    private static void awaitStarted(String className, Intent[] found) throws InterruptedException {
        TestSdk.await(() -> {
            // Draining on every poll picks up starts made since the last try.
            drain();
            for (Intent intent : started) {
                // Intents without a component, such as implicit ones, never match a class name.
                if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    // Removing the match makes a later call wait for the next start of that class
                    // instead of finding the same intent again. remove returns true here, which
                    // ends the wait, and returning at once avoids iterating the changed list.
                    return started.remove(intent);
                }
            }
            return false;
        });
    }

    /** Forgets the screens started so far. */
    public static void clearStarted() {
        // Draining first means that starts still held by the instrumentations are forgotten as
        // well and not picked up later.
        drain();
        started.clear();
    }

    /**
     * Takes the intents started so far: those of this test's application, and those the SDK
     * started through the application it kept from the test that started it (Robolectric gives
     * each test a new application, whose instrumentation records only its own starts).
     */
    private static void drain() {
        List<ShadowInstrumentation> instrumentations = new ArrayList<>();
        // The current test's instrumentation always comes first.
        instrumentations.add(Shadow.extract(ShadowInstrumentation.getInstrumentation()));
        try {
            Context kept = LuckyCatConfigManager.getInstance().getContext();
            // Unwraps the context the config manager kept down to its base, the object whose
            // private mMainThread field holds the activity thread.
            while (kept instanceof ContextWrapper) {
                kept = ((ContextWrapper) kept).getBaseContext();
            }
            if (kept != null) {
                Field thread = kept.getClass().getDeclaredField("mMainThread");
                thread.setAccessible(true);
                Object instrumentation = ((ActivityThread) thread.get(kept)).getInstrumentation();
                // The kept instrumentation is added only when it differs from the current one, so
                // no instrumentation is read twice.
                if (instrumentation != ShadowInstrumentation.getInstrumentation()) {
                    instrumentations.add(Shadow.extract(instrumentation));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        try {
            // Each reflective call returns and consumes the next recorded start, and returns null
            // when none is left, so the loop empties every instrumentation into started.
            Method next = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivity");
            next.setAccessible(true);
            for (ShadowInstrumentation instrumentation : instrumentations) {
                for (Intent intent; (intent = (Intent) next.invoke(instrumentation)) != null; ) {
                    started.add(intent);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Another account signs in on the host (the sign-in stand-in keeps one user per process). */
    public static long signInNewUser() throws ReflectiveOperationException {
        // The id is 1e15 plus a value in [0, 9e15), so it lies between 1,000,000,000,000,000 and
        // 9,999,999,999,999,999. It always has sixteen digits and is never 0, the value that means
        // signed out; floorMod keeps the random part non-negative even when nextLong is negative.
        return signIn((long) 1e15 + Math.floorMod(new SecureRandom().nextLong(), (long) 9e15));
    }

    /** The host's account is signed in as that user, or signed out for 0. */
    public static long signIn(long id) throws ReflectiveOperationException {
        Field userId = AccountServiceImpl.class.getDeclaredField("userId");
        userId.setAccessible(true);
        // The private field is written on the instance that inst returns; no method of the account
        // service is called.
        userId.setLong(AccountServiceImpl.inst(), id);
        return id;
    }

    /** Installs WeChat, signed with WeChat's certificate (which the open SDK checks), or removes it. */
    public static void wechatInstalled(boolean installed) throws ReflectiveOperationException {
        if (!installed) {
            // Removing the package needs no signature, so the method returns here.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(WECHAT);
            return;
        }
        // The signature string is read from the open SDK's private WX_APP_SIGNATURE, so the
        // installed package passes the check that the SDK makes.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WECHAT;
        // The package carries a single signature; applicationInfo is filled as well, so lookups
        // that read it find the package name.
        info.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * WeChat's part of an authorisation: it takes the app's SendAuth request, and answers it with
     * a SendAuth.Resp sent to the app's {@code <package>.wxapi.WXEntryActivity} as its open SDK
     * writes it (the response bundle, the message content, checksum and WeChat's token).
     * {@code errCode} 0 is the user's consent (with {@code code}), -2 a refusal.
     */
    public static void wechatAnswersAuth(int errCode, String code) throws Exception {
        // Takes the request intent the SDK started toward WeChat's entry activity, and fails the
        // test if none comes.
        Intent request = started("com.tencent.mm.plugin.base.stub.WXEntryActivity");
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // The request's state is sent back unchanged in the response.
        resp.state = req.state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);

        Application app = RuntimeEnvironment.getApplication();
        Intent answer = new Intent();
        answer.setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity");
        answer.putExtras(bundle);
        // The content puts the request's _mmessage_content after the sendresp prefix.
        String content = "weixin://sendresp?appid=" + request.getStringExtra("_mmessage_content");
        // The same version and package go into both the extras and the checksum call, so the two
        // must stay equal.
        int sdkVersion = 638058496;
        Method checksum = Class.forName("com.tencent.mm.opensdk.channel.a.a")
                .getMethod("a", String.class, int.class, String.class);
        answer.putExtra("_mmessage_content", content);
        answer.putExtra("_mmessage_sdkVersion", sdkVersion);
        answer.putExtra("_mmessage_appPackage", WECHAT);
        // The bytes returned for this content, version and package become the checksum extra;
        // changing any of the three inputs without recomputing would break the match.
        answer.putExtra("_mmessage_checksum", (byte[]) checksum.invoke(null, content, sdkVersion, WECHAT));
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The name WeChat calls is the manifest's alias; Android starts the activity it targets.
        ResolveInfo target = app.getPackageManager().resolveActivity(answer, 0);
        // No match means the manifest declares no activity or alias of that name for this package.
        if (target == null) {
            throw new AssertionError("no activity answers " + answer.getComponent());
        }
        // An alias resolves to the name of its target activity, and a plain activity to its own
        // name; that class is then built directly with the answer intent.
        String activity = target.activityInfo.targetActivity != null ? target.activityInfo.targetActivity : target.activityInfo.name;
        Robolectric.buildActivity(Class.forName(activity).asSubclass(Activity.class), answer).setup();
    }
}
