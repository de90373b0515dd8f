package androidx.databinding

/** Written by hand in place of the data binding compiler's: this app has no binding adapters. */
interface DataBindingComponent
