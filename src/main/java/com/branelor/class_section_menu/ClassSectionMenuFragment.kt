package com.branelor.class_section_menu

import androidx.fragment.app.Fragment

class ClassSectionMenuFragment : Fragment()
