// Stand-in for androidx.appcompat's AppCompatActivity, which no registry here serves: a plain
// android.app.Activity, whose theme gives the action bar.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
