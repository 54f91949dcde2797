/*
 * Uses the test BillingClient, reset at the start of each test, to check the purchase flow started
 * by code 1600. An unapproved purchase reports __stop__ with an error toast. An approved one
 * reports its order id, queues a receipt in the "__S__" preferences and is consumed. A product
 * already owned is also reported and queued.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.pool.App;
import air.pool.Boot;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    static final String SEP = "```WXD&3LEE`";

    /**
     * Starts a purchase of sku for user uid7, runs the main-looper work the billing flow posts,
     * and returns the last NativeOnPay callback text.
     */
    static String pay(String sku) {
        NativeBridge.dispatch(1600, sku + SEP + "uid7");
        shadowOf(Looper.getMainLooper()).idle();
        return Boot.lua("NativeOnPay");
    }

    /**
     * Receipts are stored as values in the "__S__" preferences, the same store EventUploaderTest
     * reads; their joined string form is enough for contains checks.
     */
    static String receipts() {
        return App.ins().getSharedPreferences("__S__", 0).getAll().values().toString();
    }

    @Test
    public void unpaidStopsPaidConsumesAndQueuesReceipt() throws Exception {
        BillingClient.reset();
        Boot.main();
        assertEquals("NativeOnPay(googleplay" + SEP + "__stop__" + SEP + "Google Play Error Code2: 1)", pay("gold"));
        assertEquals("Google Play Error Code2: 1", ShadowToast.getTextOfLatestToast());

        BillingClient.approveNextPurchase();
        String paid = pay("gold");
        assertTrue(paid, paid.matches("NativeOnPay\\(googleplay" + SEP + "gold" + SEP + "GPA\\.[0-9-]+\\)"));
        // The separator ends with a backtick, so the order id is the text after the last backtick
        // up to the closing parenthesis, e.g. GPA.1234 from "...`GPA.1234)".
        String order = paid.substring(paid.lastIndexOf('`') + 1, paid.length() - 1);
        assertTrue(receipts(), receipts().contains("\"order\":\"" + order + "\""));
        // consumed: the next flow is unpaid again
        assertTrue(pay("gold").contains("__stop__"));
    }

    @Test
    public void alreadyOwnedIsConsumedThroughOwnedPurchases() throws Exception {
        BillingClient.reset();
        Boot.main();
        BillingClient.grantPurchase("gem");
        String paid = pay("gem");
        assertTrue(paid, paid.startsWith("NativeOnPay(googleplay" + SEP + "gem" + SEP + "GPA."));
        assertTrue(receipts(), receipts().contains("\"product\":\"gem\""));
    }
}
