package com.branelor.app.main.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import app.auth.RefreshTokenFetch
import app.databinding.ActivityMainBinding
import app.main.LaunchDestination
import app.main.MainActivityObserver
import app.main.MainNavigationListener
import app.main.MainViewModel
import app.state.UiState
import com.branelor.app.application.App
import com.branelor.blytheville.R
import common.Resource
import domain.AuthToken

/**
 * The launcher activity: restores the session, then shows the navigation graph, the splash, the
 * menus and the messages of the main view model.
 */
class MainActivity : AppCompatActivity() {

    lateinit var binding: ActivityMainBinding
    lateinit var viewModel: MainViewModel
    lateinit var navController: NavController
    val navOptions: NavOptions? = NavOptions.Builder().setLaunchSingleTop(true).build()

    @JvmField
    var pendingLaunchNavigation = false

    @JvmField
    var launchArguments: Bundle? = null

    @JvmField
    var navigationBarDestinations: Collection<Int> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as App
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this, app.viewModelFactory)[MainViewModel::class.java]
        navigationBarDestinations = viewModel.config.navigationBarDestinations
        navController = (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
        navController.addOnDestinationChangedListener(MainNavigationListener(this))
        binding.organizationSwitcher.setOnClickListener { viewModel.organizationsOpened.value = true }
        intent.extras?.let {
            launchArguments = it
            pendingLaunchNavigation = true
            viewModel.pendingLaunch = LaunchDestination.from(it)
        }
        viewModel.uiState.observe(this, MainActivityObserver(this, 0))
        viewModel.showSplash.observe(this, MainActivityObserver(this, 1))
        viewModel.message.observe(this, MainActivityObserver(this, 2))
        viewModel.launchDestination.observe(this, MainActivityObserver(this, 3))
        viewModel.accessToken.observe(this, MainActivityObserver(this, 4))
        viewModel.menuOpened.observe(this, MainActivityObserver(this, 5))
        viewModel.classSectionMenuOpened.observe(this, MainActivityObserver(this, 6))
        viewModel.organizationsOpened.observe(this, MainActivityObserver(this, 7))
        viewModel.optionsOpened.observe(this, MainActivityObserver(this, 8))
        viewModel.singleOrganization.observe(this, MainActivityObserver(this, 9))
        if (savedInstanceState == null) restoreSession(app)
    }

    /**
     * A stored refresh token signs the user in again; then the graph is shown, on the streams
     * unless a launch destination waits. The state starts from Loading, and the rest runs once
     * started, when the graph's observer is active, since the refresh may finish before that.
     */
    private fun restoreSession(app: App) {
        app.uiStateProvider.state.value = UiState.Loading
        lifecycleScope.launchWhenStarted {
            val launching = pendingLaunchNavigation
            val result = if (app.preferences.preferences.getString("refresh_token", "").isNullOrEmpty()) null else RefreshTokenFetch(app.authRepository).execute()
            app.uiStateProvider.state.value = UiState.Success(result is Resource.Success)
            if (result is Resource.Success) if (launching) viewModel.onSignedIn() else onSignIn(result)
        }
    }

    /**
     * A successful sign-in keeps the session and opens the streams; a failed one shows the
     * server's message.
     */
    fun onSignIn(result: Resource<AuthToken>) {
        if (result is Resource.Success) {
            viewModel.onSignedIn()
            navController.navigate(R.id.streams_nav_graph, null, navOptions)
        } else if (result is Resource.Error) {
            viewModel.message.value = result.errorMessage
        }
    }

    fun onSplashFinished() {
        viewModel.splashVisible.value = false
    }

    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.menu_container, fragment).addToBackStack(null).commit()
    }

    /**
     * Opening the settings closes a menu that is still open.
     */
    fun onSettingsOpened() {
        supportFragmentManager.popBackStack()
    }
}
