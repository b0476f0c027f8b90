// Stand-in for the game's main activity (com.dorvafen.xsanguo.GameActivity) that SplashActivity
// starts: a plain activity with a simple view built in code.
package com.dorvafen.xsanguo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Game");
        view.setGravity(Gravity.CENTER);
        setContentView(view);
    }
}
