/*
 * The five states loadOptions can publish for the donations screen.
 */
package br.com.velrerix.presentation.donation.options

enum class ScreenState { LOADING, LOADED, HTTP_ERROR, NETWORK_ERROR, EMPTY }
