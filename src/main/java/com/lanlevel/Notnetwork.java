/*
 * Screen for when no network is available. The user can retry with the button or by pulling to
 * refresh, or tap the displayed number to open the dialer. Both retry paths call
 * isNetworkAvailable and start MainActivity when a network is active, or show a toast otherwise.
 * The pull-to-refresh path waits five seconds with the spinner showing before it checks.
 */
package com.lanlevel;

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

public class Notnetwork extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    /**
     * Shown in text_call and also used to build the tel: URI.
     */
    private String companyNumber = "+6071234567";
    private TextView text_call;
    private SwipeRefreshLayout swipe_Ref;
    private Button button_rf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.not_network_state);

        text_call = (TextView) findViewById(R.id.text_call);
        text_call.setText("  " + companyNumber);
        text_call.setOnClickListener(this);

        button_rf = (Button) findViewById(R.id.button_rf);
        button_rf.setOnClickListener(this);

        swipe_Ref = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipe_Ref.setOnRefreshListener(this);
        swipe_Ref.setColorSchemeColors(Color.BLUE,
                Color.GREEN,
                Color.MAGENTA,
                Color.RED);

    }

    @Override
    public void onRefresh() {
        swipe_Ref.setRefreshing(true);
        ( new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                swipe_Ref.setRefreshing(false);
                if (!isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "Not Internet Connection!!!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Notnetwork.this, MainActivity.class);
                    startActivity(intent);
                }
            }

        }, 5000);

    }

    /**
     * Treats any non-null active network as available; its connected state is not checked.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the references stored in onCreate.
        if (v == button_rf) {
            if (!isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), "Not Internet Connection!!!", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }

        } else if (v == text_call) {
            // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
            Intent intent_call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + companyNumber));
            startActivity(intent_call);
        }
    }
}
