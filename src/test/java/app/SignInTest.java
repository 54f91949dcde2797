/*
 * Signs in through four social sdks, numbered 1 to 4 in dispatch code 1701, against test doubles
 * that are reset before each test. Without a device account each sign-in reports state 0; with one
 * it reports state 1, and code 1703 then reports the profile. Sdks 2 and 3 open a screen whose
 * result comes back through onActivityResult, and sdk 4's profile is fetched from a local WeChat
 * API server. The Facebook part also covers opening a page and signing out.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import air.pool.App;
import air.pool.Boot;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.wxapi.WeChatApiServer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import ex.view.MainViewCocos;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    static final String SEP = "```WXD&3LEE`";

    MainViewCocos main;

    /**
     * Each test starts with no account or token in any sdk double, then boots a fresh main
     * activity.
     */
    @Before
    public void setUp() throws Exception {
        LoginManager.reset();
        AccessToken.reset();
        GoogleSignIn.reset();
        VKSdk.reset();
        VKAccessToken.reset();
        WXAPIFactory.reset();
        main = Boot.main();
    }

    /** Signs in with sdk; Google's and VK's screens answer through onActivityResult. */
    String login(int sdk, int resultCode) {
        // Clearing the recorded bridge calls makes Boot.lua return this sign-in's callback rather
        // than an earlier one.
        Cocos2dxLuaJavaBridge.calls.clear();
        NativeBridge.dispatch(1701, "" + sdk);
        idle();
        if (sdk == 2 || sdk == 3) {
            Intent screen = shadowOf(main).getNextStartedActivity();
            // Result data is given only for RESULT_OK; a cancel delivers null data.
            shadowOf(main).receiveResult(screen, resultCode, resultCode == Activity.RESULT_OK ? new Intent() : null);
            idle();
        }
        return Boot.lua("NativeOnSocialLogin");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String info(int sdk) throws Exception {
        Cocos2dxLuaJavaBridge.calls.clear();
        NativeBridge.dispatch(1703, "" + sdk);
        // The profile may arrive asynchronously, as sdk 4's does over HTTP, so the test waits up
        // to 3000 ms; if nothing arrives, null is returned and the assertion fails.
        Boot.until(() -> Boot.lua("NativeOnSocialInfo") != null, 3000);
        return Boot.lua("NativeOnSocialInfo");
    }

    @Test
    public void withoutAccountEachSignInIsCancelled() throws Exception {
        for (int sdk = 1; sdk <= 4; sdk++) {
            // resultCode only reaches sdks 2 and 3; sdks 1 and 4 report cancelled because no
            // account was set.
            assertEquals("NativeOnSocialLogin({\"socSdk\":" + sdk + ",\"state\":0})", login(sdk, Activity.RESULT_CANCELED));
        }
    }

    @Test
    public void accountsSignInGiveInfoSignOutAndOpenPage() throws Exception {
        LoginManager.setDeviceAccount(new AccessToken("f1", "Ann", "ann@fb"));
        // The 0 result code is unused for sdk 1, which answers without a screen.
        assertEquals("NativeOnSocialLogin({\"socSdk\":1,\"state\":1})", login(1, 0));
        assertEquals("NativeOnSocialInfo({\"id\":\"f1\",\"first_name\":\"Ann\",\"email\":\"ann@fb\",\"socSdk\":1})", info(1));
        // the page: a toast without the Facebook app, its intent with it
        NativeBridge.dispatch(1704, "1" + SEP + "123" + SEP + "https://fb.me/p");
        idle();
        assertEquals("You need to install (facebook)", ShadowToast.getTextOfLatestToast());
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        fb.versionCode = 3002850;
        shadowOf(App.ins().getPackageManager()).installPackage(fb);
        NativeBridge.dispatch(1704, "1" + SEP + "123" + SEP + "https://fb.me/p");
        idle();
        // The page URL is passed as the href parameter of a facewebmodal URI.
        assertEquals(Uri.parse("fb://facewebmodal/f?href=https://fb.me/p"), shadowOf(main).getNextStartedActivity().getData());
        NativeBridge.dispatch(1702, "1");
        idle();
        assertEquals("NativeOnSocialLogout({\"socSdk\":1,\"state\":1})", Boot.lua("NativeOnSocialLogout"));
        // Signing out also clears the current Facebook access token.
        assertNull(AccessToken.getCurrentAccessToken());

        GoogleSignIn.setDeviceAccount(new GoogleSignInAccount("g1", "bo@gl", "Bo Li", "Bo", "Li", Uri.parse("http://127.0.0.1/b.png")));
        assertEquals("NativeOnSocialLogin({\"socSdk\":2,\"state\":1})", login(2, Activity.RESULT_OK));
        assertEquals("NativeOnSocialInfo({\"socSdk\":2,\"displayName\":\"Bo Li\",\"givenName\":\"Bo\",\"familyName\":\"Li\","
                + "\"email\":\"bo@gl\",\"id\":\"g1\",\"photoUrl\":\"http://127.0.0.1/b.png\"})", info(2));

        VKSdk.setDeviceAccount(new VKAccessToken("v1", "Vera", "Ivanova", "v@vk"));
        assertEquals("NativeOnSocialLogin({\"socSdk\":3,\"state\":1})", login(3, Activity.RESULT_OK));
        assertEquals("NativeOnSocialInfo({\"id\":\"v1\",\"first_name\":\"Vera\",\"last_name\":\"Ivanova\",\"socSdk\":3})", info(3));

        WXAPIFactory.setDeviceAccount("wxcode");
        assertEquals("NativeOnSocialLogin({\"socSdk\":4,\"state\":1})", login(4, 0));
        // The server starts at the wxApiUrl from the boot config so that info(4) reaches it; the
        // code added next must match the one the sign-in used.
        WeChatApiServer wx = WeChatApiServer.start((String) App.ins().g.boot.get("wxApiUrl"));
        wx.addAccount("wxcode", "Wei");
        try {
            // Fields the server does not hold come back as defaults: gender "0", an empty
            // photoUrl, and a location of a middle dot between two spaces.
            assertEquals("NativeOnSocialInfo({\"socSdk\":4,\"id\":\"o1\",\"displayName\":\"Wei\",\"gender\":\"0\","
                    + "\"locationLabel\":\" \u00b7 \",\"photoUrl\":\"\"})", info(4));
        } finally {
            wx.stop();
        }
    }
}
