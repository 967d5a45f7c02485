/*
 * Adapts a two-argument callback into one of two coroutine launches, chosen by kind. With kind 0
 * it casts the arguments to an e-mail and password and runs an EmailSignInTask in the view model's
 * scope. With any other kind it trims a series name and, if the result is non-empty, saves it with
 * an optional index for the target book.
 */
package account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.library.LibraryViewModel
import app.library.saveSeriesName
import app.navigation.NavAction
import com.renvalor.reader.domain.model.Book
import kotlinx.coroutines.launch

// kind 0: e-mail sign-in; otherwise: save the series name of a book
class ActionHandler(
    private val viewModel: ViewModel,
    private val target: Any,
    private val kind: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val email = p1 as String
                val password = p2 as String
                val navAction = target as NavAction
                val authViewModel = viewModel as AuthViewModel
                viewModel.viewModelScope.launch { EmailSignInTask(authViewModel, email, password, navAction).run() }
            }
            else -> {
                val seriesName = p1 as String
                val index = p2 as Float?
                val book = target as Book
                val libraryViewModel = viewModel as LibraryViewModel
                val enteredName = seriesName.trim()
                // A name made only of whitespace, such as "   ", trims to empty and launches
                // nothing.
                if (enteredName.isNotEmpty()) {
                    viewModel.viewModelScope.launch { saveSeriesName(libraryViewModel, book.bookId, enteredName, index) }
                }
            }
        }

        // Returning Unit satisfies the Function2 result type.
        return Unit
    }
}
