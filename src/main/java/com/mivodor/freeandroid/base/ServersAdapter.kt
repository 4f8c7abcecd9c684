/*
 * A ListView adapter that shows each SServInfo as a row with a flag, a display name and a
 * selection marker. getView reuses convertView when one is given and picks the flag image by
 * resource name, falling back to fixed images.
 */
package com.mivodor.freeandroid.base

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.mivodor.freeandroid.R
import com.mivodor.freeandroid.data.SServInfo
import com.mivodor.freeandroid.databinding.ServItemBinding

class ServersAdapter(val cityInfoArr: ArrayList<SServInfo>, val context: Context): BaseAdapter() {

    override fun getCount(): Int = cityInfoArr.size

    override fun getItem(position: Int): Any = cityInfoArr[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Each field below is set on every call, so a recycled row never keeps the flag, name or
        // selection state of another position.
        val itemsBinding = if(convertView == null) {
            ServItemBinding.bind(
                LayoutInflater.from(context).inflate(R.layout.serv_item, null, false)
            )
        } else {
            ServItemBinding.bind(convertView)
        }
        val curInfo = cityInfoArr[position]

        itemsBinding.cityFlagImg.setImageResource(
            if(curInfo.isDefault) {
                R.mipmap.smart
            } else {
                // For example, countryName "United States" becomes "unitedstates" and is looked up
                // as a mipmap; getIdentifier returns 0 when no such resource exists, which selects
                // R.mipmap.unknow.
                val img = context.resources.getIdentifier(curInfo.countryName.lowercase().replace(" ", ""), "mipmap", context.packageName)
                if(img == 0) {
                    R.mipmap.unknow
                } else {
                    img
                }
            }
        )
        itemsBinding.cityNameTx.text = curInfo.displayName
        itemsBinding.selectImg.visibility = if(curInfo.isSelect) View.VISIBLE else View.GONE
        // Unselected rows are reset to transparent because a recycled view may still carry the
        // tint.
        itemsBinding.rootView.setBackgroundColor(if(curInfo.isSelect) Color.parseColor("#e4f1fe") else Color.TRANSPARENT)

        return itemsBinding.root
    }
}
