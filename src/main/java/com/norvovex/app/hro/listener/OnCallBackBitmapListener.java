/*
 * Callback through which an asynchronous image load hands back its bitmap and a flag.
 */
package com.norvovex.app.hro.listener;

import android.graphics.Bitmap;

public interface OnCallBackBitmapListener {

    public void onCallBackBitmap(Bitmap bitmap,String flg);
}
