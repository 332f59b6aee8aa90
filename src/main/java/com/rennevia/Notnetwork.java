/*
 * Fallback screen for when the device has no active network. It offers a refresh button,
 * pull-to-refresh and a tappable phone number. Both refresh paths call isNetworkAvailable and open
 * MainActivity only when a network exists; otherwise they show a toast. Pull-to-refresh waits five
 * seconds before checking, keeping the spinner visible during that time.
 */
package com.rennevia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Notnetwork extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout swipe_Ref;
    private Button button_rf;
    private TextView text_call;
    private String companyNumber="+60312345678";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.not_network_state);

        text_call = (TextView)findViewById(R.id.text_call);
        // The leading spaces pad the number away from whatever precedes it in the layout.
        text_call.setText("  "+companyNumber);
        text_call.setOnClickListener(this);

        button_rf = (Button)findViewById(R.id.button_rf);
        button_rf.setOnClickListener(this);

        swipe_Ref = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        swipe_Ref.setOnRefreshListener(this);
        swipe_Ref.setColorSchemeColors(Color.BLUE,Color.GREEN,Color.MAGENTA,Color.RED);
    }

    @Override
    public void onRefresh() {
        // The Handler is created on the UI thread, so the delayed runnable runs there 5000 ms
        // later. It stops the spinner, then either shows a toast or opens MainActivity.
        swipe_Ref.setRefreshing(true);
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                swipe_Ref.setRefreshing(false);
                if(!isNetworkAvailable()){
                    Toast.makeText(getApplicationContext(),"Not Internet Connection!!!" ,Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent2 = new Intent(Notnetwork.this, MainActivity.class);
                    startActivity(intent2);
                }
            }
        }, 5000);
    }

    /**
     * Only checks that some active network is reported, not that it reaches the internet; it
     * returns false when there is none.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return  activeNetworkInfo != null;
    }

    @Override
    public void onClick(View v) {
        // Both clickable views share this listener, so identity comparison decides which action
        // runs.
        if(v==button_rf){
            if(!isNetworkAvailable()){
                Toast.makeText(getApplicationContext(),"Not Internet Connection!!!" ,Toast.LENGTH_SHORT).show();
            }else{
                Intent intent2 = new Intent(Notnetwork.this, MainActivity.class);
                startActivity(intent2);
            }
        }

        if(v==text_call){
            // ACTION_DIAL only opens the dialer with the number filled in and places no call, so
            // no call permission is needed.
            Intent intent_call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + companyNumber));
            startActivity(intent_call);
        }
    }

}
