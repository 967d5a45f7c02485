/*
 * Creates ViewModels by passing the requested class to the lifecycle library's internal JVM
 * provider and ignores the creation extras. The file-wide suppression lets that internal helper be
 * referenced.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass
import androidx.lifecycle.viewmodel.internal.JvmViewModelProviders as TextTools

/**
 * A [ViewModelProvider.Factory] that instantiates a [ViewModel] directly from its class.
 */
object ViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T =
        TextTools.createViewModel(modelClass.java)
}
