package com.google.zxing.client.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// Stand-in for the zxing scanner (a camera device): the reading is the "intent_content" extra of its
// own starting intent, handed in by a test or a run; it finishes with RESULT_OK and that reading in
// "intent_content", or with RESULT_CANCELED when it has none.
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String reading = getIntent().getStringExtra("intent_content");
        if (reading != null) {
            setResult(RESULT_OK, new Intent().putExtra("intent_content", reading));
        } else {
            setResult(RESULT_CANCELED);
        }
        // Finishes at once; the zxing scanner instead stays open until it decodes a code or is
        // cancelled.
        finish();
    }
}
