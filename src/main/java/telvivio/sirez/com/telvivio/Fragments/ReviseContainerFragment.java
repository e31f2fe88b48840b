package telvivio.sirez.com.telvivio.Fragments;

import androidx.fragment.app.Fragment;

/**
 * Placeholder until the screen is written: it lets its callers compile.
 */
public class ReviseContainerFragment extends Fragment {
}
