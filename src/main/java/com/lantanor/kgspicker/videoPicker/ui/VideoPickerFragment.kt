/*
 * Shows the device's videos, grouped by MediaGrouper, as one ViewPager page per group with a
 * synced tab strip, and lets the user pick between minImages and maxImages of them. Picks live in
 * selectedGroups keyed by group title, are mirrored by a horizontal strip and are counted on the
 * Done button. Chosen paths leave through the activity-scoped PickerViewModel's selectedImages,
 * permission answers arrive through its LiveData, and requests go out as navigationEvents values.
 * onCreate must read the arguments before any load, and onViewCreated must install the tab and
 * selection adapters before onStart loads or refreshes, since those methods cast and use them.
 */
package com.lantanor.kgspicker.videoPicker.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import ads.InterstitialHolder

import app.log.Logger
import app.model.TitledValue

import com.lantanor.kgspicker.builder.VideoFormatClass
import com.lantanor.kgspicker.builder.VideoPickerInfo
import com.lantanor.kgspicker.kgsnavigationtabstrip.CenterLayoutManager

import app.dialog.DialogHelper
import app.picker2.ScreenUtils
import com.seldarel.dazzcam.R


import events.PurchaseCheckEvent

import kotlin.jvm.internal.Ref


import mediapicker.MediaItem
import mediapicker.MediaSelectionListener
import mediapicker.PickerListener
import mediapicker.PickerPageFragment
import mediapicker.SelectedItemsAdapter
import mediapicker.TabPagerAdapter

import mediautils.AudioChecker
import mediautils.MediaGrouper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import permission.PermissionUtils

import video.VideoScanner

import tabstrip.TabstripAdapter
import viewmodel.PickerViewModel

class VideoPickerFragment : Fragment() {
    // The views of R.layout.activity_image_picker by their ids
    private val permissionLayout: View get() = requireView().findViewById(R.id.permissionLayout)
    /**
     * Each getter runs findViewById on every access and keeps nothing, and requireView throws
     * IllegalStateException when no view exists, so these may only be read between onCreateView
     * and onDestroyView.
     */
    private val pager: ViewPager get() = requireView().findViewById(R.id.pager)
    private val emptyLayout: View get() = requireView().findViewById(R.id.emptyLayout)
    private val btnDone: Button get() = requireView().findViewById(R.id.btnDone)
    private val tabRecycler: RecyclerView get() = requireView().findViewById(R.id.tabRecycler)
    private val btnCapture: View get() = requireView().findViewById(R.id.btnCapture)
    private val btnContinue: View get() = requireView().findViewById(R.id.btnContinue)
    private val btnCamera: View get() = requireView().findViewById(R.id.btnCamera)
    private val selectedImageRecycler: RecyclerView get() = requireView().findViewById(R.id.selectedImageRecycler)
    private val layoutMultipleImage: View get() = requireView().findViewById(R.id.layoutMultipleImage)

    companion object {
        // Held in the companion, so every instance of this fragment shares one holder;
        // onViewCreated shows its ad only when both the ad is non-null and isLoaded is true.
        private var interstitialAd: InterstitialHolder? = null
    }


    /**
     * The inflated layout returned from onCreateView; openCamera takes its context for the camera
     * permission check.
     */
    private var rootView: View? = null


    /**
     * When true, onViewCreated finishes by reloading and selecting the first grid item through
     * selectFirstItemAfterCapture.
     */
    private var isFromCamera = false


    /**
     * Handed unchanged to every TabPagerAdapter built in createPagerAdapter.
     */
    private var isSelectionEnabled = false

    private var selectionListener: PickerListener? = null
    lateinit var navController: NavController

    lateinit var  pickerActivityViewModel: PickerViewModel
    lateinit var pagerAdapter: TabPagerAdapter
    /**
     * Shared by onCameraClick and onImageSelected, so a camera tap also blocks a grid tap for the
     * next 1000 ms, and the reverse.
     */
    private var lastClickTime = 0L
    private var pickerInfo: VideoPickerInfo? = null
    private lateinit var format: VideoFormatClass
    private var appName: String? = null
    private lateinit var selectedItemsAdapter: SelectedItemsAdapter
    /**
     * Added to the selected count in every limit check in onImageSelected and openCamera, so it
     * lowers how many more items may be picked.
     */
    private var pendingCount = 0
    /**
     * Gates the multiple-selection hint that onImageSelected shows after an add when maxImages is
     * above 1.
     */
    private var showHint = false
    private var isMultiple = false

