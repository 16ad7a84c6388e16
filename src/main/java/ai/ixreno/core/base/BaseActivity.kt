/*
 * Base activity that inflates its view binding through the constructor's inflater and sets the
 * binding's root as its content view in onCreate.
 */
package ai.ixreno.core.base

import android.os.Bundle
import android.view.LayoutInflater
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

abstract class BaseActivity<VIEW_BINDING : ViewBinding>(
    private val bindingInflater: (LayoutInflater) -> VIEW_BINDING
) : AppCompatActivity() {

    lateinit var binding: VIEW_BINDING

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = bindingInflater(layoutInflater)

        setContentView(binding.root)
    }
}
