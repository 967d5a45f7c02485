// Stand-in for Readium's PDF navigator activity, a renderer that no registry serves: a plain
// AppCompatActivity, so that the code that sets one up runs.
package org.readium.r2.navigator.pdf

import androidx.appcompat.app.AppCompatActivity

open class R2PdfActivity : AppCompatActivity()
