/*
 * Hosts an image picker screen that scans device images with ImageScanner, groups them by folder
 * with PhotoFolderGrouper, and shows one pager page per folder, kept in step with a horizontal tab
 * strip. Taps on grid cells arrive through a SelectionListener and toggle entries in
 * selectedImages, which is keyed by tab title; the Done button and a strip of selected items
 * follow that map. The finished selection is published as a path list on an activity-scoped
 * PickerViewModel, which also carries permission results back in and navigation event codes out.
 * loadImagesAndReload builds a new pager adapter and must run before refreshLoadedImages or
 * updateDoneButton, both of which use the existing adapter.
 */
package com.lantanor.kgspicker.ImagePicker.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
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
import tabstrip.TabstripAdapter
import app.model.TitledValue
import app.picker.ItemSelectListener
import app.picker.NavigationProvider
import app.picker.PickerAdapter
import app.picker.PickerItem
import app.picker.PickerPagerAdapter
import picker.PickerState
import app.picker.SelectionListener
import app.picker2.ImageLoader
import app.picker2.PhotoFolderGrouper
import app.picker2.ScreenUtils

import app.dialog.DialogHelper
import com.seldarel.dazzcam.R

import viewmodel.PickerViewModel

import media.ImageScanner

import events.PurchaseCheckEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import permission.PermissionUtils

/**
 * Fragment whose picker state lives in mutable fields shared by the lifecycle callbacks, the view
 * listeners and the EventBus handler, all of which run on the main thread.
 */
class PickerFragment : Fragment() {
    lateinit var navController : NavController
    private var isFromCamera = false
    private var nativeAdsEnabled = false

    private var pickerState: PickerState? = null

    lateinit var pickerActivityViewModel: PickerViewModel

    /**
     * Readable from outside but only replaced here; it is attached to the tab RecyclerView in
     * setupTabstrip.
     */
    var tabstripAdapter = TabstripAdapter(ArrayList())
        private set
    /**
     * Assigned by createPagerAdapter, so updateDoneButton throws if it runs before the first
     * loadImagesAndReload.
     */
    lateinit var pagerAdapter: PickerPagerAdapter

    // Last click time, used to debounce camera and image clicks
    private var lastClickTime: Long = 0

    private var pickerInfo:PickerInfo?=null

    private lateinit var imageFormat: ImageFormatClass
    private var appName:String?=null
    private lateinit var selectedItemsAdapter: PickerAdapter
    /**
     * Upper limit on picked images; taken from PickerInfo in onCreate and raised by
     * onPurchaseCheckEvent.
     */
    private var maxSelection = 1
    /**
     * Added to the selected count in every limit check; nothing in this class changes it from 0.
     */
    private var preselectedCount = 0
    /**
     * Replaced in onCreate by PickerInfo.minNoOfImage, or by 1 when that is null.
     */
    private var minSelection = 2
    private var showSelectedList = false
    private var isMultiple = false
    private var rootView:View?=null

    /**
     * Album title to the images in that album, as returned by PhotoFolderGrouper; the keys become
     * tab titles.
     */
    private var groupedImages: Map<String, List<PickerItem>>? = hashMapOf()
    /**
     * Selected images grouped by album title; insertion order is kept, so getSelectedItems lists
     * albums in the order their first image was picked.
     */
    private var selectedImages = LinkedHashMap<String, ArrayList<PickerItem>>()

    private var requestCode = 1122

    /**
     * Tab descriptors rebuilt on every load or refresh; index 0 is the combined tab and the other
     * tabs keep the order of groupedImages' keys.
     */
    private val tabs = arrayListOf<TitledValue>()

