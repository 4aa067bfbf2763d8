/*
 * Runs the shop screen of the game. It shows the gold balance passed in the launching Intent, a
 * platinum amount and the stored gold-bar count, and offers four one-time items, a random gold box
 * and a melt action. onCreate loads preferences, marks owned items and then calls
 * OnClickButtonListener, which loads the balance into the goldamountval field that every handler
 * reads and changes. Balance changes are written to the INT_KEY1 preference, item ownership to
 * num010 through num013, and bar counts to INT_KEY4. The return button finishes this screen and
 * starts MainActivity, and the back key does nothing.
 */
package com.bralelix.www.goldminer1;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Random;

public class SecondActivity extends AppCompatActivity {
    /**
     * Kept as a field so the worker thread in timeThread can dismiss it after the wait.
     */
    ProgressDialog dialog;
    SharedPreferences mySharedPreferences2;
    Button buyItem1,buyItem2,buyItem3,buyItem4,returnbutton,buygoldbox1, meltgold;
    /**
     * Copies of the persisted ownership flags; the click handlers read them again from preferences
     * before each purchase.
     */
    boolean drillOwned,excavatorOwned,diggerOwned,permissionOwned;
    int drillPrice,excavatorPrice,diggerPrice,permissionPrice,boxLoss,boxSmallWin,boxBigWin,boxJackpot;
    /**
     * Running balance for this visit: filled from the Intent extra in OnClickButtonListener,
     * changed by every purchase, box and melt, and written to INT_KEY1 after each change.
     */
    int goldamountval;
    /**
     * Created in onCreate, started by the gold box results and released in onDestroy.
     */
    MediaPlayer goldSound,fireworksSound;
    /**
     * boxLoss to boxJackpot are the gold box results added to the balance. drillPrice to
     * permissionPrice are the prices of the four items, checked in their click handlers.
     */
    public SecondActivity() {
        boxLoss = -25;
        boxSmallWin = 25;
        boxBigWin = 425;
        boxJackpot = 925;
        drillPrice = 1000;
        excavatorPrice = 3000;
        diggerPrice = 5000;
        permissionPrice = 7000;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The preferences and sound players are set up before any listener can use them.
        mySharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(this);
        goldSound = MediaPlayer.create(this, R.raw.gold);
        fireworksSound = MediaPlayer.create(this, R.raw.fireworks);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        YoYo.with(Techniques.Swing).duration(1400).playOn(findViewById(R.id.imageView3));
        YoYo.with(Techniques.Landing).duration(1400).playOn(findViewById(R.id.secondactivity1));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        YoYo.with(Techniques.Landing).duration(2800).playOn(findViewById(R.id.toolbar2));
        YoYo.with(Techniques.Pulse).duration(2800).playOn(findViewById(R.id.textView10));
        Intent intent = getIntent();
        // This local variable shadows the field; the field gets its value from the same extra when
        // OnClickButtonListener runs.
        int goldamountval = intent.getIntExtra("parameter1", 0);
        int pgoldamountval = intent.getIntExtra("parameter2", 0);
        TextView goldamount = (TextView) findViewById(R.id.goldamount);
        TextView platinumgoldamount = (TextView) findViewById(R.id.platinumgoldamount);
        TextView goldbaramount0 = (TextView) findViewById(R.id.goldbaramount0);
        final ImageView imageView3 = (ImageView)findViewById(R.id.imageView3);
        // setLayerType exists only from API 11, so the hardware layer for the swinging image is
        // requested only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { imageView3.setLayerType(View.LAYER_TYPE_HARDWARE, null); }
        goldamount.setText("" + goldamountval);
        platinumgoldamount.setText("" + pgoldamountval);
        int goldbaramount = mySharedPreferences2.getInt("INT_KEY4", 0);
        // A negative stored bar count is reset to 0 and written back, so later reads of INT_KEY4
        // start from zero; for example, a stored -3 becomes 0.
        if (goldbaramount < 0) { SharedPreferences.Editor editor = mySharedPreferences2.edit(); goldbaramount = 0; editor.putInt("INT_KEY4", goldbaramount); editor.apply(); goldbaramount0.setText(String.format("%d", goldbaramount)); }
        goldbaramount0.setText("" + goldbaramount);
        // btn1 to btn4 look up the same view ids as buyItem1 to buyItem4, so each pair is one
        // button.
        Button btn1 = (Button) findViewById(R.id.buyitem1);
        Button btn2 = (Button) findViewById(R.id.buyitem2);
        Button btn3 = (Button) findViewById(R.id.buyitem3);
        Button btn4 = (Button) findViewById(R.id.buyitem4);
        Button button1 = (Button) findViewById(R.id.item4);
        Button button2 = (Button) findViewById(R.id.item5);
        Button button3 = (Button) findViewById(R.id.item6);
        Button button4 = (Button) findViewById(R.id.item7);
        meltgold = (Button)findViewById(R.id.meltgold);
        returnbutton = (Button) findViewById(R.id.returnbutton);
        buygoldbox1 = (Button) findViewById(R.id.goldbox1);
        buyItem1 = (Button) findViewById(R.id.buyitem1);
        buyItem2 = (Button) findViewById(R.id.buyitem2);
        buyItem3 = (Button) findViewById(R.id.buyitem3);
        buyItem4 = (Button) findViewById(R.id.buyitem4);
        // Each flag defaults to false when it has never been written, so every item starts
        // unowned.
        drillOwned = mySharedPreferences2.getBoolean("num010", false);
        excavatorOwned = mySharedPreferences2.getBoolean("num011", false);
        diggerOwned = mySharedPreferences2.getBoolean("num012", false);
        permissionOwned = mySharedPreferences2.getBoolean("num013", false);

        // An owned item shows its name on its item button, and its buy button is disabled so it
        // cannot be bought twice.
        if (drillOwned) {
            button1.setText("Drill");
            buyItem1.setEnabled(false);
            btn1.setEnabled(false);
        }

        if (excavatorOwned) {
            button2.setText("Excavator");
            buyItem2.setEnabled(false);
            btn2.setEnabled(false);
        }

        if (diggerOwned) {
            button3.setText("Digger");
            buyItem3.setEnabled(false);
            btn3.setEnabled(false);
        }

        if (permissionOwned) {
            button4.setText("Mine Permission");
            buyItem4.setEnabled(false);
            btn4.setEnabled(false);
        }

        // Has to run after the button fields and ownership flags are set, because the listeners it
        // installs use those fields.
        OnClickButtonListener();
    }

