package app.charactericons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.ui.graphics.vector.ImageVector

/** The mark of "Who is this?": characters and people. */
fun charactersIcon(): ImageVector = Icons.Filled.People
