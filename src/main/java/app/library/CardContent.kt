/*
 * Renders one OPDS entry as a Material list row, shaped as a column-scoped composable lambda. The
 * entry and items build the headline, the entry alone builds the supporting line, and the header
 * and footer flags, click handler and link style go to the trailing content.
 */
package app.library

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.calibre.discovery.OpdsEntry
import app.calibre.discovery.OpdsLink

class CardContent(
    private val entry: OpdsEntry,
    private val items: List<Any?>,
    private val showHeader: Boolean,
    private val showFooter: Boolean,
    private val onClick: () -> Unit,
    private val style: OpdsLink,
) : ComposableFunction3<ColumnScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(cardScope: ColumnScope, composer: Composer, invalidationMask: Int) {
        // The 2 dp vertical padding applies to the whole row, including all three slots.
        ListItem(
            headlineContent = { CardHeader(entry, items) },
            modifier = Modifier.padding(vertical = 2.dp),
            supportingContent = { CardFooter(entry) },
            trailingContent = { CardBody(showHeader, showFooter, onClick, style) },
        )
    }
}
