package com.evlarex.market

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * AddStock's barcode scanner: like BillingSecond, but the scanned text goes back to AddStock under
 * [scannedKey] ("txt", the barcode field), and the text AddStock passed under [keptKey] (the product
 * name typed so far) goes back unchanged.
 */
open class AddStockSecond(private val scannedKey: String = "txt", private val keptKey: String = "textScan") :
    AppCompatActivity(), ZXingScannerView.ResultHandler {
    /**
     * Null until onCreate runs; onResume and onPause use it with !!, so it must be created before
     * the first resume.
     */
    private var scannerView: ZXingScannerView? = null

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        scannerView = ZXingScannerView(this)
        setContentView(scannerView)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
        }
    }

    override fun onResume() {
        super.onResume()
        // The handler is set before startCamera, so every scan decoded on this screen reaches
        // handleResult.
        scannerView!!.setResultHandler(this)
        scannerView!!.startCamera()
    }

    override fun onPause() {
        super.onPause()
        scannerView!!.stopCamera()
    }

    /**
     * Each scan starts a new AddStock with both fields. The kept field is null when AddStock sent
     * nothing under keptKey.
     */
    override fun handleResult(result: Result) {
        val intent = Intent(this, AddStock::class.java)
        intent.putExtra(scannedKey, result.text)
        intent.putExtra(keptKey, getIntent().getStringExtra(keptKey))
        startActivity(intent)
    }
}
