package com.zalvovik.upperarlington311.tasks;

import android.content.Intent;

public interface StartActivityForResultInterface{

    /**
     * dest is the request code passed back with the result.
     */
    void myStartActivityForResult(Intent intent, int dest);
}
