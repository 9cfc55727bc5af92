/*
 * Adapter that shows PickerItem entries as square image cells, sized from the full screen width
 * divided by a span count. Each view holder keeps a weak reference to the adapter. At bind time it
 * reads the adapter's listener through that reference to choose selection visibility and handle
 * clicks. It loads the item image, or a fixed drawable for the first cell when the overlay is on.
 * Accepted clicks call the listener and then ask the adapter to rebind that cell.
 */
package app.picker

import android.app.Activity
import android.os.SystemClock
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.preload.ImagePreloader
import app.picker2.ImageLoader
import app.picker2.ScreenUtils
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import com.seldarel.dazzcam.R

class ImageListAdapter(
    private var recyclerview: RecyclerView,
    private var activity: FragmentActivity,
    var items: ArrayList<PickerItem>,
    private val interItemSpacing: Int,
    private val columns: Int,
    private val showOverlay: Boolean,
    private val cornerRadius: Float,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adds one column on extra-large screens, so 3 columns become 4.
     */
    private fun computeSpanCount(): Int {
        val spanCount: Int =  columns
        return if (ScreenUtils.isXLargeScreen()) {
            spanCount.plus(1)
        } else {
            spanCount
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImageItemVieHolder) {
            val file = items[position]
            holder.bind(file, position, showOverlay, cornerRadius)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_layout, parent, false)

        val spanCount = computeSpanCount()
        // The width comes from the display, not from the RecyclerView. For example, a 1080 px
        // screen with 4 spans gives 270 px cells.
        val itemSize = getScreenWidth(activity) / spanCount

        Log.d("recycler_size : before", "item view" +  view.width.toString() + "parent" + parent.toString())
        // Width and height are both set to the same value, so every cell is square.
        view.layoutParams.width = itemSize
        view.layoutParams.height = itemSize
        Log.d("recycler_size: ", "parent width: " + view.width.toString() + "interitem spacing" + interItemSpacing.toString() + "itemsize" +  view.layoutParams.height.toString())
        return ImageItemVieHolder(this, view)
    }

    /**
     * Holders read this listener on each bind. While it is null, no selection layout is shown and
     * clicks only rebind the cell.
     */
    var listener : ItemClickListener? = null


    fun getScreenWidth(fragmentActivity: Activity): Int {
        val displayMetrics = DisplayMetrics()
        // Uses the default display's metrics, so the result is the full screen width in pixels.
        fragmentActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }


    class ImageItemVieHolder(
        recyclerViewAdapter: ImageListAdapter,
        itemView: View,
    ) :
        RecyclerView.ViewHolder(itemView) {

            /**
             * The starting value of 0 lets the first click pass, because elapsedRealtime is
             * already far past one second by then.
             */
            private var lastClickTime: Long = 0
            private var clickLocked: Boolean = false
            /**
             * Each holder has its own scope. SupervisorJob keeps one failed preload from
             * cancelling the holder's other launches.
             */
            private val defaultScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
            private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            private val adapterRef: WeakReference<ImageListAdapter>

        // Ignores clicks while locked or within a second of the previous accepted click.
        private fun onItemClicked(holder: ImageItemVieHolder, listener: ItemClickListener?, v: View) {
            // For example, if the last click was accepted at 5000 ms, a click at 5600 ms (delta
            // 600) is dropped and one at 6100 ms is accepted.
            val eventDelta = SystemClock.elapsedRealtime() - holder.lastClickTime
            if (holder.clickLocked || eventDelta < 1000) {
                return
            }
            holder.lastClickTime = SystemClock.elapsedRealtime()

            // adapterPosition is read when the click happens, so it reflects moves made since
            // bind.
            listener?.onClick(holder.adapterPosition)
            // Rebinding the cell makes bind ask isSelectable again, which refreshes the selection
            // layout.
            adapterRef.get()?.notifyItemChanged(holder.adapterPosition)

        }

        init {
            adapterRef = WeakReference(recyclerViewAdapter)
        }

        fun bind(
            item: PickerItem,
            position: Int,
            showOverlay: Boolean,
            cornerRadius: Float
        ) {
            val listener: ItemClickListener? =
                adapterRef.get()?.listener
            // This is null when the adapter is gone or has no listener, and null counts as not
            // selectable.
            val isSelectable: Boolean? = listener?.isSelectable(adapterPosition)
            val imageView = itemView.findViewById<RoundedImageView>(R.id.image)

            imageView.cornerRadius = cornerRadius
            itemView.findViewById<RoundedImageView>(R.id.overlayImage).cornerRadius =
                cornerRadius
            if (itemView.findViewById<RoundedImageView>(R.id.overlayImage).cornerRadius < cornerRadius) {itemView.findViewById<RoundedImageView>(
                R.id.overlayImage
            ).cornerRadius = cornerRadius}

            if (isSelectable == true) {
                itemView.findViewById<RelativeLayout>(R.id.selectionLayout).visibility =
                    View.VISIBLE
            } else {
                // INVISIBLE hides the layout but keeps its space.
                itemView.findViewById<RelativeLayout>(R.id.selectionLayout).visibility =
                    View.INVISIBLE
            }
            // A recycled view shows the placeholder until the new image loads, instead of the
            // previous item's image.
            imageView.setImageResource(R.drawable.placeholder)

            // The first cell with the overlay on shows a fixed drawable and skips the preload and
            // load steps.
            if (position == 0 && showOverlay) {
                imageView.setImageDrawable(
                    AppCompatResources.getDrawable(
                        itemView.context,
                        R.drawable.first_item_image
                    )
                )
            } else {
                // The preload runs on the Default dispatcher alongside the direct load below.
                defaultScope.launch { ImagePreloader.preload(item.path) }
                // A load failure is logged and swallowed, so bind still goes on to attach the
                // click handler.
                try {
                    Log.d("corrupt_check", "bind is valid: " +  position.toString() + " " + item.path.toString())
                    ImageLoader.load(
                        item.path, imageView, null
                    )
                } catch (e: Exception) {
                    Log.d("corrupt_check", "bind is valid but exception: " +  position.toString() + " " + item.path.toString())
                    e.printStackTrace()
                }
            }
            // The handler keeps the listener captured during this bind, so a listener set later
            // only takes effect after a rebind.
            imageView.setOnClickListener {
                onItemClicked(
                    this@ImageItemVieHolder, listener, it
                )
            }
        }
    }

    companion object {
        private val className: String = ImageListAdapter::class.java.name
        }
}
