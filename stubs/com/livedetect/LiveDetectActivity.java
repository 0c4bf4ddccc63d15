// Stand-in for the live-detection SDK's screen (com.livedetect.LiveDetectActivity), which no
// registry serves: the real one films the face and checks the actions asked for in the extras
// "comprehensive_set". Here the camera is a person's tap: the screen names the actions, a tap says
// they were done (isSuccess true); when the time for them (singleActionDectTime seconds each, of
// selectActionsNum actions) runs out it answers a failure (isSuccess false, errCode ERR_TIMEOUT).
// Both come back as RESULT_OK with those extras; back leaves with RESULT_CANCELED.
package com.livedetect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

public class LiveDetectActivity extends Activity {
    public static final int ERR_TIMEOUT = 1;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle set = getIntent().getBundleExtra("comprehensive_set");
        TextView view = new TextView(this);
        view.setText("Actions " + set.getString("actions") + ": tap when done");
        view.setOnClickListener(v -> answer(new Intent().putExtra("isSuccess", true)));
        setContentView(view);
        long seconds = Long.parseLong(set.getString("singleActionDectTime")) * Long.parseLong(set.getString("selectActionsNum"));
        handler.postDelayed(() -> answer(new Intent().putExtra("isSuccess", false).putExtra("errCode", ERR_TIMEOUT)), seconds * 1000);
    }

    private void answer(Intent result) {
        handler.removeCallbacksAndMessages(null);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
