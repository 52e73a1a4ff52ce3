/*
 * Fragment that inflates fragment_explore without attaching it to the container, keeps that view
 * in root and returns it; it has no other behaviour or state of its own.
 */
package com.pelvemex.mba.tsoperator.activity.ui.explore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pelvemex.mba.tsoperator.R

class ExploreFragment : Fragment() {

    private lateinit var root: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_explore, container, false)

        return root
    }
}
