/*
 * Runs a full-screen ZXing camera scanner and hands the decoded text to the Billing activity.
 * onCreate replaces the layout with the scanner view and asks for the CAMERA permission on API 23
 * and up. onResume starts the camera only while that permission is held, and onPause and onDestroy
 * stop it. The scanner pauses its preview when it delivers a result, and handleResult shows the
 * text in a dialog: OK starts Billing with the text in the "txt" extra, and cancelling resumes the
 * preview.
 */
package com.evlarex.market

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.zxing.Result

import me.dm7.barcodescanner.zxing.ZXingScannerView

class BillingSecond : AppCompatActivity(), ZXingScannerView.ResultHandler {
    private var scannerView: ZXingScannerView? = null
    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(R.layout.activity_billing_second)
        scannerView = ZXingScannerView(this)
        // The scanner view replaces the layout set just above, so it fills the whole window.
        setContentView(scannerView)
        // Below API 23 the camera permission is granted from the manifest at install, so no
        // runtime request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                Toast.makeText(applicationContext, "Permission already granted!", Toast.LENGTH_LONG).show()
            } else {
                requestPermission()
            }
        }
    }

    private fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
    }

    override fun onResume() {
        super.onResume()
        // check for permission again when the app resumes; below API 23 it was granted at install
        if (checkPermission()) {
            // scannerView is normally set in onCreate, so it is only rebuilt here if it is null;
            // setResultHandler comes before startCamera so the first scan reaches handleResult.
            if (scannerView == null) {
                scannerView = ZXingScannerView(this)
                setContentView(scannerView)
            }
            scannerView!!.setResultHandler(this)
            scannerView!!.startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        // Releases the camera while the activity is not in front; onResume starts it again.
        scannerView!!.stopCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        scannerView!!.stopCamera()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // An empty result array means the request was interrupted, and then nothing happens.
            REQUEST_CAMERA -> if (grantResults.size > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(applicationContext, "Permission Granted, Now you can access camera", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(applicationContext, "Permission Denied, You cannot access and camera", Toast.LENGTH_LONG).show()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The explanation dialog appears only while the system still allows a
                        // rationale, that is, when the user has not chosen to stop being asked; OK
                        // asks again, Cancel just closes the dialog.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            showMessageOKCancel("You need to allow access to both the permissions"
                            ) { dialog, which ->
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(arrayOf(Manifest.permission.CAMERA),
                                            REQUEST_CAMERA)
                                }
                            }
                            return
                        }
                    }
                }
            }
        }
    }

    private fun showMessageOKCancel(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this@BillingSecond)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show()
    }

    override fun handleResult(result: Result) {
        // Prints scan results
        Log.d("QRCodeScanner", result.text)
        // Prints the scan format (qrcode, pdf417 etc.)
        Log.d("QRCodeScanner", result.barcodeFormat.toString())

        // OK starts Billing with the scanned text under "txt" without finishing this activity, so
        // Back returns to the scanner.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Scan Result")
        builder.setPositiveButton("OK") { dialog, which ->
            val intent = Intent(this@BillingSecond, Billing::class.java)
            intent.putExtra("txt", result.text)
            startActivity(intent)
        }
        builder.setMessage(result.text)
        // Dismissed without OK: scanning goes on.
        builder.setOnCancelListener { scannerView!!.resumeCameraPreview(this) }
        val alert1 = builder.create()
        alert1.show()
    }

    companion object {
        /**
         * Request code that onRequestPermissionsResult matches to recognise the answer to the
         * camera request.
         */
        private const val REQUEST_CAMERA = 1
        private const val camId = 0
    }
}
