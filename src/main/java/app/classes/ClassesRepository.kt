package app.classes

import androidx.lifecycle.MutableLiveData
import app.model.SchoolClass

/**
 * The user's classes and the selected one.
 */
class ClassesRepository {
    @JvmField
    val classes = MutableLiveData<List<SchoolClass>>(emptyList())
    val selectedClass = MutableLiveData<SchoolClass?>()

    fun selectClass(schoolClass: SchoolClass) {
        selectedClass.value = schoolClass
    }
}
