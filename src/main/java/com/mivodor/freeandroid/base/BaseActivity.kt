/*
 * A base activity that inflates the subclass layout before calling init, so init can use views;
 * back presses go through close, which subclasses can override instead of finish.
 */
package com.mivodor.freeandroid.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    abstract fun init()

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        init()
    }

    open fun close() {
        finish()
    }

    override fun onBackPressed() {
        close()
    }
}
