package com.norvario.core.base

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.norvario.core.utility.OCVArgs

open class BaseFragment : Fragment() {

    lateinit var mAct: CoordinatorActivity

    fun setCoordinatorAct(activity: CoordinatorActivity) {
        mAct = activity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mAct = context as CoordinatorActivity
    }

    // The feature's settings, stored as OCVArgs under "args", are copied into the Bundle so that
    // each one reads under its own name.
    override fun setArguments(args: Bundle?) {
        if (args != null) (args.getSerializable("args") as OCVArgs?)?.settings?.forEach { (key, value) -> args.putString(key, value) }
        super.setArguments(args)
    }
}
