/*
 * Shows shop packs in a RecyclerView and passes a tap on any row to the store callback. Each row's
 * icon and amount depend on the pack's kind. Pins packs get a fixed pin icon, coins packs get
 * their own drawable, and both format their amount with the multiplier string. The price text and
 * the click listener are set for every pack, whatever its kind.
 */
package com.lorrolio.degrees.app.shop

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorrolio.degrees.app.R
import com.lorrolio.degrees.app.dialog.StorePinsDialog
import com.lorrolio.degrees.app.model.app.CoinsPack
import com.lorrolio.degrees.app.model.app.InappItem
import com.lorrolio.degrees.app.model.app.PinsPack

/**
 * One grid of the shop: pins packs or coins packs, each with its amount and price. A tap on a pack
 * buys it through the store screen, as the store dialogs do.
 */
class ShopAdapter(
    private val packs: List<InappItem>,
    private val context: Context,
    private val callback: StorePinsDialog.ButtonPinsPackDialogCallback
) : RecyclerView.Adapter<ShopAdapter.PackHolder>() {

    class PackHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * requireViewById throws when the layout lacks the id, so a broken item layout fails as
         * soon as a holder is created.
         */
        val icon: ImageView = ViewCompat.requireViewById(view, R.id.iconPackShop)
        val amount: TextView = ViewCompat.requireViewById(view, R.id.amountPackShop)
        val price: TextView = ViewCompat.requireViewById(view, R.id.pricePackShop)
    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself. The parent is still passed
     * so the row's layout parameters resolve.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackHolder =
        PackHolder(LayoutInflater.from(context).inflate(R.layout.item_shop_pack, parent, false))

    override fun onBindViewHolder(holder: PackHolder, position: Int) {
        val pack = packs[position]
        when (pack) {
            is PinsPack -> {
                holder.icon.setImageResource(R.drawable.ic_pin_rose)
                holder.amount.text = context.getString(R.string.common_lbl_multiplier, pack.pinsAmount)
            }
            is CoinsPack -> {
                holder.icon.setImageResource(pack.drawable)
                holder.amount.text = context.getString(R.string.common_lbl_multiplier, pack.coinsAmount)
            }
        }
        holder.price.text = pack.price
        // Set on every bind, so a recycled row drops the listener of the pack it showed before.
        holder.itemView.setOnClickListener { callback.packInappButtonOnClick(pack) }
    }

    override fun getItemCount(): Int = packs.size
}
