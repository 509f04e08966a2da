// Stand-in for the AdvancedWebView library: a plain WebView that layouts can name.
package im.delight.android.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class AdvancedWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
