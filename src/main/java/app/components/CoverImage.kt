package app.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import java.io.File

/** A book's cover from its file, cropped to fill the modifier's size; nothing when it can't be read. */
@Composable
fun CoverImage(file: File, contentDescription: String?, modifier: Modifier) {
    val bitmap = remember(file.path) { BitmapFactory.decodeFile(file.path)?.asImageBitmap() } ?: return
    Image(bitmap, contentDescription, modifier, contentScale = ContentScale.Crop)
}