    /**
     * Lifecycle methods and Basic Setup
     * -------------------------------------------------------------------------------------
     * */
    override fun onCreate(savedInstanceState: Bundle?) {
            // The order here matters: observers and the ViewModel must exist before any permission
            // result or click can arrive, and the arguments must be read before onStart scans
            // images with imageFormat.
            super.onCreate(savedInstanceState)
            // Called through the class name, so it resets scroll positions held by
            // app.picker.PickerFragment rather than by this fragment.
            app.picker.PickerFragment.setScrollPositions(hashMapOf())

            // Paired with unregister in onDestroy, so the subscription spans the whole fragment
            // lifetime, not just the view.
            EventBus.getDefault().register(this)

            // Get shared ViewModel
            pickerActivityViewModel = ViewModelProvider(requireActivity()).get(PickerViewModel::class.java)

            // Setup permission observers once, so a result is handled once
            pickerActivityViewModel.storagePermission.observe(this) { isGranted ->
                onStoragePermissionResult(isGranted)
            }

            // Both observers use the fragment as lifecycle owner and their handlers call
            // requireView, so results are expected only while the view exists.
            pickerActivityViewModel.cameraPermission.observe(this) { isGranted ->
                onCameraPermissionResult(isGranted)
            }

            // Read picker arguments
            arguments?.let { args ->
            pickerInfo = args.getSerializable("picker_info") as PickerInfo
            // Both casts throw if a key is missing; if arguments is null, imageFormat stays
            // uninitialised and the first image scan fails.
            imageFormat = args.getSerializable("format") as ImageFormatClass
            maxSelection = pickerInfo?.maxNoOfImage?:1
            // The ?: 1 fallback replaces the field's default of 2, so without a value in
            // PickerInfo one image is enough.
            minSelection = pickerInfo?.minNoOfImage?:1
            isMultiple = pickerInfo?.isMultiple?:false
            appName = pickerInfo?.appName ?: "Picker"
            Log.d("whatisthesize44","${maxSelection.toString()} ${minSelection}")
            Log.d("picker_Args","onCreate: "+pickerInfo?.nativeAdsId)
            Log.d("picker_debug_dev","picker radius on pickerfragment "+pickerInfo?.cornerRadius)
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
        Log.d("camera_crash","onDestroy: ")
        super.onDestroy()
        Log.d("pickertest","I am in onDestroy")
        // Unregistering here balances the register call in onCreate; EventBus would otherwise keep
        // a reference to the destroyed fragment.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("camera_crash","onDestroyView: ")
    }

    override fun onResume() {
        Log.d("camera_crash","onResume: ")
        super.onResume()
        Log.d("OnresumeCheck","called....")
        Log.d("konkongang4","reusme")
        // Runs right after onStart on each return to the foreground, so a fresh full load in
        // onStart is followed by a soft refresh.
        refreshLoadedImages()
    }

    override fun onStart() {
        super.onStart()
        Log.d("konkongang3","start")
        // Only READ_EXTERNAL_STORAGE is checked to decide whether the picker can scan images.
        val permissionGranted  = PermissionUtils.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
        Log.d("permission_debug", "onStart: $permissionGranted")
        if (permissionGranted){
            requireView().findViewById<RelativeLayout>(R.id.permissionLayout).visibility = View.INVISIBLE
            // A soft refresh keeps the current adapter and tab; a full reload is needed when no
            // adapter exists yet or the last scan found no albums.
            if (requireView().findViewById<ViewPager>(R.id.viewPager).adapter != null && hasGroupedImages()){
                refreshLoadedImages()
            }else{
                Logger.debug("reloading images")
                loadImagesAndReload()
            }
        }else{
            requireView().findViewById<RelativeLayout>(R.id.emptyLayout).visibility = View.INVISIBLE
            Log.d("whatishappends","yes")
              Logger.debug("reloading images")
            // Posts event code 23 to the shared ViewModel instead of asking for the permission
            // here; the result comes back through storagePermission.
            pickerActivityViewModel.navigationEvents.setValue(23)
        }
        Log.d("pickertest","onStart")
    }

    override fun onStop() {
        super.onStop()
        Log.d("camera_crash","onStop: ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The NavController is taken from the view, so it exists only after the view is attached
        // to a navigation host.
        navController = Navigation.findNavController(view)

        // Both recyclers are set up before any image load so that refreshLoadedImages and
        // loadImagesAndReload find their adapters in place.
        setupSelectedRecycler()
        setupTabstrip()

        Log.d("camera_crash","onViewCreated: ")

        val connected = isNetworkAvailable()
        // The ad flag keeps its value only when a mobile or Wi-Fi network is up; for example, true
        // and no network gives false before it is handed to the ViewModel.
        pickerInfo?.shouldShowNativeAd = (pickerInfo?.shouldShowNativeAd ?: false) and connected
        pickerInfo?.let { pickerActivityViewModel.setPickerInfo(it) }
        // With minSelection 2, maxSelection 5 and nothing selected, 0 is outside 2..5, so the Done
        // button keeps its layout visibility.
        if (getSelectedCount() in minSelection..maxSelection){
            requireView().findViewById<Button>(R.id.doneButton).apply {
                visibility = View.VISIBLE
                text = "( ${getSelectedCount()} ) DONE"
            }
        }

        requireView().findViewById<ImageView>(R.id.closeButton).setOnClickListener { onCloseClick(it) }
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}

            // Moves the tab strip to follow a swipe; the scroll is posted so it runs after the
            // adapter has redrawn its selected tab.
            override fun onPageSelected(tabPos: Int) {
                val adapter = this@PickerFragment.view?.findViewById<RecyclerView>(R.id.tabRecycler)
                if (adapter != null) {
                    (adapter.adapter as TabstripAdapter).setSelectedPositionAndRefreshAll(tabPos)
                    adapter.post {
                        adapter.smoothScrollToPosition(tabPos)
                    }
                }
            }
        })


