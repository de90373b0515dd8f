package br.com.velrerix.presentation.donation.options

import androidx.lifecycle.MutableLiveData

/** Sets the value; call it on the main thread. */
fun <T> MutableLiveData<T>.l(value: T) {
    this.value = value
}
