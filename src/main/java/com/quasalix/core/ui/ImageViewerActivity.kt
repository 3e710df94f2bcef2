/*
 * Shows a swipeable, full-screen list of image URLs passed in the launching intent, starting at a
 * given position, and can let the user delete the current image. The activity reads the intent
 * extras and builds an ImageViewerAdapter over its own mutable URL list. It keeps the "n/total"
 * counter in step with page changes and deletions. The adapter creates one ImageViewerItemFragment
 * per position; each fragment loads its URL through ImageLoader and forwards taps and long presses
 * to listeners the activity registered. Deleted URLs are collected and returned as a string array
 * with RESULT_OK whenever the activity finishes.
 */
package com.quasalix.core.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.quasalix.core.R
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.ImageViewerView
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

@SuppressLint( "ClickableViewAccessibility" )
class ImageViewerActivity : CommonActivity () {
  internal var viewPager : ViewPager?= null
  internal var tvCount : TextView? = null
  internal var headerLayout : RelativeLayout? = null
  /**
   * 需要展示的URL数组
   */
  private val url = ArrayList <String >()

  /**
   * 删除的url
   */
  private val deleteUrls = ArrayList <String >()
  /**
   * 当前页
   */
  private var currentImagePosition : Int = 0
  /**
   * 是否可以删除
   */
  private var canDelete : Boolean = false

  override fun onCreate (savedInstanceState : Bundle? ) {
    super.onCreate ( savedInstanceState )
    setContentView ( R.layout.comm_imageviewer)
    viewPager = this.findViewById ( R.id .viewPager ) as ViewPager
    this.tvCount = findViewById ( R.id .tvCount ) as TextView
    // The system touch slop, in pixels, is the least horizontal travel the touch listener counts
    // as a swipe past the first or last page.
    scaledTouchSlop = ViewConfiguration.get ( this ).scaledTouchSlop
    // initViewPage dereferences viewPager and tvCount with !!, so both must be looked up before
    // this call.
    initViewPage ()
    setGestureFinishEnable ( false )
  }

  /**
   * oldX为手势起始时的横坐标,newX为手势结束时的横坐标
   */
  private var oldX : Float = 0f
  /**
   * oldX doubles as an "unset" marker at 0f: the touch listener reloads it from any event while it
   * is 0f, so a gesture starting exactly at x = 0 looks unset.
   */
  private var newX : Float = 0f
  private var scaledTouchSlop : Int = 0
  /**
   * 适配器
   */
  private var adapter : ImageViewerAdapter ?= null

  override fun onCreateOptionsMenu (menu : Menu ): Boolean {
    if ( canDelete ) {
      // The menu item exists only when the intent allowed deletion; canDelete is set in onCreate,
      // before the framework builds the options menu.
      setRightMenu ( "删除", resources.getDrawable ( R.mipmap.ic_delete )
      ) { menuItem ->
        deleteUrls.add ( url [viewPager !!.
        currentItem ])
        // The URL is recorded before remove because the adapter shares this same url list, and
        // removeAt shifts later entries down. For [a, b, c] on page 1, deleteUrls gets b and the
        // list becomes [a, c].
        adapter !!.remove ( viewPager !!.currentItem )

        // Deleting the only remaining image leaves a count of 0, which closes the viewer;
        // otherwise the counter is rebuilt from the pager's position and the new count.
        if ( viewPager !!.adapter.count < 1 ) {
          finish ()
        }else {
          tvCount !!.text =
              ( viewPager !!.currentItem + 1 ).toString () + "/" + viewPager !!.adapter.count
        }
        false
      }
    }
    return super.onCreateOptionsMenu ( menu )
  }

  /**
   * Every exit path passes through here, so the caller always gets RESULT_OK with an array of
   * deleted URLs, which is empty if nothing was deleted.
   */
  override fun finish (){
    val intent = Intent ()
    intent .putExtra ( KEY_IMAGE_DELETEURLS, deleteUrls .
        toTypedArray() )
    setResult ( Activity.RESULT_OK, intent )
    super.finish ()
  }

