package com.pelralor.jxc.adapter

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelralor.jxc.R

/**
 * Bluetooth devices, paired or found; the connected one is marked. Clicks can be held off while a
 * connection settles.
 */
@SuppressLint("MissingPermission")
class BluetoothSelectAdapter(
    private val mContext: Context,
    private val mData: HashSet<BluetoothDevice>,
    private val isPair: Boolean
) : RecyclerView.Adapter<BluetoothSelectAdapter.Holder>() {
    private var setOnItemClickListener: OnItemClickListener? = null
    private var mConnected: BluetoothDevice? = null
    /**
     * true lets row taps reach the listener. false swallows them without any feedback.
     */
    private var mItemClickControl = true

    fun setSetOnItemClickListener(listener: OnItemClickListener) {
        setOnItemClickListener = listener
    }

    /** Marks device (null: none) as connected and redraws; the mark follows the device, not position. */
    fun setNotifyData(device: BluetoothDevice?, position: Int) = setPairDeviceName(device)

    /** Marks device (null: none) as connected and redraws. */
    fun setPairDeviceName(device: BluetoothDevice?) {
        mConnected = device
        // The whole list is redrawn because the old mark may sit on any row.
        notifyDataSetChanged()
    }

    fun setMItemClickControl(enabled: Boolean) {
        mItemClickControl = enabled
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(mContext).inflate(R.layout.item_bluetooth_layout, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // mData is a HashSet, so a row's device follows the set's iteration order. Changing the
        // set can move devices to other rows, so a redraw must follow any change.
        val device = mData.elementAt(position)
        holder.name.text = device.name
        holder.address.text = device.address
        // Matched by address, so a different BluetoothDevice object for the same printer still
        // shows as connected.
        val connected = mConnected != null && mConnected!!.address == device.address
        // Connected wins. Otherwise isPair, which is fixed for this list, picks paired or not
        // paired.
        holder.status.text = if (connected) "已连接" else if (isPair) "已配对" else "未配对"
        holder.status.setTextColor(if (connected) Color.parseColor("#1DB0F1") else Color.parseColor("#6B6B6B"))
        holder.root.setOnClickListener {
            // position and device are the ones captured at bind time. While clicks are held off,
            // taps do nothing.
            if (mItemClickControl) setOnItemClickListener?.onItemClick(isPair, position, device)
        }
    }

    override fun getItemCount(): Int = mData.size

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val root: LinearLayout = itemView.findViewById(R.id.llItemRoot)
        val name: TextView = itemView.findViewById(R.id.tvDeviceName)
        val address: TextView = itemView.findViewById(R.id.tvDeviceAddress)
        val status: TextView = itemView.findViewById(R.id.tvDeviceStatus)
    }

    interface OnItemClickListener {
        fun onItemClick(status: Boolean, position: Int, device: BluetoothDevice)
    }
}
