/*
 * Runs an image picker screen: it scans device images with ImageScanner, groups them by folder and
 * shows one ViewPager page per group, with a tab strip kept in step with the pager. Grid taps come
 * through the SelectionListener built in createPagerAdapter and go to onItemSelected. That method
 * toggles the image in selectedImagesByGroup under its tab title, enforces minImages and
 * maxImages, and updates the Done button and the strip of chosen images. onStart and onResume
 * rescan: a full load builds a new pager adapter, while refreshLoadedImages updates the existing
 * one and drops selections whose images vanished. Results go as paths to the activity-scoped
 * PickerViewModel and an optional PickerCallback, and permission and camera requests go through
 * navigationEvents and the observers registered in onCreate.
 */
package com.lantanor.kgspicker.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.lantanor.kgspicker.builder.ImageFormatClass
import com.lantanor.kgspicker.builder.PickerInfo
import com.lantanor.kgspicker.kgsnavigationtabstrip.CenterLayoutManager
import app.log.Logger
import app.model.TitledValue
import app.picker.ItemSelectListener
import app.picker.NavigationProvider
import app.picker.PickerAdapter
import app.picker.PickerItem
import app.picker.PickerPagerAdapter
import app.picker.SelectionListener
import app.picker2.ImageLoader
import app.picker2.PhotoFolderGrouper
import app.picker2.ScreenUtils
import media.ImageScanner
import permission.PermissionUtils
import picker.PickerState
import tabstrip.TabstripAdapter

import app.dialog.DialogHelper
import com.seldarel.dazzcam.R
import events.PurchaseCheckEvent
import picker.lib.common.media.store.ImageRepository
import viewmodel.PickerViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Picker screen with one page of images per group and a matching tab strip. The selection is kept
 * per group name and the chosen paths are handed back through PickerViewModel.
 */
class PickerFragment : Fragment() {

    /**
     * Set by createPagerAdapter on each full load. updateDoneButton refreshes its pages, so a grid
     * selection needs the first load to have created it.
     */
    lateinit var pagerAdapter: PickerPagerAdapter

    /**
     * Images from the last scan, keyed by group name. Tab titles are looked up here with getValue,
     * so every tab title has to be a key of this map.
     */
    private var imagesByGroup: Map<String, List<PickerItem>>? = HashMap()
    /**
     * Chosen images per group title. The LinkedHashMap keeps groups in the order of their first
     * pick, which sets the order of getSelectedItems and of the delivered paths.
     */
    private val selectedImagesByGroup = LinkedHashMap<String, ArrayList<PickerItem>>()

    /**
     * onCreate replaces both limits from PickerInfo, each falling back to 1, so these starting
     * values only hold when the fragment has no arguments.
     */
    private var maxImages: Int = 1
    private var minImages: Int = 2
    /**
     * Added to the selected count in the limit checks of onItemSelected and onCameraClicked.
     */
    private var preselectedCount = 0

    private lateinit var imageFormat: ImageFormatClass
    private lateinit var selectedItemsAdapter: PickerAdapter
    /**
     * Rebuilt by loadImagesAndReload and refreshLoadedImages. A pager page index is also an index
     * into this list, and each title is a key of imagesByGroup.
     */
    private val tabs = ArrayList<TitledValue>()
    /**
     * Starts empty. setupCategoryTabs installs it on the category RecyclerView, and the reload
     * methods later reach this same object through that RecyclerView's adapter.
     */
    var tabAdapter: TabstripAdapter =
        TabstripAdapter(ArrayList())
    private var showPagerHeader = false
    private var showSelectedItems = false
    private var allowMultiple = false
    private var fromCamera = false
    lateinit var pickerActivityViewModel: PickerViewModel
    /**
     * Shared by the camera button and onItemSelected, so a tap on either is ignored if it comes
     * within 1000 ms of the last time this was set.
     */
    private var lastClickTime: Long = 0
    private var pickerInfo: PickerInfo? = null
    private var pickerState: PickerState? = null
    lateinit var navController: NavController
    /**
     * Kept from onCreateView so onCameraClicked has a context for the camera permission check.
     */
    private var rootView: View? = null

