package com.branelor.app.main.activity

import com.branelor.blytheville.R

/**
 * Fixed settings of the main screen: the destinations that show the navigation bar.
 */
class MainActivityConfig {
    val navigationBarDestinations = listOf(R.id.streams_fragment, R.id.assignments_list_fragment, R.id.messagesThreadFragment)
}
