package com.pelralor.jxc.events

/**
 * The printer chosen (or, with empty name and address, lost), posted by BluetoothHandler.
 */
class BluetoothEvent(val name: String?, val type: String, val address: String?)
