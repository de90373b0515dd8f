package br.com.velrerix.domain.model.paymentnew

/** A refused payment: the server's message and its error code (403 for a blocked donor). */
class PaymentErrorThrowable(message: String?, val code: Int?) : Throwable(message)
