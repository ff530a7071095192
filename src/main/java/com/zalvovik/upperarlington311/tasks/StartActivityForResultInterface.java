/*
 * Lets a task ask its host to start an activity for a result.
 */
package com.zalvovik.upperarlington311.tasks;

import android.content.Intent;

public interface StartActivityForResultInterface{

    void myStartActivityForResult(Intent intent, int requestCode);
}
