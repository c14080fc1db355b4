package app.options

import androidx.fragment.app.Fragment

class OptionsFragment : Fragment()
