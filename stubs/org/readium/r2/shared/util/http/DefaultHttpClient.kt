// Replacement for Readium's toolkit (not served by any registry): the HTTP client that the asset
// retriever and parser are given. Publications are read from files and content URIs here.
package org.readium.r2.shared.util.http

interface HttpClient

class DefaultHttpClient : HttpClient
