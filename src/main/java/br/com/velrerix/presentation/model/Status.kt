/*
 * Four outcomes of a request, one of them an empty response.
 */
package br.com.velrerix.presentation.model

enum class Status { LOADING, SUCCESS, ERROR, EMPTY_RESPONSE }
