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
import com.lantanor.kgspicker.kgsnavigationtabstrip.TabItem
import com.lantanor.kgspicker.kgsnavigationtabstrip.TabstripAdapter

import picker.lib.common.DialogHelper
import picker.lib.common.R
import picker.lib.common.events.PurchaseCheckEvent
import picker.lib.common.media.store.ImageRepository
import picker.lib.common.util.ImageGrouper
import picker.lib.common.util.PickerLimits
import picker.lib.common.util.SelectionCache
import picker.lib.common.viewmodel.PickerActivityViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Picker screen with one page of images per group and a matching tab strip. The selection is kept
 * per group name and the chosen paths are handed back through PickerActivityViewModel.
 */
class PickerFragment : Fragment() {

    lateinit var pagerAdapter: PickerPagerAdapter

    private var imagesByGroup: Map<String, List<ImageItem>>? = HashMap()
    private val selectedImagesByGroup = LinkedHashMap<String, ArrayList<ImageItem>>()

    private var maxImages: Int = 1
    private var minImages: Int = 2
    private var preselectedCount = 0

    private lateinit var imageFormat: ImageFormatClass
    private lateinit var selectedItemsAdapter: SelectedItemsAdapter
    private val tabs = ArrayList<TabItem>()
    var tabAdapter: TabstripAdapter =
        TabstripAdapter(ArrayList())
    private var showPagerHeader = false
    private var showSelectedItems = false
    private var allowMultiple = false
    private var fromCamera = false
    lateinit var pickerActivityViewModel: PickerActivityViewModel
    private var lastClickTime: Long = 0
    private var pickerInfo: PickerInfo? = null
    private var pickerState: PickerState? = null
    lateinit var navController: NavController
    private var rootView: View? = null

    /**
     * Full rescan. It regroups the images, rebuilds the tabs and installs a new pager adapter. The
     * empty-state view is shown when the scan finds nothing.
     */
    fun loadImagesAndReload() {
        Log.d("debug1_23_02", "loadImageAndReload + ${SystemClock.elapsedRealtime()}")
        val context = activity?.applicationContext ?: return
        val images = ImageRepository.scan(context, imageFormat)
        if (images.size == 0) {
            requireView().findViewById<RelativeLayout>(R.id.noimagecontainer).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.noimagecontainer).visibility = View.INVISIBLE
        }
        Log.d("debug1_23_02", "loadImageAndReload 2 + ${SystemClock.elapsedRealtime()}")
        imagesByGroup = ImageGrouper.group(images)
        Log.d("debug1_23_02", "loadImageAndReload 3 + ${SystemClock.elapsedRealtime()}")
        tabs.clear()
        for (i in 0 until imagesByGroup!!.size) {
            val key = imagesByGroup!!.keys.toList()[i]
            if (key != "All Photos") {
                Log.d("sjkdherculis", "$key")
                tabs.add(TabItem(key, i + 1))
            }
        }
        Log.d("debug1_23_02", "loadImageAndReload 4 + ${SystemClock.elapsedRealtime()}")
        // Needs at least one group, since with an empty map the index size - 1 is -1. The last key
        // in the grouper's order goes first as position 0, and the other tabs keep their map index
        // plus one. For example, keys [A, B, All Photos] give tabs All Photos/0, A/1, B/2.
        val lastKey = imagesByGroup!!.keys.toList()[imagesByGroup!!.size - 1]
        tabs.add(0, TabItem(lastKey, 0))