    /**
     * Full reload: it rescans, regroups, rebuilds the tabs and installs a brand-new pager adapter,
     * unlike refreshLoadedImages, which reuses the existing adapter and keeps the current tab. It
     * runs when the pager has no adapter or no images, after storage permission is granted, and
     * after a capture.
     */
    fun loadImagesAndReload() {
        Log.d("debug1_23_02", "loadImageAndReload + ${SystemClock.elapsedRealtime()}")
        val context = activity?.applicationContext ?: return
        val images = ImageScanner.loadImages(context, imageFormat)
        // The empty-gallery panel follows this scan alone; the pager is rebuilt below either way.
        if (images.size == 0) {
            requireView().findViewById<RelativeLayout>(R.id.noimagecontainer).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.noimagecontainer).visibility = View.INVISIBLE
        }
        Log.d("debug1_23_02", "loadImageAndReload 2 + ${SystemClock.elapsedRealtime()}")
        imagesByGroup = PhotoFolderGrouper.groupByFolder(images)
        Log.d("debug1_23_02", "loadImageAndReload 3 + ${SystemClock.elapsedRealtime()}")
        // Every key except "All Photos" becomes a tab whose value is its index in the map plus
        // one.
        tabs.clear()
        for (i in 0 until imagesByGroup!!.size) {
            val key = imagesByGroup!!.keys.toList()[i]
            if (key != "All Photos") {
                Log.d("sjkdherculis", "$key")
                tabs.add(TitledValue(key, i + 1))
            }
        }
        Log.d("debug1_23_02", "loadImageAndReload 4 + ${SystemClock.elapsedRealtime()}")
        // The map's last key is then put in front with value 0. Example: keys Camera, Download,
        // All Photos give All Photos 0, Camera 1, Download 2, so each value equals its tab's
        // position.
        val lastKey = imagesByGroup!!.keys.toList()[imagesByGroup!!.size - 1]
        tabs.add(0, TitledValue(lastKey, 0))

