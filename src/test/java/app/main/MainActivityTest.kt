/*
 * Robolectric checks of MainActivity's wiring. Each test starts the activity against a local
 * backend that is started per test instance, then changes its view model's LiveData, the app store
 * or the nav controller. It then idles or polls the main looper so that posted observer work runs,
 * and asserts on view visibility, the fragment in the menu container, the current nav destination,
 * snackbar text or saved preferences. The init block runs when the test instance is built, before
 * any activity exists, so work the activity enqueues goes to the WorkManager set there.
 */
package app.main

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper.getMainLooper
import android.provider.Settings
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.auth.LoginFetch
import app.feedui.FeedViewModel
import app.menu.MenuFragment
import app.model.SchoolClass
import app.options.OptionsFragment
import app.organization.Organization
import app.organizations.OrganizationsFragment
import app.state.UiState
import com.branelor.app.application.auto_subscribe.AutoSubscribeWorker
import com.branelor.app.main.activity.MainActivity
import com.branelor.blytheville.R
import com.branelor.class_section_menu.ClassSectionMenuFragment
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import support.app
import support.login
import support.startServer
import support.waitFor

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, and startServer
     * writes base_url before any activity is created.
     */
    private val server = startServer()
    private val prefs = app().preferences.sharedPreferences

    init {
        val c = app().workManagerConfiguration
        // WorkManager.getInstance now returns this delegate, built on the app's own configuration
        // and task executor, so autoSubscribeAtSplashEnd can query the work the activity enqueues.
        // The final true selects WorkManager's in-memory test database.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app(), c, WorkManagerTaskExecutor(c.taskExecutor), true))
    }

    @After
    fun stop() = server.shutdown()

    /**
     * setup() runs create, start, postCreate, resume and visible. The idle afterwards flushes
     * main-looper work posted during those steps, so observers have fired before a test asserts.
     */
    private fun start(i: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, i).setup().get().also { idle() }
    private fun idle() = shadowOf(getMainLooper()).idle()
    /**
     * Null while the nav controller has no destination yet.
     */
    private val MainActivity.dest get() = navController.currentDestination?.id
    /**
     * Null when the menu container holds no fragment, which indicatorAndNavigationListener relies
     * on after navigating away.
     */
    private val MainActivity.menu get() = supportFragmentManager.findFragmentById(R.id.menu_container)
    /**
     * Looks up the Material snackbar's text view, so the result is null until a snackbar has been
     * shown.
     */
    private fun snack(a: MainActivity) = a.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text

    @Test
    fun uiStateBarGraphBadgesAndAlias() {
        val a = start()
        assertEquals(R.id.loginFragment, a.navController.graph.startDestination)
        val s = app().uiStateProvider.state
        s.value = UiState.Loading
        assertEquals(GONE, a.binding.navigationBar.visibility)
        // Badges are set to 3 before Success so that the count of 0 checked below shows that the
        // Success state changes them.
        a.viewModel.badgesState.value = MainViewModel.Badges(3)
        s.value = UiState.Success(true)
        assertEquals(VISIBLE, a.binding.navigationBar.visibility)
        assertEquals(0L, a.viewModel.badgesState.value!!.count)
        app().appStore.selectedOrganization.value = Organization("o1", "Oak")
        idle()
        assertEquals("Oak", a.binding.organizationSwitcher.text)
    }

    @Test
    fun splashThenWelcomeBackOrOrganizationPicker() {
        // Stopping after create().start() leaves the splash state readable before postCreate and
        // resume end it.
        val c = Robolectric.buildActivity(MainActivity::class.java).create().start()
        val a = c.get()
        assertTrue(a.viewModel.splashVisible.value!!)
        assertEquals(VISIBLE, a.binding.logoMotionLayout.visibility)
        c.postCreate(null).resume().visible()
        assertEquals(listOf(GONE, GONE, false), listOf(a.binding.logoMotionLayout.visibility, a.binding.showHideButton.visibility, a.viewModel.splashVisible.value))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(prefs.getBoolean("welcome_back_seen", false))
        a.viewModel.accessToken.value = "t"
        // Only with an access token set does ending the splash show the organization picker in the
        // menu container.
        a.viewModel.showSplash.value = false
        idle()
        assertTrue(a.menu is OrganizationsFragment)
    }

    @Test
    fun messageShowsAsSnackbar() {
        val a = start()
        a.viewModel.message.value = "Hi"
        idle()
        assertEquals("Hi", snack(a))
    }

    @Test
    fun launchDestinations() {
        // Class c1 is seeded so that the classId extra of the class_chat launch resolves to a
        // known class.
        app().classesRepository.classes.value = listOf(SchoolClass("c1", "Math"))
        // Each call starts a new activity. The same classId and chatThreadId extras go with every
        // destination, and only class_chat uses them here.
        fun launch(d: String) = start(Intent(app(), MainActivity::class.java).putExtra("destination", d).putExtra("classId", "c1").putExtra("chatThreadId", "t1"))
        assertEquals(R.id.assignments_list_fragment, launch("assignments").dest)
        // An unknown destination name falls back to the streams screen.
        val s = launch("x")
        assertEquals(R.id.streams_fragment, s.dest)
        var n = 0
        // The nav controller calls a new listener once, right away, for the current destination.
        // So n stays 1 only if the empty launch destination below navigates nowhere.
        s.navController.addOnDestinationChangedListener { _, _, _ -> n++ }
        s.viewModel.launchDestination.value = LaunchDestination("")
        assertEquals(1, n)
        // Signing in first lets the class_chat launch reach the thread screen and sets userId to
        // u1.
        runBlocking { LoginFetch(app().authRepository, "ann@example.com", "secret").execute() }
        val c = launch("class_chat")
        // The thread screen is reached only after main-looper work that start()'s single idle does
        // not finish, so the test polls.
        waitFor { c.dest == R.id.messagesThreadFragment }
        assertEquals("t1", c.navController.currentBackStackEntry!!.arguments!!.getString("chatThreadId"))
        assertEquals("c1", app().classesRepository.selectedClass.value!!.id)
        assertEquals("u1", app().authRepository.userId.value)
    }

    @Test
    fun androidIdBecomesDeviceId() {
        Settings.Secure.putString(app().contentResolver, Settings.Secure.ANDROID_ID, "dev1")
        assertEquals("dev1", start().viewModel.deviceId.value)
    }

    @Test
    fun menusOpenInTheMenuContainer() {
        val a = start()
        val v = a.viewModel
        // The four flags are set one after another on the same activity, and each must replace the
        // container's fragment with its own class.
        mapOf(v.menuOpened to MenuFragment::class, v.classSectionMenuOpened to ClassSectionMenuFragment::class, v.organizationsOpened to OrganizationsFragment::class, v.optionsOpened to OptionsFragment::class).forEach { (d, k) ->
            d.value = true
            idle()
            assertTrue(k.isInstance(a.menu))
        }
    }

    @Test
    fun indicatorAndNavigationListener() {
        val a = start()
        val b = a.binding
        // Two organizations show the indicator; with one left (below) it hides again.
        app().appStore.organizations.value = listOf(Organization("1", "A"), Organization("2", "B"))
        idle()
        assertEquals(VISIBLE, b.organizationIndicator.visibility)
        // On the login destination both the indicator and the logout button hide, even though two
        // organizations are still stored.
        a.navController.navigate(R.id.loginFragment)
        assertEquals(listOf(GONE, GONE), listOf(b.organizationIndicator.visibility, b.logoutButton.visibility))
        a.navController.navigate(R.id.streams_nav_graph)
        assertEquals(listOf(VISIBLE, VISIBLE), listOf(b.navigationBar.visibility, b.logoutButton.visibility))
        app().appStore.organizations.value = listOf(Organization("1", "A"))
        idle()
        assertEquals(GONE, b.organizationIndicator.visibility)
        a.viewModel.menuOpened.value = true
        idle()
        // Leaving for settings with the menu open must hide the navigation bar and remove the menu
        // fragment.
        a.navController.navigate(R.id.settingsFragment)
        idle()
        assertEquals(GONE, b.navigationBar.visibility)
        assertNull(a.menu)
    }

    @Test
    fun factoryBuildsTheViewModelsFromAppsProviders() {
        val f = app().viewModelFactory
        val m = f.create(MainViewModel::class.java) as MainViewModel
        // assertSame checks that the factory passes the app's own instances, not equal copies.
        assertSame(app().uiStateProvider.state, m.uiState)
        assertSame(app().uiStateProvider, m.mainUseCase.uiStateProvider)
        assertSame(app().classesRepository, (f.create(FeedViewModel::class.java) as FeedViewModel).classesRepository)
    }

    @Test
    fun loginSignsInAndRestartUsesTheRefreshToken() {
        val a = start()
        login(a)
        waitFor { a.dest == R.id.streams_fragment }
        assertEquals(app().authRepository.token, a.viewModel.accessToken.value)
        assertEquals("u1", app().authRepository.userId.value)
        // Signing in makes the app send its device token to record_device exactly once for u1.
        waitFor { server.devices["u1"]?.size == 1 }
        val old = prefs.getString("refresh_token", "")
        // A second activity signs in with the stored refresh token. The server takes each refresh
        // token only once and issues a new one, so the saved value must change.
        val b = start()
        waitFor { b.dest == R.id.streams_fragment }
        assertEquals(app().authRepository.token, b.viewModel.accessToken.value)
        assertNotEquals(old, prefs.getString("refresh_token", ""))
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        val a = start()
        login(a, "x")
        waitFor { snack(a) != null }
        // The snackbar shows the 401 body's message word for word, and the user stays on login.
        assertEquals("Invalid email or password", snack(a))
        assertEquals(R.id.loginFragment, a.dest)
    }

    @Test
    fun autoSubscribeAtSplashEnd() {
        // Client 1 gets one mobile-enabled subscription and one that is not, so only teachers may
        // become a topic.
        server.addSubscription(1, "teachers", true)
        server.addSubscription(1, "parents", false)
        // The topic set is cleared first, so the final check sees only this test's subscriptions.
        FirebaseMessaging.getInstance().topics.clear()
        val a = start()
        // single() requires exactly one work item with the worker's tag. Before any sign-in it
        // must end FAILED and leave the flag unset.
        waitFor { WorkManager.getInstance(app()).getWorkInfosByTag(AutoSubscribeWorker::class.java.name).get().single().state == WorkInfo.State.FAILED }
        val k = "subscribed_to_first_org_push_groups"
        assertFalse(prefs.getBoolean(k, false))
        login(a)
        waitFor { a.dest == R.id.streams_fragment }
        a.viewModel.organizationId.value = "o1"
        // Ending the splash again, now with a token and organization o1, must set the flag.
        a.viewModel.showSplash.value = false
        waitFor { prefs.getBoolean(k, false) }
        assertEquals(setOf("teachers"), FirebaseMessaging.getInstance().topics)
    }
}
