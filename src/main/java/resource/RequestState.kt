/*
 * Tracks a request's progress as one of three states: loading, success carrying the data, or
 * error.
 */
package resource

sealed class RequestState<out T> {
    object Loading : RequestState<Nothing>()

    data class Success<T>(val data: T) : RequestState<T>()

    data class Error(val message: String?, val code: Int?) : RequestState<Nothing>()
}
