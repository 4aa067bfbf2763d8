/*
 * Runs the main mining screen, where each tap of the mine button rolls a random number and may add
 * gold or platinum to running totals kept in the default SharedPreferences. The amount added per
 * tap is also stored in preferences, and four one-shot boost flags raise it by 10, 20, 30 or 40 on
 * the next tap. The backpack button closes this screen and passes the saved gold and platinum
 * counts to SecondActivity as intent extras. Sounds and YoYo animations go with both buttons, a
 * banner ad loads on start, and Back asks for confirmation before finishing.
 */
package com.bralelix.www.goldminer1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class MainActivity extends AppCompatActivity {

    Button backpack1, generate1;
    /**
     * The three players are created once in onCreate and restarted on each tap; only the two
     * pickup players are released in onDestroy.
     */
    MediaPlayer backpack, pickupgold, pickupplatinum;
    SharedPreferences mySharedPreferences;
    TextView goldLabel,platinumLabel;

    /**
     * Boxed copies of the preference flags with the same names, reread at the start of every mine
     * tap and used only inside that handler; a gainNNbool marks a pending boost, and its switchN
     * is set and cleared within the same tap.
     */
    Boolean gain01bool, gain02bool, gain03bool, gain04bool, switch1, switch2, switch3, switch4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are fetched before super.onCreate; both click handlers below read and write
        // every count through this one instance.
        mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        pickupgold = MediaPlayer.create(this, R.raw.pickup_gold);
        pickupplatinum = MediaPlayer.create(this, R.raw.pickup_platinum);
        backpack = MediaPlayer.create(this, R.raw.backpack);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        YoYo.with(Techniques.Landing)
                .duration(1400)
                .playOn(findViewById(R.id.mainactivity1));

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.adView);

        // The two registered test device ids make AdMob serve test ads on those devices instead of
        // live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("3F897F2903E3732C")
                .addTestDevice("35A0548F6126EE02")
                .build();

        adView.loadAd(adRequest);

        // The ad lands at twice the duration of the main layout, 2800 ms against 1400 ms, so it
        // settles after the rest of the screen.
        YoYo.with(Techniques.Landing)
                .duration(2800)
                .playOn(findViewById(R.id.adView));

        // Wires the backpack button; it runs after setContentView so findViewById can find the
        // button.
        OnClickButtonListener();

        final ImageView imageView = (ImageView) findViewById(R.id.imageView);
        final ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);

        goldLabel = (TextView)findViewById(R.id.textView3);
        platinumLabel = (TextView)findViewById(R.id.textView8);

        generate1 = (Button) findViewById(R.id.button);

        // Each tap plays the gold sound, applies pending boosts, clamps negative totals to zero,
        // then rolls for a reward; gold, platinum and the gain are read fresh from preferences
        // each time, so values written elsewhere take effect on the next tap.
        generate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    // Hardware layers for the animated views on Honeycomb and above
                    generate1.setLayerType(Button.LAYER_TYPE_HARDWARE, null );
                    imageView.setLayerType(ImageView.LAYER_TYPE_HARDWARE, null);
                    imageView2.setLayerType(ImageView.LAYER_TYPE_HARDWARE, null);
                }

                pickupgold.start();

                YoYo.with(Techniques.Tada)
                        .duration(140)
                        .playOn(findViewById(R.id.button));

                TextView userTextEntry = (TextView)findViewById(R.id.textView3);
                // The label text is used only as the default for gold below, so it must hold a
                // plain integer.
                String userData = userTextEntry.getText().toString();

                // Per-tap reward, defaulting to 1 when no amount has ever been saved.
                int gain1 = mySharedPreferences.getInt("INT_KEY3", 1);

                gain01bool = mySharedPreferences.getBoolean("gain01bool", false);
                gain02bool = mySharedPreferences.getBoolean("gain02bool", false);
                gain03bool = mySharedPreferences.getBoolean("gain03bool", false);
                gain04bool = mySharedPreferences.getBoolean("gain04bool", false);

                switch1 = mySharedPreferences.getBoolean("switch1", false);
                switch2 = mySharedPreferences.getBoolean("switch2", false);
                switch3 = mySharedPreferences.getBoolean("switch3", false);
                switch4 = mySharedPreferences.getBoolean("switch4", false);

                // Apply each pending gain boost once, then clear its flags
                if (gain01bool) {

                    // apply() updates the in-memory preferences at once, so the read of switch1
                    // just after sees true and both flags are cleared in the same tap, making the
                    // boost apply once. For example, with no saved amount and gain01bool and
                    // gain03bool both set, gain1 goes 1, then 11, then 41, and 41 is saved and
                    // used for this tap.
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    gain1 = gain1 + 10;
                    editor.putInt("INT_KEY3", gain1);
                    editor.putBoolean("switch1", true);
                    editor.apply();

                    switch1 = mySharedPreferences.getBoolean("switch1", false);

                    if (switch1) {
                        SharedPreferences.Editor sw1editor = mySharedPreferences.edit();
                        sw1editor.putBoolean("switch1", false);
                        sw1editor.putBoolean("gain01bool", false);
                        sw1editor.apply();
                    }
                }

                if (gain02bool) {

                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    gain1 = gain1 + 20;
                    editor.putInt("INT_KEY3", gain1);
                    editor.putBoolean("switch2", true);
                    editor.apply();

                    switch2 = mySharedPreferences.getBoolean("switch2", false);

                    if (switch2) {
                        SharedPreferences.Editor sw2editor = mySharedPreferences.edit();
                        sw2editor.putBoolean("switch2", false);
                        sw2editor.putBoolean("gain02bool", false);
                        sw2editor.apply();
                    }
                }

                if (gain03bool) {

                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    gain1 = gain1 + 30;
                    editor.putInt("INT_KEY3", gain1);
                    editor.putBoolean("switch3", true);
                    editor.apply();

                    switch3 = mySharedPreferences.getBoolean("switch3", false);

                    if (switch3) {
                        SharedPreferences.Editor sw3editor = mySharedPreferences.edit();
                        sw3editor.putBoolean("switch3", false);
                        sw3editor.putBoolean("gain03bool", false);
                        sw3editor.apply();
                    }
                }

                if (gain04bool) {

                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    gain1 = gain1 + 40;
                    editor.putInt("INT_KEY3", gain1);
                    editor.putBoolean("switch4", true);
                    editor.apply();

                    switch4 = mySharedPreferences.getBoolean("switch4", false);

                    if (switch4) {
                        SharedPreferences.Editor sw4editor = mySharedPreferences.edit();
                        sw4editor.putBoolean("switch4", false);
                        sw4editor.putBoolean("gain04bool", false);
                        sw4editor.apply();
                    }
                }

                // Integer.parseInt runs before getInt whether or not INT_KEY1 exists, so a
                // non-numeric gold label throws NumberFormatException here even when a saved value
                // is present.
                int gold = mySharedPreferences.getInt("INT_KEY1", Integer.parseInt(userData));
                int platinum = mySharedPreferences.getInt("INT_KEY2", 0);

                if (gold < 0) { // trying to take a minus number from backpack?
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    gold = 0; // set the saved number to zero
                    editor.putInt("INT_KEY1", gold);
                    editor.apply();
                    goldLabel.setText(String.format("%d", gold));
                }

                if (platinum < 0) { // trying to take a minus number from backpack?
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    platinum = 0; // set the saved number to zero
                    editor.putInt("INT_KEY2", platinum);
                    editor.apply();
                    platinumLabel.setText(String.format("%d", platinum));
                }

                // The labels show the loaded, possibly clamped, totals before the roll, even when
                // the roll then adds nothing.
                goldLabel.setText(String.format("%d", gold));
                platinumLabel.setText(String.format("%d", platinum));

                // roll is from 0 to 99 inclusive.
                int roll = new Random().nextInt(100);

                // 50 of the 100 values are even, so gold comes on half the taps; a roll of 42 adds
                // gain1 to gold, while a roll of 37 adds nothing to either total.
                if (roll%2 == 0) { // even roll: gold
                    YoYo.with(Techniques.RollIn)
                            .duration(700)
                            .playOn(findViewById(R.id.imageView));

                    YoYo.with(Techniques.BounceIn)
                            .duration(350)
                            .playOn(findViewById(R.id.textView3));

                    // With the default gain of 1 and a saved gold of 5, the new total is 6.
                    gold = gold + gain1;

                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putInt("INT_KEY1", gold);
                    editor.apply();

                    goldLabel.setText(String.format("%d", gold));

                    Animation myanim = AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.slide_in_left);
                    imageView.startAnimation(myanim);
                }

                // Since 1 is odd, this never overlaps the gold branch; platinum comes on one tap
                // in 100 and uses the same gain1 as gold.
                if (roll == 1) { // roll of 1: platinum
                    YoYo.with(Techniques.RollIn)
                            .duration(700)
                            .playOn(findViewById(R.id.imageView2));

                    YoYo.with(Techniques.StandUp)
                            .duration(1400)
                            .playOn(findViewById(R.id.textView8));

                    // Plays on top of the gold sound that was already started earlier in this tap.
                    pickupplatinum.start();

                    platinum = platinum+ gain1;

                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putInt("INT_KEY2", platinum);
                    editor.apply();

                    platinumLabel.setText(String.format("%d", platinum));

                    Animation myanim2 = AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.slide_in_left);
                    imageView2.startAnimation(myanim2);
                }
            }
        });
    }

    /**
     * Sets the backpack button's handler; called once from onCreate.
     */
    public void OnClickButtonListener() {
        backpack1 = (Button) findViewById(R.id.backpack_button);
        backpack1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // finish() only marks the activity to close, so the rest of this handler still
                // runs and starts SecondActivity.
                finish();
                backpack.start();

                TextView userTextEntry = (TextView)findViewById(R.id.textView3);
                String userData = userTextEntry.getText().toString();

                // As in the mine handler, the label text must parse as an int, because it is
                // evaluated as the default even when gold is already saved.
                int gold = mySharedPreferences.getInt("INT_KEY1", Integer.parseInt(userData)); // second parameter is the default value
                // Platinum that has never been saved counts as 0, as in the mine handler.
                int platinum = mySharedPreferences.getInt("INT_KEY2", 0); // second parameter is the default value

                Intent intent = new Intent(MainActivity.this, SecondActivity.class);

                // The receiving activity finds gold under "parameter1" and platinum under
                // "parameter2".
                intent.putExtra("parameter1", gold);
                intent.putExtra("parameter2", platinum);

                startActivity(intent);
            }
        });
    }

    /**
     * Nothing extra is put in the bundle; the totals and gain live in SharedPreferences and
     * survive without it.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    // The backpack sound plays on while this screen finishes, so only the pickup sounds are
    // released here.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pickupgold.release();
        pickupplatinum.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action taken.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; a dialog asks first, Yes finishes the activity,
        // and No dismisses the dialog and leaves the screen open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.quitmessage);

        builder.setPositiveButton(R.string.quityes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.setNegativeButton(R.string.quitno,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                    }
                });

        builder.show();
    }
}
