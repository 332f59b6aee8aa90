/*
 * Offline screen that lets the user retry opening MainActivity or open the dialer with the stored
 * phone number. Pull-to-refresh waits five seconds before checking connectivity, while the retry
 * button checks at once. Both paths navigate only when isNetworkAvailable reports an active
 * network and otherwise show a toast.
 */
package com.pririvio;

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

public class Notnetwork extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{

    private Button button_rf;
    private SwipeRefreshLayout swipe_Ref;
    private TextView text_call;
    private String companyNumber ="+60000000002";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.not_network_state);
        text_call = (TextView) findViewById(R.id.text_call);
        text_call.setText("  "+companyNumber);
        text_call.setOnClickListener(this);
        button_rf = (Button) findViewById(R.id.button_rf);
        button_rf.setOnClickListener(this);
        swipe_Ref = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipe_Ref.setOnRefreshListener(this);

        swipe_Ref.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.MAGENTA,
                Color.RED);
    }

    @Override
    public void onRefresh() {
        swipe_Ref.setRefreshing(true);
        // The Handler is created on the UI thread, so the delayed check runs there after 5000 ms
        // and can stop the spinner directly.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                swipe_Ref.setRefreshing(false);
                if(!isNetworkAvailable()){
                    Toast.makeText(getApplicationContext(),"Not Internet Connection!!!",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(Notnetwork.this,MainActivity.class);
                    startActivity(intent);
                }
            }
        }, 5000);
    }

    /**
     * Counts any active network as available: getActiveNetworkInfo gives null when no default
     * network exists, and the connection state is not consulted.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the two fields wired in onCreate, so clicks from
        // any other view do nothing.
        if(v == button_rf){
            if(!isNetworkAvailable()){
                Toast.makeText(getApplicationContext(),"Not Internet Connection!!!",Toast.LENGTH_SHORT).show();
            }else{
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
            }
        }else if(v == text_call){
            // ACTION_DIAL only fills the dialer with the number and the user still places the
            // call, so no call permission is needed.
            Intent intent_call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+companyNumber));
            startActivity(intent_call);
        }
    }
}