  private fun initViewPage (){
    canDelete = intent .getBooleanExtra ( KEY_IMAGE_CANDELETE, false )

    // The intent must carry the URL array, because arrs is used without a null check.
    val arrs = intent.getStringArrayExtra ( KEY_IMAGE_URL_ARRARY )
    url.addAll ( arrs .toList () )
    currentImagePosition = intent .getIntExtra ( KEY_IMAGE_POSITION, 0 )
    //初始化当前页数
    tvCount !!.text = ( currentImagePosition + 1 ).toString () + "/" + url.size
    //设置适配器
    adapter = ImageViewerAdapter ( supportFragmentManager, url )
    viewPager !!.adapter = adapter
    viewPager !!.currentItem = currentImagePosition

    viewPager !!.addOnPageChangeListener ( object : ViewPager .OnPageChangeListener {
      override fun onPageScrolled (position : Int, positionOffset : Float,
          positionOffsetPixels : Int ){ }

      // currentImagePosition and the counter follow every settled page change, including changes
      // made by swiping.
      override fun onPageSelected (position : Int ){
        currentImagePosition = position
        tvCount !!.text = ( position + 1 ).toString () + "/" + viewPager !!.adapter
            .count
      }

      override fun onPageScrollStateChanged (state : Int ){ }
    })

    // The adapter copies these listeners into a fragment only when getItem creates it, so a
    // fragment created earlier keeps the listeners it was given.
    adapter !!.setOnClickImage ( object : ImageViewerItemFragment.OnClickImage{
      override fun onclick (){
      }
    })

    adapter !!.setOnLongClickImageListener ( object : ImageViewerItemFragment
        .OnLongClickImage { override fun onLongClick (){
      // A long press on any image opens a confirmation dialog with save, cancel and OK texts; its
      // confirm handler takes no action.
      val dialog = ConfirmDialog ( this@ImageViewerActivity )
      dialog .setMsg ( "保存到手机" )
      dialog .setCancelText ( "取消" )
      dialog .setOkText ( "确定" )
      dialog .setOnConfirmListener ( object : ConfirmDialog .OnConfirmListener {
        override fun onConfirm (result : Int ){
        }
      })
      dialog .show ()
    }
    })
    viewPager !!.setOnTouchListener ( object : View .OnTouchListener {
      override fun onTouch (view : View, event : MotionEvent ): Boolean {
        val action = event .action
        // The fallback covers gestures whose ACTION_DOWN never reached this listener, so oldX is
        // not left at 0.
        if ( 0f == oldX ) {
          oldX = event .x
        }
        when( action ){
          MotionEvent .ACTION_DOWN -> {
            oldX = event .x
          }
          MotionEvent .ACTION_UP -> {
            newX = event .x
            when {
              // The single-page case is tested first because with one page, item 0 is both first
              // and last, and either edge message may apply. With slop 16, a touch from x = 100 to
              // x = 130 gives dx = 30 ≥ 16, which counts as a rightward swipe.
              viewPager !!.adapter
                  .count <= 1 -> if ( newX - oldX >= scaledTouchSlop ) {
                Toast .makeText ( getCurrent (), "已经是第一张了", Toast .LENGTH_SHORT )
                    .show ()
              } else if ( newX - oldX <= -scaledTouchSlop ) {
                Toast .makeText ( getCurrent (), "已经是最后一张了", Toast .LENGTH_SHORT )
                    .show ()
              }
              viewPager !!.currentItem == 0 -> {
                if ( newX - oldX >= scaledTouchSlop ) {
                  Toast .makeText ( getCurrent (), "已经是第一张了", Toast .LENGTH_SHORT ).show ()
                }
              } viewPager !!.currentItem == viewPager !!.adapter
              .count - 1 -> {
                if ( newX - oldX <= -scaledTouchSlop ) {
                  Toast .makeText ( getCurrent (), "已经是最后一张了", Toast .LENGTH_SHORT ).show ()
                }
              }
            }
            // Resetting to 0f marks the gesture as finished, so the next one starts from a fresh
            // x.
            oldX = 0f
          }
        }

        /** 如果返回true , onTouchEvent将不会再执行,就是说里面的ACTION_DOWN等各种事件将不会再执行 */
        /** 如果返回false , onTouchEvent将执行action序列下一步的某一事件 */
        /** 如果没有onTouch事件,将自动执行onTouchActivity中相应的 ACTION事件的方法 在ViewPager中,如果没有 viewpager的Touch事件, 那么ViewPager会捕获到一些动作从而改变position */
        return false
      }
    })
  }

