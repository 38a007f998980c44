// Stand-in for the Wear support library's ConfirmationActivity (not available here): shows a short confirmation for the animation type asked for, then closes itself.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {
    public static final String EXTRA_ANIMATION_TYPE = "animation_type";
    public static final String EXTRA_MESSAGE = "message";
    public static final int SUCCESS_ANIMATION = 1;
    public static final int OPEN_ON_PHONE_ANIMATION = 2;
    public static final int FAILURE_ANIMATION = 3;

    private static final long SHOW_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, SUCCESS_ANIMATION);
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        if (message == null) {
            switch (type) {
                case OPEN_ON_PHONE_ANIMATION:
                    message = "Opened on phone";
                    break;
                case FAILURE_ANIMATION:
                    message = "Failed";
                    break;
                default:
                    message = "Done";
                    break;
            }
        }
        // This stub shows only the message as centered text, while the Wear library plays an
        // animation for the requested type.
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        text.setText(message);
        setContentView(text);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SHOW_MILLIS);
    }
}
