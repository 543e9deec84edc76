/*
 * Base for screens built from a view binding and a view model. onCreate() inflates the binding,
 * sets it as content and gets the view model from this activity's ViewModelProvider, then calls
 * initView() and initData() in that order. A subclass names its title layout by overriding
 * setTitleId(). The tvTitle child of that layout then acts as a back button through onBackPress(),
 * which the system back key also reaches.
 */
package com.zaldevel.rossini.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.zaldevel.rossini.R

abstract class BaseActivity<VB : ViewBinding, VM : BaseViewModel>(
    private val inflate: (LayoutInflater) -> VB,
    private val vmClass: Class<VM>
) : ComponentActivity() {
    lateinit var binding: VB
    lateinit var viewModel: VM

    /**
     * The title's back text, found in the view that setTitleId() names.
     */
    var tvTitle: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this)[vmClass]
        // setTitleId() is called after binding is set, so overrides may read binding. With the
        // default View.NO_ID nothing is found and tvTitle stays null, so setTvTitle() does
        // nothing.
        tvTitle = findViewById<View>(setTitleId())?.findViewById(R.id.tvTitle)
        tvTitle?.setOnClickListener { onBackPress() }
        initView()
        initData()
    }

    open fun setTitleId(): Int = View.NO_ID

    open fun initView() {}

    open fun initData() {}

    open fun onBackPress() {
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        onBackPress()
    }

    fun setTvTitle(title: Int) {
        tvTitle?.setText(title)
    }

    /**
     * Dark status bar text on a light title, light text otherwise.
     */
    fun setDarkFont(dark: Boolean) {
        window.decorView.systemUiVisibility = if (dark) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
    }

    fun setViewsClickListener(listener: View.OnClickListener, vararg views: View) {
        views.forEach { it.setOnClickListener(listener) }
    }
}
