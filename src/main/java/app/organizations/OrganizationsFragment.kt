package app.organizations

import androidx.fragment.app.Fragment

class OrganizationsFragment : Fragment()
