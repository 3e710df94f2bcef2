/*
 * Builds the driver's rating screen from two requests started when the loading layout fires its
 * load: comment statistics and a banner advertisement. The comment callback fills the totals, each
 * star level's count with its rounded share of all comments, and a three-column grid of comment
 * tags. It sets the loading layout to Success when data arrives, or to None when it is null. The
 * banner callback shows the first banner returned for the requested type and makes it clickable.
 * Both callbacks return early if the view has been destroyed by the time they run.
 */
package com.quasalix.driver.ui.me

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.ui.widget.RecyclerAdapter
import com.quasalix.core.utils.ResultCallBack
import com.quasalix.driver.HsbApplication
import com.quasalix.driver.R
import com.quasalix.driver.model.BannerEntity
import com.quasalix.driver.model.DriverCommentEntity
import com.quasalix.driver.ui.main.PromotionClickListener
import com.nostra13.universalimageloader.core.ImageLoader
import kotlinx.android.synthetic.main.me_grade.*
import java.math.BigDecimal

class MeCommentFragment:BaseFragment(){
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.me_grade,null)
    }
    /**
     * Built by initAdapter and attached to the grid in initComment once comment data is present.
     */
    var rvadapter:RecyclerAdapter<String>?=null
    var list:List<String>?=null
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title="评价"
            // Both requests are made only from onLoad, so nothing is fetched until LoadingLayout
            // asks for a load.
            loadingLayout.setOnLoadListener(object : LoadingLayout.SimpleLoadingListener(){
                override fun onLoad() {
                    initBottomAdv()
                    initComment()
                }
            })

    }



    private fun initComment(){
        HsbApplication.instance.driverInfoManager.getDriverCommentInfo(object : ResultCallBack<DriverCommentEntity>(){
            override fun call(msg: String?, result: DriverCommentEntity?) {
                // The callback may arrive after the view is gone, so views must not be touched
                // then.
                if (isViewDestoryed()) return
                if (result!=null){
                    loadingLayout.result=LoadingLayout.LoadingResult.Success
                    var oneproportion:Double=0.0
                    var twoproportion:Double=0.0
                    var thereproportion:Double=0.0
                    var fourproportion:Double=0.0
                    var fiveproportion:Double=0.0
                    var oneCounts=result.driverComments!!.oneStars
                    var twoCounts=result.driverComments!!.twoStars
                    var thereCounts=result.driverComments!!.threeStars
                    var fourCounts=result.driverComments!!.fourStars
                    var fiveCounts=result.driverComments!!.fiveStars
                    var counts=result.driverComments!!.comments
                    // With zero comments every share stays 0.0; dividing by zero would yield NaN,
                    // which BigDecimal cannot take in round.
                    if(counts!=0){
                        // Percentage of all comments, e.g. 3 one-star out of 8 gives 37.5, which
                        // round turns into 38.
                        oneproportion=oneCounts.toDouble()/counts*100
                        twoproportion=twoCounts.toDouble()/counts*100
                        thereproportion=thereCounts.toDouble()/counts*100
                        fourproportion=fourCounts.toDouble()/counts*100
                        fiveproportion=fiveCounts.toDouble()/counts*100
                    }

                    tvGradeCounts.text=result.driverComments!!.comments.toString()
                    tvTotalComment.text="${result.avgGrade}"
                    tvOrderCount.text="${result.orders}"

                    // Each star label reads as count then percentage, e.g. "3(38%)".
                    tvOneStart.text="${result.driverComments!!.oneStars}("+round(oneproportion)+"%)"
                    tvTwoStart.text="${result.driverComments!!.twoStars}("+round(twoproportion)+"%)"
                    tvThereStart.text="${result.driverComments!!.threeStars}("+round(thereproportion)+"%)"
                    tvFourStart.text="${result.driverComments!!.fourStars}("+round(fourproportion)+"%)"
                    tvFiveStart.text="${result.driverComments!!.fiveStars}("+round(fiveproportion)+"%)"
                    // The adapter must exist before it is assigned to the grid two lines below.
                    initAdapter(result)
                    rv.layoutManager= GridLayoutManager(activity, 3)
                    rv.adapter=rvadapter
                }
                else{
                    // A null result shows the None state and leaves the views unfilled.
                    loadingLayout.result=LoadingLayout.LoadingResult.None
                }
            }
        })

    }
    /**
     * Rounds to a whole number, half up: 37.5 becomes 38 and 12.49 becomes 12.
     */
    private fun round(num:Double):BigDecimal{

        return BigDecimal(num).setScale(0,BigDecimal.ROUND_HALF_UP)
    }
    private fun initAdapter(result:DriverCommentEntity){
        // Item count and each bound label come from this captured tag list, not from the data
        // argument passed to onBindView.
        var tags=result.driverComments!!.tags
        rvadapter=object : RecyclerAdapter<String>(){
            override fun onCreateView(inflater: LayoutInflater, viewType: Int): View? {
                return inflater.inflate(R.layout.comment_item,null)
            }

            override fun getItemCount(): Int {
                return tags!!.size
            }

            override fun onBindView(holder: RecyclerViewHolder<*>, data: String?, position: Int) {
                var tv= holder.findViewById(R.id.commentitem) as TextView
                tv.text=tags!![position]
            }

            override fun onLoadData(index: Int, callBack: (List<String>?) -> Unit) {
            }
        }
    }

    private fun initBottomAdv(){
        // The same value is both requested and used as the key to look up the returned banners.
        var bannerType=13
        HsbApplication.instance.commonManager.getAdvertisements(intArrayOf(bannerType),object : ResultCallBack<HashMap<Int,List<BannerEntity>>>() {
            override fun call(msg: String?, result: HashMap<Int, List<BannerEntity>>?) {
                if (isViewDestoryed()) return
                // An empty message is taken as success; any message skips the banner entirely.
                if (TextUtils.isEmpty(msg)){
                    if (result!!.containsKey(bannerType)){
                        var banners=result[bannerType]
                        if ((banners!=null)&&(banners.size>0)){

                            // Only the first banner is shown, and its click goes to
                            // PromotionClickListener with that same entity.
                            ImageLoader.getInstance().displayImage(banners[0].image,ivBanner)

                            ivBanner.setOnClickListener(PromotionClickListener(banners[0]))
                        }

                    }
                }
            }
        })
    }
}
