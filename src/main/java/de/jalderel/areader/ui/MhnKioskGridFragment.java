/*
 * Builds a KioskGridFragment subclass whose arguments carry a fixed provisional count, stored
 * under INITIAL_PROVISIONAL_COUNT for the parent class to read.
 */
package de.jalderel.areader.ui;

import android.os.Bundle;

import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;

public class MhnKioskGridFragment extends KioskGridFragment {

    private static int initialProvisionalCount = 25;

    public MhnKioskGridFragment() {
        super();
    }

    public static MhnKioskGridFragment newInstance(Bundle args) {
        MhnKioskGridFragment fragment = new MhnKioskGridFragment();
        // The caller's own bundle gains this key, so args must not be null.
        args.putInt(INITIAL_PROVISIONAL_COUNT, initialProvisionalCount);
        fragment.setArguments(args);
        return fragment;
    }
}
