/*
 * Reads canCancel once in onCreate and uses it in both exits. With it false, back is swallowed and
 * Continue opens the grid before finishing. With it true or absent, both simply close the screen.
 */
package com.lambda.downloader.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lambda.fb_video.R;

/**
 * Tells how to use the app. With "canCancel" false (the first launches) the user can't back out
 * and goes on to GridActivity; otherwise it just closes.
 */
public class HelpActivity extends BaseActivity {

    private boolean canCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Missing extra defaults to true, so opening help from a menu lets the user leave
        // normally.
        canCancel = getIntent().getBooleanExtra("canCancel", true);

        findViewById(R.id.helpContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canCancel) {
                    startActivity(new Intent(HelpActivity.this, GridActivity.class));
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When canCancel is false, back does nothing at all; Continue is the only way out.
        if (canCancel) {
            super.onBackPressed();
        }
    }
}
