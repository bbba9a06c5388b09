// Stands where Hilt's generated base of AboMenuFragment would be (this build runs no annotation
// processing): when the fragment is attached it fills AboMenuFragment's @Inject fields from the
// SDK's object graph (CoreComponent).
package jalvabex

import android.content.Context
import androidx.fragment.app.Fragment
import com.velrotor.reader.base.di.CoreComponentWrapper

/**
 * Only usable as AboMenuFragment's base, since the cast in onAttach fails for any other subclass.
 */
abstract class Hilt_AboMenuFragment : Fragment() {
    override fun onAttach(context: Context) {
        // Filled on attach, which comes before onCreate, so the fragment's own lifecycle code
        // finds the field set.
        super.onAttach(context)
        (this as AboMenuFragment).authenticateManager =
            CoreComponentWrapper.getCoreComponent(requireActivity().application).authManager()
    }
}
