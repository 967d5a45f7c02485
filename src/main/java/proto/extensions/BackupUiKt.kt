package proto.extensions

import Da.H_2
import Da.V_2
import Da.d0_2
import Da.d_2
import Da.k0_2
import Da.l0_2
import Da.t0_2
import android.util.Log
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.library.BackupListContent
import backup.BackupScreenContent
import backup.BackupTopBar
import backup.BackupViewModel
import backup.DownloadingProgress
import backup.IdleProgress
import app.backup2.TransferBanner
import backup.TransferProgress
import backup.UploadingProgress
import com.renvalor.reader.services.BackupManifestEntry
import com.revenuecat.purchases.ui.revenuecatui.customercenter.CustomerCenter
import helpers.ContextHelper
import java.io.DataInputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.KSerializer

fun foldContext(element: CoroutineContext.Element, initial: Any?, operation: (Any?, CoroutineContext.Element) -> Any?): Any? =
    operation(initial, element)

fun getElement(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? =
    if (element.key == key) element else null

/**
 * Removing an element's own key leaves nothing, so the empty context is returned. Any other key
 * leaves the element unchanged.
 */
fun minusKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext =
    if (element.key == key) EmptyCoroutineContext else element

fun plusContext(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext =
    if (context !== EmptyCoroutineContext) {
        // Folding the context onto the element uses plus, which replaces entries with the same
        // key. Elements from context therefore take precedence over element.
        context.fold(element as CoroutineContext) { acc, item -> acc + item }
    } else {
        element
    }

object BackupUiKt {

    /** Single-line text that drops to [minFontSize] once its layout overflows. */
    @Composable
    fun SizedText(
        text: String,
        fontSize: TextUnit,
        minFontSize: TextUnit,
        textStyle: TextStyle,
        modifier: Modifier = Modifier,
    ) {
        // Keyed on text so a new string starts again at the full fontSize. Changing only fontSize
        // while text stays the same keeps the current size.
        val currentFontSize = remember(text) { mutableStateOf(fontSize) }
        val style = textStyle.copy(fontSize = currentFontSize.value)
        // Remembered so the same lambda instance is passed to Text on every recomposition.
        val shrinkOnOverflow = remember(currentFontSize, minFontSize) {
            { result: TextLayoutResult ->
                if (result.hasVisualOverflow) {
                    // The size drops straight to minFontSize in one step, with no stepping through
                    // sizes in between. Text that still overflows at that size is clipped to one
                    // line. Writing the same value again does not trigger another recomposition.
                    currentFontSize.value = minFontSize
                }
            }
        }

        Text(
            text,
            modifier = modifier,
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1,
            onTextLayout = shrinkOnOverflow,
            style = style,
        )
    }

    @Composable
    fun BackupList(
        list: List<BackupManifestEntry>,
        onDismiss: () -> Unit,
        onImport: (BackupManifestEntry) -> Unit,
        onExport: (BackupManifestEntry) -> Unit,
        label: String,
    ) {
        // Created once per composition, so the default locale is captured when the list first
        // appears.
        val dateFormat = remember { SimpleDateFormat("MMM d, yyyy 'at' h:mm a", Locale.getDefault()) }
        val selectedEntry = remember { mutableStateOf<BackupManifestEntry?>(null) }
        val cornerRadiusDp = 16.dp

        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = onDismiss) { Text("Close") }
            },
            title = { Text("Backups") },
            text = {
                BackupListContent(list, dateFormat, label, onImport, selectedEntry)
            },
            shape = RoundedCornerShape(cornerRadiusDp),
        )

        // The restore dialog is shown only while an entry is selected, and it draws over the list
        // dialog, which stays open.
        selectedEntry.value?.let { entry ->
            val sizeText = formatSize(entry.size)
            val cornerRadiusDp2 = 16.dp
            val dismissEntry = remember {
                { selectedEntry.value = null }
            }
            AlertDialog(
                onDismissRequest = dismissEntry,
                confirmButton = {
                    TextButton(onClick = {
                        selectedEntry.value = null
                        onExport(entry)
                    }) { Text("Restore") }
                },
                dismissButton = {
                    TextButton(onClick = { selectedEntry.value = null }) { Text("Cancel") }
                },
                title = { Text("Restore backup?") },
                text = { Text(sizeText) },
                shape = RoundedCornerShape(cornerRadiusDp2),
            )
        }
    }

    @Composable
    fun UploadProgress(progress: TransferProgress, modifier: Modifier) {
        val transfer = when (val state = progress) {
            is UploadingProgress -> TransferBanner(
                "Uploading backup",
                state.transferredBytes,
                state.totalBytes,
                "uploaded",
            )
            is DownloadingProgress -> TransferBanner(
                "Downloading backup",
                state.transferredBytes,
                state.totalBytes,
                "downloaded",
            )
            // Idle renders nothing at all, not even an empty banner.
            IdleProgress -> return
        }

        val bytes = transfer.bytes
        val totalBytes = transfer.totalBytes
        // The fraction exists only when the total is known and positive, which avoids dividing by
        // zero. For example, 524288 of 2097152 bytes gives 0.25. A null fraction shows the
        // indeterminate bar.
        val fraction = totalBytes?.takeIf {
            it > 0L
        }?.let { total ->
            bytes.toFloat() / total
        }
        // A known total shows "1.5 MB / 3.0 MB". Without a total, a count is shown once bytes
        // arrive, for example "300 KB uploaded". Nothing is shown before the first byte.
        val sizeText = when {
            totalBytes != null && totalBytes > 0L -> "${formatSize(bytes)} / ${formatSize(totalBytes)}"
            bytes > 0L -> "${formatSize(bytes)} ${transfer.verb}"
            else -> null
        }
        Surface(
            modifier = modifier
                .fillMaxWidth()
                .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f), RoundedCornerShape(12.dp)),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.surfaceVariant,
        ) {
            Column(Modifier.padding(12.dp)) {
                Text(transfer.title, style = MaterialTheme.typography.titleSmall)
                if (fraction != null) {
                    LinearProgressIndicator(progress = { fraction }, modifier = Modifier.fillMaxWidth())
                } else {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
                if (sizeText != null) {
                    Text(sizeText, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }

    @Composable
    fun BackupScreen(
        onBack: () -> Unit,
        onLoginClick: () -> Unit,
        onNavigateToPaywall: (() -> Unit)?,
        onNavigateToComicSettings: (() -> Unit)?,
        viewModel: BackupViewModel = hiltViewModel(),
    ) {
        val syncStatus = viewModel.syncStatus.collectAsState()
        val errorMessage = viewModel.errorMessage.collectAsState()
        val connectionTestMessage = viewModel.connectionTestMessage.collectAsState()
        viewModel.connectionTestMessageState.collectAsState()
        val context = LocalContext.current
        val contextHelper = remember { ContextHelper(context) }
        val clipboardManager = LocalClipboardManager.current
        val baseUrl = viewModel.baseUrl.collectAsState()
        val libraryId = viewModel.libraryId.collectAsState()
        val username = viewModel.username.collectAsState()
        val password = viewModel.password.collectAsState()
        val calibreLibraries = viewModel.calibreLibraries.collectAsState()
        val serverInfo = viewModel.serverInfo.collectAsState()
        val loading = viewModel.loading.collectAsState()
        val diagnostics = viewModel.diagnostics.collectAsState()
        val pendingDownload = viewModel.pendingDownload.collectAsState()
        val exportError = viewModel.exportError.collectAsState()
        val cancelRequested = viewModel.cancelRequested.collectAsState()
        val importPlan = viewModel.importPlan.collectAsState()
        val verbosity = viewModel.verbosity.collectAsState()
        val selectedFormat = viewModel.selectedFormat.collectAsState()
        val restoreInProgress = viewModel.restoreInProgress.collectAsState()
        val backupInProgress = viewModel.backupInProgress.collectAsState()
        val restoreError = viewModel.restoreError.collectAsState()
        val groupBySeries = viewModel.groupBySeries.collectAsState()
        val globalLayoutToggle = viewModel.globalLayoutToggle.collectAsState()
        val pillDuration = viewModel.pillDuration.collectAsState()
        val megaBulkEnabled = viewModel.megaBulkEnabled.collectAsState()
        val networkOnline = viewModel.networkOnline.collectAsState()
        val syncDetails = viewModel.syncDetails.collectAsState()
        val statusMessage = remember {
            mutableStateOf<String?>(null)
        }
        val showDialog = remember {
            mutableStateOf(false)
        }
        val dialogMessage = remember {
            mutableStateOf<String?>(null)
        }
        val showCustomerCenter = remember {
            mutableStateOf(false)
        }
        val showConfirmDialog = remember {
            mutableStateOf(false)
        }
        val snackbarHostState = remember {
            SnackbarHostState()
        }
        val coroutineScope = rememberCoroutineScope()

        // Any password edit clears the previous status message.
        LaunchedEffect(password.value) {
            statusMessage.value = null
        }

        // This re-runs whenever sync status, import plan or error changes, but refreshes only
        // while sync status is true.
        LaunchedEffect(syncStatus.value, importPlan.value, errorMessage.value) {
            if (syncStatus.value) {
                viewModel.refresh()
            }
        }

        LaunchedEffect(cancelRequested.value) {
            if (cancelRequested.value) {
                Log.d("BackupScreen", "Cancel requested")
            }
        }

        // The customer center replaces the whole screen. The early return skips the Scaffold until
        // it is dismissed.
        if (showCustomerCenter.value) {
            val dismissCustomerCenter = remember {
                { showCustomerCenter.value = false }
            }
            CustomerCenter(
                modifier = Modifier.fillMaxSize(),
                onDismiss = dismissCustomerCenter,
            )
            return
        }

        Scaffold(
            topBar = {
                BackupTopBar(onBack, onLoginClick)
            },
            snackbarHost = {
                SnackbarHost(snackbarHostState)
            },
        ) { paddingValues ->
            BackupScreenContent(
                paddingValues,
                viewModel,
                errorMessage,
                onNavigateToPaywall,
                onLoginClick,
                syncStatus,
                connectionTestMessage,
                showCustomerCenter,
                importPlan,
                verbosity,
                selectedFormat,
                loading,
                calibreLibraries,
                serverInfo,
                diagnostics,
                showDialog,
                libraryId,
                baseUrl,
                username,
                syncDetails,
                clipboardManager,
                restoreInProgress,
                megaBulkEnabled,
                networkOnline,
                backupInProgress,
                restoreError,
                groupBySeries,
                showConfirmDialog,
                globalLayoutToggle,
                pillDuration,
                onNavigateToComicSettings,
                contextHelper,
                coroutineScope,
                snackbarHostState,
                statusMessage,
                pendingDownload,
                dialogMessage,
                exportError,
                cancelRequested,
            )
        }
    }

    @Composable
    fun ActionButton(
        title: String,
        icon: ImageVector? = null,
        content: @Composable () -> Unit,
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(2.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f), RoundedCornerShape(16.dp)),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        ) {
            Column(Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (icon != null) {
                        Icon(icon, contentDescription = null)
                    }
                    Text(title, style = MaterialTheme.typography.titleMedium)
                }
                content()
            }
        }
    }

    /**
     * Units are binary (1024). 1023 gives "1023 B" and 1536 gives "1 KB", because integer division
     * truncates. 1572864 gives "1.5 MB". Locale.US keeps the decimal point a dot, and negative
     * sizes fall into the bytes branch.
     */
    fun formatSize(size: Long) = when {
        size < 1024 -> "$size B"
        size < 1024 * 1024 -> "${size / 1024} KB"
        else -> "%.1f MB".format(Locale.US, size / (1024.0 * 1024.0))
    }

    // The flag checks below test the presence bits of the message fields.
    fun outerType(type: r9.Q, typeTable: Q4.j_2): r9.Q? {
        // The inline value is checked before the table index, so it wins when both bits are set.
        // Neither bit gives null here, while the return-type readers throw instead.
        val flags = type.x
        return if ((flags and 0x100) == 256) {
            type.H
        } else if ((flags and 0x200) == 512) {
            typeTable.b(type.I)
        } else {
            null
        }
    }

    fun parametrizedSerializerOrNull(
        kClass: KClass<*>,
        serializers: ArrayList<KSerializer<*>>,
        elementClassifierIfArray: () -> Any?,
    ): KSerializer<*>? {
        // The serializers list holds one entry per type argument, in order. Collections and arrays
        // use index 0, maps, entries and pairs use 0 and 1, and Triple uses 0 to 2. A shorter list
        // throws IndexOutOfBoundsException.
        val serializer: KSerializer<*>? = when (kClass) {
            Collection::class, List::class, MutableList::class, ArrayList::class ->
                d_2(serializers[0], 0)
            HashSet::class -> d_2(serializers[0], 1)
            Set::class, MutableSet::class, LinkedHashSet::class -> d_2(serializers[0], 2)
            HashMap::class -> H_2(serializers[0], serializers[1], 0)
            Map::class, MutableMap::class, LinkedHashMap::class -> H_2(serializers[0], serializers[1], 1)
            Map.Entry::class -> V_2(serializers[0], serializers[1], 0)
            Pair::class -> V_2(serializers[0], serializers[1], 1)
            Triple::class -> t0_2(serializers[0], serializers[1], serializers[2])
            else -> if (kClass.java.isArray) {
                @Suppress("UNCHECKED_CAST")
                l0_2(elementClassifierIfArray() as KClass<Any>, serializers[0])
            } else {
                null
            }
        }
        // When kClass matches none of the built-in cases, the result of d0_2.d is used. It
        // receives the class and every argument serializer.
        return serializer ?: d0_2.d(kClass, *serializers.toTypedArray())
    }

    /** Reads a count followed by that many ints. */
    fun readIntArrayRecord(stream: InputStream): IntArrayRecord {
        val dataInput = DataInputStream(stream)
        // The count is read first as a big-endian int. A count of 0 or below gives an empty range,
        // so nothing more is read. A count of 3 reads three more ints, 16 bytes in all. A stream
        // that ends early throws EOFException from DataInputStream.
        val values = (1..dataInput.readInt()).map { dataInput.readInt() }.toIntArray()
        return IntArrayRecord(*values)
    }

    fun receiverType(function: r9.y_2, typeTable: Q4.j_2): r9.Q? =
        if (function.p()) {
            // When p() is false, the table index marked by bit 0x40 is the only other source. With
            // neither, the function has no receiver and null is returned.
            function.E
        } else if ((function.x and 0x40) == 64) {
            typeTable.b(function.F)
        } else {
            null
        }

    fun functionReturnType(function: r9.y_2, typeTable: Q4.j_2): r9.Q {
        val flags = function.x
        // Bit 8 holds the type inline and bit 0x10 holds an index into typeTable. A function with
        // neither has no return type, which is treated as an error.
        if ((flags and 8) == 8) {
            return function.B
        }
        if ((flags and 0x10) != 16) {
            throw IllegalStateException("No returnType in ProtoBuf.Function")
        }
        return typeTable.b(function.C)
    }

    fun propertyReturnType(property: r9.G_2, typeTable: Q4.j_2): r9.Q {
        val flags = property.x
        // This uses the same bit layout as functionReturnType. Bit 8 is inline and 0x10 is the
        // table index, and having neither throws.
        if ((flags and 8) == 8) {
            return property.B
        }
        if ((flags and 0x10) != 16) {
            throw IllegalStateException("No returnType in ProtoBuf.Property")
        }
        return typeTable.b(property.C)
    }

    fun serializerForType(module: Ia.f_2, type: KType): KSerializer<*> =
        sa.l.e(module, type, true) ?: d0_2.k(d0_2.j(type))

    fun serializerForClass(kClass: KClass<*>): KSerializer<*> =
        serializerForClassOrNull(kClass) ?: d0_2.k(kClass)

    /**
     * The d0_2.d lookup is tried first. The k0_2.a map, keyed by class, is consulted only when
     * that gives null.
     */
    fun serializerForClassOrNull(kClass: KClass<*>): KSerializer<*>? =
        d0_2.d(kClass) ?: k0_2.a[kClass] as KSerializer<*>?

    fun serializersForParameters(
        module: Ia.f_2,
        typeArguments: List<KType>,
        failOnMissing: Boolean,
    ): ArrayList<KSerializer<*>>? {
        // Without failOnMissing the lookup is all or nothing. One argument with no serializer
        // makes the whole result null rather than a partial list.
        if (!failOnMissing) {
            val serializers = ArrayList<KSerializer<*>>(typeArguments.size)
            for (type in typeArguments) {
                val serializer = sa.l.e(module, type, false) ?: return null
                serializers.add(serializer)
            }
            return serializers
        }
        // With failOnMissing, every argument goes through serializerForType, which never returns
        // null, so the list is always full.
        val serializers = ArrayList<KSerializer<*>>(typeArguments.size)
        for (type in typeArguments) {
            serializers.add(serializerForType(module, type))
        }
        return serializers
    }

    fun valueParameterType(parameter: r9.Z_2, typeTable: Q4.j_2): r9.Q {
        val flags = parameter.x
        // Value parameters use bits 4 (inline) and 8 (table index), unlike functions and
        // properties. Having neither throws.
        if ((flags and 4) == 4) {
            return parameter.A
        }
        if ((flags and 8) != 8) {
            throw IllegalStateException("No type in ProtoBuf.ValueParameter")
        }
        return typeTable.b(parameter.B)
    }
}
