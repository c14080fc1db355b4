package app.menu

import androidx.fragment.app.Fragment

class MenuFragment : Fragment()
