/*
 * Pairs a Status with either the loaded data or the failure's throwable, and each factory method
 * leaves the other two fields null.
 */
package resource

import br.com.velrerix.presentation.model.Status

data class Resource<out T>(val status: Status, val data: T?, val throwable: Throwable?) {
    companion object {
        fun <T> loading(): Resource<T> = Resource(Status.LOADING, null, null)

        fun <T> success(data: T): Resource<T> = Resource(Status.SUCCESS, data, null)

        fun <T> error(throwable: Throwable): Resource<T> = Resource(Status.ERROR, null, throwable)
    }
}
