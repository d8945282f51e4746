// Stand-in for AndroidX Fragment: only the type zxing-android-embedded's IntentIntegrator names
// (its forSupportFragment passes an androidx FragmentActivity on as an Activity). The library leaves
// AndroidX to the app; this app uses the support library, so without this class the JVM cannot
// verify IntentIntegrator and the scanner menu fails with NoClassDefFoundError.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