    private var isDarkTheme: Boolean? = false
    /**
     * Group title to its items, rebuilt by loadImages and refreshImages; tab titles index into it,
     * so every title in tabItems must be a key here.
     */
    private var groupedImages: Map<String, List<MediaItem>>? = hashMapOf()
    /**
     * A LinkedHashMap keeps the order in which groups first got a pick, so getSelectedPaths lists
     * paths group by group in that order, and in pick order within a group; for example, picking
     * A1, then B1, then A2 gives A1, A2, B1.
     */
    private var selectedGroups = linkedMapOf<String, ArrayList<MediaItem>>()
    /**
     * Both limits are overwritten from pickerInfo in onCreate, and maxImages again by each
     * PurchaseCheckEvent.
     */
    private var maxImages = 1
    private var minImages = 2
    private var unusedCount = 1122
    /**
     * Readable from outside but only replaced here; setupTabStrip installs it on tabRecycler,
     * which refreshImages and loadImages later cast back to TabstripAdapter.
     */
    var tabAdapter = TabstripAdapter(arrayListOf())
        private set
    /**
     * Position 0 holds the map's last key with value 0; every other key except "All Videos"
     * follows with value equal to its map index plus 1.
     */
    private val tabItems = arrayListOf<TitledValue>()
    /**
     * When true, onImageSelected refuses any item that AudioChecker reports has no audio.
     */
    private var isAudioNeeded: Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Resets the page scroll positions to an empty map before any page is built for this
        // fragment.
        PickerPageFragment.setScrollPositions(HashMap<Int, Int>())
        // Registered here and unregistered in onDestroy, so events reach this instance across view
        // recreation.
        EventBus.getDefault().register(this)
        pickerActivityViewModel = ViewModelProvider(requireActivity()).get(PickerViewModel::class.java)
        // Observed once, here, so a start does not hand a stored result over again
        pickerActivityViewModel.storagePermission.observe(this) {
            onStoragePermissionResult(it)
        }
        pickerActivityViewModel.cameraPermission.observe(this) {
            onCameraPermissionResult(it)
        }
        // The non-null casts throw if either key is missing or holds another type; format is
        // lateinit and is read by both loaders.
        if (arguments != null) {
            pickerInfo = requireArguments().getSerializable("picker_info") as VideoPickerInfo
            format = requireArguments().getSerializable("format")as VideoFormatClass
            // A null pickerInfo field falls back to one item for each limit and to single
            // selection.
            maxImages = pickerInfo?.maxNoOfImage ?: 1
            minImages = pickerInfo?.minNoOfImage ?: 1
            isMultiple = pickerInfo?.isMultiple ?: false
            appName = pickerInfo?.appName ?: "Picker"
            isAudioNeeded = pickerInfo?.isAudioneed

            isDarkTheme = pickerInfo?.darkThemeEnabled
            Log.d("myvideoPickerAudio","${isAudioNeeded}" )
            Log.d("whatisthesize44", "$maxImages $minImages")
            Log.d(
                "picker_Args",
                "onCreate: " + pickerInfo?.nativeAdsId
            )
            Log.d(
                "picker_debug_avi",
                "picker radius on pickerfragment " + pickerInfo?.cornerRadius
            )
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(
            R.layout.activity_image_picker,
            container,
            false
        )
        return rootView
    }

    override fun onDestroy() {
        Log.d("camera_crash", "onDestroy: ")
        super.onDestroy()

        Log.d("pickertest", "I am in onDestroy")
        EventBus.getDefault().unregister(this)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("camera_crash", "onDestroyView: ")
    }



    override fun onResume() {

        Log.d("camera_crash", "onResume: ")
        super.onResume()

        Log.d("OnresumeCheck", "called....")
        Log.d("konkongang4", "reusme")
        // Runs on every resume, right after onStart on a fresh start, so a start triggers both
        // onStart's load or refresh and this soft refresh.
        refreshImages()
    }

