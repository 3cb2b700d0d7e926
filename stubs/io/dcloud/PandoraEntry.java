/** Stand-in for DCloud's uni-app runtime entry activity: shows a placeholder instead of the runtime. */
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class PandoraEntry extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("uni-app 运行时（替身）");
        setContentView(text);
    }
}