        // This button only posts navigation event 23; the permission result returns through the
        // storagePermission observer.
        requireView().findViewById<Button>(R.id.permissionButton).setOnClickListener { onCameraButtonClick(it) }
        // Next needs at least one selected path but does not check minSelection, unlike Done.
        requireView().findViewById<Button>(R.id.nextButton).setOnClickListener { onNextClick(it) }

        // DONE button (prevents double tap via elapsedRealtime)
        var lastDoneClick = 0L
        // lastDoneClick is a local var captured by the lambda, so its debounce state restarts each
        // time the view is created.
        requireView().findViewById<Button>(R.id.doneButton).setOnClickListener {
            // In single-selection mode this button does nothing when tapped, since there a single
            // tap on an image submits straight away.
            if (!isMultiple) return@setOnClickListener

            val now = SystemClock.elapsedRealtime()
            // Example: a tap at 10000 ms sets lastDoneClick to 10000; a tap at 11200 is ignored
            // (1200 < 1500); a tap at 11600 goes through.
            if (now - lastDoneClick < 1500) return@setOnClickListener // button will be enabled after 1.5 sec
            lastDoneClick = now

            Log.d("whatisthesize", "${getSelectedPaths().size} $minSelection")

            val min = minSelection
            // With minSelection 3 and 1 selected path, the toast asks for 2 more and nothing is
            // submitted.
            if (getSelectedPaths().size < min) {
                val required = min - getSelectedPaths().size
                Toast.makeText(activity, "Need to select $required more photo", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            submitSelection()
        }



        requireView().findViewById<ImageButton>(R.id.cameraButton).setOnClickListener { onCameraClickDebounced(it) }

        // Handle camera result
        if (isFromCamera) {
            Log.d("picker_debug", "isFromCamera: ")
            selectFirstItemAfterCapture()
        }
    }

    /**
     * View Event Handlers
     */
    private fun onCameraButtonClick(view: View) {
        // Event code 23 is the same one onStart posts when storage access is missing.
        pickerActivityViewModel.navigationEvents.setValue(23)
    }

    private fun onNextClick(view: View) {
        if (getSelectedPaths().size < 1) return
        submitSelection()
    }

    private fun onCloseClick(view: View) {
        requireActivity().finish()
    }

    /**
     * Debounce camera button click
     */
    private fun onCameraClickDebounced(view: View) {
        // lastClickTime is updated even when a tap is ignored, so repeated taps less than a second
        // apart keep pushing the next allowed tap back; onImageClick shares the same timestamp.
        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
            openCamera()
        }
        lastClickTime = SystemClock.elapsedRealtime()
    }

    /**
     * Permission handling
     * -------------------------------------------------------------------------------------
     * */

    /**
     * Handle camera permission result
     */
    private fun onCameraPermissionResult(isGranted: Boolean) {
        // When granted, it hides the permission overlay, refreshes the grid and moves on to the
        // camera destination; when denied, it shows a message dialog themed by PickerInfo.
        if (isGranted) {
            Log.d("permission_data", "permissionGranted: ")
            requireView().findViewById<RelativeLayout>(R.id.permissionLayout).visibility = View.INVISIBLE
            refreshLoadedImages()
            navigateToCamera()
        } else {
            Log.d("permisson","permission_denyed")
            pickerInfo?.let {
               DialogHelper.showMessage(activity, getString(R.string.cameraPermissionMessage),it.appName,it.alertDialogTheme)
            }
        }
    }

