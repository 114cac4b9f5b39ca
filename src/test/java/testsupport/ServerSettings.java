/*
 * Changes one server setting. It waits for FeatureSwitch's first settings, copies them, changes
 * the key under settings, and feeds the copy back through updateSettings.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tt.ug.luckycat.game.FeatureSwitch;

import org.json.JSONObject;

/** The settings the server sent at start, with one value changed, as a later settings answer brings them. */
public final class ServerSettings {
    private ServerSettings() {
    }

    public static void set(String key, Object value) throws Exception {
        TestSdk.await(() -> FeatureSwitch.INSTANCE.getRawData() != null);
        // The copy goes through the string form, so the raw data FeatureSwitch holds is not edited
        // before updateSettings sees it.
        JSONObject data = new JSONObject(FeatureSwitch.INSTANCE.getRawData().toString());
        data.getJSONObject("settings").put(key, value);
        FeatureSwitch.INSTANCE.updateSettings(data);
        // Runs the main-looper work the update posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
