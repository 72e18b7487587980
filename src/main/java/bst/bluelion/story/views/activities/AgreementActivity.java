/*
 * Shows the agreement layout with a back arrow that finishes the screen.
 */
package bst.bluelion.story.views.activities;

import android.os.Bundle;
import android.view.View;

import bst.bluelion.story.R;

/**
 * The membership agreement, opened from the VIP subscribe page.
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // initial() is not called here, so no connectivity receiver is registered and the
        // unregister in onDestroy finds nothing to do.
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
