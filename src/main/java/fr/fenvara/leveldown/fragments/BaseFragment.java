/*
 * Gives every section fragment a common attach step: it reads the section number from the
 * arguments and reports it to the host activity, which must be a LevelDown.
 */
package fr.fenvara.leveldown.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import fr.fenvara.leveldown.LevelDown;

public abstract class BaseFragment extends Fragment {
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Static, so a single value is shared by every subclass and instance.
     */
    private static int currentFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((LevelDown) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    public static void setCurrentFragment(int position){
        currentFragment = position;
    }
    public static int getCurrentFragment(){
        return currentFragment;
    }
}
