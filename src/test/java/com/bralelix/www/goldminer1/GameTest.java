/*
 * Tests the mine (MainActivity) and shop (SecondActivity) by seeding default SharedPreferences,
 * building an activity, tapping views by id, and checking saved values, shown texts, dialogs,
 * toasts and started activities. The tests use INT_KEY1 as the gold shown in textView3 and
 * goldamount, INT_KEY2 as platinum in textView8, INT_KEY3 as the mining gain, and INT_KEY4 as the
 * gold bars. The shop is reached the way the app reaches it: `visit` builds a mine, taps its
 * backpack button and builds the shop from the intent that tap started. `tap` idles the main
 * looper after each click so posted work has run before any assertion.
 */
package com.bralelix.www.goldminer1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The same store the activities read and write, so values put here before building an activity
     * are what it starts from.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Every MediaPlayer gets a 100 ms length and no preparation delay, so activities that load
        // sounds find media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SecondActivity shop() {
        return visit().get();
    }

    private ActivityController<SecondActivity> visit() {
        MainActivity main = main();
        tap(main, R.id.backpack_button);
        // Returns the controller rather than the activity, so a test can later recreate the shop.
        return Robolectric.buildActivity(SecondActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheMineWithBothCountsAtZero() {
        MainActivity main = main();
        assertEquals("0", text(main, R.id.textView3));
        assertEquals("0", text(main, R.id.textView8));
    }

    @Test
    public void miningAddsTheGainToTheGold() {
        // Gold 10 and gain 5, so one successful mining tap should leave 15.
        prefs.edit().putInt("INT_KEY1", 10).putInt("INT_KEY3", 5).apply();
        MainActivity main = main();
        // A tap does not always add gold (it may find nothing or platinum), so the test taps until
        // the gold changes, at most 500 times.
        for (int i = 0; i < 500 && prefs.getInt("INT_KEY1", 0) == 10; i++) {
            tap(main, R.id.button);
        }
        assertEquals(15, prefs.getInt("INT_KEY1", 0));
        assertEquals("15", text(main, R.id.textView3));
    }

    @Test
    public void backpackFinishesTheMineAndShowsTheSavedCounts() {
        prefs.edit().putInt("INT_KEY1", 16).apply();
        MainActivity main = main();
        tap(main, R.id.backpack_button);
        // Leaving for the shop finishes the mine instead of keeping it on the back stack.
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), intent.getComponent().getClassName());
        SecondActivity shop = Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
        assertEquals("16", text(shop, R.id.goldamount));
        assertEquals("0", text(shop, R.id.platinumgoldamount));
    }

    @Test
    public void quitAsksFirst() {
        MainActivity stays = main();
        stays.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only dismisses the dialog; the second mine below checks that the
        // positive button finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(stays.isFinishing());

        MainActivity quits = main();
        quits.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(quits.isFinishing());
    }

    @Test
    public void settingsItemIsConsumed() {
        MainActivity main = main();
        Menu menu = new RoboMenu(main);
        // Both calls must return true: the menu is shown and the settings item is handled.
        assertTrue(main.onCreateOptionsMenu(menu));
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    @Test
    public void buyingTheDrillSavesTheBalanceAndOwnsIt() {
        // 4200 gold: buyitem1 costs 1000 (4200 to 3200) and buyitem2 costs 3000 (3200 to 200).
        prefs.edit().putInt("INT_KEY1", 4200).apply();
        ActivityController<SecondActivity> visit = visit();
        SecondActivity shop = visit.get();
        tap(shop, R.id.buyitem1);
        assertEquals(3200, prefs.getInt("INT_KEY1", 0));
        assertEquals("Drill", text(shop, R.id.item4));
        assertEquals("You have Successfully Purchased Drill.", ShadowToast.getTextOfLatestToast());
        // recreate rebuilds the shop as on a configuration change, so the second purchase must see
        // the balance the first one saved.
        SecondActivity turned = visit.recreate().get();
        tap(turned, R.id.buyitem2);
        assertEquals(200, prefs.getInt("INT_KEY1", 0));
        assertEquals("200", text(turned, R.id.goldamount));
        assertTrue(prefs.getBoolean("gain01bool", false));
        // A new visit reads ownership from prefs only, so the drill name and disabled button come
        // from num010 being saved.
        SecondActivity again = shop();
        assertEquals("Drill", text(again, R.id.item4));
        assertFalse(again.findViewById(R.id.buyitem1).isEnabled());
    }

    @Test
    public void goldBoxSavesOneResultOnce() {
        // 2200 minus the 1000 drill leaves 1200; the box then leaves one of 1175, 1225, 1625 or
        // 2125, a change of -25, +25, +425 or +925.
        prefs.edit().putInt("INT_KEY1", 2200).apply();
        SecondActivity shop = shop();
        tap(shop, R.id.buyitem1);
        tap(shop, R.id.goldbox1);
        List<Integer> balances = Arrays.asList(1175, 1225, 1625, 2125);
        int result = balances.indexOf(prefs.getInt("INT_KEY1", 0));
        assertTrue(result >= 0);
        int[] texts = {R.string.unbox1, R.string.unbox2, R.string.unbox3, R.string.unbox4};
        // The index of the saved balance picks the matching unbox text, so the button's text must
        // agree with the result that was actually saved.
        assertEquals(shop.getString(texts[result]), text(shop, R.id.goldbox1));
        // The box can be opened only once.
        assertFalse(shop.findViewById(R.id.goldbox1).isEnabled());
    }

    @Test
    public void meltTurnsGoldIntoABarAfterTheWait() throws InterruptedException {
        // 2500 gold and 3 bars: each melt turns 1000 gold into one bar (2500 to 1500, then to
        // 500).
        prefs.edit().putInt("INT_KEY1", 2500).putInt("INT_KEY4", 3).apply();
        SecondActivity shop = shop();
        tap(shop, R.id.meltgold);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Melting finishes off the main thread, so this polls in real time for up to 100 times 100
        // ms until the bar count changes, then idles the looper to run the UI update that hides
        // the dialog.
        for (int i = 0; i < 100 && prefs.getInt("INT_KEY4", 0) == 3; i++) {
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(4, prefs.getInt("INT_KEY4", 0));
        assertEquals(1500, prefs.getInt("INT_KEY1", 0));
        assertFalse(dialog.isShowing());
        tap(shop, R.id.meltgold);
        for (int i = 0; i < 100 && prefs.getInt("INT_KEY4", 0) == 4; i++) {
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(500, prefs.getInt("INT_KEY1", 0));
        // With 500 gold left, melting shows no dialog and the count stays at the 5 reached by the
        // second melt.
        tap(shop, R.id.meltgold);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, prefs.getInt("INT_KEY4", 0));
    }

    @Test
    public void returnFinishesTheShopAndStartsTheMine() {
        SecondActivity shop = shop();
        tap(shop, R.id.returnbutton);
        assertTrue(shop.isFinishing());
        // Return finishes the shop and starts the mine, mirroring the backpack button.
        assertEquals(MainActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutOpensItsDialog() {
        SecondActivity shop = shop();
        // The About view is found by its text through Device.find, not by an id.
        Device.find(shop.getWindow().getDecorView(), "About").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("About", shadowOf(dialog).getTitle());
    }

    @Test
    public void pendingBoostIsAddedOnceAndCleared() {
        // A pending boost flag; after two mining taps the gain is 11 and both flags are false, so
        // the boost is applied once and then cleared.
        prefs.edit().putBoolean("gain01bool", true).apply();
        MainActivity main = main();
        tap(main, R.id.button);
        tap(main, R.id.button);
        assertEquals(11, prefs.getInt("INT_KEY3", 0));
        assertFalse(prefs.getBoolean("gain01bool", true));
        assertFalse(prefs.getBoolean("switch1", true));
    }

    @Test
    public void negativeCountsAreShownAndSavedAsZero() {
        // Negative gold, platinum and bars must come out as 0 once an activity has loaded and
        // saved them.
        prefs.edit().putInt("INT_KEY1", -5).putInt("INT_KEY2", -5).putInt("INT_KEY4", -5).apply();
        MainActivity main = main();
        tap(main, R.id.button);
        // One tap finds at most the gain of 1, in gold or in platinum.
        assertTrue(prefs.getInt("INT_KEY1", -1) + prefs.getInt("INT_KEY2", -1) <= 1);
        // Neither count is saved below zero, and each shown text matches what was saved.
        assertTrue(prefs.getInt("INT_KEY1", -1) >= 0 && prefs.getInt("INT_KEY2", -1) >= 0);
        assertEquals(String.valueOf(prefs.getInt("INT_KEY1", -1)), text(main, R.id.textView3));
        assertEquals(String.valueOf(prefs.getInt("INT_KEY2", -1)), text(main, R.id.textView8));
        SecondActivity shop = shop();
        assertEquals("0", text(shop, R.id.goldbaramount0));
        assertEquals(0, prefs.getInt("INT_KEY4", -1));
    }

    @Test
    public void tooLittleGoldBuysAndOpensNothing() {
        // 74 gold buys neither the drill nor the box: the balance stays, the drill flag stays
        // unset and the box stays enabled.
        prefs.edit().putInt("INT_KEY1", 74).apply();
        SecondActivity shop = shop();
        tap(shop, R.id.buyitem1);
        tap(shop, R.id.goldbox1);
        assertEquals(74, prefs.getInt("INT_KEY1", 0));
        assertFalse(prefs.getBoolean("num010", false));
        assertTrue(shop.findViewById(R.id.goldbox1).isEnabled());
    }

    @Test
    public void ownedItemsAreNotBoughtAgain() {
        // num010 and num011 mark both shop items as already owned.
        prefs.edit().putInt("INT_KEY1", 9000).putBoolean("num010", true).putBoolean("num011", true).apply();
        SecondActivity shop = shop();
        tap(shop, R.id.buyitem1);
        tap(shop, R.id.buyitem2);
        assertEquals(9000, prefs.getInt("INT_KEY1", 0));
        // No toast means neither tap reached a purchase, although 9000 gold covers both prices.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(shop.findViewById(R.id.buyitem2).isEnabled());
    }

    @Test
    public void backDoesNothingOnTheShop() {
        SecondActivity shop = shop();
        // Back on the shop neither finishes it nor asks to quit, unlike on the mine.
        shop.onBackPressed();
        assertFalse(shop.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
