package br.com.velrerix.presentation.payment

/** The card's brand. */
enum class FlagUI { AMEX }
