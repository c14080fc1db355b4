package app.state

import androidx.lifecycle.MutableLiveData

/**
 * State of the main screen; Success carries whether the user is signed in.
 */
sealed class UiState(val data: Any?) {
    class Success(data: Any?) : UiState(data)
    object Loading : UiState(null)
}

class UiStateProvider {
    val state = MutableLiveData<UiState>(UiState.Loading)
}
