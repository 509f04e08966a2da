/*
 * Shows a retry screen for when there is no connection, and its only button forwards to an
 * Interaction callback. The callback comes from newInstance when the fragment is built that way;
 * otherwise the hosting activity is used as the callback.
 */
package ir.dorvario.sandoghche

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment

class FragmentNoInternet : Fragment() {
    private lateinit var delegate: Interaction

    interface Interaction {
        fun onTry()
    }

    companion object {
        fun newInstance(delegate: Interaction): FragmentNoInternet {
            return FragmentNoInternet()
                .apply {
                    arguments = Bundle().apply {}
                    this.delegate = delegate
                }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_no_internet, container, false)
        // A fragment created without newInstance, such as one the framework recreates, has no
        // delegate yet, so the activity is cast instead. A host that does not implement
        // Interaction throws ClassCastException here.
        if (!::delegate.isInitialized) delegate = activity as Interaction
        view.findViewById<Button>(R.id.btnTry).setOnClickListener { delegate.onTry() }
        return view
    }
}
