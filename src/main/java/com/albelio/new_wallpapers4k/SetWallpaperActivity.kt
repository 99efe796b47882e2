/*
 * Shows a full-screen preview of one wallpaper from a list handed over in the launching Intent,
 * pans slowly across it, and lets the user step through the list, mark favorites, save, share or
 * apply the image. Each step goes through setPreview, which loads the big image with Fresco; the
 * shared controllerListener then fixes the aspect ratio and starts the pan from the wallpaper's
 * frame percentage. Storage actions first check WRITE_EXTERNAL_STORAGE, and when it is missing
 * onRequestPermissionsResult re-enters the matching action by request code. Interstitial ads wrap
 * actions through showAd(Runnable), which parks the action in onAdClosedOneShot until the ad
 * closes. The list, currentPosition and the measured screen width are the state these paths share.
 */
package com.albelio.new_wallpapers4k

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.eltevel.core.extensions.hide
import com.eltevel.core.extensions.show
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.github.lzyzsd.circleprogress.CircleProgress
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.albelio.new_wallpapers4k.model.FavEvent
import com.albelio.new_wallpapers4k.model.Wallpaper
import com.albelio.new_wallpapers4k.tasks.DownloadInstantWallpaperTask
import com.albelio.new_wallpapers4k.transformations.ScrollOutLeft
import com.albelio.new_wallpapers4k.transformations.ScrollOutRight
import com.albelio.new_wallpapers4k.utils.Constants
import com.albelio.new_wallpapers4k.utils.LogUtils
import com.albelio.new_wallpapers4k.utils.Utils

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class SetWallpaperActivity : AppCompatActivity() {

    /**
     * Real screen size in pixels, set by measureScreen in onCreate and onResume; the width is both
     * the crop width in getBitmap and the centring offset in animate.
     */
    private var measuredWidth: Int = 0
    private var measuredHeight: Int = 0
    /**
     * Index into list; wraps at both ends in nextPosition/previousPosition and is also the
     * notification id in notifyWallpaperDownloaded.
     */
    private var currentPosition: Int = 0
    private lateinit var favoriteManager: FavoriteManager
    internal var scrollOutRight = ScrollOutRight()
    internal var scrollOutLeft = ScrollOutLeft()
    /**
     * Null until onCreate reads it from the extras or the saved state; every later list!! access
     * throws NullPointerException if neither supplied it.
     */
    private var list: ArrayList<Wallpaper>? = null
    private val REQUEST_SHARE = 100
    /**
     * Built once in onCreate and attached to every controller that setPreview builds, so each load
     * reports back through the same callbacks.
     */
    internal lateinit var controllerListener: ControllerListener<ImageInfo>
    private var interstitialAd: InterstitialAd? = null
    /**
     * Counts setPreview calls, including refresh presses; setPreview shows the interstitial when
     * this is a multiple of Config.fullAddFrequency.
     */
    internal var counterAd: Int = 0
    internal lateinit var imageloader: ImageLoader
    internal var wantedToSetWallpaper: Boolean = false
    /**
     * Action parked by showAd(Runnable) while an interstitial is on screen; the ad listener runs
     * it once on close and then clears it.
     */
    internal var onAdClosedOneShot: Runnable? = null

    /**
     * Fraction of the image width that has been scrolled past; for example scrollX 540 on a
     * 2160-pixel-wide drawee gives 0.25. It is handed to DownloadInstantWallpaperTask.
     */
    private val scrollRatio: Double
        get() {
            val horizontalScrollView = findViewById<HorizontalScrollView>(R.id.horizontalScrollView)
            val startPosition = horizontalScrollView.scrollX.toDouble()
            val simpleDraweeView = findViewById<SimpleDraweeView>(R.id.draweeView)
            val viewWidth = simpleDraweeView.width.toDouble()

            return startPosition / viewWidth
        }

    /**
     * Id of the wallpaper at currentPosition, substituted for "[ID]" in every server URL template
     * below.
     */
    val currentWallpaperId: String
        get() = list!![currentPosition].id.toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lays the content out behind the status and navigation bars so the preview fills the
        // whole screen.
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen decorations on KitKat
            // and newer.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }

        setContentView(R.layout.activity_set_wallpaper2)
        setActionsContainerMargin()
        measureScreen()

        // Buttons are hidden by config and API level: the instant lockscreen button below Nougat,
        // the instant wallpaper button below Lollipop.
        if (!Config.showDownloadButton) {
            findViewById<View>(R.id.btnDownload).visibility = View.GONE
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            findViewById<View>(R.id.btnInstantLockscreen).visibility = View.GONE
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById<View>(R.id.btnSetInstantWallpaper).visibility = View.GONE
        }

        favoriteManager = FavoriteManager(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(Color.TRANSPARENT)
        toolbar.title = ""

        clearAnimation()

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        imageloader = ImageLoader.getInstance()
        // The Universal Image Loader singleton is initialised with defaults here; startSharing
        // depends on it.
        imageloader.init(ImageLoaderConfiguration.createDefault(this))
        val extras = intent.extras
        // Extras are read first and saved state second, so after recreation the saved list and
        // position win; 2 is used only when the saved bundle lacks the key.
        if (extras != null) {
            list = extras.getParcelableArrayList("list")
            currentPosition = extras.getInt("position")
        }
        if (savedInstanceState != null) {
            list = savedInstanceState.getParcelableArrayList("list")
            currentPosition = savedInstanceState.getInt("currentPosition", 2)
        }
        val horizontalScrollView = findViewById<HorizontalScrollView>(R.id.horizontalScrollView)
        // Any touch on the scroller cancels the automatic pan so it does not fight the user's
        // drag; returning false leaves the touch to the scroll view itself.
        horizontalScrollView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                clearAnimation()
                return false
            }
        })


        val refresh = findViewById<Button>(R.id.btnRefresh)
        // Retries loading the current wallpaper, which also counts toward the interstitial
        // frequency in setPreview.
        refresh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setPreview()
            }
        })

        controllerListener = object : BaseControllerListener<ImageInfo>() {
            // Hides the error and progress views, then sets the drawee's aspect ratio to
            // width/height (3840x2160 gives about 1.78) so the view grows wider than the screen
            // and the horizontal scroller has room to pan; the pan starts afterwards in animate.
            override fun onFinalImageSet(
                id: String?,
                imageInfo: ImageInfo?,
                anim: Animatable?
            ) {
                findViewById<LinearLayout>(R.id.noInternetLayout).visibility = View.GONE
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (imageInfo == null) {
                    LogUtils.d("Image Info = ", " NULL")
                    return
                }
                val quality = imageInfo.qualityInfo
                val ratio = imageInfo.width.toFloat() / imageInfo.height.toFloat()
                val simpleDraweeView = findViewById<SimpleDraweeView>(R.id.draweeView)
                simpleDraweeView.aspectRatio = ratio
                LogUtils.d(
                    "Final image received! ",
                    imageInfo.width.toString() + " " + imageInfo.height + " " + quality.quality + " " + quality.isOfGoodEnoughQuality + " " + quality.isOfFullQuality
                )
                animate()
            }

            override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
                Log.d("intermidiet Image Set", id!! + "id ")
            }

            // A failed load hides the spinner, shows a toast and reveals the no-internet layout,
            // whose refresh button calls setPreview again.
            override fun onFailure(id: String?, throwable: Throwable?) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                Toast.makeText(this@SetWallpaperActivity, R.string.turn_on_wifi, Toast.LENGTH_SHORT)
                    .show()
                findViewById<LinearLayout>(R.id.noInternetLayout).visibility = View.VISIBLE
            }
        }
        // The interstitial must exist before setPreview runs below, because setPreview
        // dereferences interstitialAd with !!.
        initFullScreenAd()
        //--------------------ADS MANAGER------------------------

        val adRequest = Utils.createAdRequest(this)

        val adsUp = Config.showAdInPortraitPreviewWindow
        Log.d("Ad", "showAdInPortraitPreviewWindow $adsUp")
        // Branches are tested in order by substring, so a value containing more than one key takes
        // the first match, and a value with none leaves the banner views as the layout declares
        // them.
        when {
            adsUp.contains("brak") -> {
                findViewById<FrameLayout>(R.id.adViewContainer).hide()
                findViewById<AdView>(R.id.adViewBottom).hide()
                findViewById<AdView>(R.id.adViewAbove).hide()
                findViewById<AdView>(R.id.adViewTop).hide()
            }
            adsUp.contains("gora") -> {
                findViewById<AdView>(R.id.adViewBottom).hide()
                findViewById<FrameLayout>(R.id.adViewContainer).hide()
                findViewById<AdView>(R.id.adViewAbove).hide()
                findViewById<AdView>(R.id.adViewTop).show()
                findViewById<AdView>(R.id.adViewTop).loadAd(adRequest)
            }
            adsUp.contains("pod") -> {
                findViewById<AdView>(R.id.adViewTop).hide()
                findViewById<AdView>(R.id.adViewAbove).hide()
                findViewById<FrameLayout>(R.id.adViewContainer).show()
                findViewById<AdView>(R.id.adViewBottom).show()
                findViewById<AdView>(R.id.adViewBottom).loadAd(adRequest)
            }
            adsUp.contains("nad") -> {
                findViewById<AdView>(R.id.adViewTop).hide()
                findViewById<FrameLayout>(R.id.adViewContainer).hide()
                findViewById<AdView>(R.id.adViewBottom).hide()
                findViewById<AdView>(R.id.adViewAbove).show()
                findViewById<AdView>(R.id.adViewAbove).loadAd(adRequest)
            }
        }



        // Order matters: setBottomMargin runs last and replaces the bottom margin that
        // setActionsContainerMargin set earlier.
        setActionButtonsSizes()
        setPreview()
        setBottomMargin()
    }

    /**
     * set margin of container with action buttons so it's always higher than navigation bar
     */
    private fun  setActionsContainerMargin() {
        // Uses the adView_bottom_margin dimension when Utils reports a navigation bar, otherwise a
        // plain 10 pixels.
        val hasNavigationBar = Utils.hasNavigationBar()
        val actionsContainer = findViewById<LinearLayout>(R.id.actionsContainer)
        val layoutParams = actionsContainer.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.bottomMargin =
                if (hasNavigationBar) resources.getDimension(R.dimen.adView_bottom_margin).toInt() else 10
        }
        actionsContainer.layoutParams = layoutParams
    }

    /**
     * Derives the navigation bar height as real display height minus usable height; with 2340 and
     * 2214 the actions container gets a 126-pixel bottom margin. Below JELLY_BEAN_MR1 both
     * readings come from getMetrics, so the margin is 0.
     */
    private fun setBottomMargin() {
        val displayMetrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        } else {
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        val realHeight = displayMetrics.heightPixels
        // The same DisplayMetrics is reused, so this call overwrites the real metrics read just
        // above after realHeight was copied out.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val navigationBarHeight = realHeight - height
        val actionsContainer = findViewById<LinearLayout>(R.id.actionsContainer)

        val params = actionsContainer.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(0, 0, 0, navigationBarHeight)
        actionsContainer.layoutParams = params
    }

    /**
     * On each close the next interstitial is requested before the parked action runs, and the
     * action is cleared afterwards so it runs only once.
     */
    private fun initFullScreenAd() {
        interstitialAd = InterstitialAd(this)
        interstitialAd!!.setAdUnitId(getString(R.string.id_ad_fullscreen))
        interstitialAd!!.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                loadAd()
                onAdClosedOneShot?.run()
                onAdClosedOneShot = null
            }
        })
        loadAd()
    }

    /**
     * Needs initFullScreenAd to have created interstitialAd first.
     */
    fun loadAd() {
        interstitialAd!!.loadAd(Utils.createAdRequest(this))
    }

    /**
     * Shows the interstitial only if one has finished loading; otherwise does nothing.
     */
    fun showAd() {
        if (interstitialAd != null) {
            if (interstitialAd!!.isLoaded) {
                interstitialAd!!.show()
            }
        }
    }

    /**
     * Runs the action at once when no ad is ready; otherwise shows the ad and leaves the action to
     * the close listener set in initFullScreenAd.
     */
    fun showAd(onAdClosedOneShot: Runnable) {
        if (interstitialAd != null) {
            if (interstitialAd!!.isLoaded) {
                this.onAdClosedOneShot = onAdClosedOneShot
                interstitialAd!!.show()
                return
            }
        }
        onAdClosedOneShot.run()
    }

    /**
     * dla różnych rozdzielczości ekranów
     */
    private fun setActionButtonsSizes() {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Button edge is screen width divided by 7.7; a 1080-pixel-wide screen gives 140 pixels
        // for each of the eleven buttons listed.
        val buttonSize = (size.x / 7.7).toInt()

        for (button in arrayListOf<ImageButton>(
            findViewById(R.id.btnSetInstantWallpaper),
            findViewById(R.id.btnInstantLockscreen),
            findViewById(R.id.btnCropWallpaper),
            findViewById(R.id.btnDownload),
            findViewById(R.id.btnShare),
            findViewById(R.id.btnCancel),
            findViewById(R.id.button_show_set_options),
            findViewById(R.id.ibFavoriteAdd),
            findViewById(R.id.ibFavoriteRemove),
            findViewById(R.id.ibPrevious),
            findViewById(R.id.ibNext)
        )) {
            button.layoutParams.width = buttonSize
            button.layoutParams.height = buttonSize
        }
    }

    /**
     * Shows the interstitial on every fullAddFrequency-th call when one is loaded; with frequency
     * 3 that is the 3rd, 6th and later multiples. A frequency of 0 disables it and also keeps the
     * modulo from dividing by zero.
     */
    private fun setPreview() {
        wantedToSetWallpaper = false
        counterAd++
        if (interstitialAd!!.isLoaded && Config.fullAddFrequency != 0 && counterAd % Config.fullAddFrequency == 0) {
            interstitialAd!!.show()
            Log.d("FullScreen Ad", "Showed")
        }
        Log.d("FullScreen Ad counter", "$counterAd ")
        Log.d("loading started", "started")
        clearAnimation()
        // Shows exactly one of the two favorite buttons to match the stored state of the current
        // wallpaper.
        val isInFavorite = favoriteManager.isWallpaperInFavorite(list!![currentPosition])
        if (isInFavorite) {
            findViewById<ImageButton>(R.id.ibFavoriteAdd).visibility = View.GONE
            findViewById<ImageButton>(R.id.ibFavoriteRemove).visibility = View.VISIBLE
        } else {
            findViewById<ImageButton>(R.id.ibFavoriteAdd).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.ibFavoriteRemove).visibility = View.GONE
        }
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        val url = Config.server.images_big.replace("[ID]", currentWallpaperId)

        val uri = Uri.parse(url)
        // Passing the old controller lets Fresco reuse it instead of building a new drawee
        // hierarchy for each image.
        val controller = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .setOldController(findViewById<SimpleDraweeView>(R.id.draweeView).controller)
            .setControllerListener(controllerListener)
            .build()
        findViewById<SimpleDraweeView>(R.id.draweeView).controller = controller
    }


    /**
     * Cancels both pan animators and any view animation left on the scroller, so a new load or an
     * action starts from a still image.
     */
    private fun clearAnimation() {
        if (scrollOutRight.isRunning) {
            scrollOutRight.cancel()
        }
        if (scrollOutLeft.isRunning) {
            scrollOutLeft.cancel()
        }
        findViewById<HorizontalScrollView>(R.id.horizontalScrollView).clearAnimation()
    }

    override fun onResume() {
        super.onResume()
        // Screen size is measured again on resume, so the crop width and pan centre follow the
        // current display.
        measureScreen()
    }

    /**
     * Saves the list and position that onCreate reads back from savedInstanceState.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentPosition", currentPosition)
        outState.putParcelableArrayList("list", list)
    }

    /**
     * Posted to the scroller so it runs after layout, when the drawee width reflects the aspect
     * ratio just set. The start point centres the frame percentage on screen: width 3000, frame 70
     * and screen 1080 give 2100 - 540 = 1560. Frames of 50 or more use scrollOutRight, lower ones
     * scrollOutLeft, each for 5 seconds.
     */
    private fun animate() {
        findViewById<HorizontalScrollView>(R.id.horizontalScrollView).post(object : Runnable {
            override fun run() {
                scrollOutRight.setStartPoint(
                    (findViewById<SimpleDraweeView>(R.id.draweeView).width * (list!![currentPosition].frame.toDouble() / 100)).toInt() - measuredWidth / 2
                )
                scrollOutLeft.setStartPoint(
                    (findViewById<SimpleDraweeView>(R.id.draweeView).width * (list!![currentPosition].frame.toDouble() / 100)).toInt() - measuredWidth / 2,
                    measuredWidth,
                    findViewById<SimpleDraweeView>(R.id.draweeView).getWidth()
                )
                if (list!![currentPosition].frame >= 50) {
                    YoYo.with(scrollOutRight)
                        .duration(5000)
                        .playOn(findViewById(R.id.horizontalScrollView))
                } else {
                    YoYo.with(scrollOutLeft)
                        .duration(5000)
                        .playOn(findViewById(R.id.horizontalScrollView))
                }
            }
        })
    }

    /**
     * On JELLY_BEAN_MR1 and newer the real metrics include the areas under the system bars.
     */
    private fun measureScreen() {
        val displayMetrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        } else {
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        measuredWidth = displayMetrics.widthPixels
        measuredHeight = displayMetrics.heightPixels
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_set_wallpaper, menu)
        return true
    }

    /**
     * Every menu item, including the home/up arrow, behaves like back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Wraps from the last index to 0; with five wallpapers, position 4 becomes 0.
     */
    fun nextPosition(view: View) {
        YoYo.with(Techniques.Pulse).duration(500).playOn(view)
        currentPosition = if (currentPosition == list!!.size - 1) {
            0
        } else {
            currentPosition + 1
        }
        setPreview()
    }

    /**
     * Wraps from 0 to the last index; with five wallpapers, position 0 becomes 4.
     */
    fun previousPosition(view: View) {
        YoYo.with(Techniques.Pulse).duration(500).playOn(view)
        currentPosition = if (currentPosition == 0) {
            list!!.size - 1
        } else {
            currentPosition - 1
        }
        setPreview()
    }


    fun notifyWallpaperDownloaded(fileId: String) {
        val filePath = File(Constants.SAVE_WALLPAPERS_DIRECTORY, fileId + ".jpg")
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW

        var photoURI: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(
                this,
                this.packageName + ".provider",
                filePath
            )
        } else
            photoURI = Uri.fromFile(filePath)

        intent.setDataAndType(photoURI, "image/*")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // Grants read and write access on the content URI to every activity that can handle the
        // view intent, since the notification opens it from outside this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (resolveInfo in this.packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )) {
                this.grantUriPermission(
                    resolveInfo.activityInfo.packageName,
                    photoURI,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
        }

        val pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, 0)
        val notification = NotificationCompat.Builder(this, "channel_info")
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.notification_image_downloaded_show_image))
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.ic_download_notification)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.ic_launcher
                )
            )
            .build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // position as unique id
        notificationManager.notify(currentPosition, notification)
    }

    /**
     * Without storage permission only the request is made; onRequestPermissionsResult calls this
     * again with a null view once it is granted.
     */
    fun setWallpaperImplicitly(view: View?) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                PERMISSIONS_STORAGE,
                REQUEST_WRITE_FILE_TO_SET_WALLPAPER
            )
        } else {
            // saves the visible part of the preview and lets the user pick an app to set it
            val runnable = Runnable {
                clearAnimation()
                try {
                    // Overwrites the shared wallpaperFile with the cropped preview as a
                    // quality-100 JPEG; an IOException ends the action with no chooser shown.
                    val output = FileOutputStream(wallpaperFile)
                    getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, output)
                    output.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    return@Runnable
                }
                val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(this, this.packageName + ".provider", wallpaperFile)
                } else {
                    Uri.fromFile(wallpaperFile)
                }
                val setIntent = Intent(Intent.ACTION_ATTACH_DATA)
                setIntent.setDataAndType(uri, "image/*")
                setIntent.putExtra("mimeType", "image/*")
                setIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The REQUEST_SET_WALLPAPER result arrives in onActivityResult, which deletes
                // wallpaperFile again.
                startActivityForResult(Intent.createChooser(setIntent, "Set as:"), REQUEST_SET_WALLPAPER)
            }
            // A value containing "przed" shows the interstitial first and runs the action when it
            // closes, or at once if none is loaded. Any other value runs the action directly; with
            // "po" the ad follows the action.
            if (Config.fullAdAfterSettingWallpaper.contains("przed")) {
                showAd(runnable)
            } else {
                runnable.run()
            }
        }
    }

    /**
     * Same permission-then-ad pattern as setWallpaperImplicitly; after a permission grant,
     * onRequestPermissionsResult calls startDownloadInstantWallpaper directly, without this
     * method's clearAnimation or "przed" ad.
     */
    fun setInstantWallpaper(view: View) {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                PERMISSIONS_STORAGE,
                REQUEST_WRITE_FILE_TO_SET_INSTANT_WALLPAPER
            )
        } else {
            clearAnimation()
            val runnable = Runnable { startDownloadInstantWallpaper() }
            if (Config.fullAdAfterSettingWallpaper.contains("przed")) {
                showAd(runnable)
            } else {
                runnable.run()
            }
        }
    }

    /**
     * Lockscreen counterpart of setInstantWallpaper, routed through
     * REQUEST_WRITE_FILE_TO_SET_INSTANT_LOCK_SCREEN.
     */
    fun setLocalScreen(view: View) {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                PERMISSIONS_STORAGE,
                REQUEST_WRITE_FILE_TO_SET_INSTANT_LOCK_SCREEN
            )
        } else {
            clearAnimation()
            val runnable = Runnable { startDownloadInstantLockscreen() }
            if (Config.fullAdAfterSettingWallpaper.contains("przed")) {
                showAd(runnable)
            } else {
                runnable.run()
            }
        }
    }


    /**
     * Downloads the full file from the images_set_wallpapers template into the save directory
     * through DownloadFileFromURL, with the ad timing taken from fullAddAfterDownload.
     */
    fun downloadWallpaper(view: View?) {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                PERMISSIONS_STORAGE,
                REQUEST_SAVE_WALLPAPER
            )
        } else {
            val runnable = Runnable {
                val url = Config.server.images_set_wallpapers.replace("[ID]", currentWallpaperId)

                DownloadFileFromURL().execute(url)
            }
            if (Config.fullAddAfterDownload.contains("przed")) {
                showAd(runnable)
            } else {
                runnable.run()
            }
        }
    }

    /**
     * The "przed" ad check here reads fullAddAfterDownload, while the ad after a successful share
     * in startSharing reads fullAdAfterShare.
     */
    fun share(view: View?) {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                PERMISSIONS_STORAGE,
                REQUEST_WRITE_FILE_TO_SHARE
            )
        } else {
            val runnable = Runnable { startSharing() }
            if (Config.fullAddAfterDownload.contains("przed")) {
                showAd(runnable)
            } else {
                runnable.run()
            }
        }
    }


    /**
     * Hands the task the cropped visible bitmap, its progress and indicator views, the wallpaper
     * id, the scroll ratio and the WALLPAPER mode; the trailing lambda given to the task shows an
     * ad when the setting contains "po".
     */
    private fun startDownloadInstantWallpaper() {
        DownloadInstantWallpaperTask(
            getBitmap(),
            this,
            findViewById(R.id.circleProgress),
            findViewById<CoordinatorLayout>(R.id.root),
            findViewById<LinearLayout>(R.id.layoutActionIndicatorWallpaperSet),
            currentWallpaperId,
            scrollRatio,
            DownloadInstantWallpaperTask.WALLPAPER
        ) {
            if (Config.fullAdAfterSettingWallpaper.contains("po")) {
                showAd()
            }
        }.execute()
    }

    /**
     * Identical to startDownloadInstantWallpaper except for the LOCKSCREEN mode.
     */
    private fun startDownloadInstantLockscreen() {
        DownloadInstantWallpaperTask(
            getBitmap(),
            this,
            findViewById(R.id.circleProgress),
            findViewById<CoordinatorLayout>(R.id.root),
            findViewById<LinearLayout>(R.id.layoutActionIndicatorWallpaperSet),
            currentWallpaperId,
            scrollRatio,
            DownloadInstantWallpaperTask.LOCKSCREEN
        ) { if (Config.fullAdAfterSettingWallpaper.contains("po")) showAd() }.execute()
    }

    /**
     * Draws the whole drawee into an ARGB_8888 bitmap, then cuts out the screen-wide window at the
     * current scroll offset; a 3000x1920 drawee scrolled to 1200 on a 1080-wide screen yields
     * columns 1200 to 2279. The full bitmap is recycled once the crop exists.
     */
    private fun getBitmap(): Bitmap {
        val draweeView = findViewById<SimpleDraweeView>(R.id.draweeView)
        val bitmap = Bitmap.createBitmap(
            draweeView.width, draweeView.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Lays the drawee out at the origin with its current size before drawing it onto the
        // canvas.
        draweeView.layout(0, 0, draweeView.width, draweeView.height)
        draweeView.draw(canvas)

        val scrollView = findViewById<HorizontalScrollView>(R.id.horizontalScrollView)
        val scrollPosition = scrollView.scrollX
        val visibleBitmap = Bitmap.createBitmap(bitmap, scrollPosition, 0, measuredWidth, draweeView.height)
        bitmap.recycle()
        return visibleBitmap
    }


    /**
     * Loads the share-sized image with Universal Image Loader, writes it into a new MediaStore
     * image row, then opens a share chooser with that content URI and a text line attached.
     */
    private fun startSharing() {
        val url = Config.server.img_share.replace("[ID]", currentWallpaperId)
        val shareIntent =
            Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/jpeg"

        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, "title")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")

        val imageListener = object : ImageLoadingListener {
            override fun onLoadingStarted(s: String, view: View?) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }

            override fun onLoadingFailed(s: String, view: View?, failReason: FailReason) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                Toast.makeText(this@SetWallpaperActivity, "Share failed", Toast.LENGTH_SHORT).show()
            }

            override fun onLoadingComplete(s: String, view: View?, bitmap: Bitmap) {
                // Each successful share inserts a new row titled "title"; if insert returns null,
                // uri!! throws inside the try and the catch below hides the spinner.
                val uri = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )
                try {
                    val outputStream = contentResolver.openOutputStream(uri!!)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                    outputStream!!.close()
                } catch (e: Exception) {
                    System.err.println(e.toString())
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    return
                }

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Get Wallpapers 4k \n http://app-downloads.example/get-app"
                )
                // REQUEST_SHARE comes back to onActivityResult, which may show an interstitial
                // when the setting is exactly "po".
                startActivityForResult(Intent.createChooser(shareIntent, "Share Image"), REQUEST_SHARE)
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (Config.fullAdAfterShare.contains("po")) {
                    showAd()
                }
            }

            override fun onLoadingCancelled(s: String, view: View?) {

            }
        }
        imageloader.loadImage(url, imageListener)
    }

    /**
     * Only the first grant result is checked; an empty or denied result shows a toast, and a grant
     * re-runs the action that asked, chosen by request code.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(
                this,
                "Can not perform this operation without required permissions",
                Toast.LENGTH_LONG
            ).show()
        } else if (requestCode == REQUEST_WRITE_FILE_TO_SET_WALLPAPER) {
            setWallpaperImplicitly(null)
        } else if (requestCode == REQUEST_WRITE_FILE_TO_SET_INSTANT_LOCK_SCREEN) {
            startDownloadInstantLockscreen()
        } else if (requestCode == REQUEST_WRITE_FILE_TO_SET_INSTANT_WALLPAPER) {
            startDownloadInstantWallpaper()
        } else if (requestCode == REQUEST_SAVE_WALLPAPER) {
            downloadWallpaper(null)
        } else if (requestCode == REQUEST_WRITE_FILE_TO_SHARE) {
            share(null)
        }
    }

    /**
     * Returning from the set-wallpaper chooser shows an ad only when the setting equals "po"
     * exactly, then deletes the temporary wallpaperFile if storage permission is still held.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SET_WALLPAPER) {
            if (interstitialAd!!.isLoaded && Config.fullAdAfterSettingWallpaper == "po") {
                interstitialAd!!.show()
            }
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                wallpaperFile.delete()
            }
        } else if (requestCode == REQUEST_SHARE) {
            if (interstitialAd!!.isLoaded && Config.fullAdAfterShare == "po") {
                interstitialAd!!.show()
            }
        }
    }

    /**
     * Stores or removes the favorite, posts a FavEvent carrying the position, swaps the visible
     * button, then sends a vote by GET. A view with neither id still sends a vote with like left
     * true.
     */
    fun like(view: View) {

        var like = true
        if (view.id == R.id.ibFavoriteAdd) {
            favoriteManager.addWallpaper(list!![currentPosition])
            EventBus.getDefault().post(FavEvent(true, currentPosition))
            findViewById<ImageButton>(R.id.ibFavoriteAdd).visibility = View.GONE
            findViewById<ImageButton>(R.id.ibFavoriteRemove).visibility = View.VISIBLE
            YoYo.with(Techniques.Pulse).duration(500).playOn(findViewById(R.id.ibFavoriteRemove))
        } else if (view.id == R.id.ibFavoriteRemove) {
            favoriteManager.removeWallpaper(list!![currentPosition])
            EventBus.getDefault().post(FavEvent(false, currentPosition))
            findViewById<ImageButton>(R.id.ibFavoriteAdd).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.ibFavoriteRemove).visibility = View.GONE
            like = false
        }

        val queue = RequestSingleton.getInstance(this)
        // The vote URL fills "[ID]" with the wallpaper id and "[LUBI]" with "tak" or "nie".
        val voteUrl = Config.server.zglos_glosuj.replace("[ID]", currentWallpaperId).replace(
            "[LUBI]",
            if (like) "tak" else "nie"
        )

        // ANDROID_ID, substituted for "[GID]" in the URL.
        val gid = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        val url = voteUrl.replace("[GID]", gid)

        val request = JsonObjectRequest(
            Request.Method.GET, url, null,
            Response.Listener<JSONObject> { response -> Log.d("like", like.toString() + " " + response) },
            Response.ErrorListener { error -> Log.e("like", error.toString()) }
        )
        queue.addToRequestQue(request)
    }

    /**
     * The options button moves the switcher forward and slides the navigators away; any other view
     * moves it back and slides them in.
     */
    fun toggleOptions(view: View) {
        if (view.id == R.id.button_show_set_options) {
            findViewById<ViewSwitcher>(R.id.switcherOptions).showNext()
            hideWallpaperSet()
            if (shouldShowSetFramePrompt()) {
                animateSetFramePrompt()
            }
        } else {
            findViewById<ViewSwitcher>(R.id.switcherOptions).showPrevious()
            showWallpaperSet()
        }
    }

    /**
     * Show frame scroller actions prompt if:
     * - the device runs Lollipop or newer
     * - it was shown less than 2 times
     */
    private fun shouldShowSetFramePrompt(): Boolean {
        // Returns true on the first two qualifying calls and increments the stored counter each
        // time: 0 becomes 1 and 1 becomes 2, both true, then 2 gives false from then on. Below
        // Lollipop it returns false without touching the counter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false
        }

        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val showFramePromptCounter = preferences.getInt("show_frame_prompt_counter", 0)

        var isLessThanTwice = false
        val requiredPromptCount = 2
        if (showFramePromptCounter < requiredPromptCount) {
            preferences.edit()
                .putInt("show_frame_prompt_counter", showFramePromptCounter + 1)
                .apply()
            isLessThanTwice = true
        }

        return isLessThanTwice
    }

    fun animateSetFramePrompt() {
        val prompt = findViewById<LinearLayout>(R.id.layoutActionIndicatorSetFrame)
        if (prompt == null) {
            return
        }

        // Grows and fades the prompt in over one second after a 300 ms delay, making it visible at
        // start, then fades it out over one second after a further two seconds.
        prompt.animate()
            .scaleX(1.0f)
            .alpha(1.0f)
            .setStartDelay(300)
            .setDuration(1000)
            .setInterpolator(DecelerateInterpolator())
            .withStartAction { prompt.visibility = View.VISIBLE }
            .withEndAction {
                prompt.animate()
                    .alpha(0.0f)
                    .setStartDelay(2000)
                    .setDuration(1000)
                    .start()
            }
            .start()
    }

    /**
     * Slides the navigators and the favorites switcher right by the navigators' width;
     * showWallpaperSet shifts both back by the same amount, so the two calls cancel out.
     */
    fun hideWallpaperSet() {
        //hide navigators
        findViewById<LinearLayout>(R.id.layoutNavigators).animate()
            .xBy(findViewById<LinearLayout>(R.id.layoutNavigators).width.toFloat())
            .setDuration(400)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()

        findViewById<ViewSwitcher>(R.id.switcherFavorites).animate()
            .xBy(findViewById<LinearLayout>(R.id.layoutNavigators).width.toFloat())
            .setDuration(400)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    fun showWallpaperSet() {
        findViewById<LinearLayout>(R.id.layoutNavigators).animate()
            .translationXBy(-findViewById<LinearLayout>(R.id.layoutNavigators).width.toFloat())
            .setDuration(400)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
        findViewById<ViewSwitcher>(R.id.switcherFavorites).animate()
            .translationXBy(-findViewById<LinearLayout>(R.id.layoutNavigators).width.toFloat())
            .setDuration(400).setInterpolator(AccelerateDecelerateInterpolator()).start()
    }

    /**
     * Asks the media scanner to index the saved JPEG so it shows up in gallery apps.
     */
    fun addPicToGallery(context: Context, fileId: String) {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val f = File(Constants.SAVE_WALLPAPERS_DIRECTORY, fileId + ".jpg")
        mediaScanIntent.data = Uri.fromFile(f)
        context.sendBroadcast(mediaScanIntent)
    }

    companion object {
        internal var TAG = "SetWallpaperActivity "

        /**
         * Request codes separate the permission and activity-result flows; REQUEST_SET_WALLPAPER
         * is readable outside the class but settable only here.
         */
        var REQUEST_SET_WALLPAPER = 200
            private set
        private var REQUEST_WRITE_FILE_TO_SET_WALLPAPER = 201
        private var REQUEST_WRITE_FILE_TO_SET_INSTANT_WALLPAPER = 202
        private var REQUEST_WRITE_FILE_TO_SET_INSTANT_LOCK_SCREEN = 203
        private const val REQUEST_WRITE_FILE_TO_SHARE = 101
        private var REQUEST_SAVE_WALLPAPER = 301
        private var NOTIFICATION_ID = 100

        /**
         * A single temporary file shared by every instance, under images4K on the external storage
         * root; the init block creates its folder and the file when the companion is first loaded,
         * and failures are only printed.
         */
        var wallpaperFile: File =
            File(File(Environment.getExternalStorageDirectory(), "images4K"),
                "wallpaper.jpg")

        init {
            try {
                wallpaperFile.parentFile.mkdirs()
                wallpaperFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        private val PERMISSIONS_STORAGE =
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun cancelOptions(view: View) {
    }


    /**
     * Downloads the full wallpaper on a background thread, shows progress on the circle view, then
     * reports the outcome with a toast, a notification and a server call.
     */
    inner class DownloadFileFromURL : AsyncTask<String, Int, Boolean>() {

        val activity: SetWallpaperActivity
            get() = this@SetWallpaperActivity

        // Taken on the main thread when the task is made, so moving on to another wallpaper
        // during the download changes nothing of it.
        val fileId = currentWallpaperId

        override fun onPreExecute() {
            super.onPreExecute()
            findViewById<CircleProgress>(R.id.circleProgress).apply {
                max = 100
                visibility = View.VISIBLE
            }
        }

        /**
         * Downloading file in background thread
         */
        override fun doInBackground(vararg f_url: String): Boolean {
            var count: Int
            try {
                val url = URL(f_url[0])
                val connection = url.openConnection()
                // Asking for the identity encoding keeps the reported content length equal to the
                // number of bytes written, which the size check below relies on.
                connection.setRequestProperty("Accept-Encoding", "identity")
                connection.connect()
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                val lengthOfFile = connection.contentLength

                val fileImage = File(Constants.SAVE_WALLPAPERS_DIRECTORY, fileId + ".jpg")
                // An existing file of exactly the reported size counts as already downloaded and
                // is kept as is.
                if (fileImage.exists() && fileImage.length() == lengthOfFile.toLong()) {
                    return true
                }
                // download the file
                val input = BufferedInputStream(url.openStream())
                val output = FileOutputStream(fileImage)

                // Copies in 8 KiB chunks.
                val data = ByteArray(1024 * 8)

                var total: Long = 0
                count = input.read(data)
                while (count != -1) {
                    // Cancellation closes both streams and returns false, leaving the partly
                    // written file in place.
                    if (isCancelled) {
                        output.flush()
                        output.close()
                        input.close()
                        return false
                    }
                    total += count.toLong()
                    // publishing the progress, where the server gave a length
                    if (lengthOfFile > 0) publishProgress((total * 100 / lengthOfFile).toInt())
                    output.write(data, 0, count)
                    count = input.read(data)
                }
                // flushing output
                output.flush()

                // closing streams
                output.close()
                input.close()
                return true
            } catch (e: Exception) {
                Log.e("Error: ", e.message)
                return false
            }

        }


        override fun onProgressUpdate(vararg values: Int?) {
            values[0]?.let { findViewById<CircleProgress>(R.id.circleProgress).progress = it }
        }


        /**
         * After completing background task Dismiss the progress dialog
         */
        override fun onPostExecute(ok: Boolean) {
            // The circle view is hidden and reset to 0 so the next download starts empty.
            findViewById<CircleProgress>(R.id.circleProgress).apply {
                visibility = View.GONE
                progress = 0
            }

            val runnable = Runnable {
                if (ok) {
                    addPicToGallery(this@SetWallpaperActivity, fileId)
                    Toast.makeText(this@SetWallpaperActivity, "Wallpaper saved", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@SetWallpaperActivity, "Download failed", Toast.LENGTH_SHORT).show()
                }
            }
            // When the setting is exactly "po" the toast and gallery scan wait for the ad to
            // close; the notification and server report below are not deferred.
            if (Config.fullAddAfterDownload == "po") {
                showAd(runnable)
            } else {
                runnable.run()
            }
            // A failed download is neither announced nor reported.
            if (!ok) return
            notifyWallpaperDownloaded(fileId)

            val queue = RequestSingleton.getInstance(this@SetWallpaperActivity)
            // The report URL uses the id captured when the task was created, not the current one.
            val reportUrl = Config.server.zglos_pobierz.replace("[ID]", fileId)

            // "[GID]" is filled with ANDROID_ID and "[ID]" with the wallpaper id.
            val gid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            val url = reportUrl.replace("[GID]", gid)

            val request = JsonObjectRequest(
                Request.Method.GET, url, null,
                Response.Listener<JSONObject> { response -> Log.d("download", response.toString()) },
                Response.ErrorListener { error -> Log.e("download", error.toString()) }
            )
            queue.addToRequestQue(request)
        }
    }
}
