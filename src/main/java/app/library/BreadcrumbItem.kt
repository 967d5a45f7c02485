package app.library

/** Breadcrumb entry with a title and URL. */
data class BreadcrumbItem(val title: String, val url: String)
