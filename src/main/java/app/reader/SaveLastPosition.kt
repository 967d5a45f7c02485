/*
 * run passes position unchanged to annotationRepository.requestBackup and does nothing else.
 */
package app.reader

internal class SaveLastPosition(private val viewModel: ReaderViewModel, private val position: Long) {

    suspend fun run() {
        val repository = viewModel.annotationRepository
        repository.requestBackup(position)
    }

}