        // A new adapter is made on every full load, and the previous adapter's pages are dropped
        // along with it.
        imagesByGroup?.let { groups ->
            val adapter = createPagerAdapter(tabs, groups)
            Log.d("debug1_23_02", "loadImageAndReload 5 + ${SystemClock.elapsedRealtime()}")
            requireView().findViewById<ViewPager>(R.id.mediaPager).adapter = adapter
            Log.d("debug1_23_02", "loadImageAndReload 6 + ${SystemClock.elapsedRealtime()}")
            // After the pager, the strip receives the same tabs list the adapter was built from,
            // so tab N and page N name the same group.
            adapter.notifyDataSetChanged()
            (requireView().findViewById<RecyclerView>(R.id.recyclerViewCategoryTabs).adapter as TabstripAdapter)
                .setTabItems(tabs)
            Log.d("debug1_23_02", "loadImageAndReload 7 + ${SystemClock.elapsedRealtime()}")
        }
    }

    /**
     * Storage access is checked again on each start because it can change while the screen is in
     * the background.
     */
    override fun onStart() {
        super.onStart()
        Log.d("konkongang3", "start")
        // Up to Android 10 (Q) the write permission is checked; on later versions the read
        // permission is checked.
        val isStoragePermissionGranted =
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) PermissionUtils.hasPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) else PermissionUtils.hasPermission(
                    activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
        Log.d("permission_debug", "onStart: ${isStoragePermissionGranted}")

        if (isStoragePermissionGranted) {
            requireView().findViewById<RelativeLayout>(R.id.settingContainerView).visibility = View.INVISIBLE
            // When images are already shown, only a soft refresh runs, which keeps the pager
            // adapter and the selected tab.
            if (requireView().findViewById<ViewPager>(R.id.mediaPager).adapter == null || !hasImages()) {
                Logger.debug("reloading images")
                loadImagesAndReload()
            } else {
                refreshLoadedImages()
            }
        } else {
            // Without access the empty-gallery panel is hidden and 23 is posted to
            // navigationEvents, the same value the change-permission button sends.
            requireView().findViewById<RelativeLayout>(R.id.noimagecontainer).visibility = View.INVISIBLE
            Log.d("whatishappends", "yes")
            Logger.debug("reloading images")
            pickerActivityViewModel.navigationEvents.value = 23
        }

        Log.d("pickertest", "onStart")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navController = Navigation.findNavController(view)

        setupSelectedItemsList()
        setupCategoryTabs()
        Log.d("camera_crash", "onViewCreated: ")
        pickerInfo?.let { pickerInfo ->
            pickerActivityViewModel.setPickerInfo(pickerInfo)
        }
        // Done shows here only if selectedImagesByGroup, which outlives the view, already holds a
        // count within range. Example: with minImages 2, maxImages 5 and three picked, it reads "(
        // 3 ) DONE".
        if (getSelectedCount() >= minImages && getSelectedCount() <= maxImages) {
            requireView().findViewById<Button>(R.id.done).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.done).text =
                    "( " + getSelectedCount().toString() + " ) DONE"
        }

        requireView()
            .findViewById<ImageView>(R.id.back_button)
            .setOnClickListener {
                requireActivity().finish()
            }

        requireView()
            .findViewById<ViewPager>(R.id.mediaPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                // Keeps the tab strip in step when the user swipes, because page positions and tab
                // positions index the same tabs list.
                override fun onPageSelected(position: Int) {
                    val recyclerView =
                        this@PickerFragment.view?.findViewById<RecyclerView>(R.id.recyclerViewCategoryTabs)
                    if (recyclerView != null) {
                        (recyclerView.adapter as TabstripAdapter).setSelectedPositionAndRefreshAll(position)
                        // Posted so the strip scrolls on a later main-thread message, after
                        // setSelectedPositionAndRefreshAll() has been applied.
                        recyclerView.post(ScrollToPositionTask(recyclerView, position))
                    }
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
                    Unit

                override fun onPageScrollStateChanged(state: Int) = Unit
            })

        requireView()
            .findViewById<Button>(R.id.changePermissionButton)
            .setOnClickListener {
                pickerActivityViewModel.navigationEvents.value = 23
            }

        requireView()
            .findViewById<Button>(R.id.addButton)
            .setOnClickListener {
                // Add delivers any non-empty selection; unlike Done, it checks neither minImages
                // nor allowMultiple.
                if (getSelectedPaths().size < 1) return@setOnClickListener
                deliverSelectedPaths()
            }

        // This is local to the current view, so the 1500 ms Done debounce starts over when the
        // view is recreated.
        var lastDoneClickTime = 0L
        requireView()
            .findViewById<Button>(R.id.done)
            .setOnClickListener {
                if (!allowMultiple) return@setOnClickListener

                val currentClickTime: Long = SystemClock.elapsedRealtime()

                // A tap less than 1500 ms after the last accepted one is dropped. Rejected taps do
                // not move the window.
                if (currentClickTime - lastDoneClickTime < 1500) {
                    return@setOnClickListener
                }

                lastDoneClickTime = SystemClock.elapsedRealtime()
                Log.d("whatisthesize", "${getSelectedPaths().size} $minImages")
                if (getSelectedPaths().size < minImages) {
                    // Example: with minImages 3 and one image picked, the toast reads "Need to
                    // select 2 more photo" and nothing is delivered.
                    val remaining = minImages - getSelectedPaths().size
                    Toast.makeText(activity, "Need to select $remaining more photo", Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                }
                deliverSelectedPaths()
            }

        requireView()
            .findViewById<ImageButton>(R.id.cameraButton)
            .setOnClickListener {
                // lastClickTime is updated on every tap, even an ignored one. So taps at 0, 600
                // and 1200 ms open the camera only at 0, because each later tap falls within 1000
                // ms of the tap before it.
                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                    onCameraClicked()
                }
                lastClickTime = SystemClock.elapsedRealtime()
            }

        // After a capture, selectFirstAfterCapture reloads the gallery and picks the new image
        // straight away.
        if (fromCamera) {
            Log.d("picker_debug", "isFromCamera: ")
            selectFirstAfterCapture()
        }
    }

    /**
     * A tab tap moves the pager with animation. That page change also reaches onPageSelected,
     * which marks and scrolls the strip again.
     */
    private fun setupCategoryTabs() {
        tabAdapter.setItemClickListener(object :
            TabstripAdapter.ItemClickListener {
            override fun onItemClick(position: Int) {
                requireView().findViewById<ViewPager>(R.id.mediaPager)
                    .setCurrentItem(position, true)
                tabAdapter.setSelectedPositionAndRefreshAll(position)
            }
        })
        val layoutManager = CenterLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCategoryTabs).apply {
            this.layoutManager = layoutManager
            adapter = tabAdapter
        }
    }

    private fun setupSelectedItemsList() {
        selectedItemsAdapter = PickerAdapter(ArrayList())
        selectedItemsAdapter.setListener(object : ItemSelectListener {
            override fun onItemSelected(image: PickerItem) {
                // Removal goes by PickerItem equality from every group list, and then the pager
                // pages are refreshed so the grid marks clear.
                selectedImagesByGroup.forEach { it.value.remove(image) }
                selectedItemsAdapter.removeItem(image)
                (requireView().findViewById<ViewPager>(R.id.mediaPager).adapter as PickerPagerAdapter)
                    .refreshPages()
                // Done follows the new count, as after a deselection in the grid
                if (allowMultiple) requireView().findViewById<Button>(R.id.done).apply {
                    text = if (getSelectedCount() < minImages) "" else "( " + getSelectedCount() + " ) DONE"
                    visibility = if (getSelectedCount() < minImages) View.INVISIBLE else View.VISIBLE
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.selectedItemsRecyclerView).apply {
            adapter = selectedItemsAdapter
            layoutManager =
                    LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("camera_crash", "onDestroyView: ")
    }

    override fun onStop() {
        super.onStop()
        Log.d("camera_crash", "onStop: ")
    }

    /**
     * Every resume rescans, so images added or deleted elsewhere show up; this comes right after
     * onStart's own load or refresh.
     */
    override fun onResume() {
        Log.d("camera_crash", "onResume: ")
        super.onResume()
        Log.d("OnresumeCheck", "called....")
        Log.d("konkongang4", "reusme")
        refreshLoadedImages()
    }

    /**
     * Soft refresh: it rescans, regroups, prunes selections and rebuilds the tabs the same way as
     * loadImagesAndReload. It then feeds the new data to the existing pager adapter and returns to
     * the tab that was selected. It stops early when there is no context or when the strip has no
     * selected item.
     */
    fun refreshLoadedImages() {
        Log.d("debug1_23_02", "checkLoadedImagesAndSoftRefresh()")
        val context = activity?.applicationContext ?: return
        Log.d("debug1_23_02", "checkLoadedImagesAndSoftRefresh() 1")
        val tabstripAdapter =
            requireView().findViewById<RecyclerView>(R.id.recyclerViewCategoryTabs).adapter as TabstripAdapter
        val selectedTab = tabstripAdapter.selectedItem ?: return
        Log.d("debug1_23_02", "checkLoadedImagesAndSoftRefresh() 2")
        val images = ImageScanner.loadImages(context, imageFormat)
        if (images.size == 0) {
            requireView().findViewById<RelativeLayout>(R.id.noimagecontainer).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.noimagecontainer).visibility = View.INVISIBLE
        }
        Log.d("debug1_23_02", "checkLoadedImagesAndSoftRefresh() 3")
        imagesByGroup = PhotoFolderGrouper.groupByFolder(images)

        Log.d("debug1_23_02", "checkLoadedImagesAndSoftRefresh() 4")
        HashMap<String, ArrayList<PickerItem>>()
        //check selected items still exist in gallery
        selectedImagesByGroup.forEach {
            val group = it.key
            val groupImages = it.value
            // Images gone from their group are dropped, and so are all of a group that is missing
            // from the new scan: its lookup yields null, which is not true.
            groupImages.removeAll { image ->
                imagesByGroup!![group]?.contains(
                    image
                ) != true
            }
        }
        // Same tab rule as loadImagesAndReload, so the front tab is the map's last key with value
        // 0.
        tabs.clear()
        for (i in 0 until imagesByGroup!!.size) {
            val key = imagesByGroup!!.keys.toList()[i]
            if (key != "All Photos") tabs.add(TitledValue(key, i + 1))
        }
        val lastKey = imagesByGroup!!.keys.toList()[imagesByGroup!!.size - 1]
        tabs.add(0, TitledValue(lastKey, 0))

        // updateData reuses the adapter created by the last full load instead of building a new
        // one.
        val pager = requireView().findViewById<ViewPager>(R.id.mediaPager)
        (pager.adapter as PickerPagerAdapter)
            .updateData(tabs, imagesByGroup!!)
        tabstripAdapter.setTabItems(tabs)
        // The chosen-images strip is rebuilt from the pruned selection, so images removed from the
        // gallery disappear there too.
        selectedItemsAdapter.setItems(getSelectedItems())
        // The old tab's value is used as the page index. Example: Download had value 2, so tab 2
        // and page 2 are selected again even if the folders shifted in the new scan.
        val selectedIndex = selectedTab.value
        if (selectedIndex >= 0 && tabstripAdapter != null) {
            tabstripAdapter.setSelectedPositionAndRefreshAll(selectedIndex)
            pager.setCurrentItem(selectedIndex, true)
        }
    }

    /**
     * Routes grid taps and selection queries from the pager back to onItemSelected and
     * isItemSelected. Without PickerInfo it falls back to 3 columns, camera enabled and corner
     * radius 0.
     */
    private fun createPagerAdapter(
        tabs: ArrayList<TitledValue>,
        imagesByGroup: Map<String, List<PickerItem>>
    ): PickerPagerAdapter {
        val pagerItemCallback = object : SelectionListener {
            override fun onItemClick(position: Int, adapterPosition: Int) {
                this@PickerFragment.onItemSelected(position, adapterPosition)
            }
            override fun isItemSelected(position: Int, adapterPosition: Int): Boolean {
                return this@PickerFragment.isItemSelected(position, adapterPosition)
            }
        }
        pagerAdapter = PickerPagerAdapter(
            tabs,
            childFragmentManager,
            imagesByGroup,
            showPagerHeader,
            pickerInfo?.noOfColumn ?: 3,
            pickerInfo?.isCameraEnabled ?: true,
            pickerInfo?.cornerRadius ?: 0f
        )
        pagerAdapter.setListener(pagerItemCallback)
        return pagerAdapter
    }

    /**
     * position is the page (tab) index and adapterPosition is the index within that tab's image
     * list. A tap within 1000 ms of lastClickTime is ignored and does not update it.
     */
    fun onItemSelected(position: Int, adapterPosition: Int) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return
        lastClickTime = SystemClock.elapsedRealtime()
        val groupTab = tabs[position]
        val groupName = groupTab.title
        val groupImages = imagesByGroup!!.getValue(groupName)
        // An index past the list's end shows an error toast. A negative index fails the next check
        // and does nothing.
        if (adapterPosition >= groupImages.size) {
            Toast.makeText(context, "Can not load image", Toast.LENGTH_LONG).show()
            return
        }
        if (adapterPosition < groupImages.size && adapterPosition >= 0) {
            val image = groupImages[adapterPosition]
            Logger.debug("selected group: $groupName item $image")
            // With the camera enabled, index 0 also takes the camera path. The method does not
            // return there, so the image at index 0 still goes through the checks and selection
            // below.
            if (adapterPosition == 0 && pickerInfo != null && pickerInfo?.isCameraEnabled == true) {
                onCameraClicked()
            }
            // An image is refused when ImageLoader.getLoadedUrls() marks its path true or ImageRepository
            // reports it unsupported.
            if (ImageLoader.getLoadedUrls()[image.path] != null && ImageLoader.getLoadedUrls()[image.path] == true
                || !ImageRepository.isSupported(image.path)
            ) {
                // A refusal at index 0 shows no toast.
                if (adapterPosition != 0) {
                    Log.d("okwearegonnatry", "${ImageRepository.isSupported(image.path)}")
                    Log.d("okwearegonnatry", "${ImageLoader.getLoadedUrls()[image.path]}")
                    Log.d("okwearegonnatry", "${image.path}")
                    Toast.makeText(context, "Unsupported image !", Toast.LENGTH_SHORT).show()
                }
                return
            }
            // Null when nothing has been picked in this group yet, which selects the else branch
            // below.
            val selectedImages = selectedImagesByGroup[groupName]

            Log.d(
                "dev_debug552",
                "${getSelectedCount()}$preselectedCount bmn ${image} $selectedImages ${groupName}"
            )
            // Selection is checked by path across all groups. So an image picked on one tab shows
            // as picked on every tab that lists it, and tapping it there deselects it.
            if (isSelectedAt(position, adapterPosition)) {
                Log.d("dev_debug553", "${getSelectedCount()}$preselectedCount")
                removeSelectedPath(image.path)
                selectedItemsAdapter.removeItem(image)
                if (allowMultiple) {
                    if (getSelectedCount() < minImages) {
                        requireView().findViewById<Button>(R.id.done).text = ""
                        requireView().findViewById<Button>(R.id.done).visibility = View.INVISIBLE
                    } else {
                        requireView().findViewById<Button>(R.id.done).text =
                                "( " + getSelectedCount().toString() + " ) DONE"
                        requireView().findViewById<Button>(R.id.done).visibility = View.VISIBLE
                    }
                }
                updateDoneButton()
                return
            }
            if (selectedImages != null) {
                Log.d("dev_debug554", "${getSelectedCount()}$preselectedCount")
                // Limit example: with maxImages 5 and five picked, a sixth tap shows the limit
                // toast and adds nothing.
                if (getSelectedCount() + preselectedCount  >=  maxImages) {
                    Toast.makeText(
                        context,
                        getString(R.string.maxLimitMessage),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                selectedImages.add(image)
                Log.d("dev_debug55", "image_path ${selectedImages.toString()}dhintana ${getSelectedPaths()} ${getSelectedItems()}")
                requireView().findViewById<Button>(R.id.done).text =
                        "( " + getSelectedCount().toString() + " ) DONE"
                requireView().findViewById<Button>(R.id.done).visibility = View.VISIBLE
            } else {
                if (getSelectedCount() + preselectedCount  >=  maxImages) {
                    Toast.makeText(
                        context,
                        getString(R.string.maxLimitMessage),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                Log.d("dev_debug555", "${getSelectedCount()}$preselectedCount")
                // The first pick in a group creates its list, and the LinkedHashMap places that
                // group after the groups already present.
                selectedImagesByGroup[groupName] = arrayListOf(image)
                Log.d("dev_debug_3", selectedImagesByGroup.toString())
                // With maxImages 1 the text is left unchanged, because the selection is delivered
                // at once below.
                if (maxImages != 1) {
                    requireView().findViewById<Button>(R.id.done).text =
                            "( " + getSelectedCount().toString() + " ) DONE"
                }
                requireView().findViewById<Button>(R.id.done).visibility = View.VISIBLE
            }
            Log.d("dev_debug", "debug 1 ${getSelectedCount()}")
            // Single-pick mode delivers on the first pick and skips the strip. Otherwise the image
            // joins the strip, which becomes visible only when more than one image may be picked
            // and showSelectedItems is set.
            if (maxImages == 1 && getSelectedCount() == 1) deliverSelectedPaths()
            else {
                Log.d("dev_debug", "debug 2")
                selectedItemsAdapter.addItem(image)
                if (maxImages > 1 && showSelectedItems) requireView().findViewById<RelativeLayout>(R.id.selectedItemsContainerView).visibility = View.VISIBLE
                Log.d("dev_debug", "debug 3")
                updateDoneButton()
            }
        }
    }

    /**
     * Refreshes the pager pages so the grid marks follow the selection. Then, in multi-select
     * mode, it sets Done's text color by whether minImages is reached. This method only ever shows
     * Done; hiding happens in the deselect paths.
     */
    fun updateDoneButton() {
        pagerAdapter.refreshPages()
        if (allowMultiple) {
            if ((getSelectedCount()) >= minImages) {
                if (allowMultiple) requireView().findViewById<Button>(R.id.done).setTextColor(
                    Color.parseColor(
                        "#88D80A0A"
                    )
                )
                if ((getSelectedCount()) >= minImages)
                    requireView().findViewById<Button>(R.id.done).visibility = View.VISIBLE
            } else {
                if (allowMultiple)
                    requireView().findViewById<Button>(R.id.done)
                        .setTextColor(Color.parseColor("#ffffff"))
            }
        }
    }

    /**
     * Paths follow the order of getSelectedItems, and this is the list deliverSelectedPaths sends
     * out.
     */
    private fun getSelectedPaths(): ArrayList<String> {
        val selectedItems = getSelectedItems()
        val selectedPaths = ArrayList<String>(selectedItems.size)
        selectedItems.forEach { selectedPaths.add(it.path) }
        Log.d("dev_debug_list", selectedPaths.toString())
        return selectedPaths
    }

    /**
     * Groups come in first-pick order, then picks in order within each group. Example: picking a
     * in Camera, b in Download, then c in Camera gives a, c, b.
     */
    private fun getSelectedItems(): ArrayList<PickerItem> {
        val list = ArrayList<PickerItem>()
        selectedImagesByGroup.forEach {
            val group = it.key
            val selected = it.value
            list.addAll(selected)
        }
        return list
    }

    /**
     * Gives the same number as getSelectedItems().size without building the list.
     */
    private fun getSelectedCount(): Int {
        var count = 0
        selectedImagesByGroup.forEach {
            val group = it.key
            val selected = it.value
            count += selected.size
        }
        return count
    }

    private fun hasImages() = imagesByGroup != null && imagesByGroup!!.isNotEmpty()

    /**
     * Maps a grid cell to its image path and checks that path against the selected paths of every
     * group.
     */
    private fun isItemSelected(
        position: Int,
        adapterPosition: Int
    ): Boolean {
        val selectedTab = tabs[position].title
        val selectedImageTab = imagesByGroup!!.getValue(selectedTab)
        val selectedImagePath = selectedImageTab[adapterPosition].path
        Log.d("dev_debug_iniesta", "${selectedTab} ${selectedImagePath}")
        return if (getSelectedPaths() != null) {
            Log.d("dev_debug_iniesta", "${getSelectedPaths().toString()} ${selectedImagePath}")
            getSelectedPaths().contains(selectedImagePath)
        } else false
    }

    private fun isSelectedAt(
        position: Int,
        adapterPosition: Int
    ): Boolean {
        return isItemSelected(position, adapterPosition)
    }

    /**
     * Removes every item with this path from the first group list that contains one, then stops.
     * Example: path p picked under Camera and under All Photos loses only its Camera entry.
     */
    private fun removeSelectedPath(path: String) {
        selectedImagesByGroup.forEach {
            val selected = it.value
            if (selected.any { it.path == path }) {
                selected.removeAll { it.path == path }
                return
            }
        }
    }

    /**
     * Guards the camera: at the selection limit it never opens, and below the limit it first
     * checks the camera permission.
     */
    fun onCameraClicked() {
        if (getSelectedCount() + preselectedCount  >=  maxImages) {
            // At the limit the toast appears only after the purchase event has raised maxImages to
            // ScreenUtils.defaultSize. Below that, a broadcast with this custom action is sent
            // instead of opening the camera.
            if (maxImages == ScreenUtils.defaultSize) {
                Toast.makeText(
                    context,
                    getString(R.string.maxLimitMessage),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                val intent = Intent()
                intent.action = "com.SlideshowApplication.CUSTOM_INTENT"
                requireActivity().sendBroadcast(intent)
            }
        } else {
            // rootView is set in onCreateView, so this path needs the view to exist.
            val context = rootView?.context!!
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Asks for the camera permission. The cameraPermission observer opens the
                // camera once it is granted.
                pickerActivityViewModel.navigationEvents.value = 25
            } else {
                // Refreshes before leaving so the grid and selections match the gallery when the
                // user returns.
                requireView().findViewById<RelativeLayout>(R.id.settingContainerView).visibility = View.INVISIBLE
                refreshLoadedImages()
                Log.d("picker_debug", "manageCamera: ")
                navigateToCameraScreen()
            }
        }
    }

    /**
     * Navigates with the action from NavigationProvider.createNavGraph() on the controller found
     * in onViewCreated; the fragment count is only logged.
     */
    private fun navigateToCameraScreen() {
        val manager = requireActivity().supportFragmentManager
        Log.d("FragmentTest", "size fragment ${manager.fragments.size}")

        val action = NavigationProvider.createNavGraph()
        navController.navigate(action)
    }

    /**
     * Sets up what must outlive the view: event registration, the activity-scoped view model, the
     * permission observers and the limits read from the arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hands app.picker.PickerFragment a new empty scroll-position map each time this fragment
        // is created.
        app.picker.PickerFragment.setScrollPositions(HashMap<Int, Int>())
        // Registered here and unregistered in onDestroy, so onPurchaseCheckEvent can arrive for
        // the fragment's whole lifetime, even while its view is gone.
        EventBus.getDefault().register(this)
        // Scoped to the activity, so the host and this fragment share its LiveData values.
        pickerActivityViewModel = ViewModelProvider(requireActivity()).get(PickerViewModel::class.java)
        // Observed once, here, so a start does not hand a stored result over again
        pickerActivityViewModel.storagePermission.observe(this, Observer { isGranted ->
            if (!isGranted) {
                Logger.info("Permission refused")
                pickerInfo?.let {
                    DialogHelper.showMessage(
                        activity,
                        getString(R.string.storagePermissionMessage),
                        pickerInfo?.appName,
                        it.alertDialogTheme
                    )
                }
            } else {
                Log.d("permission_data", "permissionGranted: ")
                Logger.debug("Permission granted")
                // LiveData calls this only while the fragment is at least started, which is after
                // onViewCreated, so requireView() finds a view.
                requireView().findViewById<RelativeLayout>(R.id.settingContainerView).visibility = View.INVISIBLE
                loadImagesAndReload()
            }
        })

        // A grant completes the request made by onCameraClicked: refresh the images, then navigate
        // to the camera.
        pickerActivityViewModel.cameraPermission.observe(this, Observer { isGranted ->
            if (!isGranted) {
                Log.d("permisson", "permission_denyed")
                pickerInfo?.let { pickerInfoState ->
                    DialogHelper.showMessage(
                        activity,
                        getString(R.string.cameraPermissionMessage),
                        pickerInfoState.appName,
                        pickerInfoState.alertDialogTheme
                    )
                }
            } else {
                Log.d("permission_data", "permissionGranted: ")
                requireView().findViewById<RelativeLayout>(R.id.settingContainerView).visibility = View.INVISIBLE
                refreshLoadedImages()
                navigateToCameraScreen()
            }
        })
        val bundle = arguments
        if (bundle != null) {
            // Reads the two serialized arguments that newInstance writes. The limits and the
            // multi-select flag below come from PickerInfo, each with a fallback in case it is
            // null.
            pickerInfo = bundle.getSerializable("picker_info") as PickerInfo
            imageFormat = bundle.getSerializable("format") as ImageFormatClass
            maxImages = pickerInfo?.maxNoOfImage ?: 1
            minImages = pickerInfo?.minNoOfImage ?: 1
            allowMultiple = pickerInfo?.isMultiple ?: false
            pickerInfo?.appName
            Log.d("whatisthesize44", "${maxImages} $minImages")
            Log.d("picker_Args", "onCreate: ${pickerInfo?.nativeAdsId}")
            Log.d("picker_debug_dev", "picker radius on pickerfragment ${pickerInfo?.cornerRadius}")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container; rootView keeps it for onCameraClicked.
        rootView = inflater.inflate(R.layout.fragment_image_picker, container, false)
        return rootView
    }

    override fun onDestroy() {
        Log.d("camera_crash", "onDestroy: ")
        super.onDestroy()
        Log.d("pickertest", "I am in onDestroy")
        // Ends the registration made in onCreate.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reloads fully, jumps to the first page without animation, marks its tab and picks the first
     * image. The pick goes through onItemSelected, so its 1000 ms debounce, limit checks and
     * camera handling all apply.
     */
    private fun selectFirstAfterCapture() {
        Log.d("picker_debug", "selectFirstItemAfterImageCapture: ")
        loadImagesAndReload()

        requireView().findViewById<ViewPager>(R.id.mediaPager).setCurrentItem(0, false)

        tabAdapter.setSelectedPosition(0)
        onItemSelected(0, 0)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCategoryTabs).scrollToPosition(0)
    }

    /**
     * Runs on the main thread and raises maxImages to ScreenUtils.defaultSize. onCameraClicked
     * compares against that same value to tell which limit was hit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchaseCheckEvent(event: PurchaseCheckEvent) {
        Log.d("pickertest", "I am in ImageMaxEventBus")
        maxImages = ScreenUtils.defaultSize
        Log.d("maxselection", "eventbus: $maxImages")
    }

    private fun deliverSelectedPaths() {
        Log.d("whatisthesize45", "yes ${pickerState}")
        // Posts the paths to the shared activity view model and to the host's callback. This
        // fragment does not finish the activity itself.
        pickerActivityViewModel.selectedImages.value = getSelectedPaths()
        callback?.onImagesPicked(getSelectedPaths())
    }

    /**
     * Optional host listener set through setCallback; when it is null, results go only to the view
     * model.
     */
    private var callback: PickerCallback? = null

    fun setCallback(callback: PickerCallback) {
        this.callback = callback
    }

    companion object {
        /**
         * A picker for a host without a nav graph: the title shows as the app name and up to
         * customBatchSize images may be picked.
         */
        fun newInstance(
            toolbar: String, crop: Boolean, imageCompression: Int, displayYearDigit: Boolean,
            galleryMode: Boolean, customBatchSize: Int, displayShareMenu: Boolean
        ): PickerFragment {
            // The first PickerInfo argument is true only when customBatchSize is above 1, and the
            // format is always ImageFormatClass.Default().
            val info = PickerInfo(customBatchSize > 1, 3, 0f, false, null, toolbar, 1, customBatchSize, true, 0)
            return PickerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("picker_info", info)
                    putSerializable("format", ImageFormatClass.Default())
                }
            }
        }
    }

    /**
     * Holds the strip and its target position so onPageSelected can post the scroll as a task and
     * run it afterwards.
     */
    private class ScrollToPositionTask(
        private val view: RecyclerView,
        private val position: Int
    ) : Runnable {
        override fun run() {
            view.smoothScrollToPosition(position)
        }
    }

}
