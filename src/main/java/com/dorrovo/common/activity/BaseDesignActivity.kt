/*
 * Adds a custom toolbar on top of BaseActivity. A toolbar layout is inflated lazily, its title,
 * back and next views are looked up lazily from it, and initToolbar installs it as the action
 * bar's custom view. BaseActivity.onCreate runs setContentView and initViews before initToolbar,
 * so a subclass that touches these views in initViews causes the inflation to happen early. When
 * hasToolbar is false, getRootView returns null and every toolbar view property is null.
 */
package com.dorrovo.common.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dorrovo.common.R

/*
*  基础Activity父类,对页面初始化,toolbar控件初始化
*   封装部分view操作；
* */
abstract class BaseDesignActivity : BaseActivity()
{

    open fun getBackIconRes():Int?=null
    open fun getToolbarTitle():String?=null
    open fun hasToolbar():Boolean=true


    val mTvToolbarTitle  by lazy{
        getRootView()?.findViewById<TextView>(R.id.base_tv_toolbar_title)
    }


    /**
     * The back icon is applied once, on first access, and only when the resource id is above zero.
     * A null or zero id keeps the layout's own icon.
     */
    val mIvToolbarBack  by lazy{
        val iv = getRootView()?.findViewById<ImageView>(R.id.base_iv_toolbar_back)

        getBackIconRes()?.let {res->
            if(res>0)
            {
                iv?.setImageResource(res)
            }
        }

        iv
    }

    val mIvToolbarNext  by lazy{
        getRootView()?.findViewById<ImageView>(R.id.base_iv_toolbar_next)
    }

    val mTvToolbarNext  by lazy{
        getRootView()?.findViewById<TextView>(R.id.base_tv_toolbar_next)

    }

    val mTvToolbarBack  by lazy{
        getRootView()?.findViewById<TextView>(R.id.base_tv_toolbar_back)
    }


     /**
      * The layout is inflated with no parent, so its size comes from the MATCH_PARENT layout
      * params passed to setCustomView in initToolbar.
      */
     val toolbarView: View  by lazy{
         layoutInflater.inflate(R.layout.base_replace_toolbar, null, false)
    }

     fun getRootView() : View?
     {
         if(hasToolbar())
             return toolbarView
         return null
     }

    fun initToolbar()
    {
        setSupportActionBar(findViewById(R.id.base_toolbar))

        if(hasToolbar())
        {
            supportActionBar?.apply {
                setDisplayShowCustomEnabled(true)
                setDisplayShowTitleEnabled(false)
                setBackgroundDrawable(null)
                val layoutParams = Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT)
                setCustomView(toolbarView, layoutParams)

                // Tapping the back image finishes the activity. The listener is attached only if
                // the layout contains base_iv_toolbar_back.
                mIvToolbarBack?.run {
                    setOnClickListener(object :View.OnClickListener
                    {
                        override fun onClick(v: View?) {
                            finish()
                        }

                    })

                }


                // The title is written only when both the view and getToolbarTitle are non-null.
                // Otherwise the layout's own text stays.
                mTvToolbarTitle?.let {titleView->
                    getToolbarTitle()?.let {title->
                        titleView.text = title
                    }
                }
            }

        }
    }

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initToolbar()

    }

}