    override fun onStart() {
        super.onStart()
        Log.d("konkongang3", "start")
        // Only READ_EXTERNAL_STORAGE is checked, and only at start; a later grant arrives through
        // the storagePermission observer instead.
        val isPermissionGranted = PermissionUtils.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
        Log.d(
            "permission_debug", "onStart: $isPermissionGranted"
        )

        if (isPermissionGranted) {
            permissionLayout.visibility = View.INVISIBLE

            // A full load builds a new pager adapter when none exists yet or the last scan found
            // no groups; otherwise the existing pages are updated in place.
            if (pager.adapter == null || !hasImages()) {

                Logger.debug("reloading images")
                loadImages()
            } else {

                refreshImages()
            }
        } else {
            emptyLayout.visibility = View.INVISIBLE
            Log.d("whatishappends", "yes")
            Logger.debug("reloading images")
            // Without storage access the empty message stays hidden and the same value that
            // onCaptureClick posts goes to navigationEvents for the host to act on.
            pickerActivityViewModel.navigationEvents.value = 23
        }

        Log.d("pickertest", "onStart")


    }

    override fun onStop() {

        super.onStop()
        Log.d("camera_crash", "onStop: ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The NavController must come from the created view, so this cannot move to onCreate.
        navController = Navigation.findNavController(view)
        // Both adapters must be in place before onStart, since loadImages and refreshImages cast
        // tabRecycler.adapter to TabstripAdapter and use selectedItemsAdapter.
        setupSelectedItemsRecycler()
        setupTabStrip()
        Log.d("camera_crash", "onViewCreated: ")
        pickerInfo?.let {
            pickerActivityViewModel.setPickerInfo(it)
        }

        // Recolours the background, title, back arrow and label bar for the dark theme; the tab
        // adapter is switched to its light setting so tab text reads against the dark background.
        if (isDarkTheme == true) {
            context?.let { context ->
                requireView().findViewById<RelativeLayout>(R.id.rl_main).setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.picker_black
                    )
                )
                requireView().findViewById<TextView>(R.id.text_data).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
                requireView().findViewById<ImageView>(R.id.back_button)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.action_arrow_back
                        )
                    )
                requireView().findViewById<RelativeLayout>(R.id.labels)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.picker_black
                        )
                    )
                tabAdapter.setLightTheme(true)
            }
        }


        Log.d("picker_interstitial", "onViewCreated: $interstitialAd")
        Log.d(
            "picker_interstitial",
            "onViewCreated: ${interstitialAd?.ad}"
        )
        Log.d(
            "picker_interstitial",
            "onViewCreated: ${interstitialAd?.isLoaded}"
        )
        if (interstitialAd?.ad != null && interstitialAd!!.isLoaded) {
            interstitialAd!!.ad!!.show(requireActivity())
        }


        // selectedGroups belongs to the fragment and outlives its view, so a recreated view
        // restores the Done label; for example, with limits 2 and 5 and three picks it shows "( 3
        // ) DONE".
        val size = getSelectedCount()
        if (size >= minImages && size <= maxImages) {
            btnDone.visibility = View.VISIBLE
            btnDone.text = "( " + getSelectedCount() + " ) DONE"
        }
        requireView().findViewById<ImageView>(R.id.back_button).setOnClickListener { onBackClick(it) }

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps the tab strip on the same index as the swiped page; the scroll is posted
                // so it runs after the refresh has been laid out.
                tabRecycler?.apply {
                    (adapter as TabstripAdapter).setSelectedPositionAndRefreshAll(position)
                    post {
                        smoothScrollToPosition(position)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        btnCapture.setOnClickListener { onCaptureClick(it) }
        btnContinue.setOnClickListener { onContinueClick(it) }
        // A fresh holder per view, starting at 0, so the first Done tap on each new view always
        // passes the 1500 ms check.
        val ref = Ref.LongRef()
        btnDone.setOnClickListener { onDoneClick(ref, it) }
        btnCamera.setOnClickListener { onCameraClick(it) }

        if (isFromCamera) {
            Log.d(
                "picker_debug", "isFromCamera: "
            )
            selectFirstItemAfterCapture()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchaseCheckEvent(event: PurchaseCheckEvent) {
        Log.d("pickertest", "I am in ImageMaxEventBus")
        // Sets the limit to ScreenUtils.defaultSize. This event can arrive at any time between
        // onCreate and onDestroy, even while no view exists.
        maxImages = ScreenUtils.defaultSize
        Log.d("maxselection", "eventbus: ${maxImages}")
    }

    private fun onBackClick(it: View) {
        // Finishes the host activity rather than popping the navigation graph, so the whole picker
        // closes.
        requireActivity().finish()
    }

    private fun onCameraPermissionResult(hasPermission: Boolean) {
        if (hasPermission) {
            Log.d(
                "permission_data", "permissionGranted: "
            )
            // A granted camera answer only soft-refreshes the grid; it does not rebuild the pager
            // adapter.
            permissionLayout.visibility = View.INVISIBLE
            refreshImages()
            logFragmentSize()
        } else {
            Log.d("permisson", "permission_denyed")
            // Inside apply, pickerInfo is searched before the fragment, so appName here is
            // pickerInfo's own value and not the "Picker" fallback from onCreate; with a null
            // pickerInfo no dialog is shown.
            pickerInfo?.apply {
                DialogHelper.showMessage(
                    activity,
                    getString(R.string.no_Camera_permission_error_message),
                    appName,
                    alertDialogTheme
                )
            }

        }
    }

    private fun onStoragePermissionResult(hasPermission: Boolean) {
        if (hasPermission) {
            Log.d(
                "permission_data", "permissionGranted: "
            )
            Logger.debug("Permission granted")
            permissionLayout.visibility = View.INVISIBLE
            // A granted storage answer runs a full load, replacing the pager adapter and its page
            // fragments.
            loadImages()

        } else {
            // We don't have permission to read images from external storage.
            Logger.info("Permission refused")
            pickerInfo?.apply {
                DialogHelper.showMessage(
                    activity,
                    getString(R.string.no_permission_error_message),
                    appName,
                    alertDialogTheme
                )
            }

        }
    }


    private fun onCaptureClick(it: View) {
        pickerActivityViewModel.navigationEvents.value = 23
    }

    private fun onContinueClick(it: View) {
        // Continue needs at least one path and ignores minImages, unlike Done.
        if (getSelectedPaths().size < 1)
            return
        submitSelection()

    }

    private fun onDoneClick(ref: Ref.LongRef, it: View) {
        if (!isMultiple)
            return
        // Ignores a Done tap within 1500 ms of the last accepted one; only accepted taps move the
        // timestamp, so taps at 10000 ms and 11200 ms run once, and a third at 11600 ms runs
        // again.
        if ((SystemClock.elapsedRealtime() - ref.element) < 1500) {
            return
        }
        ref.element = SystemClock.elapsedRealtime()
        Log.d(
            "whatisthesize",
            "${getSelectedPaths().size} ${minImages}"
        )
        // With a minimum of 3 and one pick, the toast asks for 2 more and nothing is submitted.
        if (getSelectedPaths().size < minImages) {
            Toast.makeText(
                activity,
                "${"Need to select " + (minImages - getSelectedPaths().size)} more photo",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        submitSelection()

    }

    private fun onCameraClick(it: View) {
        // Unlike Done, the timestamp moves on every tap, ignored ones included, so taps 900 ms
        // apart keep blocking each other indefinitely.
        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
            openCamera()
        }

        lastClickTime = SystemClock.elapsedRealtime()
    }

    private fun logFragmentSize() {
        Log.d(
            "FragmentTest", "size fragment ${
                requireActivity().supportFragmentManager.fragments.size
            }"
        )
    }

    private fun submitSelection() {
        Log.d("whatisthesize45", "yes ${selectionListener}")
        // LiveData.setValue must run on the main thread; every caller here is a click handler or a
        // selection path on that thread.
        pickerActivityViewModel.selectedImages.value = getSelectedPaths()

    }

    private fun removeItemFromGroups(path: String) {
        // Removes every item whose path contains the given string, but only from the first group
        // holding such an item; the loop stops after that group.
        for ((key, value) in selectedGroups) {
            if (value.any { it.path.contains(path) }) {
                value.removeAll { it.path.contains(path) }
                break
            }
        }
    }

    private fun selectFirstItemAfterCapture() {
        Log.d("picker_debug", "selectFirstItemAfterImageCapture: ")
        // Rebuilds the pager, then moves to page 0 and tab 0 without animation, and routes the
        // pick through onImageSelected so the debounce and limits apply.
        loadImages()
        pager.setCurrentItem(0, false)
        tabAdapter.setSelectedPosition(0)
        onImageSelected(0, 0)
        tabRecycler.scrollToPosition(0)
    }


    private fun setupSelectedItemsRecycler() {
        selectedItemsAdapter = SelectedItemsAdapter(arrayListOf())
        selectedItemsAdapter.setSelectionListener(object : MediaSelectionListener {
            override fun onMediaSelected(item: MediaItem) {
                // remove from selectedGroups stored data
                for ((_, value) in selectedGroups) {
                    // Removal is by item equality from every group, so the item goes from all
                    // groups it was picked under.
                    value.remove(item)
                }
                // remove from adapter
                selectedItemsAdapter.removeItem(item)
                val pagerAdapter = pager.adapter as TabPagerAdapter
                // Refreshing the visible pages clears the item's checked state in the grid; the
                // cast needs a pager adapter, so this runs only after a load.
                pagerAdapter.refreshVisiblePages()
                // Done follows the new count, as after a deselection in the grid
                if (isMultiple) {
                    btnDone.text = if (getSelectedCount() < minImages) "" else "( " + getSelectedCount() + " ) DONE"
                    btnDone.visibility = if (getSelectedCount() < minImages) View.INVISIBLE else View.VISIBLE
                }
            }

        })
        selectedImageRecycler.adapter = selectedItemsAdapter
        selectedImageRecycler.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
    }

    private fun setupTabStrip() {
        tabAdapter.setItemClickListener(object : TabstripAdapter.ItemClickListener {
            override fun onItemClick(pos: Int) {
                // The pager's page listener then sets the same tab again and scrolls the strip to
                // it.
                pager.setCurrentItem(pos, true)
                tabAdapter.setSelectedPositionAndRefreshAll(pos)
            }

        })
        // CenterLayoutManager lays the tab strip out horizontally for smoothScrollToPosition in
        // the page listener.
        val layoutman = CenterLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        tabRecycler.layoutManager = layoutman
        tabRecycler.adapter = tabAdapter
    }

    private fun createPagerAdapter(
        tabs: ArrayList<TitledValue>,
        grouped: Map<String, List<MediaItem>>
    ): TabPagerAdapter {

        val pagerListener = object : PickerListener {
            override fun onItemClick(
                groupPosition: Int,
                itemPosition: Int
            ) {
                // A grid tap runs the full selection flow in onImageSelected.
                onImageSelected(groupPosition, itemPosition)
            }

            override fun onItemLongClick(
                groupPosition: Int,
                itemPosition: Int
            ): Boolean {
                // A long click reports whether the item is selected, so it is consumed only on
                // picked items.
                return isItemSelected(groupPosition, itemPosition)
            }
        }
        // Pages are child fragments of this fragment; missing settings fall back to 3 columns, the
        // camera cell enabled and no corner radius. The field is kept for updateDoneButton.
        pagerAdapter = TabPagerAdapter(
            tabs,
            childFragmentManager,
            grouped,
            isSelectionEnabled,
            pickerInfo?.noOfColumn ?: 3,
            pickerInfo?.isCameraEnabled ?: true,
            pickerInfo?.cornerRadius ?: 0f,
            isDarkTheme == true
        )
        pagerAdapter.setListener(pagerListener)

        return pagerAdapter
    }

    // Get list of selected paths
    private fun getSelectedPaths(): ArrayList<String> {

        // Paths come out in selectedGroups order, one per picked item.
        val items = getAllSelectedItems()

        val paths = ArrayList<String>()
        for (item in items) {
            paths.add(item.path)
        }
        Log.d("avi_debug_list", paths.toString())
        return paths
    }

    private fun getAllSelectedItems(): ArrayList<MediaItem> {
        val items = ArrayList<MediaItem>()

        for ((_, value) in selectedGroups) {
            items.addAll(value)
        }
        return items
    }

    /**
     * Equals getAllSelectedItems().size without building the list.
     */
    private fun getSelectedCount(): Int {
        var count = 0
        for ((_, value) in selectedGroups) {
            count += value.size
        }
        return count
    }

    private fun hasImages(): Boolean {
        // False both before the first scan and when the last scan produced no groups.
        return groupedImages != null && groupedImages!!.isNotEmpty()
    }

    private fun isItemChecked(tabIndex: Int, itemIndex: Int): Boolean {
        return this@VideoPickerFragment.isItemSelected(tabIndex, itemIndex)
    }


    private fun isItemSelected(tabIndex: Int, itemIndex: Int): Boolean {

        val tabName = tabItems[tabIndex].title
        // getValue throws NoSuchElementException when the tab title is not a key of groupedImages.
        val imagePath = groupedImages!!.getValue(tabName)[itemIndex].path
        Log.d(
            "avi_debug_iniesta",
            "$tabName $imagePath"
        )
        if (getSelectedPaths() != null) {
            Log.d(
                "avi_debug_iniesta", "${getSelectedPaths()} $imagePath"
            )
            // Membership is by exact path across every group, so an item whose path is picked
            // under any tab shows as selected here.
            return getSelectedPaths().contains(imagePath)
        }
        return false
    }

    fun onImageSelected(tabIndex: Int, itemIndex: Int) {
        // Shares lastClickTime with onCameraClick; a second tap within 1000 ms of either is
        // dropped before any index check.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            // Too soon let's ignore
            return
        }

        lastClickTime = SystemClock.elapsedRealtime()

        val tabName = tabItems[tabIndex].title
        val imageList = groupedImages!!.getValue(tabName)

        // An index past the end of the group only shows a toast; nothing is selected.
        if (itemIndex >= imageList.size) {

            Toast.makeText(context, "Can not load image", Toast.LENGTH_LONG).show()
            return
        }

        if (itemIndex < imageList.size && itemIndex >= 0) {

            val mediaItem = imageList[itemIndex]

            if (isAudioNeeded == true) {

                // With isAudioNeeded set, a video without audio is refused before any selection or
                // camera handling.
                if (!AudioChecker.hasAudio(context, mediaItem.path)) {
                    Toast.makeText(context, "No Audio To Extract", Toast.LENGTH_LONG).show()
                    return
                }

            }


            Logger.debug("selected group: $tabName item $mediaItem")


            // Item 0 opens the camera when the camera is enabled.
            if (itemIndex == 0 && pickerInfo?.isCameraEnabled == true) {

                openCamera()
                return
            }


            val groupItems = selectedGroups[tabName]
            Log.d(
                "avi_debug552",
                "${getSelectedCount()}$pendingCount bmn $mediaItem $groupItems $tabName"
            )

            // A tap on a picked item deselects it, updates the Done label for multiple mode,
            // refreshes the pages and stops there, without any limit check.
            if (isItemChecked(tabIndex, itemIndex)) {
                Log.d(
                    "avi_debug553",
                    "${getSelectedCount()}$pendingCount"
                )
                removeItemFromGroups(mediaItem.path)
                selectedItemsAdapter.removeItem(mediaItem)

                if (isMultiple) {
                    if (getSelectedCount() < minImages) {
                        btnDone.text = ""
                        btnDone.visibility = View.INVISIBLE
                    } else {
                        btnDone.text = "( " + getSelectedCount() + " ) DONE"
                        btnDone.visibility = View.VISIBLE
                    }
                }


                updateDoneButton()


                return
            }

            when {
                groupItems != null -> {
                    Log.d("avi_debug554", "${getSelectedCount()}$pendingCount")
                    // The check runs before the add, so with maxImages 5, four picks plus zero
                    // pending allow a fifth, and five picks block a sixth.
                    if (getSelectedCount() + pendingCount >= maxImages) {
                        Toast.makeText(
                            context,
                            getString(R.string.maxMessage),
                            Toast.LENGTH_SHORT
                        ).show()

                        return
                    } else {

                        groupItems.add(mediaItem)
                        Log.d(
                            "avi_debug55",
                            "image_path ${groupItems}dhintana ${getSelectedPaths()} ${
                                getAllSelectedItems()
                            }"
                        )

                        btnDone.text = "( " + getSelectedCount() + " ) DONE"
                        btnDone.visibility = View.VISIBLE
                    }
                }

                else -> {
                    if (getSelectedCount() + pendingCount >= maxImages) {
                        Toast.makeText(
                            context,
                            getString(R.string.maxMessage),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }

                    Log.d(
                        "avi_debug555",
                        "${getSelectedCount()}$pendingCount"
                    )
                    // A group first picked here gets a new list holding just this item; a group
                    // emptied earlier keeps its key and uses the branch above instead.
                    selectedGroups[tabName] = arrayListOf(mediaItem)
                    Log.d("avi_debug_3", "$selectedGroups")
                    if (maxImages != 1) {
                        btnDone.text = "( " + getSelectedCount() + " ) DONE"
                    }
                    btnDone.visibility = View.VISIBLE

                }
            }
            Log.d(
                "avi_debug", "debug 1 ${getSelectedCount()}"
            )
            // In single selection the first pick is submitted at once, before it is added to the
            // selected strip.
            if (maxImages == 1 && getSelectedCount() == 1) {
                Log.d("lastclciked","yess")
                submitSelection()
                return
            }
            Log.d(
                "avi_debug", "debug 2"
            )
            selectedItemsAdapter.addItem(mediaItem)



            // The hint shows only when more than one item may be picked and showHint is set.
            if (maxImages > 1) {
                if (showHint) {
                    layoutMultipleImage.visibility = View.VISIBLE

                }


            }

            Log.d(
                "avi_debug", "debug 3"
            )
            updateDoneButton()

        }
    }


    fun updateDoneButton() {
        // Needs pagerAdapter from createPagerAdapter; refreshing first makes the grid's checked
        // states match selectedGroups.
        pagerAdapter.refreshVisiblePages()
        if (isMultiple) {

            // In multiple mode the label is white below the minimum and takes the other parsed
            // colour once the minimum is reached, where it is also made visible.
            if (getSelectedCount() < minImages) {
                if (isMultiple) {

                    requireView().findViewById<Button>(R.id.btnDone).setTextColor(
                        Color.parseColor(
                            "#ffffff"
                        )
                    )
                }
            } else {
                if (isMultiple) {

                    requireView().findViewById<Button>(R.id.btnDone).setTextColor(
                        Color.parseColor(
                            "#88D80A0A"
                        )
                    )
                }
                if ((getSelectedCount() >= minImages)) {
                    btnDone.visibility = View.VISIBLE
                }
            }
        }
    }

    fun refreshImages() {
        Log.d(
            "debug1_23_02","checkLoadedImagesAndSoftRefresh()"
        )
        // Returns early with no attached activity, and also before the first tab selection exists,
        // so nothing is rescanned then.
        val context = activity?.applicationContext ?: return
        Log.d(
            "debug1_23_02","checkLoadedImagesAndSoftRefresh() 1"
        )
        val tabadapterRef = tabRecycler.adapter as TabstripAdapter
        val selectedItemWithPosition = tabadapterRef.selectedItem ?: return
        Log.d(
            "debug1_23_02","checkLoadedImagesAndSoftRefresh() 2"
        )
        // A soft refresh rescans and regroups but keeps the current pager adapter and feeds it the
        // new data through updateData.
        val groupedImages = VideoScanner.loadVideos(
            context,
            format
        )
        if(groupedImages.size == 0){
            emptyLayout.visibility= View.VISIBLE
        }
        else{
            emptyLayout.visibility= View.INVISIBLE
        }

        Log.d(
            "debug1_23_02","checkLoadedImagesAndSoftRefresh() 3"
        )
        val map = MediaGrouper.group(groupedImages)
        this.groupedImages = map
        Log.d(
            "debug1_23_02","checkLoadedImagesAndSoftRefresh() 4"
        )
        selectedGroups.forEach { (key, list) ->
            /*handling the case for when the user selects and image and then the image, or its whole
            * folder, is deleted while the picker is still on the background*/
            list.removeAll { map[key]?.contains(it) != true }
        }
        tabItems.clear()
        // For example, with keys in order Camera, Movies, All Videos, the loop gives Camera/1 and
        // Movies/2, and the insert below puts All Videos/0 first, so each value equals its tab
        // position.
        for (i in 0 until map.size) {
            val name = map.keys.toList()[i]
            if (name == "All Videos") continue
            tabItems.add(TitledValue(name, i + 1))
        }

        tabItems.add(0, TitledValue(map.keys.toList()[map.size-1], 0))
        var viewpagerRef = pager
        val pagerAdapterRef = viewpagerRef.adapter as TabPagerAdapter
        pagerAdapterRef.updateData(tabItems, map)

        tabadapterRef.setTabItems(tabItems)
        selectedItemsAdapter.setItems(getAllSelectedItems())
        // The previously selected tab's value is reused as the pager position to land on after the
        // rebuild; a negative value leaves the current page as it is.
        val newSelectedValue: Int = selectedItemWithPosition.value
        if(newSelectedValue >=0){
            tabadapterRef.setSelectedPositionAndRefreshAll(newSelectedValue)

            viewpagerRef.setCurrentItem(newSelectedValue, true)
        }
    }

    fun openCamera() {

        val allCount = getSelectedCount() + pendingCount
        // With maxImages 5, five picks plus zero pending already reach the limit, so the camera is
        // not opened.
        if (allCount >= maxImages) {

            // When maxImages already equals ScreenUtils.defaultSize, the limit gets only a
            // toast. Any other limit sends the custom broadcast instead.
            if (maxImages == ScreenUtils.defaultSize) {
                Toast.makeText(context, getString(R.string.maxMessage), Toast.LENGTH_SHORT)
                    .show()
            } else {
                val intent = Intent()
                intent.action = "com.SlideshowApplication.CUSTOM_INTENT"
                requireActivity().sendBroadcast(intent)
            }
        } else {
            val permission = ContextCompat.checkSelfPermission(
                rootView?.context!!, Manifest.permission.CAMERA
            )
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // Without camera permission a request value is posted to navigationEvents; the
                // answer returns through the cameraPermission observer set up in onCreate.
                pickerActivityViewModel.navigationEvents.value = 25
            } else {
                // With camera permission already held, this branch hides the permission layout and
                // soft-refreshes the grid.
                permissionLayout.visibility = View.INVISIBLE
                refreshImages()
                Log.d(
                    "picker_debug", "manageCamera: "
                )
                logFragmentSize()
            }
        }
    }

    fun loadImages() {
        Log.d(
            "debug1_23_02","loadImageAndReload + ${SystemClock.elapsedRealtime()}"
        )
        // Returns early with no attached activity; otherwise format must already be set by
        // onCreate.
        val context = activity?.applicationContext ?: return

        val groupedImages = VideoScanner.loadVideos(context, format)
        if(groupedImages.size == 0){
            emptyLayout.visibility= View.VISIBLE
        }
        else{
            emptyLayout.visibility= View.INVISIBLE
        }

        Log.d(
            "debug1_23_02","loadImageAndReload 2 + ${SystemClock.elapsedRealtime()}"
        )
        // Unlike refreshImages, a full load neither prunes picks of vanished items nor restores
        // the previously selected tab.
        this.groupedImages = MediaGrouper.group(groupedImages)
        Log.d(
            "debug1_23_02", "loadImageAndReload 3 + ${SystemClock.elapsedRealtime()}"
        )
        tabItems.clear()

        // The same tab building as in refreshImages: "All Videos" is skipped here and the map's
        // last key is then inserted at position 0 with value 0.
        for (i in 0 until this.groupedImages!!.size) {
            val name = this.groupedImages!!.keys.toList()[i]
            if (name == "All Videos") continue
            Log.d(
                "sjkdherculis", "${name}"
            )

            tabItems.add(TitledValue(name, i + 1))
        }
        Log.d(
            "debug1_23_02", "loadImageAndReload 4 + ${SystemClock.elapsedRealtime()}"
        )
        tabItems.add(0, TitledValue(this.groupedImages!!.keys.toList()[this.groupedImages!!.size-1], 0))
        val pagerAdapter = createPagerAdapter(tabItems, this.groupedImages ?: return)
        Log.d(
            "debug1_23_02", "loadImageAndReload 5 + ${SystemClock.elapsedRealtime()}"
        )
        // Setting a new adapter replaces all page fragments, so pages lose their state, apart from
        // the scroll positions set in onCreate.
        pager.adapter = pagerAdapter
        Log.d(
            "debug1_23_02", "loadImageAndReload 6 + ${SystemClock.elapsedRealtime()}"
        )
        pagerAdapter.notifyDataSetChanged()
        val refAdapter = tabRecycler.adapter as TabstripAdapter
        // The tab strip gets the same list object the pager holds, so both show the same titles in
        // the same order.
        refAdapter.setTabItems(tabItems)
        Log.d(
            "debug1_23_02", "loadImageAndReload 7 + ${SystemClock.elapsedRealtime()}"
        )
    }
}
