package app.auth

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import com.branelor.app.application.App
import com.branelor.app.main.activity.MainActivity
import com.branelor.blytheville.R
import common.Resource
import kotlinx.coroutines.launch

/**
 * Login screen: runs LoginFetch with the email and password, showing the loading state meanwhile.
 */
class LoginFragment : Fragment(R.layout.login_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val repository = (requireActivity().application as App).authRepository
        val email = view.findViewById<EditText>(R.id.email)!!
        val password = view.findViewById<EditText>(R.id.password)!!
        val rememberMe = view.findViewById<CheckBox>(R.id.remember_me)!!
        val loading = view.findViewById<View>(R.id.loading)!!
        repository.sharedPreferences.preferences.run {
            rememberMe.isChecked = getBoolean("remember_me", false)
            if (rememberMe.isChecked) email.setText(getString("remembered_email", ""))
        }
        repository.loading.asLiveData().observe(viewLifecycleOwner) {
            loading.visibility = if (it is Resource.Success) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(R.id.login_button)!!.setOnClickListener {
            repository.saveRememberMe(rememberMe.isChecked, email.text.toString())
            repository.setLoading(true)
            viewLifecycleOwner.lifecycleScope.launch {
                val result = LoginFetch(repository, email.text.toString(), password.text.toString()).execute()
                repository.setLoading(false)
                (requireActivity() as MainActivity).onSignIn(result)
            }
        }
    }
}
