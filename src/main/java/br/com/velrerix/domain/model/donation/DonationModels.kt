/*
 * Plain value types for donation types, donors, their contacts and the bank account; only
 * BankAccount is Serializable, so only it can travel as an Intent extra.
 */
package br.com.velrerix.domain.model.donation

import java.io.Serializable

data class DonationType(val name: String, val resourceUri: String)

data class Contact(val name: String?, val email: String?, val phone: String?)

data class Donor(val id: String, val email: String, val contact: Contact?)

data class BankAccount(val bank: String, val agency: String, val account: String, val holder: String) : Serializable