    /**
     * Handle storage permission result
     */
    private fun onStoragePermissionResult(isGranted: Boolean) {
        // A granted result triggers a full reload because the grid may never have been built; a
        // refusal shows a dialog only if PickerInfo was supplied.
        if (isGranted) {
            Log.d("permission_data", "permissionGranted: ")
            Logger.debug("Permission granted")
            requireView().findViewById<RelativeLayout>(R.id.permissionLayout).visibility = View.INVISIBLE
            loadImagesAndReload()
        } else {
            Logger.info("Permission refused")
            pickerInfo?.let {
                DialogHelper.showMessage(activity, getString(R.string.storagePermissionMessage),pickerInfo?.appName,it.alertDialogTheme)
            }
        }
    }

    /**
     * Backstack trigger
     * -------------------------------------------------------------------------------------
     * */
    private fun navigateToCamera() {
        Log.d("FragmentTest", "size fragment ${requireActivity().supportFragmentManager.fragments.size}")
        // The navigation action comes from NavigationProvider and is handed straight to the
        // fragment's NavController.
        val action = NavigationProvider.createNavGraph()
        navController.navigate(action)
    }

    /**
     * Submit the selected paths to the shared ViewModel
     */
    private fun submitSelection() {
        // Setting the value on the activity-scoped ViewModel hands the path list to whatever
        // observes selectedImages; the local selection is left as it is.
        Log.d("whatisthesize45","yes $pickerState")
        pickerActivityViewModel.selectedImages.value = getSelectedPaths()
    }

    /**
     * Image/Selection Handling
     * -------------------------------------------------------------------------------------
     * */

    /**
     * Remove the selected image items whose path matches
     */
    private fun bringSelectedToFront(path: String) {
        // Searches the albums in insertion order, removes every item in the first album whose path
        // contains the given path as a substring, and stops there; other albums are left
        // untouched.
        for ((key, imageList) in selectedImages) {
            val index = imageList.indexOfFirst { it.path.contains(path) }
            if (index == -1 ) continue
            else {
                imageList.removeAll { it.path.contains(path) }
                break
            }
        }
    }

