/*
 * Checks premium buying against the stub server and the billing stub. The subscription screen
 * shows the stub's prices, and a store flow alone leaves the user unpaid; only a purchase
 * delivered through pay makes both the server and the app premium. A premium-gated share feature
 * shows PremiumPopUp, leads to the subscription screen and opens once paid. Start-up drops a
 * server premium that billing shows no purchase for. The helpers are static because they read only
 * the shared server and their arguments.
 */
package com.app.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.app.wayo.components.popups.PremiumPopUp;
import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.screens.sharedposition.SharePositionActivity;
import com.app.wayo.screens.subscription.SubscriptionActivity;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.billing.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

public class SubscriptionTest extends AppTestCase {

    @After
    public void shareLinkFree() {
        // The flag lives on the shared server, so it is reset after each test.
        server.premiumFunctionalities.put("SHAREDLINKPOSITION", false);
    }

    @Test
    public void subscriptionScreenSellsPlansAndOnlyAPaidPurchaseMakesPremium() throws Exception {
        String phone = newPhone();
        ActivityHome home = home(phone);
        home.findViewById(R.id.nav_credits).performClick();
        SubscriptionActivity sub = withPrices(follow(SubscriptionActivity.class));

        // The billing flow ends unpaid, so the server keeps the user non-premium and the plans
        // stay on screen.
        sub.findViewById(R.id.bt_one_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(server.findUser(phone).premium);
        assertEquals(View.VISIBLE, sub.findViewById(R.id.ll_subscriptions).getVisibility());

        pay(sub, "wayo_subscription_1");
        idleUntil("premium on the server", () -> server.findUser(phone).premium);
        // Once paid, the screen swaps the plan list for the unsubscribe panel and shows the
        // iv_ok_sub_2 tick.
        assertEquals(View.VISIBLE, sub.findViewById(R.id.ll_unsubscriptions).getVisibility());
        assertEquals(View.GONE, sub.findViewById(R.id.ll_subscriptions).getVisibility());
        assertEquals(View.VISIBLE, sub.findViewById(R.id.iv_ok_sub_2).getVisibility());
        idleUntil("premium in the app", () -> GlobalDataManager.getInstance(sub).getGlobalData().isPremium());
    }

    @Test
    public void premiumGateLeadsToSubscriptionAndOpensOncePaid() throws Exception {
        server.premiumFunctionalities.put("SHAREDLINKPOSITION", true);
        String phone = newPhone();
        ActivityHome home = home(phone);
        // Drains the starts made by start-up, so the later null check sees only what the drawer
        // tap starts.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // the start-up's own starts
        }
        home.findViewById(R.id.nav_share_position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownDialog(home) instanceof PremiumPopUp);
        // The gated tap starts no activity and shows the popup instead.
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // The popup's positive button opens the subscription screen.
        shownDialog(home).getView().findViewById(R.id.popup_positive_button).performClick();
        SubscriptionActivity sub = withPrices(follow(SubscriptionActivity.class));
        pay(sub, "wayo_subscription_2");
        idleUntil("premium in the app", () -> GlobalDataManager.getInstance(sub).getGlobalData().isPremium());
        assertTrue(server.findUser(phone).premium);

        home.findViewById(R.id.nav_share_position).performClick();
        // Now premium, the same drawer tap starts the share screen.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SharePositionActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void startUpCancelsAPremiumThatBillingDoesNotBack() {
        String phone = newPhone();
        // The server says premium, but billing reports no purchases, so start-up turns premium off
        // on the server and in the app.
        server.addUser(34, phone, "Ana", 40.4168, -3.7038).premium = true;
        signedIn(34, phone);
        launch();
        ActivityHome home = follow(ActivityHome.class);
        assertFalse(server.findUser(phone).premium);
        assertFalse(GlobalDataManager.getInstance(home).getGlobalData().isPremium());
    }

    private static ActivityHome home(String phone) {
        server.addUser(34, phone, "Ana", 40.4168, -3.7038);
        signedIn(34, phone);
        launch();
        return follow(ActivityHome.class);
    }

    /** Waits for the billing service's prices on the screen. */
    private static SubscriptionActivity withPrices(SubscriptionActivity sub) {
        // Prices come from the billing catalogue with a period suffix: tv_price_o2 shows the
        // monthly €2.99/mo and tv_price_o1 the yearly €24.99/yr.
        idleUntil("the prices", () -> text(sub.getWindow().getDecorView(), R.id.tv_price_o2).equals("\u20ac2.99/mo"));
        assertEquals("\u20ac24.99/yr", text(sub.getWindow().getDecorView(), R.id.tv_price_o1));
        return sub;
    }

    /** The store reports a paid purchase: test code only, the billing stand-in never does. */
    private static void pay(SubscriptionActivity sub, String sku) throws Exception {
        // Reads the screen's private billing manager and gives it an OK update with one purchase
        // whose token is t- plus the sku, for example t-wayo_subscription_1.
        BillingManager billing = ReflectionHelpers.getField(sub, "mBillingManager");
        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(new Purchase(
                "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + sku + "\",\"autoRenewing\":true}", "signature")));
    }
}
