package network

import common.Resource
import retrofit2.Response

/**
 * A request whose response body is mapped and given a default, so callers get a Resource of the
 * result.
 */
abstract class NetworkRequest<Dto, Mapped, Result> {

    abstract fun shouldCache(): Boolean

    abstract suspend fun createCall(): Response<Dto>

    abstract fun mapResponse(o: Dto?): Mapped

    abstract fun orDefault(o: Result?): Result

    @Suppress("UNCHECKED_CAST")
    suspend fun execute(): Resource<Result> = when (val result = safeApiCall { createCall() }) {
        is Resource.Success -> Resource.Success(orDefault(mapResponse(result.data) as Result?))
        is Resource.Error -> Resource.Error(orDefault(null), result.errorMessage, result.code)
        is Resource.Loading -> Resource.Loading(null)
    }
}
