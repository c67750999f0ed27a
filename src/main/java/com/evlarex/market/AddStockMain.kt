package com.evlarex.market

/**
 * AddStock's product scanner: the scanned text goes back as the product name ("textScan"), the
 * barcode typed so far ("txt") goes back unchanged.
 */
class AddStockMain : AddStockSecond("textScan", "txt")
