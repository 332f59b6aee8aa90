/*
 * Offers ways out of a no-network screen. The button and the swipe-to-refresh gesture each test
 * for an active network: they start MainActivity if one exists and show a toast otherwise. Tapping
 * the phone-number text opens the dialer with that number.
 */
package com.weldelio;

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

public class Notnetwork extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener
{
    private SwipeRefreshLayout swipe_Ref;
    private TextView text_call;
    private Button button_rf;

    private String companyNumber = "+15555550100";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.not_network_state);
        text_call = (TextView) findViewById(R.id.text_call);
        text_call.setText("  " + companyNumber);
        text_call.setOnClickListener(this);

        button_rf = (Button) findViewById(R.id.button_rf);
        button_rf.setOnClickListener(this);
        swipe_Ref = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // This activity is both the refresh listener and the click listener. onClick tells the two
        // clickable views apart by reference.
        swipe_Ref.setOnRefreshListener(this);
        swipe_Ref.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.MAGENTA, Color.RED);
    }

    @Override
    public void onRefresh()
    {
        // The spinner stays for five seconds before the check runs. The Handler is created on the
        // UI thread, where onRefresh is called, so the delayed Runnable runs there and may touch
        // views.
        swipe_Ref.setRefreshing(true);
        (new Handler()).postDelayed(new Runnable() {
            @Override public void run() {
                swipe_Ref.setRefreshing(false);
                if(!isNetworkAvailable())
                {
                    Toast.makeText(getApplicationContext(), "Not Internet Connection!!!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Intent intent2 = new Intent(Notnetwork.this, MainActivity.class);
                    startActivity(intent2);
                }
            }
        }, 5000);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Any active network counts, without checking whether it is connected. A null result means
        // there is none.
        return activeNetworkInfo != null;
    }

    @Override
    public void onClick(View v)
    {
        if(v == button_rf)
        {
            if(!isNetworkAvailable())
            {
                Toast.makeText(getApplicationContext(), "Not Internet Connection!!!", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Intent intent2 = new Intent(this, MainActivity.class);
                startActivity(intent2);
            }
        }
        else if(v == text_call)
        {
            // ACTION_DIAL opens the dialer with the number filled in and places no call itself.
            Intent intent_call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + companyNumber));
            startActivity(intent_call);
        }
    }
}