  /**
   * Besides FragmentStatePagerAdapter's saved state, fragments are cached by position in a
   * HashMap, so a repeated getItem for the same index returns the same instance.
   */
  class ImageViewerAdapter (private val fm : FragmentManager,
      /**
       * List<String>需要展示的URL数组
       */
      private val url : MutableList<String >) : FragmentStatePagerAdapter ( fm ) {
    private var onClickImage : ImageViewerItemFragment .OnClickImage? = null
    private var onLongClickImage : ImageViewerItemFragment .OnLongClickImage? =
        null
    private val fragments = HashMap <Int, Fragment >()

    override fun getItem (position : Int ): Fragment {
      return if ( fragments.containsKey ( position ) ) {
        fragments [position ] !!
      } else {
        val fragment = ImageViewerItemFragment ()
        fragment .setOnClickImageListener ( onClickImage )
        fragment .setOnLongClickImageListener ( onLongClickImage )
        val bundle = Bundle ()
        // The fragment reads this "url" argument in initImageview to start loading.
        bundle .putString ( "url", url [position ])
        fragment .arguments = bundle
        fragments [position ] = fragment
        fragment
      }

    }

    override fun getCount (): Int {
      return url.size
    }

    // 防止删除的数据回来重新刷进了fragment
    override fun getItemPosition (`object` : Any? ): Int {
      // Because every page reports POSITION_NONE, notifyDataSetChanged makes the pager drop all
      // pages and ask getItem again with the shifted list.
      return PagerAdapter .POSITION_NONE
    }

    fun remove (position : Int ){
      url.removeAt ( position )
      // The cache is cleared because every position after the removed index now maps to a
      // different URL. After removing 1 from [a, b, c], the old fragment for c sits at key 2, but
      // c now belongs at position 1.
      fragments.clear ()
      this.notifyDataSetChanged ()
    }

    fun setOnClickImage (onClickImage : ImageViewerItemFragment .OnClickImage ){
      this.onClickImage = onClickImage
    }

    fun setOnLongClickImageListener (onLongClickImage :
        ImageViewerItemFragment .OnLongClickImage ){
      this.onLongClickImage = onLongClickImage
    }
  }

  class ImageViewerItemFragment : Fragment () {

    private var onClickImage : OnClickImage? = null
    private var onLongClickImage : OnLongClickImage? = null

    internal var ivTouchImageView : ImageViewerView ?= null
    internal var progressBar : ProgressBar?= null

    override fun onActivityCreated (savedInstanceState : Bundle? ){
      super.onActivityCreated ( savedInstanceState )
      // Runs here rather than in onCreateView because it needs progressBar and ivTouchImageView,
      // which onCreateView sets first.
      initImageview ()
    }

    override fun onCreateView (inflater : LayoutInflater?, container : ViewGroup ?,
        savedInstanceState : Bundle? ): View? {
      val rootView = inflater !!.inflate ( R.layout.widget_imageviwer_item,
          container, false )
      progressBar = rootView .findViewById ( R.id.progressBar ) as ProgressBar
      ivTouchImageView = rootView .findViewById ( R.id.ivTouchImageView ) as ImageViewerView
      return rootView
    }

    private fun initImageview (){
      // The spinner stays visible until loading completes or fails; a cancelled load leaves it
      // showing.
      progressBar !!.visibility = View.VISIBLE
      ImageLoader
          .getInstance ().displayImage ( arguments.getString ( "url" ),
          ivTouchImageView, object : ImageLoadingListener {
        override fun onLoadingStarted (imageUri : String, view : View ){ }
        override fun onLoadingFailed (imageUri : String, view : View,
            failReason : FailReason ){
          progressBar !!.visibility = View .GONE
        }

        override fun onLoadingComplete (imageUri : String, view : View, bitmap : Bitmap ){
          progressBar !!.visibility = View .GONE }
        override fun onLoadingCancelled (imageUri : String, view : View ){ }
      })
      ivTouchImageView !!.setOnClickListener ( object : View .OnClickListener {
        // Exceptions from the activity's listener are printed and do not reach the view system.
        override fun onClick (view : View ){ try { onClickImage
            ?.onclick ()
        } catch ( e : Exception ) { e.printStackTrace () } }
      })
      ivTouchImageView !!.setOnLongClickListener ( object : View .OnLongClickListener {
        override fun onLongClick (view : View ): Boolean {
          try {
            onLongClickImage ?.onLongClick ()
            // The long press is consumed whenever the call does not throw, even when no listener
            // is set; only a thrown exception returns false.
            return true
          } catch ( e : Exception ) { e.printStackTrace () }
          return false
        }
      })
    }

    interface OnClickImage {
      fun onclick ()
    }

    interface OnLongClickImage {
      fun onLongClick ()
    }

    fun setOnClickImageListener (onClickImage : OnClickImage? ){

      this.onClickImage = onClickImage
    }

    fun setOnLongClickImageListener (onLongClickImage : OnLongClickImage? ){

      this.onLongClickImage = onLongClickImage
    }
  }

  /**
   * These are the intent extra keys shared between the caller and this activity: the URL array,
   * the start position and the delete flag go in, and the deleted URLs come back.
   */
  companion object {
    /**
     * intent 使用的key
     */
    val KEY_IMAGE_URL_ARRARY = "url"
    /**
     * intent 使用的key
     */
    val KEY_IMAGE_POSITION = "position"
    /**
     * intent 使用的key
     */
    val KEY_IMAGE_CANDELETE = "delete"
    /**
     * intent 返回删除的key
     */
    val KEY_IMAGE_DELETEURLS = "DeleteUrl"
  }
}
