// Stand-in for the dm7 barcode scanner view (me.dm7.barcodescanner:zxing, not served here). A camera is a
// device, so this plain view shows no preview; a scan result reaches the handler only when a caller hands
// the handler a com.google.zxing.Result.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.widget.TextView;

import com.google.zxing.Result;

public class ZXingScannerView extends TextView {
    private ResultHandler resultHandler;

    public ZXingScannerView(Context context) {
        super(context);
        setText("Camera");
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }

    /** Scanning goes on after a result: the handler is bound again. */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public interface ResultHandler {
        void handleResult(Result result);
    }
}
