/*
 * Base for fragments whose binding type is fixed in their direct superclass declaration, for
 * example class F : BaseFragment<MessagesThreadMembersBinding>(); that binding class needs a
 * static bind(View).
 */
package w5

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.branelor.app.application.App
import java.lang.reflect.ParameterizedType

/**
 * Fragment that inflates its layout, binds it with the binding class B's static bind(View), then
 * sets up its views and loads its data.
 */
abstract class BaseFragment<B : Any> : Fragment() {

    /**
     * Reading it before onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var binding: B

    abstract fun getLayoutId(): Int

    abstract fun getBaseViewModel(): BaseViewModel

    fun getViewModelFactory(): ViewModelProvider.Factory = (requireActivity().application as App).viewModelFactory

    open fun setupViews() {}

    open fun loadMembers() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Works only when this class directly extends BaseFragment with a concrete class argument;
        // an intermediate subclass or a type variable makes a cast fail.
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<B>
        // invoke(null) needs bind to be static, which @JvmStatic on a companion provides.
        binding = bindingClass.getMethod("bind", View::class.java).invoke(null, view) as B
        setupViews()
        loadMembers()
    }
}
