/*
 * Splash screen: it shows its layout with navigation hidden for 1500 ms, then starts
 * CompilledPermisions and finishes itself.
 */
package com.evterio.hotelofslendrina.Activities.CompiledPlayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evterio.hotelofslendrina.R;

public class CompilledIntroStatic extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActionBar actionBar = getSupportActionBar();
            if(actionBar!=null){
                actionBar.setHomeButtonEnabled(false); //disable back button
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
            }
        }catch (Exception | Error error){
            error.printStackTrace();
        }
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }catch (Exception | Error error){
            error.printStackTrace();
        }
        setContentView(R.layout.activity_compilled_intro_static);
        // The delayed task is never removed, so it still opens the next screen even if the user
        // leaves during the 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openCompilledPermisions();
            }
        },1500);
    }




    @Override
    protected void onResume() {
        super.onResume();
    }

    private void openCompilledPermisions() {
        Intent intent = new Intent(this,CompilledPermisions.class);
        startActivity(intent);
        // Finishing after starting the next activity removes the splash from the back stack, so
        // back does not return to it.
        destroy_2();
    }
    private void destroy_2(){
        this.finish();
    }

}