    @Override public void onBackPressed() {} // Disable Backpress

    /**
     * Saves the field, not the local variable from onCreate, under the same key the Intent uses.
     */
    @Override protected void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); outState.putInt("parameter1", goldamountval); }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so on recreation the saved balance replaces the value that
        // OnClickButtonListener read from the Intent.
        goldamountval = savedInstanceState.getInt("parameter1");
        ((TextView) findViewById(R.id.goldamount)).setText("" + goldamountval);
    }

    /**
     * After release the players cannot be started again, which matches the end of this screen.
     */
    @Override protected void onDestroy() { super.onDestroy(); goldSound.release(); fireworksSound.release(); }

    public void showAlert(View view) { // Show About
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Developed by Example Studio / Application Version : 1.05 / Nugget Image : Wikia")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle("About")
                .create();
        alert.show();
    }

    /**
     * Wires every button on this screen. The gold amount is read once here, and each purchase,
     * box and melt charges it, so all of them in one visit add up.
     */
    public void OnClickButtonListener() {
        Intent intent = getIntent();
        // Each fresh start reads the balance from the Intent extra, defaulting to 0, and not from
        // the stored INT_KEY1 value.
        goldamountval = intent.getIntExtra("parameter1", 0);
        final TextView goldamount = (TextView) findViewById(R.id.goldamount);
        goldamount.setText("" + goldamountval);
        buyItem1.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            final Button btn1 = (Button) findViewById(R.id.buyitem1);
            // Reads the flag from preferences on every click, so a purchase stored earlier
            // disables the button even if the field is out of date.
            drillOwned = mySharedPreferences2.getBoolean("num010", false);
            if (drillOwned) { btn1.setEnabled(false);buyItem1.setEnabled(false); }
            else {

                // The new balance is the current amount minus the price, stored under INT_KEY1
                // and shown on the label. With 1200 gold the Drill leaves 200.
                if (goldamountval >= drillPrice) {
                    if (drillOwned == false) {
                        SharedPreferences.Editor editor = mySharedPreferences2.edit();
                        Button button1 = (Button) findViewById(R.id.item4);
                        button1.setText("Drill");
                        // The compound assignment lowers the field first and then stores the new
                        // value, so the field, the preference and the label all show the same
                        // number.
                        editor.putInt("INT_KEY1", goldamountval -= drillPrice);
                        // The ownership flag goes through a separate editor and is applied on its
                        // own, apart from the balance.
                        mySharedPreferences2.edit().putBoolean("num010", true).apply();
                        editor.apply();
                        goldamount.setText(String.format("%d", goldamountval));
                        Toast.makeText(getApplicationContext(), "You have Successfully Purchased Drill.", Toast.LENGTH_LONG).show();
                        // Records gain01bool as true along with the purchase; the other three
                        // items do the same with their own keys.
                        mySharedPreferences2.edit().putBoolean("gain01bool", true).apply();
                    }
                }


            }

        }});

        buyItem2.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            final Button btn2 = (Button) findViewById(R.id.buyitem2);
            excavatorOwned = mySharedPreferences2.getBoolean("num011", false);
            // Unlike the other items, there is no else here; for an owned excavator the inner
            // excavatorOwned check is what stops a second charge.
            if (excavatorOwned) { btn2.setEnabled(false);buyItem2.setEnabled(false); }
            // When the balance is below the price, nothing happens and no message is shown.
            if (goldamountval >= excavatorPrice) {
                if (excavatorOwned == false) {
                    SharedPreferences.Editor editor = mySharedPreferences2.edit();
                    Button button2 = (Button) findViewById(R.id.item5);
                    button2.setText("Excavator");
                    editor.putInt("INT_KEY1", goldamountval -= excavatorPrice);
                    mySharedPreferences2.edit().putBoolean("num011", true).apply();
                    editor.apply();
                    goldamount.setText(String.format("%d", goldamountval));
                    Toast.makeText(getApplicationContext(), "You have Successfully Purchased Excavator.", Toast.LENGTH_LONG).show();
                    mySharedPreferences2.edit().putBoolean("gain02bool", true).apply();
                }
            }

        }
        });
        buyItem3.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            final Button btn3 = (Button) findViewById(R.id.buyitem3);
            diggerOwned = mySharedPreferences2.getBoolean("num012", false);
            if (diggerOwned) { btn3.setEnabled(false);buyItem3.setEnabled(false); }
            else {
                if (goldamountval >= diggerPrice) {
                    if (diggerOwned == false) {
                        SharedPreferences.Editor editor = mySharedPreferences2.edit();
                        Button button3 = (Button) findViewById(R.id.item6);
                        button3.setText("Digger");
                        // Here the ownership flag is written before the balance, but both are
                        // applied, so the stored result is the same.
                        mySharedPreferences2.edit().putBoolean("num012", true).apply();
                        editor.putInt("INT_KEY1", goldamountval -= diggerPrice);
                        editor.apply();
                        goldamount.setText(String.format("%d", goldamountval));
                        Toast.makeText(getApplicationContext(), "You have Successfully Purchased Digger.", Toast.LENGTH_LONG).show();
                        mySharedPreferences2.edit().putBoolean("gain03bool", true).apply();
                    }
                }


            }

        }
        });
        buyItem4.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            final Button btn4 = (Button) findViewById(R.id.buyitem4);
            permissionOwned = mySharedPreferences2.getBoolean("num013", false);
            if (permissionOwned) { btn4.setEnabled(false);buyItem4.setEnabled(false); }
            else {
                if (goldamountval >= permissionPrice) {
                    if (permissionOwned == false) {
                        SharedPreferences.Editor editor = mySharedPreferences2.edit();
                        Button button4 = (Button) findViewById(R.id.item7);
                        button4.setText("Mine Permission");
                        mySharedPreferences2.edit().putBoolean("num013", true).apply();
                        editor.putInt("INT_KEY1", goldamountval -= permissionPrice);
                        editor.apply();
                        goldamount.setText(String.format("%d", goldamountval));
                        Toast.makeText(getApplicationContext(), "You have Successfully Purchased Mine Permission.", Toast.LENGTH_LONG).show();
                        mySharedPreferences2.edit().putBoolean("gain04bool", true).apply();
                    }
                }

            }

        }
        });

        buygoldbox1.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            // The flip animation plays on every click, even when the balance is below 75 and
            // nothing else happens.
            YoYo.with(Techniques.FlipInX).duration(700).playOn(findViewById(R.id.goldbox1));
            // Opening a box needs at least 75 gold. A loss subtracts 25, so 100 gold with a losing
            // roll leaves 75.
            if (goldamountval >= 75) {
                Random rand = new Random();
                // nextInt(100) gives 0 to 99, so the checks below split the range into 50, 20, 20
                // and 10 outcomes.
                int roll = rand.nextInt(100);
                // Matches rolls 50 to 99, half of all rolls, and adds boxLoss, which is negative.
                if (100 >= roll && roll >= 50) {
                    SharedPreferences.Editor editor = mySharedPreferences2.edit();
                    editor.putInt("INT_KEY1", goldamountval += boxLoss);
                    editor.apply();
                    // Every outcome disables the box button, so it opens only once until the
                    // screen is created again.
                    buygoldbox1.setEnabled(false);
                    goldSound.start();
                    goldamount.setText(String.format("%d", goldamountval));
                    buygoldbox1.setText(getString(R.string.unbox1));
                }
                else if (50 >= roll && roll >= 30) {
                    SharedPreferences.Editor editor = mySharedPreferences2.edit();
                    editor.putInt("INT_KEY1", goldamountval += boxSmallWin);
                    editor.apply();
                    buygoldbox1.setEnabled(false);
                    goldSound.start();
                    goldamount.setText(String.format("%d", goldamountval));
                    buygoldbox1.setText(getString(R.string.unbox2));
                }
                else if (30 >= roll && roll >= 10) {
                    SharedPreferences.Editor editor = mySharedPreferences2.edit();
                    editor.putInt("INT_KEY1", goldamountval += boxBigWin);
                    editor.apply();
                    buygoldbox1.setEnabled(false);
                    goldSound.start();
                    goldamount.setText(String.format("%d", goldamountval));
                    buygoldbox1.setText(getString(R.string.unbox3));
                }
                else if (10 >= roll && roll >= 0) {
                    YoYo.with(Techniques.Wobble).duration(700).playOn(findViewById(R.id.secondactivity1));
                    YoYo.with(Techniques.Swing).duration(2500).playOn(findViewById(R.id.imageView3));
                    SharedPreferences.Editor editor = mySharedPreferences2.edit();
                    editor.putInt("INT_KEY1", goldamountval += boxJackpot);
                    editor.apply();
                    buygoldbox1.setEnabled(false);
                    fireworksSound.start();
                    goldamount.setText(String.format("%d", goldamountval));
                    buygoldbox1.setText(getString(R.string.unbox4));
                }
            }
        }});

        returnbutton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            // The new MainActivity Intent carries no extras.
            finish();
            Intent intent = new Intent(SecondActivity.this, MainActivity.class);
            startActivity(intent);
        }});

        meltgold.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            // The 1000 is checked at the click but subtracted only after the wait in timeThread.
            // The non-cancelable dialog shown in the meantime blocks the other buttons.
            if (goldamountval >= 1000) { timeThread(); }
        }});

    }

    public void timeThread() {
        dialog = new ProgressDialog(this);
        dialog.setTitle("Melting Gold..");
        dialog.setMessage("Please Wait while Melting Gold..");
        dialog.setIndeterminate(true);
        // Cannot be cancelled, so the dialog stays up until the worker thread dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        final Thread timer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holds the dialog on screen for five seconds before the melt takes effect.
                    Thread.sleep(5000L);

                } catch (Throwable th) {
                    th.printStackTrace();
                }
                dialog.dismiss();
                SharedPreferences.Editor editor = mySharedPreferences2.edit();
                // Reads the bar count again here instead of using the value shown in onCreate,
                // defaulting to 0 when it has never been stored.
                int goldbaramount = mySharedPreferences2.getInt("INT_KEY4", 0);
                // One melt adds one bar and stores the current gold minus 1000. With 2500 gold and
                // 3 bars the result is 1500 gold and 4 bars.
                goldbaramount = goldbaramount + 1;
                editor.putInt("INT_KEY4", goldbaramount);
                editor.putInt("INT_KEY1", goldamountval -= 1000);
                // One editor applies the new bar count and the reduced balance together.
                editor.apply();

            }

        });

        timer.start();
    }
}
