package dk.velrotor.live_feed.tabbaritem

import androidx.fragment.app.Fragment

/**
 * Stands where Hilt's generated base of the @AndroidEntryPoint LiveFeedFragment would (no annotation
 * processing here). Hilt's base fills the fragment's @Inject fields from the object graph;
 * LiveFeedFragment has none, so there is nothing to fill.
 */
abstract class Hilt_LiveFeedFragment : Fragment()
