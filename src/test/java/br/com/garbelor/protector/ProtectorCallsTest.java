/*
 * Tests the Protector calls around scanning: the trusted list, sending stored events, network
 * checks, opening the settings screen to remove a package, and DeviceHelper's string cipher. Each
 * test uses protector and app from ProtectorTestBase together with its helpers, such as install,
 * storeSignature and reader. Where a call must reject bad input, it is wrapped in try/fail/catch.
 */
package br.com.garbelor.protector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import br.com.garbelor.device.protector.DeviceHelper;
import br.com.garbelor.protector.databaseconnection.entities.EventEntity;
import br.com.garbelor.protector.events.beans.MalwareEventTypeEnum;
import br.com.garbelor.protector.exceptions.InvalidParameterException;
import br.com.garbelor.protector.exceptions.PackageNotFoundException;
import br.com.garbelor.protector.scanner.beans.AnalyzerEnum;
import br.com.garbelor.protector.scanner.beans.ClassificationEnum;
import br.com.garbelor.protector.scanner.beans.PackageInfoClassificationBean;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ProtectorCallsTest extends ProtectorTestBase {

    /**
     * Collects the types of events not yet sent, in the order the reader returns them, so a test
     * can assert the exact sequence.
     */
    private List<MalwareEventTypeEnum> eventTypes() {
        List<MalwareEventTypeEnum> types = new ArrayList<>();
        for (EventEntity event : reader().getEventsNotSent()) {
            types.add(event.getType());
        }
        return types;
    }

    @Test
    public void trustedList() throws Exception {
        // Two packages are installed so that one can be uninstalled later while its trusted entry
        // remains.
        install("com.example.app", "version 1");
        install("com.example.gone", "gone");
        protector.addPackageToTrustedList("com.example.app");
        protector.addPackageToTrustedList("com.example.gone");

        assertTrue(protector.isPackageInTrustedList("com.example.app"));
        PackageInfoClassificationBean trusted = protector.scanPackage("com.example.app");
        assertEquals(ClassificationEnum.TRUSTED, trusted.getClassificationBean().getClassification());
        assertEquals(AnalyzerEnum.USER_TRUSTED_LIST, trusted.getAnalyzerBean().getAnalyzer());

        // After uninstalling, the entry stays in the trusted list, so the package moves from the
        // installed list to the uninstalled one.
        shadowOf(app.getPackageManager()).deletePackage("com.example.gone");
        assertEquals(Collections.singletonList("com.example.app"), protector.listInstalledPackagesFromTrustedList());
        assertEquals(Collections.singletonList("com.example.gone"), protector.listUninstalledPackagesFromTrustedList());

        // Installing the same name again with different content makes the trust check false. The
        // scan then reports CLEAN instead of TRUSTED.
        install("com.example.app", "version 2");
        assertFalse(protector.isPackageInTrustedList("com.example.app"));
        assertEquals(ClassificationEnum.CLEAN, protector.scanPackage("com.example.app").getClassificationBean().getClassification());

        protector.removePackageFromTrustedList("com.example.app");
        assertEquals(Collections.emptyList(), protector.listInstalledPackagesFromTrustedList());
        // Expected order: two set-safe events from the two adds, then one unset-safe event from
        // the removal.
        assertEquals(Arrays.asList(MalwareEventTypeEnum.PACKAGE_SET_SAFE, MalwareEventTypeEnum.PACKAGE_SET_SAFE,
                MalwareEventTypeEnum.PACKAGE_UNSET_SAFE), eventTypes());

        // An uninstalled name has no checksum, so adding it must throw PackageNotFoundException.
        try {
            protector.addPackageToTrustedList("com.example.missing");
            fail();
        } catch (PackageNotFoundException expected) {
        }
    }

    @Test
    public void sendEventsIfExist() throws Exception {
        // The malicious scan result and the trust add each leave one unsent event, which is why
        // two are waiting below.
        storeSignature(install("com.example.bad", "malware"), true);
        protector.scanPackage("com.example.bad");
        protector.addPackageToTrustedList("com.example.bad");
        List<String> sent = new ArrayList<>();

        // A sender that returns false makes the call return false and leaves both events unsent.
        assertFalse(protector.sendEventsIfExist(json -> false));
        assertEquals(2, reader().getEventsNotSent().size());

        // An accepting sender gets both events as JSON. The first one is the classification event,
        // with its fields checked below.
        assertTrue(protector.sendEventsIfExist(json -> sent.add(json)));
        assertEquals(2, sent.size());
        JsonObject event = JsonParser.parseString(sent.get(0)).getAsJsonObject();
        assertEquals("com.example.bad", event.get("packageName").getAsString());
        assertEquals("MALICIOUS", event.get("classification").getAsString());
        assertEquals("PACKAGE_IS_CLASSIFIED", event.get("eventType").getAsString());
        assertTrue(event.has("model"));
        assertEquals(0, reader().getEventsNotSent().size());

        // With nothing left to send, the call still returns true and sends nothing, so sent stays
        // at 2.
        assertTrue(protector.sendEventsIfExist(json -> sent.add(json)));
        assertEquals(2, sent.size());
    }

    @Test
    public void isNetworkConnectedFollowsTheActiveNetwork() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With Wi-Fi active, only the call whose first flag is set returns true. With mobile LTE
        // active, only the call whose second flag is set does.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(protector.isNetworkConnected(true, false, false));
        assertFalse(protector.isNetworkConnected(false, true, false));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertTrue(protector.isNetworkConnected(false, true, false));
        assertFalse(protector.isNetworkConnected(true, false, false));

        try {
            // A null first flag is rejected with InvalidParameterException.
            protector.isNetworkConnected(null, true, true);
            fail();
        } catch (InvalidParameterException expected) {
        }
    }

    @Test
    public void removePackageOpensTheApplicationDetails() throws Exception {
        install("com.example.app", "app");
        // setup() moves the activity through its lifecycle so it can start another activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The request code 7 must come back unchanged on the started intent.
        protector.removePackage(activity, "com.example.app", 7);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        assertEquals("package:com.example.app", started.intent.getDataString());
        assertEquals(7, started.requestCode);
        try {
            // A name that is not installed throws PackageNotFoundException, and an empty name
            // throws InvalidParameterException.
            protector.removePackage(activity, "com.example.missing", 7);
            fail();
        } catch (PackageNotFoundException expected) {
        }
        try {
            protector.removePackage(activity, "", 7);
            fail();
        } catch (InvalidParameterException expected) {
        }
    }

    @Test
    public void cipherThenDecipherGivesTheMessageBack() {
        // A 16-character key, which is a valid AES key length. The same key is used in both
        // directions.
        String key = "0123456789abcdef";
        String ciphered = DeviceHelper.cipherString("AES/ECB/PKCS5Padding", "AES", "SunJCE", Cipher.ENCRYPT_MODE, key, "event text");

        assertFalse("event text".equals(ciphered));
        assertEquals("event text",
                DeviceHelper.decipherString("AES/ECB/PKCS5Padding", "AES", "SunJCE", Cipher.DECRYPT_MODE, key, ciphered));
        // An unknown provider name makes the helper return null instead of throwing.
        assertNull(DeviceHelper.cipherString("AES/ECB/PKCS5Padding", "AES", "NoSuchProvider", Cipher.ENCRYPT_MODE, key, "event text"));
        // "short key" has 9 characters, which is not a valid AES key length, so decryption must
        // return null.
        assertNull(DeviceHelper.decipherString("AES/ECB/PKCS5Padding", "AES", "SunJCE", Cipher.DECRYPT_MODE, "short key", ciphered));
    }
}