    /**
     * Select first item after capture
     */
    private fun selectFirstItemAfterCapture() {
        Log.d("picker_debug", "selectFirstItemAfterImageCapture: ")
        loadImagesAndReload()
        requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0,false)
        tabstripAdapter.setSelectedPosition(0)
        onImageClick(0, 0)
        requireView().findViewById<RecyclerView>(R.id.tabRecycler).scrollToPosition(0)
    }

    // -------------------------------
    // UI Setup helpers
    // -------------------------------
    private fun setupSelectedRecycler() {
        // The strip starts empty and is filled by onImageClick through addItem and by
        // refreshLoadedImages through setItems.
        selectedItemsAdapter = PickerAdapter(ArrayList())
        selectedItemsAdapter.setListener(object : ItemSelectListener {
            // Tapping an item in the strip deselects it: removal uses PickerItem equality over
            // every album list, then the pager pages are redrawn so the grid marks go away.
            override fun onItemSelected(item: PickerItem) {
                for ((_, imageList) in selectedImages) {
                    imageList.remove(item)
                }
                selectedItemsAdapter.removeItem(item)
                // Update the adapter to reflect changes
                (requireView().findViewById<ViewPager>(R.id.viewPager).adapter as PickerPagerAdapter).refreshPages()
                // Done follows the new count, as after a deselection in the grid
                if (isMultiple) requireView().findViewById<Button>(R.id.doneButton).apply {
                    // Example with minSelection 2: going from 2 selected down to 1 clears the text
                    // and hides Done; going from 3 down to 2 shows "( 2 ) DONE".
                    text = if (getSelectedCount() < minSelection) "" else "( ${getSelectedCount()} ) DONE"
                    visibility = if (getSelectedCount() < minSelection) View.INVISIBLE else View.VISIBLE
                }
            }
        })
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.selectedRecycler)
        recyclerView.adapter = selectedItemsAdapter
        // The selected strip scrolls horizontally and is not reversed, so the newest pick is added
        // at the end given by addItem.
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
    }

    private fun setupTabstrip() {
        tabstripAdapter.setItemClickListener(object : TabstripAdapter.ItemClickListener {
            // A tap on a tab moves the pager with animation; the pager's page listener then sets
            // the same selection again, which is harmless.
            override fun onItemClick(tabPos: Int) {
                requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(tabPos, true)
                tabstripAdapter.setSelectedPositionAndRefreshAll(tabPos)
            }
        })
        // Attached to the tab strip, whose smoothScrollToPosition call in onPageSelected goes
        // through this layout manager.
        val layoutManager = CenterLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        val recycler = requireView().findViewById<RecyclerView>(R.id.tabRecycler)
        recycler.layoutManager = layoutManager
        recycler.adapter = tabstripAdapter
    }

    private fun createPagerAdapter(
        tabItems: ArrayList<TitledValue>,
        imageItems: Map<String, List<PickerItem>>
    ): PickerPagerAdapter {
        // Bridges the pager pages back to this fragment, which alone holds the selection state:
        // clicks go to onImageClick and selection queries to isItemSelected.
        val selectionListener = object : SelectionListener {
            override fun onItemClick(tab: Int, pos: Int) {
                onImageClick(tab, pos)
            }

            override fun isItemSelected(tab: Int, pos: Int): Boolean {
                return this@PickerFragment.isItemSelected(tab, pos)
            }
        }

        // The fallbacks are 3 columns, camera cell enabled and 0 corner radius when PickerInfo or
        // its values are missing.
        pagerAdapter = PickerPagerAdapter(
            tabItems, childFragmentManager, imageItems, nativeAdsEnabled, pickerInfo?.noOfColumn ?: 3,
            pickerInfo?.isCameraEnabled ?: true, pickerInfo?.cornerRadius ?: 0f
        )

        pagerAdapter.setListener(selectionListener)
        return pagerAdapter
    }

    // -------------------------------
    // Utilities
    // -------------------------------
    private fun getSelectedPaths(): ArrayList<String> {
        // Paths are produced in getSelectedItems order, so albums appear in the order their first
        // image was picked.
        return getSelectedItems().map { it.path }.toCollection(ArrayList())
            .apply { Log.d("dev_debug_list", toString()) }
    }

    /**
     * Flattens selectedImages into one list; albums whose lists became empty simply add nothing.
     */
    private fun getSelectedItems(): ArrayList<PickerItem> {
        val paths = ArrayList<PickerItem>()
        for (k in selectedImages.keys)
            selectedImages[k]?.let { paths.addAll(it) }
        return paths
    }

    /**
     * Counts without building a list; this is the number compared with minSelection and
     * maxSelection.
     */
    private fun getSelectedCount(): Int {
        var count = 0
        for (k in selectedImages.keys)
            count += selectedImages[k]?.count() ?: 0
        return count
    }

    /**
     * Uses activeNetworkInfo and accepts only mobile and Wi-Fi types, so any other connection type
     * counts as offline.
     */
    private fun isNetworkAvailable(): Boolean {
        if (context == null) return false
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && (
            activeNetwork.type == ConnectivityManager.TYPE_MOBILE ||
            activeNetwork.type == ConnectivityManager.TYPE_WIFI
        )
    }

    /**
     * False both before the first scan and when the scan found no images.
     */
    private fun hasGroupedImages(): Boolean {
        return groupedImages != null && groupedImages!!.isNotEmpty()
    }

    private fun isItemSelectedAt(tabPos: Int, itemPos: Int): Boolean {
        return isItemSelected(tabPos, itemPos)
    }

    /**
     * Looks up the path at the tab's album position and checks it against every selected path, so
     * an image picked in one tab also shows as selected in any other tab holding the same path.
     * Throws if tabPos or itemPos is out of range.
     */
    private fun isItemSelected(tabPos: Int, itemPos: Int): Boolean {
        val tab = tabs[tabPos]
        val album = groupedImages!!.getValue(tab.title)
        val path = album[itemPos].path
        Log.d("dev_debug_iniesta", "${tab.title} $path")
        if (getSelectedPaths() != null) {
            Log.d("dev_debug_iniesta", "${getSelectedPaths()} $path")
            return getSelectedPaths().contains(path)
        }
        return false
    }

    /**
     * EventBus handlers
     * -------------------------------------------------------------------------------------
     * */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchaseCheckEvent(event: PurchaseCheckEvent) {
        // Raises the limit to ScreenUtils.defaultSize; openCamera compares maxSelection with that
        // same value to choose between a toast and a broadcast.
        Log.d("pickertest","I am in ImageMaxEventBus")
        maxSelection = ScreenUtils.defaultSize
        Log.d("maxselection","eventbus: $maxSelection")
    }

    /**
     * Public methods
     * -------------------------------------------------------------------------------------
     * */

    /**
     * Handle image click from the pager adapter
     */
    fun onImageClick(tab: Int, item: Int) {
        // Shares lastClickTime with the camera button, so a grid tap less than a second after any
        // counted tap is dropped.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) return
        lastClickTime = SystemClock.elapsedRealtime()
        val tabName = tabs[tab].title
        val album = groupedImages!!.getValue(tabName)
        // An out-of-range index gives a toast instead of an IndexOutOfBounds exception; negative
        // indexes skip everything below without a message.
        if (item >= album.size) {
            Toast.makeText(context, "Can not load image", Toast.LENGTH_LONG).show()
            return
        }
        if (item < album.size && item>=0) {
            val imageItem = album[item]
            Logger.debug("selected group: $tabName item $imageItem")
            // When the camera is enabled, position 0 of every album opens the camera and is never
            // selected.
            if (item == 0 && pickerInfo?.isCameraEnabled == true) {
                openCamera()
                return
            }

            // Images whose path ImageLoader has flagged true cannot be selected; a toast appears
            // for any position other than 0.
            if (ImageLoader.getLoadedUrls()[imageItem.path] != null && ImageLoader.getLoadedUrls()[imageItem.path] == true) {
                if (item != 0)
                    Toast.makeText(context, "Unsupported image !", Toast.LENGTH_SHORT).show()
                return
            }

            val tabImages = selectedImages[tabName]
            Log.d("dev_debug552", "${getSelectedCount()}$preselectedCount bmn $imageItem $tabImages $tabName")

            // Deselect path: remove the image from its album list and from the strip, then set
            // Done for the new count.
            if (isItemSelectedAt(tab, item)) {
                // remove image from item list
                Log.d("dev_debug553", "${getSelectedCount()}$preselectedCount")
                bringSelectedToFront(imageItem.path)
                selectedItemsAdapter.removeItem(imageItem)

                if (isMultiple) {
                    if (getSelectedCount() < minSelection) {
                        requireView().findViewById<Button>(R.id.doneButton).apply {
                            text = ""
                            visibility = View.INVISIBLE
                        }
                    } else {
                        requireView().findViewById<Button>(R.id.doneButton).apply {
                            text = "( ${getSelectedCount()} ) DONE"
                            visibility = View.VISIBLE
                        }
                    }
                }
                updateDoneButton()
                return
            } else if (tabImages != null) {
                Log.d("dev_debug554", "${getSelectedCount()}$preselectedCount")
                // Example: with maxSelection 3 and 3 already picked, 3 + 0 >= 3 gives the limit
                // toast and nothing is added.
                if (getSelectedCount() + preselectedCount >= maxSelection) {
                    Toast.makeText(context, getString(R.string.maxLimitMessage), Toast.LENGTH_SHORT).show()
                    return
                }
                tabImages.add(imageItem)
                Log.d("dev_debug55", "image_path ${tabImages}dhintana ${getSelectedPaths()} ${getSelectedItems()}")
                requireView().findViewById<Button>(R.id.doneButton).apply {
                    text = "( ${getSelectedCount()} ) DONE"
                    visibility = View.VISIBLE
                }
            } else {
                if (getSelectedCount() + preselectedCount >= maxSelection) {
                    Toast.makeText(context, getString(R.string.maxLimitMessage), Toast.LENGTH_SHORT).show()
                    return
                }
                Log.d("dev_debug555", "${getSelectedCount()}$preselectedCount")
                selectedImages[tabName] = arrayListOf(imageItem)
                Log.d("dev_debug_3", selectedImages.toString())
                // In single-selection mode the count label is left unchanged, since the pick is
                // submitted a few lines below.
                if (maxSelection != 1)
                    requireView().findViewById<Button>(R.id.doneButton).text = "( ${getSelectedCount()} ) DONE"
                requireView().findViewById<Button>(R.id.doneButton).visibility = View.VISIBLE
            }

            Log.d("dev_debug", "debug 1 ${getSelectedCount()}")
            when {
                // Single-selection mode: the first pick is submitted straight away and never
                // reaches the selected strip.
                maxSelection == 1 && getSelectedCount() == 1 -> {
                    submitSelection()
                    return
                }
            }
            Log.d("dev_debug", "debug 2")
            selectedItemsAdapter.addItem(imageItem)

            // The strip is only made visible when showSelectedList is true; this class never sets
            // it, so the strip stays at its layout visibility.
            if (maxSelection > 1 && showSelectedList)
                requireView().findViewById<RelativeLayout>(R.id.selectedLayout).visibility = View.VISIBLE
            Log.d("dev_debug", "debug 3")
            updateDoneButton()
        }
    }

    /**
     * Update the done button state
     */
    fun updateDoneButton() {
        // Redrawing the pages first makes the grid's selection marks match selectedImages before
        // the button is updated.
        pagerAdapter.refreshPages()
        if (isMultiple) {
            // Below minSelection the text colour switches but the button is not hidden here;
            // onImageClick decides visibility for the deselect case.
            if (getSelectedCount() < minSelection) {
                if (isMultiple)
                    requireView().findViewById<Button>(R.id.doneButton).setTextColor(Color.parseColor("#ffffff"))
            } else {
                if (isMultiple)
                    requireView().findViewById<Button>(R.id.doneButton).setTextColor(Color.parseColor("#88D80A0A"))
                if (getSelectedCount() >= minSelection)
                    requireView().findViewById<Button>(R.id.doneButton).visibility = View.VISIBLE
            }
        }
    }

    /**
     * A soft refresh: it rescans the images, drops selections that vanished and updates the
     * existing adapters in place, keeping the current tab. It needs a tab selected in the strip
     * and a PickerPagerAdapter already on the pager.
     */
    fun refreshLoadedImages(){
        Log.d("debug1_23_02", "checkLoadedImagesAndSoftRefresh()")
        // Returns quietly once the fragment is detached from its activity.
        val context = activity?.applicationContext ?: return
        Log.d("debug1_23_02", "checkLoadedImagesAndSoftRefresh() 1")
        val recycler = requireView().findViewById<RecyclerView>(R.id.tabRecycler)
        val tabStripAdapter: TabstripAdapter = recycler.adapter as TabstripAdapter
        val tabstripTab = tabStripAdapter.selectedItem

        // No tab is selected before the first full load has filled the strip, so there is nothing
        // to keep in step yet.
        if (tabstripTab == null){
            return
        }

        Log.d("debug1_23_02", "checkLoadedImagesAndSoftRefresh() 2")

        val images = ImageScanner.loadImages(context, imageFormat)

        if (images.size == 0){
            requireView().findViewById<RelativeLayout>(R.id.emptyLayout).visibility = View.VISIBLE
        }else{
            requireView().findViewById<RelativeLayout>(R.id.emptyLayout).visibility = View.INVISIBLE
        }

        Log.d("debug1_23_02", "checkLoadedImagesAndSoftRefresh() 3")
        groupedImages = PhotoFolderGrouper.groupByFolder(images)
        Log.d("debug1_23_02", "checkLoadedImagesAndSoftRefresh() 4")

        val newSelectedList = HashMap<String,List<PickerItem>>()

        // Drop selected items that are no longer in their album
        for ((k, list) in selectedImages){
            // Matching uses PickerItem equality. If an album key is gone altogether, the lookup
            // yields null, which is not true, so that album's items are dropped as well.
            list.removeAll { groupedImages!![k]?.contains(it) != true }
        }

        tabs.clear()
        // Every album except "All Photos" gets value i + 1, its key index plus one. Example: keys
        // [A, B, All Photos] give A(1) and B(2); the line after this loop puts All Photos(0) in
        // front, so each tab's value matches its list position.
        for (i in 0 until groupedImages!!.size){
            val key = groupedImages!!.keys.toList()[i]
            if (key != "All Photos"){
                tabs.add(TitledValue(key, i + 1))
            }
        }
        // Tab 0 always takes the title of the map's last key; this throws when groupedImages is
        // empty, for example when the scan found no images.
        tabs.add(0, TitledValue(groupedImages!!.keys.toList()[groupedImages!!.size - 1], 0))
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        val adapter = (viewPager.adapter as PickerPagerAdapter)
        adapter.updateData(tabs, groupedImages!!)
        tabStripAdapter.setTabItems(tabs)

        // Adding selected images
        selectedItemsAdapter.setItems(getSelectedItems())
        // The selected tab's value is used as a pager position, which holds when values match list
        // positions as in the example above.
        val tabPosition = tabstripTab.value
        if (tabPosition >= 0){
            tabStripAdapter.setSelectedPositionAndRefreshAll(tabPosition)
            viewPager.setCurrentItem(tabPosition, true)
        }
    }

    /**
     * Load images and reload the picker
     */
    fun loadImagesAndReload() {
        // A full reload: unlike refreshLoadedImages, it replaces the pager adapter and leaves
        // selectedImages untouched, so stale picks are only pruned by a later refresh.
        Log.d("debug1_23_02", "loadImageAndReload + ${SystemClock.elapsedRealtime()}")
        // Uses the application context so that the scan does not keep a reference to the activity.
        val context = activity?.applicationContext ?: return
        val images = ImageScanner.loadImages(context, imageFormat)
        if (images.size == 0){
            requireView().findViewById<RelativeLayout>(R.id.emptyLayout).visibility = View.VISIBLE
        }else{
            requireView().findViewById<RelativeLayout>(R.id.emptyLayout).visibility = View.INVISIBLE
        }
        Log.d("debug1_23_02", "loadImageAndReload 2 + ${SystemClock.elapsedRealtime()}")
        groupedImages = PhotoFolderGrouper.groupByFolder(images)
        Log.d("debug1_23_02", "loadImageAndReload 3 + ${SystemClock.elapsedRealtime()}")

        tabs.clear()
        for (i in 0 until groupedImages!!.size){
            val key = groupedImages!!.keys.toList()[i]
            if (key != "All Photos"){
                Log.d("sjkdherculis","$key")
                tabs.add(TitledValue(key, i + 1))
            }
        }

        Log.d("debug1_23_02", "loadImageAndReload 4 + ${SystemClock.elapsedRealtime()}")

        // Same tab layout as in refreshLoadedImages: the map's last key becomes tab 0 with value
        // 0.
        tabs.add(0, TitledValue(groupedImages!!.keys.toList()[groupedImages!!.size - 1], 0))
            val pagerAdapter = (
            createPagerAdapter(tabs, groupedImages ?: return)
        )

        Log.d("debug1_23_02", "loadImageAndReload 5 + ${SystemClock.elapsedRealtime()}")

        // Replacing the adapter rebuilds every page; createPagerAdapter has also stored it in the
        // pagerAdapter field that updateDoneButton uses.
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter


        Log.d("debug1_23_02", "loadImageAndReload 6 + ${SystemClock.elapsedRealtime()}")
        pagerAdapter.notifyDataSetChanged()
        (requireView().findViewById<RecyclerView>(R.id.tabRecycler).adapter as TabstripAdapter).setTabItems(tabs)

        Log.d("debug1_23_02", "loadImageAndReload 7 + ${SystemClock.elapsedRealtime()}")
    }

    /**
     * Checks the limit, then camera permission, and only then navigates; a missing permission is
     * sent back to the host through the ViewModel.
     */
    fun openCamera(){
        val count = getSelectedCount() + preselectedCount
        // Example: with maxSelection 5 and 5 picked, the camera stays closed; a toast shows when 5
        // equals ScreenUtils.defaultSize, and otherwise a broadcast with a custom action is sent.
        if (count >= maxSelection) {
            if (maxSelection == ScreenUtils.defaultSize){
                Toast.makeText(context, getString(R.string.maxLimitMessage), Toast.LENGTH_SHORT).show()
            }else{
                val intent = Intent()
                intent.action = "com.SlideshowApplication.CUSTOM_INTENT"
                requireActivity().sendBroadcast(intent)

            }
            return
        }

        // rootView is set in onCreateView, so this needs a created view.
        val context = rootView!!.context
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Posted when camera permission is missing. The result returns through the
            // cameraPermission observer set up in onCreate.
            pickerActivityViewModel.navigationEvents.value = 25
        } else {
            // Refreshing before navigating keeps the grid current when the user comes back from
            // the camera destination.
            requireView().findViewById<RelativeLayout>(R.id.permissionLayout).visibility = View.INVISIBLE
            refreshLoadedImages()
            Log.d("picker_debug", "manageCamera: ")
            navigateToCamera()
        }
    }

}
