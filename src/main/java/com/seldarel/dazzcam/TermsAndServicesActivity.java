/*
 * Shows a web page whose address arrives in the launching intent's "url" extra, with a back button
 * that closes the screen.
 */
package com.seldarel.dazzcam;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class TermsAndServicesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_services);
        WebView view = findViewById(R.id.web_view);
        // If there is no intent, nothing is loaded and the web view stays blank.
        if (getIntent() != null) {
            String url = getIntent().getStringExtra("url");
            getIntent().getStringExtra("title");
            if (view != null) {
                view.loadUrl(url);
            }
        }
        ((ImageView)findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TermsAndServicesActivity.this.finish();
            }
        });
    }
}
