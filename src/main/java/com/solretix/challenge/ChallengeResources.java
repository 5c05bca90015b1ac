package com.solretix.challenge;

import com.cabe.rider.R;

final class ChallengeResources {
    /**
     * The fields are not final, so assigning them changes the arrows for every later use.
     */
    static final class IconResources {
        // Arrow shown by an expanded info section, and by a collapsed one
        static int expandedIcon = R.drawable.ic_challenge_expanded;
        static int collapsedIcon = R.drawable.ic_challenge_collapsed;
    }
}
