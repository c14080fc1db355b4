package ta

import app.auth.AuthRepository
import domain.User
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The signed-in user and the client whose rooms the app shows.
 */
class RoomsInfoRepository(authRepository: AuthRepository) {
    val currentUser: StateFlow<User> = authRepository.user
    /**
     * The client id is read once at construction; later changes do not reach this flow.
     */
    val roomsInfo: StateFlow<Int> = MutableStateFlow(authRepository.clientId)
}
