/*
 * Shows a no-connection screen that sends the user back to MainActivity once a network is present,
 * either by pull-to-refresh after a five-second delay or at once by the button, and offers a
 * dialer for the listed number. Both paths share isNetworkAvailable and keep the user here with a
 * toast when it reports no network.
 */
package com.jalvolin;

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

public class Notnetwork extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{
    private SwipeRefreshLayout swipe_Ref;
    private TextView text_call;
    /**
     * Serves as both the shown text and the tel: URI, so changing it here updates both.
     */
    private String companyNumber="+15550100001";
    private Button button_rf;

    @Override
    protected void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.not_network_state);

        // This activity is the listener for both views and onClick tells them apart by reference,
        // so these fields must be set before any click can arrive.
        text_call=(TextView)findViewById(R.id.text_call);
        text_call.setText("  "+companyNumber);
        text_call.setOnClickListener(this);

        button_rf=(Button)findViewById(R.id.button_rf);
        button_rf.setOnClickListener(this);

        swipe_Ref = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipe_Ref.setOnRefreshListener(this);
        swipe_Ref.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.MAGENTA, Color.RED);
    }

    public void onRefresh() {
        // The Handler is created on the main thread, so the delayed run also executes there and
        // may touch the views; the spinner stays for the full 5000 ms before the network is
        // checked.
        swipe_Ref.setRefreshing(true);
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                    swipe_Ref.setRefreshing(false);
                    if(isNetworkAvailable()==false){
                        Toast.makeText(getApplicationContext(), "Not Internet Connection!!!", Toast.LENGTH_SHORT).show();
                    }else{
                        Intent intent2 = new Intent(Notnetwork.this, MainActivity.class);
                        startActivity(intent2);
                    }
            }
        }, 5000);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Any non-null active network counts as available; its connection state is not checked.
        return activeNetworkInfo != null;
        }

    @Override
    public void onClick(View v) {
        if(v==button_rf){
            if(isNetworkAvailable()==false){
                Toast.makeText(getApplicationContext(), "Not Internet Connection!!!", Toast.LENGTH_SHORT).show();
            }else{
                Intent intent2 = new Intent(Notnetwork.this, MainActivity.class);
                startActivity(intent2);
            }
        }else if(v==text_call){
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call.
            Intent intent_call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + companyNumber));
            startActivity(intent_call);
        }
    }
}
