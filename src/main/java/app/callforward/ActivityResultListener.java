/*
 * Callback that receives an activity result's request code and returned Intent, but no result
 * code.
 */
package app.callforward;

import android.content.Intent;

public interface ActivityResultListener {

    void onActivityResult2(int requestCode, Intent data);
}
