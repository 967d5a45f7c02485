/*
 * Applies every theme that themeFlow emits; the Nothing return type means collection never
 * completes normally.
 */
package app.reader

import app.viewmodel.ReaderViewModel
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.collectReaderTheme(viewModel: ReaderViewModel): Nothing =
    viewModel.themeFlow.collect { viewModel.applyTheme(it) }
