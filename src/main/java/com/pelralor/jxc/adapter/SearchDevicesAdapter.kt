/*
 * Shows a list of Bluetooth devices in a RecyclerView, one row per entry of the supplied list,
 * with each row's name and address. RecyclerView calls onCreateViewHolder to inflate a row, then
 * onBindViewHolder to fill it and attach a click handler. The click handler passes the row
 * position and device to whatever listener is assigned to setOnItemClickListener.
 */
package com.pelralor.jxc.adapter

import android.bluetooth.BluetoothDevice
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.pelralor.jxc.R

class SearchDevicesAdapter(private val mContext: Context, private val mData: ArrayList<BluetoothDevice>) : RecyclerView.Adapter<SearchDevicesAdapter.SearchDevicesHolder>() {
    var setOnItemClickListener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: SearchDevicesHolder?, position: Int) {
        val dev = mData[position]
        holder?.name?.text = dev.name
        holder?.address?.text = dev.address
        // The listener is read when the click happens, not when the row is bound, so assigning it
        // after binding still takes effect.
        holder?.root?.setOnClickListener {
            if (setOnItemClickListener != null) {
                setOnItemClickListener!!.onItemClick(position, dev)
            }
        }
    }

    /**
     * Passing parent with attachToRoot false applies the parent's layout params while leaving
     * attachment to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SearchDevicesHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_bluetooth_layout, parent, false)
        return SearchDevicesHolder(v)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Views are looked up once per holder and reused on every later bind of that row.
     */
    class SearchDevicesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var root: LinearLayout? = itemView.findViewById(R.id.llItemRoot)
        var name: TextView? = itemView.findViewById(R.id.tvDeviceName)
        var address: TextView? = itemView.findViewById(R.id.tvDeviceAddress)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, device: BluetoothDevice)
    }
}
