/*
 * Robolectric tests of the two subscription screens, Premium2 and Premium. They keep a purchase in
 * premium_data as a productID and a yyyy-MM-dd date, and decide isPremium from that date. Each
 * test either leaves billing without a purchase, records one with
 * BillingProcessor.recordPurchaseForTest before the screen starts, or writes premium_data
 * directly.
 */
package com.talbelor.cvpn;

import static com.talbelor.cvpn.SystemHost.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.anjlab.android.iab.v3.BillingProcessor;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The subscription screens, with the billing stand-in that answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @Before
    public void setUp() {
        device();
        // Unlike the other test classes, no backend is started here; only the device and process
        // state are set up.
        newProcess();
    }

    static SharedPreferences premiumData() {
        return app().getSharedPreferences("premium_data", 0);
    }

    /**
     * Formats today shifted by the given number of days, in the pattern the app stores; for
     * example, -1 gives yesterday.
     */
    static String daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    @Test
    public void subscriptionScreensShowThePricesAndLeaveAnUnpaidUserUnpaid() throws Exception {
        Premium2 premium2 = Robolectric.buildActivity(Premium2.class).setup().get();
        idle(100);
        assertEquals("$2.99  / week", premium2.p1.getText().toString());
        assertEquals("$7.99 / month", premium2.p2.getText().toString());
        assertEquals("$39.99  / year", premium2.p3.getText().toString());
        // With no purchase, starting the subscription leaves isPremium false, and restore finds
        // nothing.
        premium2.btn_started.performClick();
        idle(100);
        assertFalse(premium2.isPremium());
        premium2.restore.performClick();
        assertEquals("Purchase Not Found", ShadowToast.getTextOfLatestToast());

        Premium premium = Robolectric.buildActivity(Premium.class).setup().get();
        idle(100);
        assertEquals("$2.99", premium.weeklyPriceText.getText().toString());
        assertEquals("$7.99", premium.monthlyPriceText.getText().toString());
        assertEquals("$39.99", premium.yearlyPriceText.getText().toString());
        premium.year.performClick();
        idle(100);
        // A year tap without a purchase stores no productID, so the default string "null" is read
        // back.
        assertEquals("null", premiumData().getString("productID", "null"));
        // Back on Premium also ends with the not-found toast.
        premium.back.performClick();
        assertEquals("Purchase Not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPurchaseIsStoredAndMakesTheUserPremium() throws Exception {
        // The purchase is recorded before the screen starts, so billing reports it when the
        // subscription is started.
        BillingProcessor.recordPurchaseForTest("yearly", System.currentTimeMillis());
        Premium2 premium2 = Robolectric.buildActivity(Premium2.class).setup().get();
        // constly3 picks the yearly plan, which is the product recorded above.
        premium2.findViewById(R.id.constly3).performClick();
        premium2.btn_started.performClick();
        idle(100);

        assertEquals("yearly", premiumData().getString("productID", null));
        // The stored date is today, in the yyyy-MM-dd pattern.
        assertEquals(daysFromToday(0), premiumData().getString("date", null));
        assertTrue(premium2.isPremium());
        assertTrue(premium2.isFinishing());
    }

    @Test
    public void premiumHoldsThroughItsStoredDateAndNotAfter() {
        Premium2 premium2 = Robolectric.buildActivity(Premium2.class).setup().get();
        Premium premium = Robolectric.buildActivity(Premium.class).setup().get();

        // Both screens read the same premium_data, so one write changes both answers: a date of
        // today still counts as premium, yesterday's does not.
        premiumData().edit().putString("productID", "monthly").putString("date", daysFromToday(0)).commit();
        assertTrue(premium2.isPremium());
        assertTrue(premium.isPremium());

        premiumData().edit().putString("date", daysFromToday(-1)).commit();
        assertFalse(premium2.isPremium());
        assertFalse(premium.isPremium());
    }
}
