/*
 * Entry screen that runs the base class's consent check and, once allowed, opens AppActivity and
 * finishes itself.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class MyFirstActivity extends FirstActivityBase{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If this activity is not the root of its task, it finishes at once without repeating the
        // consent flow.
        if (!isTaskRoot()){
            finish();
            return;
        }
        CheckEnterGame();
    }
    @Override
    public void jumpMain() {

        // Starts AppActivity after a 100 ms delay, then finishes so back does not return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent(MyFirstActivity.this,AppActivity.class);
                MyFirstActivity.this.startActivity(it);
                MyFirstActivity.this.finish();

            }
        },100);

    }
}
