package app.store

import app.organization.Organization
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/**
 * The user's organizations and the selected one.
 */
class AppStore {
    val organizations = MutableStateFlow<List<Organization>>(emptyList())
    val selectedOrganization = MutableStateFlow(Organization("", ""))
    val singleOrganization = organizations.map { it.size <= 1 }
}