        imagesByGroup?.let { groups ->
            val adapter = createPagerAdapter(tabs, groups)
            Log.d("debug1_23_02", "loadImageAndReload 5 + ${SystemClock.elapsedRealtime()}")
            requireView().findViewById<ViewPager>(R.id.mediaPager).adapter = adapter
            Log.d("debug1_23_02", "loadImageAndReload 6 + ${SystemClock.elapsedRealtime()}")
            adapter.notifyDataSetChanged()
            (requireView().findViewById<RecyclerView>(R.id.recyclerViewCategoryTabs).adapter as TabstripAdapter)
                .setTabs(tabs)
            Log.d("debug1_23_02", "loadImageAndReload 7 + ${SystemClock.elapsedRealtime()}")
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d("konkongang3", "start")
        val isStoragePermissionGranted =
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) j.a.a.a.a(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) else j.a.a.a.a(
                    activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
        Log.d("permission_debug", "onStart: ${isStoragePermissionGranted}")

        if (isStoragePermissionGranted) {
            requireView().findViewById<RelativeLayout>(R.id.settingContainerView).visibility = View.INVISIBLE
            // A full reload builds a new pager adapter. The soft refresh updates the existing one
            // and does nothing until the tab strip has a selected tab.
            if (requireView().findViewById<ViewPager>(R.id.mediaPager).adapter == null || !hasImages()) {
                m.a.a.a("reloading images")
                loadImagesAndReload()
            } else {
                refreshLoadedImages()
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.noimagecontainer).visibility = View.INVISIBLE
            Log.d("whatishappends", "yes")
            m.a.a.a("reloading images")
            // Same request value that the settings button posts.
            pickerActivityViewModel.permissionRequests.value = 23
        }

        Log.d("pickertest", "onStart")
        pickerActivityViewModel.storagePermissionGranted.observe(this, Observer { isGranted ->
            if (!isGranted) {
                m.a.a.b("Permission refused")
                pickerInfo?.let {
                    DialogHelper.showPermissionDialog(
                        activity,
                        getString(R.string.setting_storage),
                        pickerInfo?.appName,
                        it.alertDialogTheme
                    )
                }
            } else {
                Log.d("permission_data", "permissionGranted: ")
                m.a.a.a("Permission granted")
                requireView().findViewById<RelativeLayout>(R.id.settingContainerView).visibility = View.INVISIBLE
                loadImagesAndReload()
            }
        })

        pickerActivityViewModel.cameraPermissionGranted.observe(this, Observer { isGranted ->
            if (!isGranted) {
                Log.d("permisson", "permission_denyed")
                pickerInfo?.let { pickerInfoState ->
                    DialogHelper.showPermissionDialog(
                        activity,
                        getString(R.string.setting_camera),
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
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navController = Navigation.findNavController(view)

        // selectedItemsAdapter is lateinit and read by refreshLoadedImages from onResume, so it is
        // created here first.
        setupSelectedItemsList()
        // Must run before the pager listener and refreshLoadedImages, which cast the strip's
        // adapter to TabstripAdapter.
        setupCategoryTabs()
        Log.d("camera_crash", "onViewCreated: ")
        pickerInfo?.let { pickerInfo ->
            pickerActivityViewModel.setPickerInfo(pickerInfo)
        }
        // Selection fields live in the fragment, not the view. When the view is recreated, the
        // Done button is restored if the count is within minImages..maxImages.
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
                override fun onPageSelected(position: Int) {
                    val recyclerView =
                        this@PickerFragment.view?.findViewById<RecyclerView>(R.id.recyclerViewCategoryTabs)
                    if (recyclerView != null) {
                        (recyclerView.adapter as TabstripAdapter).select(position)
                        // Posted so the strip scrolls on a later main-thread message, after
                        // select() has been applied.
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
                pickerActivityViewModel.permissionRequests.value = 23
            }

        requireView()
            .findViewById<Button>(R.id.addButton)
            .setOnClickListener {
                // Unlike Done, this delivers any non-empty selection without checking minImages.
                if (getSelectedPaths().size < 1) return@setOnClickListener
                deliverSelectedPaths()
            }

        // The listener captures this local, so the 1500 ms lock starts over when the view is
        // recreated. Only a click that gets past the lock advances it.
        var lastDoneClickTime = 0L
        requireView()
            .findViewById<Button>(R.id.done)
            .setOnClickListener {
                // Done only acts in multiple mode, where it enforces minImages.
                if (!allowMultiple) return@setOnClickListener

                val currentClickTime: Long = SystemClock.elapsedRealtime()

                if (currentClickTime - lastDoneClickTime < 1500) {
                    return@setOnClickListener
                }

                lastDoneClickTime = SystemClock.elapsedRealtime()
                Log.d("whatisthesize", "${getSelectedPaths().size} $minImages")
                // For example, minImages 3 with 1 selected shows "Need to select 2 more photo".
                if (getSelectedPaths().size < minImages) {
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
                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                    onCameraClicked()
                }
                // Updated even when the tap was ignored, so taps under 1000 ms apart keep
                // extending the lockout.
                lastClickTime = SystemClock.elapsedRealtime()
            }

        if (fromCamera) {
            Log.d("picker_debug", "isFromCamera: ")
            selectFirstAfterCapture()
        }
    }

    private fun setupCategoryTabs() {
        tabAdapter.setOnTabSelectedListener(object :
            TabstripAdapter.OnTabSelectedListener {
            override fun onTabSelected(position: Int) {
                requireView().findViewById<ViewPager>(R.id.mediaPager)
                    .setCurrentItem(position, true)
                tabAdapter.select(position)
            }
        })
        val layoutManager = CenterLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCategoryTabs).apply {
            this.layoutManager = layoutManager
            adapter = tabAdapter
        }
    }

    private fun setupSelectedItemsList() {
        selectedItemsAdapter = SelectedItemsAdapter(ArrayList())
        selectedItemsAdapter.setListener(object : SelectedItemListener {
            override fun onItemRemoved(image: ImageItem) {
                selectedImagesByGroup.forEach { it.value.remove(image) }
                // Removed by equality from every group, unlike removeSelectedPath, which stops at
                // the first matching group.
                selectedItemsAdapter.removeItem(image)
                (requireView().findViewById<ViewPager>(R.id.mediaPager).adapter as PickerPagerAdapter)
                    .refreshSelection()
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

    override fun onResume() {
        Log.d("camera_crash", "onResume: ")
        super.onResume()
        Log.d("OnresumeCheck", "called....")
        Log.d("konkongang4", "reusme")
        refreshLoadedImages()
    }

    /**
     * Soft rescan that updates the existing pager adapter in place, prunes selections and restores
     * the selected tab. It returns early while no tab is selected.
     */
    fun refreshLoadedImages() {
        Log.d("debug1_23_02", "checkLoadedImagesAndSoftRefresh()")
        val context = activity?.applicationContext ?: return
        Log.d("debug1_23_02", "checkLoadedImagesAndSoftRefresh() 1")
        val tabstripAdapter =
            requireView().findViewById<RecyclerView>(R.id.recyclerViewCategoryTabs).adapter as TabstripAdapter
        val selectedTab = tabstripAdapter.getSelectedTab() ?: return
        Log.d("debug1_23_02", "checkLoadedImagesAndSoftRefresh() 2")
        val images = ImageRepository.scan(context, imageFormat)
        if (images.size == 0) {
            requireView().findViewById<RelativeLayout>(R.id.noimagecontainer).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.noimagecontainer).visibility = View.INVISIBLE
        }
        Log.d("debug1_23_02", "checkLoadedImagesAndSoftRefresh() 3")
        imagesByGroup = ImageGrouper.group(images)

        Log.d("debug1_23_02", "checkLoadedImagesAndSoftRefresh() 4")
        HashMap<String, ArrayList<ImageItem>>()
        //check selected items still exist in gallery
        selectedImagesByGroup.forEach {
            val group = it.key
            val groupImages = it.value
            // A group that is missing from the new scan keeps its selections. The lookup yields
            // null, null == false is false, and nothing is removed. Only images gone from a group
            // that still exists are dropped.
            groupImages.removeAll { image ->
                imagesByGroup!![group]?.contains(
                    image
                ) == false
            }
        }
        tabs.clear()
        for (i in 0 until imagesByGroup!!.size) {
            val key = imagesByGroup!!.keys.toList()[i]
            if (key != "All Photos") tabs.add(TabItem(key, i + 1))
        }
        // Same tab layout as loadImagesAndReload, so page indices stay consistent between a full
        // and a soft reload.
        val lastKey = imagesByGroup!!.keys.toList()[imagesByGroup!!.size - 1]
        tabs.add(0, TabItem(lastKey, 0))

        val pager = requireView().findViewById<ViewPager>(R.id.mediaPager)
        (pager.adapter as PickerPagerAdapter)
            .update(tabs, imagesByGroup!!)
        tabstripAdapter.setTabs(tabs)
        selectedItemsAdapter.setItems(getSelectedItems())
        // The tab is restored by index, not by name. If the rescan added or removed groups, the
        // same index can show a different group.
        val selectedIndex = selectedTab.position
        if (selectedIndex >= 0 && tabstripAdapter != null) {
            tabstripAdapter.select(selectedIndex)
            pager.setCurrentItem(selectedIndex, true)
        }
    }

    private fun createPagerAdapter(
        tabs: ArrayList<TabItem>,
        imagesByGroup: Map<String, List<ImageItem>>
    ): PickerPagerAdapter {
        val pagerItemCallback = object : PagerItemCallback {
            override fun onItemSelected(position: Int, adapterPosition: Int) {
                this@PickerFragment.onItemSelected(position, adapterPosition)
            }
            override fun canSelectAt(position: Int, adapterPosition: Int): Boolean {
                return isItemSelected(position, adapterPosition)
            }
        }
        // Without pickerInfo the grid falls back to 3 columns, the camera enabled and a corner
        // radius of 0.
        pagerAdapter = PickerPagerAdapter(
            tabs,
            childFragmentManager,
            imagesByGroup,
            showPagerHeader,
            pickerInfo?.noOfColumn ?: 3,
            pickerInfo?.isCameraEnabled ?: true,
            pickerInfo?.cornerRadius ?: 0f
        )
        pagerAdapter.setCallback(pagerItemCallback)
        return pagerAdapter
    }

    fun onItemSelected(position: Int, adapterPosition: Int) {
        // lastClickTime is shared with the camera button. A grid tap within 1000 ms of a camera
        // tap, or of the last accepted grid tap, is dropped.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return
        lastClickTime = SystemClock.elapsedRealtime()
        val groupTab = tabs[position]
        val groupName = groupTab.name
        val groupImages = imagesByGroup!!.getValue(groupName)
        if (adapterPosition >= groupImages.size) {
            Toast.makeText(context, "Can not load image", Toast.LENGTH_LONG).show()
            return
        }
        if (adapterPosition < groupImages.size && adapterPosition >= 0) {
            val image = groupImages[adapterPosition]
            m.a.a.a("selected group: $groupName item $image")
            // Index 0 opens the camera only when pickerInfo enables it. Handling still continues
            // below, and the refusal branch returns there without a toast for index 0.
            if (adapterPosition == 0 && pickerInfo != null && pickerInfo?.isCameraEnabled == true) {
                onCameraClicked()
            }
            // An image is refused when SelectionCache marks its path true or ImageRepository
            // reports it unsupported.
            if (SelectionCache.cache.map[image.path] != null && SelectionCache.cache.map[image.path] == true
                || !ImageRepository.isSupported(image.path)
            ) {
                if (adapterPosition != 0) {
                    Log.d("okwearegonnatry", "${ImageRepository.isSupported(image.path)}")
                    Log.d("okwearegonnatry", "${SelectionCache.cache.map[image.path]}")
                    Log.d("okwearegonnatry", "${image.path}")
                    Toast.makeText(context, "Unsupported image !", Toast.LENGTH_SHORT).show()
                }
                return
            }
            val selectedImages = selectedImagesByGroup[groupName]

            Log.d(
                "dev_debug552",
                "${getSelectedCount()}$preselectedCount bmn ${image} $selectedImages ${groupName}"
            )
            // Tapping an already selected image toggles it off. The Done button is hidden with
            // empty text once the count falls below minImages.
            if (isSelectedAt(position, adapterPosition)) {
                Log.d("dev_debug553", "${getSelectedCount()}$preselectedCount")
                removeSelectedPath(image.path)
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
                // The limit counts preselectedCount as well. With maxImages 5 and 5 already
                // chosen, the sixth tap shows the toast and selects nothing.
                if (getSelectedCount() + preselectedCount  >=  maxImages) {
                    Toast.makeText(
                        context,
                        getString(R.string.msg_count_more_than_100),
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
                        getString(R.string.msg_count_more_than_100),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                Log.d("dev_debug555", "${getSelectedCount()}$preselectedCount")
                selectedImagesByGroup[groupName] = arrayListOf(image)
                Log.d("dev_debug_3", selectedImagesByGroup.toString())
                if (maxImages != 1) {
                    requireView().findViewById<Button>(R.id.done).text =
                            "( " + getSelectedCount().toString() + " ) DONE"
                }
                requireView().findViewById<Button>(R.id.done).visibility = View.VISIBLE
            }
            Log.d("dev_debug", "debug 1 ${getSelectedCount()}")
            // In single-pick mode the first selection is delivered at once, and the selected-items
            // strip is never filled.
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

    fun updateDoneButton() {
        // pagerAdapter is lateinit and set in createPagerAdapter, which has to have run before
        // this.
        pagerAdapter.refreshSelection()
        if (allowMultiple) {
            if ((getSelectedCount()) >= minImages) {
                // Parsed as ARGB, with alpha as the first byte, so the text turns a translucent
                // red once the minimum is reached and white below it.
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

    private fun getSelectedPaths(): ArrayList<String> {
        val selectedItems = getSelectedItems()
        val selectedPaths = ArrayList<String>(selectedItems.size)
        selectedItems.forEach { selectedPaths.add(it.path) }
        Log.d("dev_debug_list", selectedPaths.toString())
        return selectedPaths
    }

    private fun getSelectedItems(): ArrayList<ImageItem> {
        val list = ArrayList<ImageItem>()
        selectedImagesByGroup.forEach {
            val group = it.key
            val selected = it.value
            list.addAll(selected)
        }
        return list
    }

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

    private fun isItemSelected(
        position: Int,
        adapterPosition: Int
    ): Boolean {
        val selectedTab = tabs[position].name
        val selectedImageTab = imagesByGroup!!.getValue(selectedTab)
        val selectedImagePath = selectedImageTab[adapterPosition].path
        Log.d("dev_debug_iniesta", "${selectedTab} ${selectedImagePath}")
        return if (getSelectedPaths() != null) {
            Log.d("dev_debug_iniesta", "${getSelectedPaths().toString()} ${selectedImagePath}")
            // Matches by path across every group, so an image listed in two groups reads as
            // selected in both.
            getSelectedPaths().contains(selectedImagePath)
        } else false
    }

    private fun isSelectedAt(
        position: Int,
        adapterPosition: Int
    ): Boolean {
        return isItemSelected(position, adapterPosition)
    }

    private fun removeSelectedPath(path: String) {
        selectedImagesByGroup.forEach {
            val selected = it.value
            if (selected.any { it.path == path }) {
                // Only the first group in insertion order that holds the path is cleared, because
                // of the return below.
                selected.removeAll { it.path == path }
                return
            }
        }
    }

    fun onCameraClicked() {
        if (getSelectedCount() + preselectedCount  >=  maxImages) {
            // At the limit the toast appears only after the purchase event has raised maxImages to
            // PickerLimits.MAX_IMAGES. Below that, a broadcast with this custom action is sent
            // instead of opening the camera.
            if (maxImages == PickerLimits.MAX_IMAGES) {
                Toast.makeText(
                    context,
                    getString(R.string.msg_count_more_than_100),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                val intent = Intent()
                intent.action = "com.SlideshowApplication.CUSTOM_INTENT"
                requireActivity().sendBroadcast(intent)
            }
        } else {
            // rootView is set in onCreateView, so this needs the view to exist.
            val context = rootView?.context!!
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Asks for the camera permission. The cameraPermissionGranted observer opens the
                // camera once it is granted.
                pickerActivityViewModel.permissionRequests.value = 25
            } else {
                requireView().findViewById<RelativeLayout>(R.id.settingContainerView).visibility = View.INVISIBLE
                refreshLoadedImages()
                Log.d("picker_debug", "manageCamera: ")
                navigateToCameraScreen()
            }
        }
    }

    private fun navigateToCameraScreen() {
        val manager = requireActivity().supportFragmentManager
        Log.d("FragmentTest", "size fragment ${manager.fragments.size}")

        val action = PickerFragmentDirections.actionToCamera()
        navController.navigate(action)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImagePicker.restart(HashMap<Int, Int>())
        // Registered here and unregistered in onDestroy, so the subscription follows the fragment
        // instance, not its view.
        EventBus.getDefault().register(this)
        pickerActivityViewModel = ViewModelProvider(requireActivity()).get(PickerActivityViewModel::class.java)
        val bundle = arguments
        if (bundle != null) {
            // Arguments are required. imageFormat is lateinit and set only here, so without a
            // bundle the first scan throws. A missing key yields null, and the non-null cast
            // throws.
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
        rootView = inflater.inflate(R.layout.fragment_picker, container, false)
        return rootView
    }

    override fun onDestroy() {
        Log.d("camera_crash", "onDestroy: ")
        super.onDestroy()
        Log.d("pickertest", "I am in onDestroy")
        EventBus.getDefault().unregister(this)
    }

    private fun selectFirstAfterCapture() {
        Log.d("picker_debug", "selectFirstItemAfterImageCapture: ")
        // Reloads first so the captured photo is in the groups before page 0, item 0 is selected.
        loadImagesAndReload()

        requireView().findViewById<ViewPager>(R.id.mediaPager).setCurrentItem(0, false)

        tabAdapter.setCurrentTab(0)
        onItemSelected(0, 0)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCategoryTabs).i(0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchaseCheckEvent(event: PurchaseCheckEvent) {
        Log.d("pickertest", "I am in ImageMaxEventBus")
        // Delivered on the main thread, the same thread as the click handlers that read maxImages.
        maxImages = PickerLimits.MAX_IMAGES
        Log.d("maxselection", "eventbus: $maxImages")
    }

    private fun deliverSelectedPaths() {
        Log.d("whatisthesize45", "yes ${pickerState}")
        // Posts the paths to the shared activity view model. This fragment does not finish the
        // activity itself.
        pickerActivityViewModel.selectedPaths.value = getSelectedPaths()
    }

    private class ScrollToPositionTask(
        private val view: RecyclerView,
        private val position: Int
    ) : Runnable {
        override fun run() {
            view.j(position)
        }
    }

}
