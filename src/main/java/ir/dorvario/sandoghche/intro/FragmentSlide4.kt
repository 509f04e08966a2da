/*
 * Displays the fourth intro page, custom_ui_intro_page_four, and forwards clicks on btnNext to an
 * Interaction callback. The callback is set by newInstance. When the fragment is restored by the
 * system it is taken from the host activity, so that host has to implement Interaction.
 */
package ir.dorvario.sandoghche.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import ir.dorvario.sandoghche.R

class FragmentSlide4 : Fragment() {

    interface Interaction {
        fun onDoneClick();
    }

    /** Set by newInstance, or from the host activity when the system rebuilds the fragment. */
    private lateinit var delegate: Interaction;

    companion object {
        /**
         * The arguments Bundle is empty. The delegate is held only in the field and does not
         * survive the system recreating the fragment.
         */
        fun newInstance(delegate: Interaction): FragmentSlide4 {
            val args = Bundle();
            FragmentSlide4().apply {
                arguments = args;
                this.delegate = delegate;
                return this;
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The delegate is assigned before the listener exists, so tapping btnNext cannot hit an
        // uninitialised lateinit. The cast throws if the activity lacks Interaction.
        if (!::delegate.isInitialized) delegate = activity as Interaction;
        return inflater
            .inflate(R.layout.custom_ui_intro_page_four, container, false).apply {
                findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
                    delegate.onDoneClick();
                };
            };
    }
}
